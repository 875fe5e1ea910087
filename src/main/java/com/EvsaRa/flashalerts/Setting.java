/*
 * Shows each stored switch on its control and writes a control back to its own preference file as
 * soon as it changes. The check boxes are read once in onCreate, and each click listener then
 * commits the box's new state in the int or boolean form that the readers of that key compare
 * against. The seek bar's listener commits the shifted period on every progress change. The
 * preference files are the only state shared with the rest of the app; nothing is kept here beyond
 * the widgets.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The switches that the receivers and flash screens read and no other screen writes: call flash
 * ("status" key, 2 = on), SMS flash ("status1" service_key, 1 = on), the caller screen (default
 * "incall"), flashing after answering ("status5" dis_flash_key, 1 = on) and the blink half-period
 * ("progress" prog, in ms).
 */
public class Setting extends Activity implements SeekBar.OnSeekBarChangeListener {
	// The seek bar starts at 0, so its progress is offset to keep the stored period above 0 ms.
	static final int MIN_PROG = 10;
	TextView headertext, callflash, smsflash, incall, disflash, prog;
	CheckBox callflash_check, smsflash_check, incall_check, disflash_check;
	SeekBar prog_seek;
	/**
	 * Four separate named preference files ("status", "status1", "status5", "progress") plus the
	 * app's default file, which holds "incall".
	 */
	SharedPreferences sp, sp1, sp5, preferences, pref;
	Typeface ttf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_setting);
		headertext = (TextView) findViewById(R.id.headertext);
		callflash = (TextView) findViewById(R.id.callflash);
		smsflash = (TextView) findViewById(R.id.smsflash);
		incall = (TextView) findViewById(R.id.incall);
		disflash = (TextView) findViewById(R.id.disflash);
		prog = (TextView) findViewById(R.id.prog);
		callflash_check = (CheckBox) findViewById(R.id.callflash_check);
		smsflash_check = (CheckBox) findViewById(R.id.smsflash_check);
		incall_check = (CheckBox) findViewById(R.id.incall_check);
		disflash_check = (CheckBox) findViewById(R.id.disflash_check);
		prog_seek = (SeekBar) findViewById(R.id.prog_seek);

		ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");
		headertext.setTypeface(ttf);
		callflash.setTypeface(ttf, Typeface.BOLD);
		smsflash.setTypeface(ttf, Typeface.BOLD);
		incall.setTypeface(ttf, Typeface.BOLD);
		disflash.setTypeface(ttf, Typeface.BOLD);
		prog.setTypeface(ttf, Typeface.BOLD);

		sp = getSharedPreferences("status", Context.MODE_PRIVATE);
		sp1 = getSharedPreferences("status1", Context.MODE_PRIVATE);
		sp5 = getSharedPreferences("status5", Context.MODE_PRIVATE);
		preferences = getSharedPreferences("progress", Context.MODE_PRIVATE);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The defaults make a fresh install show call flash and SMS flash ticked and
		// flash-after-answering unticked. Only the exact "on" value ticks a box; any other stored
		// int shows it unticked.
		callflash_check.setChecked(sp.getInt("key", 2) == 2);
		smsflash_check.setChecked(sp1.getInt("service_key", 1) == 1);
		incall_check.setChecked(pref.getBoolean("incall", true));
		disflash_check.setChecked(sp5.getInt("dis_flash_key", 0) == 1);
		// With the offset, progress 0..990 maps to a stored period of 10..1000 ms.
		prog_seek.setMax(1000 - MIN_PROG);
		int i = preferences.getInt("prog", 100);
		// For example, the default 100 ms puts the thumb at progress 90.
		prog_seek.setProgress(i - MIN_PROG);
		prog.setText(getResources().getString(R.string.prog) + " " + i);
		// Attached after the stored values are shown, so showing them writes nothing back.
		prog_seek.setOnSeekBarChangeListener(this);

		callflash_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticking writes 1 rather than 0, because only 2 counts as on for this key.
				sp.edit().putInt("key", callflash_check.isChecked() ? 2 : 1).commit();
			}
		});
		smsflash_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the call switch, on is 1 and off is 0 here.
				sp1.edit().putInt("service_key", smsflash_check.isChecked() ? 1 : 0).commit();
			}
		});
		incall_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pref.edit().putBoolean("incall", incall_check.isChecked()).commit();
			}
		});
		disflash_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sp5.edit().putInt("dis_flash_key", disflash_check.isChecked() ? 1 : 0).commit();
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 stores 10 ms, and progress 990 stores 1000 ms.
		int i = progress + MIN_PROG;
		prog.setText(getResources().getString(R.string.prog) + " " + i);
		// Each change commits at once, so a drag writes every intermediate value, and the flash
		// screen picks up the latest one the next time it opens.
		preferences.edit().putInt("prog", i).commit();
	}

	/**
	 * The value is saved per change in onProgressChanged, so the touch start and stop need no
	 * work.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
