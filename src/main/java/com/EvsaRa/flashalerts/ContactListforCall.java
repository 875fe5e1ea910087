package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the contacts' numbers, each ticked while that caller flashes. Unticking one stores
 * prefix + value with the value itself in the default preferences, which is what IncomingBrodcast
 * looks up; ticking it again removes the key. The value is the number's last 10 digits.
 */
public class ContactListforCall extends Activity implements AdapterView.OnItemClickListener {
	TextView headertext;
	ListView list;
	SharedPreferences pref;
	Typeface ttf;
	String prefix = "call_";
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<String> values = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_list);
		headertext = (TextView) findViewById(R.id.headertext);
		list = (ListView) findViewById(R.id.list);
		ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");
		headertext.setTypeface(ttf);
		// The header is the screen's label from the manifest.
		headertext.setText(getTitle());
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		loadRows();
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, labels));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			list.setItemChecked(i, !pref.getString(prefix + value, "no_data").equals(value));
		}
		list.setOnItemClickListener(this);
	}

	/**
	 * Fills labels and values: here each contact's name and number, and the number's last 10
	 * digits.
	 */
	void loadRows() {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " ASC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			if (number == null) {
				continue;
			}
			// Only digits count, so "+1 (555) 123-4567" is stored as "5551234567".
			String digits = number.replaceAll("[^0-9]", "");
			if (digits.length() > 10) {
				digits = digits.substring(digits.length() - 10);
			}
			labels.add(cursor.getString(0) + "\n" + number);
			values.add(digits);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String value = values.get(position);
		SharedPreferences.Editor ed = pref.edit();
		if (list.isItemChecked(position)) {
			ed.remove(prefix + value);
		} else {
			ed.putString(prefix + value, value);
		}
		ed.commit();
	}
}
