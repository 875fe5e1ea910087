/*
 * Lets the user switch a daily flash schedule on or off and pick its start and end times.
 * NotificationService and SMSReceiver read these times from the default preferences. onCreate
 * builds a full-screen layout with a banner ad, a custom font and the stored values. Tapping a
 * time field opens a TimePickerDialog via showDialog and onCreateDialog, and that dialog's
 * listener writes the chosen hour and minute back. The checkbox writes "settime" and shows or
 * hides the time fields.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SetFlashTimeActivity extends Activity {
    TextView headertext, settime, starttime_text, endtime_text;
    EditText starttime, endtime;
    CheckBox settime_check;
    LinearLayout settime_ll;
    SharedPreferences pref;

    /**
     * Ids passed to showDialog and matched in onCreateDialog; any other id yields no dialog.
     */
    static final int START_TIME_DIALOG_ID = 1111;
    static final int END_TIME_DIALOG_ID = 1112;
    Typeface ttf;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView; requestWindowFeature throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setflashtime);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad request above is made regardless; only the view is hidden when no connected
        // network is found.
        if (!isNetworkAvailable())
            mAdView.setVisibility(View.GONE);
        headertext = (TextView) findViewById(R.id.headertext);
        settime = (TextView) findViewById(R.id.settime);
        starttime_text = (TextView) findViewById(R.id.starttime_text);
        endtime_text = (TextView) findViewById(R.id.endtime_text);
        starttime = (EditText) findViewById(R.id.starttime);
        endtime = (EditText) findViewById(R.id.endtime);
        settime_check = (CheckBox) findViewById(R.id.settime_check);
        settime_ll = (LinearLayout) findViewById(R.id.settime_ll);
        ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");
        headertext.setTypeface(ttf);
        settime.setTypeface(ttf, Typeface.BOLD);
        starttime_text.setTypeface(ttf, Typeface.BOLD);
        endtime_text.setTypeface(ttf, Typeface.BOLD);
        starttime.setTypeface(ttf, Typeface.BOLD);
        endtime.setTypeface(ttf, Typeface.BOLD);
        pref = PreferenceManager.getDefaultSharedPreferences(SetFlashTimeActivity.this);


        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            // Stored values are rebuilt as "H:m" and reformatted for display, e.g. starthr 21 and
            // startmin 5 give "21:5", shown as "09:05 PM" in an English locale. The defaults 0:00
            // and 23:59 must stay in step with the readers in NotificationService and SMSReceiver.
            Date _24HourDt = _24HourSDF.parse(pref.getInt("starthr", 0)
                    + ":" + pref.getInt("startmin", 0));


            starttime.setText(_12HourSDF.format(_24HourDt));

            Date _24HourDt2 = _24HourSDF.parse(pref.getInt("endhr", 23)
                    + ":" + pref.getInt("endmin", 59));

            endtime.setText(_12HourSDF.format(_24HourDt2));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The time fields are visible only while the schedule is on.
        if (pref.getBoolean("settime", false)) {
            settime_check.setChecked(true);
            settime_ll.setVisibility(View.VISIBLE);
        } else {
            settime_check.setChecked(false);
            settime_ll.setVisibility(View.GONE);

        }
        settime_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settime_check.isChecked()) {
                    // commit writes synchronously, so a notification or SMS handled right after
                    // the tap sees the new setting.
                    Editor ed = pref.edit();// to edit the user settings
                    ed.putBoolean("settime", true);
                    ed.commit();
                    settime_ll.setVisibility(View.VISIBLE);

                } else {
                    Editor ed = pref.edit();// to edit the user settings
                    ed.putBoolean("settime", false);
                    ed.commit();
                    settime_ll.setVisibility(View.GONE);
                }
            }
        });


        starttime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog calls onCreateDialog only the first time for an id and reuses that
                // dialog afterwards, so preferences are read into the picker just once per
                // activity instance.
                showDialog(START_TIME_DIALOG_ID);
            }
        });

        endtime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(END_TIME_DIALOG_ID);
            }
        });

    }

    /**
     * Shows the picked start time in 12-hour form and stores it; the write sits outside the try,
     * so the preference is saved even if formatting fails.
     */
    private TimePickerDialog.OnTimeSetListener starttimePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            try {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                Date _24HourDt = _24HourSDF.parse(selectedHour + ":" + selectedMinute);


                starttime.setText(_12HourSDF.format(_24HourDt));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Editor ed = pref.edit();// to edit the user settings
            ed.putInt("starthr", selectedHour);
            ed.putInt("startmin", selectedMinute);
            ed.commit();
        }
    };

    /**
     * Same as the start listener, for the end time under endhr and endmin.
     */
    private TimePickerDialog.OnTimeSetListener endtimePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            try {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                Date _24HourDt = _24HourSDF.parse(selectedHour + ":" + selectedMinute);


                endtime.setText(_12HourSDF.format(_24HourDt));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Editor ed = pref.edit();// to edit the user settings
            ed.putInt("endhr", selectedHour);
            ed.putInt("endmin", selectedMinute);
            ed.commit();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case START_TIME_DIALOG_ID:
                // The final false puts the picker in 12-hour mode, matching how the text fields
                // display times.
                dialog = new TimePickerDialog(this, starttimePickerListener, pref.getInt("starthr", 0), pref.getInt("startmin", 0), false);
                break;
            case END_TIME_DIALOG_ID:
                dialog = new TimePickerDialog(this, endtimePickerListener, pref.getInt("endhr", 23), pref.getInt("endmin", 59), false);
                break;
        }
        return dialog;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
