/*
 * Opens the Touchtoclose screen when a notification reaches this accessibility service and passes
 * a series of filters. An event is skipped if its flags equal one of five exact values or if its
 * package is excluded. It also needs the current ringer mode to be enabled. When a schedule is on,
 * the current time must also fall in the stored window. The preference keys and defaults are the
 * same ones written by SoundModeActivity and SetFlashTimeActivity.
 */
package com.EvsaRa.flashalerts;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationService extends AccessibilityService {
    private Notification notification;
    /**
     * Reset to -10 on every event; it keeps that value only when reading the notification's flags
     * throws.
     */
    private int flags = -10;
    SharedPreferences pref;
    AudioManager localAudioManager;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events without a Notification parcel give null here; the flags read below then throws
        // and is caught, and the null check in the filter skips the event.
        notification = (Notification) event.getParcelableData();
        flags = -10;
        try {
            flags = notification.flags;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // notifications carrying exactly one of these flag sets (ongoing and similar) don't flash
        if (notification != null
                && (flags != 1)
                && (flags != 2)
                && (flags != 130)
                && (flags != 513)
                && (flags != 4098)) {
            // A package is excluded when the preference stored under its own package name holds
            // that same name; the default "no_pckname" lets every other package through.
            final String pckname = pref.getString((String) event.getPackageName(), "no_pckname");
            if (!pckname.equals(event.getPackageName())) {
                try {
                    // Flash only if the switch for the current ringer mode is on; each switch
                    // defaults to true, so with nothing stored all three modes flash.
                    if ((localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && pref.getBoolean("flash_ringing", true))
                            || (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && pref.getBoolean("flash_vibrate", true))
                            || (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && pref.getBoolean("flash_silent", true))) {
                        if (pref.getBoolean("settime", false)) {

                            Calendar c = Calendar.getInstance();
                            int Hr24 = c.get(Calendar.HOUR_OF_DAY);
                            int Min = c.get(Calendar.MINUTE);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            // Hour and minute are joined without padding, e.g. "7:5", which the
                            // lenient parser reads as 07:05; all three Dates fall on the same day,
                            // so compareTo orders them by time of day alone.
                            Date startTime = sdf.parse(pref.getInt("starthr", 0) + ":" + pref.getInt("startmin", 0));
                            Date endTime = sdf.parse(pref.getInt("endhr", 23) + ":" + pref.getInt("endmin", 59));
                            Date curTime = sdf.parse(Hr24 + ":" + Min);

                            // Example with start 22:00 and end 06:00: at 23:00 all three
                            // comparisons are positive, so the second branch fires; at 03:00
                            // curend is negative and startend positive, so the third fires; at
                            // 12:00 none does. When the current minute equals the end, curend is 0
                            // and no branch launches.
                            int curstart = curTime.compareTo(startTime);
                            int curend = curTime.compareTo(endTime);
                            int startend = startTime.compareTo(endTime);
                            // Plain window such as 09:00 to 17:00: included from the start minute
                            // up to, but not including, the end minute.
                            if ((curstart >= 0) && (curend < 0)) {
                                Intent intent = new Intent(getApplicationContext(), Touchtoclose.class);

                                // NEW_TASK is needed to start an activity from a service context;
                                // CLEAR_TOP closes anything above an existing Touchtoclose in its
                                // task instead of adding another copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                intent.putExtra("msg", "SMS");
                                getApplicationContext().startActivity(intent);

                            } else if ((curstart >= 0) && (curend > 0) && (startend >= 0)) {
                                // range wraps past midnight, before midnight
                                Intent intent = new Intent(getApplicationContext(), Touchtoclose.class);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                intent.putExtra("msg", "SMS");
                                getApplicationContext().startActivity(intent);

                            } else if ((curend < 0) && (startend > 0)) {
                                // range wraps past midnight, after midnight
                                Intent intent = new Intent(getApplicationContext(), Touchtoclose.class);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                intent.putExtra("msg", "SMS");
                                getApplicationContext().startActivity(intent);

                            }
                        } else {

                            Intent intent = new Intent(getApplicationContext(), Touchtoclose.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("msg", "SMS");

                            getApplicationContext().startActivity(intent);

                        }
                    }
                } catch (ParseException e) {
                    // A parse failure only logs; no alert is shown for that event.
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
    }

}
