/*
 * Reacts to phone broadcasts by opening a flash screen for an incoming call when the user's
 * settings allow it. onReceive saves the context, the two preference stores and an AudioManager in
 * fields, then registers a fresh PhoneStateChangeListener. On RINGING the listener waits one
 * second and runs a chain of checks: the "key" value in "status", the shared canFlash flag, a
 * per-number entry, the ringer-mode switches and, if enabled, a start/end time window. If every
 * check passes, it starts InCallActivity or Touchtoclose depending on the "incall" preference.
 * IDLE resets canFlash so the next ring can flash; getContactName is a separate lookup helper.
 */
package com.EvsaRa.flashalerts;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each broadcast registers a call-state listener in place of the previous one. While a call is
 * ringing, the listener opens a flash screen according to the default preferences.
 */
public class IncomingBrodcast extends BroadcastReceiver{

 /**
  * Read from the "status" file when the phone rings; the flash screen opens only when it equals 2,
  * which is also the value when the key was never written.
  */
 int keyValue;
 SharedPreferences sharedpreferences,pref;
 /**
  * Static, so one value is shared by every receiver instance and listener; it is cleared when a
  * flash screen opens and set back to true only on CALL_STATE_IDLE.
  */
 static boolean canFlash=true;
 String MyPREFERENCES = "transparent";

    Context mContext;
    /**
     * True only between OFFHOOK and the next RINGING or IDLE.
     */
    static boolean offhook=false;
    /** The listener that the last broadcast registered, removed by the next broadcast. */
    static PhoneStateListener callStateListener;
    String outgoing_number,user_number;
    AudioManager localAudioManager;
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("IncomingBroadcastReceiver: onReceive: ","flag1");
    	mContext=context;
         // The "status" file supplies keyValue, while the default preference file read below holds
         // every other switch the listener checks.
         sharedpreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
         // Either extra can be null, because a given broadcast does not have to carry both.
         user_number = intent.getStringExtra("incoming_number");
         outgoing_number =  intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
         pref = PreferenceManager.getDefaultSharedPreferences(context);
    	 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	 // Every broadcast registers a new listener in place of the previous broadcast's one, and
    	 // the new one gets the current call state. The canFlash guard stops the replaced listener
    	 // from opening the screen again for the same ring.
    	 if (callStateListener != null) {
    		 tm.listen(callStateListener,PhoneStateListener.LISTEN_NONE);
    	 }
    	 callStateListener = new PhoneStateChangeListener();
    	 tm.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    	 // Set after the listener is registered, but the listener first reads it inside the
    	 // one-second delayed task, by which time the field is already assigned.
    	 localAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
            
    
    /**
     * Inner, not static, so it reads the enclosing receiver's fields (mContext, pref,
     * sharedpreferences, localAudioManager) that the latest onReceive set.
     */
    private class PhoneStateChangeListener extends PhoneStateListener {
    	String phNumber; 
    	boolean wasRinging;
		public void onCallStateChanged(int state,String incomingNumber) 
        {
        	switch(state)
        	{
        	case TelephonyManager.CALL_STATE_RINGING:
        		wasRinging = true;
        		offhook = false;
        		// Read at ring time, so a change to "key" between rings takes effect on the next
        		// call.
        		keyValue = sharedpreferences.getInt("key", 2);
        		Log.i("IncomingBroadcastReceiver", keyValue+"");
        		phNumber = incomingNumber;
        		// The Handler binds to the looper of the thread that delivers the callback, and
        		// the task runs 1000 ms later; canFlash and the preferences inside it are read at
        		// that moment, not at ring time.
        		Handler handler = new Handler();
        		handler.postDelayed(new Runnable() {
        			

        			public void run() {
        		// Clearing canFlash first means any later run for the same ring sees false and
        		// stops here.
        		if(keyValue==2&&canFlash)
        		{
        			canFlash=false;
        			// Keeps only the last 10 characters, so a number written with a country
        			// prefix, such as a 13-character one, matches the same preference key as its
        			// 10-digit local form.
        			if(phNumber.length()>10){
        				phNumber = phNumber.substring(phNumber.length()-10, phNumber.length());
        			}
        			// Looks up "call_" plus the trimmed number; a missing key gives "no_data",
        			// which can never equal a number.
        			String datano=pref.getString("call_"+phNumber, "no_data");
        			
        		// When the stored value equals the number itself, that caller gets no flash at
        		// all.
        		if(!datano.equals(phNumber))	{	
        			
        			// Each ringer mode has its own switch, all defaulting to true, and only the
        			// switch for the current mode counts; in vibrate mode, for example,
        			// "flash_ringing" is ignored.
        			if(((localAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)&&pref.getBoolean("flash_ringing", true))||((localAudioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)&&pref.getBoolean("flash_vibrate", true))||((localAudioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT)&&pref.getBoolean("flash_silent", true)))
        {
        	// With "settime" off, the else branch below opens the screen without any time check.
        	if(pref.getBoolean("settime", false)){	
        		
        		  Calendar c = Calendar.getInstance();
        			 int Hr24 = c.get(Calendar.HOUR_OF_DAY); 
        			 int Min=c.get(Calendar.MINUTE);
        			
        		   try {
        		
        			    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        			    // Missing preferences give a window of 0:00 to 23:59; parsing hour and
        			    // minute into the same day lets compareTo order them by time of day alone.
        			    Date startTime = sdf.parse(pref.getInt("starthr", 0)+":"+pref.getInt("startmin", 0));
        			    Date endTime = sdf.parse(pref.getInt("endhr", 23)+":"+pref.getInt("endmin", 59));
        			    Date curTime = sdf.parse(Hr24+":"+Min);
        			    int curstart=curTime.compareTo(startTime);
        			    int curend=curTime.compareTo(endTime);
        			    int startend = startTime.compareTo(endTime);
        			    // flash only inside the configured start/end time window
        			    
        			    if(curstart>=0&&curend<0)
        			    {
        		               	// Example with a window of 08:00 to 17:00: a call at 12:30 gives
        		               	// curstart 1 and curend -1 and flashes; at exactly 17:00 curend is
        		               	// 0, so neither this branch nor the else-if matches and nothing
        		               	// opens.
        		               	if(pref.getBoolean("incall", true))
	        		           	{
	        		           	
	        		       			// Gets the full untrimmed incomingNumber, not the 10-character
	        		       			// phNumber used for the preference lookup.
	        		       			Intent intent=new Intent(mContext,InCallActivity.class);
	        		           		// NEW_TASK is required because mContext is a receiver context,
	        		           		// not an activity.
	        		           		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		            	intent.putExtra("msg", "call");
	        		            	intent.putExtra("contactnumber", incomingNumber);
	        		       		    mContext.startActivity(intent);
	        		           	}
	        		    		else
	        		    		{
	        		    			// Touchtoclose receives only the "call" reason and no number.
	        		    			Intent intent=new Intent(mContext,Touchtoclose.class);
	        		    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		    			intent.putExtra("msg", "call");		
	        		    			mContext.startActivity(intent);
	        		    		}
        			      		
        			    }
        			    else if((curstart>=0&&curend>0)||(curend<0&&startend>=0))
        			    {
        			           // The else-if branch covers a window that crosses midnight, for
        			           // example start 22:00 and end 06:00. A call at 23:00 is after both
        			           // times and start>=end, and one at 05:00 is before both with
        			           // start>=end, so both flash.
        			           if(startend>=0)
        			    	       {
        			    		     	if(pref.getBoolean("incall", true))
                		               	{
                		               	
                		           			Intent intent=new Intent(mContext,InCallActivity.class);
                		           		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		            	intent.putExtra("msg", "call");
                		            	intent.putExtra("contactnumber", incomingNumber);
                		           		mContext.startActivity(intent);
                		               	}
                		        		else
                		        		{
                		        			Intent intent=new Intent(mContext,Touchtoclose.class);
                		        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		        			intent.putExtra("msg", "call");		
                		        			mContext.startActivity(intent);
                		        		}
        			    		  }
        			    }
					} catch (ParseException e) {
					// If a time cannot be parsed, the exception is only logged and no flash screen
					// opens for that ring.
					e.printStackTrace();
					}
        }
            else
        	{
        		
        		if(pref.getBoolean("incall", true))
        	{
        	
			Intent intent=new Intent(mContext,InCallActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.putExtra("msg", "call");
        	intent.putExtra("contactnumber", incomingNumber);
        	mContext.startActivity(intent);
        	}
		else
		{
			Intent intent=new Intent(mContext,Touchtoclose.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("msg", "call");		
			mContext.startActivity(intent);
		}
        	}
        
            		}
        		}
        		}
        	}
        	},1000);
        	       	   break;
         	   // Does not touch canFlash, so answering the call does not allow a second flash
         	   // before the line goes idle.
         	   case TelephonyManager.CALL_STATE_OFFHOOK:
         		   offhook = true;
         		   wasRinging = true;
                  break;
         	   // Resetting canFlash here is the only place that lets the next incoming call flash
         	   // again.
         	   case TelephonyManager.CALL_STATE_IDLE:
         		   wasRinging = false;
				    offhook = false;
		    		canFlash = true;
                break;
        	}
        }
     }
    /**
     * Looks up the display name for a number through the PhoneLookup filter URI and returns the
     * first match; it returns null when the query returns no cursor or no row, and closes the
     * cursor before returning.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri,
                new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(
                         cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }
}
