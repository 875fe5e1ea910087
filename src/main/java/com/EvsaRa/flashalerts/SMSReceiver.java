/*
 * Turns an incoming SMS broadcast into a launch of the Touchtoclose screen. First the sender
 * number is pulled from the PDUs. The launch then needs the master switch in "status1" to be on,
 * the sender not to be excluded, the ringer mode to be enabled and, if a schedule is set, the time
 * to fall in its window. These checks use the same preference keys and defaults as
 * NotificationService.
 */
package com.EvsaRa.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {

    String phoneNumber;
    SharedPreferences pref;
    AudioManager localAudioManager;
    SharedPreferences sp;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Holds the master switch read below as service_key; only 1, the default, lets alerts
        // through.
        sp = context.getSharedPreferences("status1",
                Context.MODE_PRIVATE);
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // With several PDUs the loop keeps only the last one's originating address; a
                // missing or malformed "pdus" extra throws and is logged, leaving phoneNumber
                // unchanged.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage
                            .createFromPdu((byte[]) pdusObj[i]);
                    phoneNumber = currentMessage
                            .getDisplayOriginatingAddress();
                }
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" + e);
            }
        }

        // The received intent itself is redirected to Touchtoclose, so its extras, including the
        // PDUs, go with it; setFlags replaces the broadcast's flags with NEW_TASK, which starting
        // an activity from a receiver's context requires.
        intent.setClass(context, Touchtoclose.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", "SMS");

        int serviceKey = sp.getInt("service_key", 1);

        if (serviceKey == 1) {

            if (phoneNumber != null) {
                // Keeps the last ten characters so numbers with and without a country prefix match
                // one key, e.g. "+441234567890" becomes "1234567890".
                if (phoneNumber.length() > 10) {
                    phoneNumber = phoneNumber.substring(
                            phoneNumber.length() - 10, phoneNumber.length());
                }

                // A sender is excluded when the "sms_" key for its trimmed number stores that same
                // number.
                if (!pref.getString("sms_" + phoneNumber, "no_data").equals(
                        phoneNumber)) {
                    if ((localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && pref
                            .getBoolean("flash_ringing", true))
                            || (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && pref
                            .getBoolean("flash_vibrate", true))
                            || (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && pref
                            .getBoolean("flash_silent", true))) {
                        if (pref.getBoolean("settime", false)) {

                            try {
                                Calendar c = Calendar.getInstance();
                                int Hr24 = c.get(Calendar.HOUR_OF_DAY);
                                int Min = c.get(Calendar.MINUTE);
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                // Same window test as NotificationService: unpadded "H:m" strings
                                // become times on one day, a start after the end wraps past
                                // midnight, and the end minute itself never triggers.
                                Date startTime = sdf.parse(pref.getInt("starthr", 0) + ":" + pref.getInt("startmin", 0));
                                Date endTime = sdf.parse(pref.getInt("endhr", 23) + ":" + pref.getInt("endmin", 59));
                                Date curTime = sdf.parse(Hr24 + ":" + Min);

                                int curstart = curTime.compareTo(startTime);
                                int curend = curTime.compareTo(endTime);
                                int startend = startTime.compareTo(endTime);

                                if ((curstart >= 0) && (curend < 0)) {


                                    context.startActivity(intent);

                                } else if ((curstart >= 0) && (curend > 0)
                                        && (startend >= 0)) {
                                    // range wraps past midnight, before midnight
                                    context.startActivity(intent);


                                } else if ((curend < 0) && (startend > 0)) {
                                    // range wraps past midnight, after midnight
                                    context.startActivity(intent);

                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no schedule, every message that passed the checks above flashes
                            // at once.
                            context.startActivity(intent);


                        }
                    }
                }
            }

        }

    }

}
