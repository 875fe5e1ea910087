/*
 * Shows a full-screen incoming-call screen with the caller's contact name, photo, latest call-log
 * entry and latest SMS for the number in the launch intent, and blinks the camera torch while the
 * screen is up. onCreate wires the views and buttons and starts callEndPoller, a 100 ms Handler
 * loop that closes the screen once IncomingBrodcast.canFlash turns true. surfaceCreated opens the
 * camera and starts blinker, which toggles the torch every blinkDelay ms. The fields torchOff,
 * camera, param and blinkHandler are shared by the answer, silence, surface and destroy paths, and
 * a "count" value in the default preferences decides when an interstitial ad is shown before the
 * screen closes.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the surface callbacks because the torch is driven through a camera whose preview is
 * attached to the layout's SurfaceView; blinking starts and stops with that surface.
 */
public class InCallActivity extends Activity implements SurfaceHolder.Callback {

	TextView incalltext, inctext, contactname, contactnumber, lastcall, calltime, calldur, lastmessage, messagetime, message;
	ImageView contactimage, dotanim, callimage, messageimage, leftanim, rightanim;
	LinearLayout arll, msell;
	Button accept, silent, reject, keypad, speeker, mute, end;
	AnimationDrawable dotanimation, leftanimation, rightanimation;
	/**
	 * Starts true, so the first blinker tick switches the torch on.
	 */
	boolean torchOff = true;
	private Camera camera;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Camera.Parameters param;
	Chronometer chronometer;
	Handler callEndHandler = new Handler();
	Handler blinkHandler = new Handler();
	Runnable callEndPoller, blinker;
	/**
	 * Replaced in onCreate by the "prog" value of the "progress" preferences, with 100 ms as the
	 * default.
	 */
	int blinkDelay = 100;
	TelephonyManager telephonyManager;
	SharedPreferences preferences;
	SharedPreferences sp4;
	SharedPreferences sp5;
	Typeface ttf;
	/**
	 * Stays true until callEndPoller has run its closing branch once, so later ticks neither close
	 * again nor change the ad counter.
	 */
	boolean closePending =true;
	/**
	 * Records whether this screen muted the ring stream, so onDestroy unmutes it only in that
	 * case.
	 */
	boolean silent_check =false;
	AudioManager audioManager;
	SharedPreferences pref;
	SharedPreferences spBatteryLow;
	Intent batteryIntent;
    /**
     * Battery level read from the sticky battery intent, or -1 when the extra is absent.
     */
    int level;
    int adjustedSeekbarValueOfMinBattery;
    AdView mAdView;
 	InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature has to run before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_incall);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		 	mInterstitialAd = new InterstitialAd(this);
	        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        mInterstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	                super.onAdClosed();
	                finish();
	            }
	        });
		// A count of 4 means this close is the one that should show the interstitial, so loading
		// starts now to give the ad time before callEndPoller checks isLoaded.
		if(pref.getInt("count",0)==4){
			
	        requestNewInterstitial();
		}
		 // The banner is hidden when there is no connected network.
		 if(!isNetworkAvailable())
			{
			 mAdView.setVisibility(View.GONE);
			}
		
		ttf = Typeface.createFromAsset(getAssets(),"kalingab.ttf" );
		contactimage = (ImageView) findViewById(R.id.contactimage);
		dotanim = (ImageView) findViewById(R.id.dotanim);
		callimage = (ImageView) findViewById(R.id.callimage);
		messageimage = (ImageView) findViewById(R.id.messageimage);
		leftanim = (ImageView) findViewById(R.id.leftanim);
		rightanim = (ImageView) findViewById(R.id.rightanim);
		incalltext = (TextView) findViewById(R.id.incalltext);
		inctext = (TextView) findViewById(R.id.inctext);
		contactname = (TextView) findViewById(R.id.contactname);
		contactnumber = (TextView) findViewById(R.id.contactnumber);
		accept = (Button) findViewById(R.id.accept);
		silent = (Button) findViewById(R.id.silent);
		reject = (Button) findViewById(R.id.reject);
		keypad = (Button) findViewById(R.id.keypad);
		speeker = (Button) findViewById(R.id.speeker);
		mute = (Button) findViewById(R.id.mute);
		end = (Button) findViewById(R.id.end);
		arll = (LinearLayout) findViewById(R.id.arll);
		msell = (LinearLayout) findViewById(R.id.msell);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		lastcall = (TextView) findViewById(R.id.lastcall);
		calltime = (TextView) findViewById(R.id.calltime);
		calldur = (TextView) findViewById(R.id.calldur);
		lastmessage = (TextView) findViewById(R.id.lastmessage);
		messagetime = (TextView) findViewById(R.id.messagetime);
		message = (TextView) findViewById(R.id.message);
		
		incalltext.setTypeface(ttf,Typeface.BOLD);
		inctext.setTypeface(ttf,Typeface.BOLD);
		chronometer.setTypeface(ttf,Typeface.BOLD);
		contactname.setTypeface(ttf, Typeface.BOLD);
		contactnumber.setTypeface(ttf, Typeface.BOLD);
		lastcall.setTypeface(ttf, Typeface.BOLD);
		calltime.setTypeface(ttf, Typeface.BOLD);
		calldur.setTypeface(ttf, Typeface.BOLD);
		lastmessage.setTypeface(ttf, Typeface.BOLD);
		messagetime.setTypeface(ttf, Typeface.BOLD);
		message.setTypeface(ttf, Typeface.BOLD);

		preferences = getSharedPreferences("progress", Context.MODE_PRIVATE);
		blinkDelay = preferences.getInt("prog",100);
		sp4 = getSharedPreferences("status4", Context.MODE_PRIVATE);
		sp5 = getSharedPreferences("status5", Context.MODE_PRIVATE);
		// Passing a null receiver registers nothing and only returns the last sticky
		// ACTION_BATTERY_CHANGED intent.
		batteryIntent =registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    level = batteryIntent.getIntExtra("level",-1);  
	    spBatteryLow = getSharedPreferences("sharedPrefBatteryLow", Context.MODE_PRIVATE);
	    adjustedSeekbarValueOfMinBattery = spBatteryLow.getInt("minBatteryLevel",20);
		// With "batlow_key" set to 1 in "status4", a low battery closes the screen at once; for
		// example level 15 with the default threshold 20 closes it, level 25 does not. finish()
		// only schedules the close, so the rest of onCreate still runs.
		if(sp4.getInt("batlow_key", 0)==1 && level<=adjustedSeekbarValueOfMinBattery){
	    	finish();
	    }
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		Intent intent = getIntent();
		// The "msg" extra picks the poller's behaviour: only the value "call" leads to the
		// automatic close.
		final String msg = intent.getStringExtra("msg");
		final String incomingNumber = intent.getStringExtra("contactnumber");

		contactnumber.setText(incomingNumber);
		// Each of these fills its history panel from the first matching record and leaves the
		// panel untouched when nothing matches.
		getCallDetails(incomingNumber);
		getSMSDetails(incomingNumber);
		
		String name = getContactName(InCallActivity.this,incomingNumber);
		if (name == null){
			contactname.setText(getResources().getString(R.string.unknown));
		}
		else
			contactname.setText(name);	
		// retrieveContactPhoto falls back to the default drawable, so a bitmap is set even for
		// unknown numbers.
		contactimage.setImageBitmap(retrieveContactPhoto(getApplicationContext(), incomingNumber));
		audioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);

		// The casts require these ImageViews to hold AnimationDrawable resources in the layout.
		dotanimation = (AnimationDrawable) dotanim.getDrawable();
		dotanimation.start();
		leftanimation = (AnimationDrawable) leftanim.getDrawable();
		leftanimation.start();
		rightanimation = (AnimationDrawable) rightanim.getDrawable();
		rightanimation.start();
		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 acceptCall();
				 // The outcome of acceptCall is checked 1500 ms later through
				 // IncomingBrodcast.offhook rather than from the call itself.
				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						try {		 
						  if (IncomingBrodcast.offhook) {
								// On success the answer/reject row is swapped for the in-call
								// controls, and the chronometer counts from the moment of this
								// check.
								arll.setVisibility(LinearLayout.INVISIBLE);
								msell.setVisibility(LinearLayout.VISIBLE);
								incalltext.setVisibility(TextView.INVISIBLE);
								inctext.setVisibility(TextView.VISIBLE);
								chronometer.setVisibility(View.VISIBLE);
								chronometer.setBase(SystemClock.elapsedRealtime());
								chronometer.start();
								dotanimation.stop(); 
								dotanim.setVisibility(ImageView.INVISIBLE);
								// The torch cleanup below runs only when "dis_flash_key" in
								// "status5" is not 1.
								if(sp5.getInt("dis_flash_key", 0)!=1)
								{
								// blinkHandler is cleared after removing blinker, so later stop paths
								// skip it and surfaceCreated does not start blinking again.
								if (blinkHandler != null) {
									blinkHandler.removeCallbacks(blinker);
									blinkHandler = null;
								}
								// torchOff == false means the torch was last switched on, so it is
								// turned off here and the flag is set to match.
								if (torchOff == false && camera != null) {
									try{
									param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
									camera.setParameters(param);
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									torchOff = true;
								}
								}
									}
						  else { 
							// When the call did not go off-hook, the "incall" flag in the default
							// preferences is reset to false, an error toast is shown and the
							// screen closes.
							SharedPreferences.Editor ed = pref.edit();
							ed.putBoolean("incall", false);
							ed.commit();
							Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.errormsg),
								Toast.LENGTH_SHORT).show();	
							finish();
						  }
						
					   }catch(Exception e)
			           {
			        	   e.printStackTrace();
			           }
				 }
			}, 1500);
			}

		});
		silent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {					
					// The ring stream is muted at most once; the flag lets onDestroy restore it.
					if(silent_check==false){
						audioManager.setStreamMute(AudioManager.STREAM_RING, true);	
						silent_check = true;
					}					
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// Silencing stops the torch the same way answering does, so surfaceCreated will
				// not restart it either.
				if (blinkHandler != null) {
					blinkHandler.removeCallbacks(blinker);
					blinkHandler = null;
				}
				if (torchOff == false && camera != null) {
					try{
					param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(param);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					torchOff = true;
				}
				// The new background marks the ringer as silenced; it is not reverted on this
				// screen.
				silent.setBackgroundResource(R.drawable.silent1);						
			}
		});
		
		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rejectCall();
			}
		});
		
		keypad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
				// Hands the keypad off to whatever activity handles the system CALL_BUTTON action.
				Intent intent = new Intent("android.intent.action.CALL_BUTTON");
				startActivity(intent);
			}
		});
		speeker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Audio mode is switched to MODE_IN_CALL before the speaker toggle; onDestroy puts
				// MODE_NORMAL back.
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				
				// The button toggles speakerphone from the current AudioManager state, and its
				// icon follows that state.
				if (audioManager.isSpeakerphoneOn() == false) {
					audioManager.setSpeakerphoneOn(true);
						speeker.setBackgroundResource(R.drawable.speeker1);	
				}
				else{
					audioManager.setSpeakerphoneOn(false);	
						speeker.setBackgroundResource(R.drawable.speeker);					
				}
			}
		});
		mute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the microphone from its current state; onDestroy unmutes it if it is
				// still muted.
				if (audioManager.isMicrophoneMute() == false) {
					audioManager.setMicrophoneMute(true);
					mute.setBackgroundResource(R.drawable.mute1);				
				}
				else{
					audioManager.setMicrophoneMute(false);
					mute.setBackgroundResource(R.drawable.mute);										
				}
			}		
		});
		end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ending the answered call uses the same path as rejecting it.
				rejectCall();
			}		
		});
		// Polls every 100 ms. The branch for the "call" extra runs once, guarded by closePending,
		// after IncomingBrodcast.canFlash becomes true.
		callEndHandler.post(callEndPoller=new Runnable() {

			@Override
			public void run() {
				if(msg.equals("call")){
					if(IncomingBrodcast.canFlash==true){
						if(closePending){
							// Example: count 2 becomes 3 and the screen closes. At count 4 with a
							// loaded ad, the ad is shown, count resets to 0 and onAdClosed closes
							// the screen; if the ad is not loaded the screen closes and count
							// stays 4, so the next screen tries loading again.
							if(pref.getInt("count",0)==4){
								if (mInterstitialAd.isLoaded()) {
									
				                    mInterstitialAd.show();
				                    SharedPreferences.Editor ed = pref.edit();
				        			ed.putInt("count",0);
				        			ed.commit();
				                } else {
				                    finish();
				                }  
							}
							else {
								int c = pref.getInt("count",0);
			        			SharedPreferences.Editor ed = pref.edit();
			        			ed.putInt("count",c+1);
			        			ed.commit();
							
								finish();
								}
							// The poller keeps reposting after this, but every later tick skips
							// the branch until onDestroy removes it.
							closePending=false;
						}
					} 
				}
				// Reposting unconditionally keeps the loop alive until onDestroy removes
				// callEndPoller.
				callEndHandler.postDelayed(callEndPoller, 100);
			}
		});
}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Silencing or answering cleared blinkHandler: the torch stays off when the surface comes
		// back.
		if (blinkHandler == null) {
			return;
		}
		 // If the camera cannot be opened, the RuntimeException is logged, camera stays null and
		 // blinker ticks only repost themselves.
		 try {
		     camera = Camera.open();
		     try{
		     camera.setPreviewDisplay(surfaceHolder);
		     } catch (IOException e) {
		         e.printStackTrace();
		     }
		     camera.setDisplayOrientation(90);
		     camera.startPreview();
		    }
		    catch(RuntimeException ex){
		        Log.e("TAG","fail to connect Camera", ex);
		    }
		   	// A fresh Handler is created for each surface; surfaceDestroyed removed blinker from
		   	// the previous one.
		   	blinkHandler = new Handler();		
			// Toggles the torch every blinkDelay ms. torchOff == true means the next tick turns it
			// on; torchOff flips only when a camera is held.
			blinkHandler.post(blinker=new Runnable() {
				
				@Override
				public void run() {
				if (torchOff == true) {
					if (camera != null) {
						try{
						// Parameters are fetched on the switch-on tick and reused by the
						// switch-off tick and by the answer and silence paths, which only touch
						// param after torchOff has gone false.
						param = camera.getParameters();
						param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(param);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

						torchOff = false;
					}
				} else {
					if (camera != null) {
						try{
						param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(param);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

						torchOff = true;
					}
				}
				// Reposts even without a camera, so blinking goes on until blinker is removed.
				blinkHandler.postDelayed(blinker, blinkDelay);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The blinking stops with the surface; surfaceCreated starts it again when it comes back.
		if (blinkHandler != null) {
			blinkHandler.removeCallbacks(blinker);
		}
		// Releasing here frees the camera for other apps and lets surfaceCreated open it again
		// later.
		try {
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Removing the poller stops it from calling finish() or updating the ad counter after the
		// activity is gone.
		callEndHandler.removeCallbacks(callEndPoller);
		if (blinkHandler != null) {

			blinkHandler.removeCallbacks(blinker);
		}
		// Releases the camera when surfaceDestroyed has not already done so.
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Undoes the audio changes the buttons may have made: microphone unmuted, speaker off,
		// normal mode, and the ring stream unmuted only when silent_check shows this screen muted
		// it.
		try{
			if(audioManager.isMicrophoneMute()){
				audioManager.setMicrophoneMute(false);	
			}
				if(audioManager.isSpeakerphoneOn()){
					audioManager.setSpeakerphoneOn(false);
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);	
				if(silent_check){
					audioManager.setStreamMute(AudioManager.STREAM_RING, false);	
					silent_check=false;
				}
		}
		catch(Exception e){
			e.printStackTrace();
		}
			
	}

	/**
	 * Looks the number up through PhoneLookup's filter URI and returns the first row's display
	 * name, or null when the query yields no cursor or no rows.
	 */
	public static String getContactName(final Context context,
			final String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { Phone.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
		}
		// cursor is known to be non-null here; the isClosed check only avoids closing twice.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactName;
	}

	/**
	 * Resolves the number to a contact id through PhoneLookup and returns that contact's photo, or
	 * the default drawable when no photo stream is found.
	 */
	public static Bitmap retrieveContactPhoto(Context context, String number) {
		ContentResolver contentResolver = context.getContentResolver();
		String contactId = null;
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID };

		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			// Every matching row is read, so the id of the last row wins when several contacts
			// share the number.
			while (cursor.moveToNext()) {
				contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(PhoneLookup._ID));
			}
			cursor.close();
		}

		// The default bitmap is decoded first so it is what gets returned when no photo is found.
		Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
		// With no matching contact, a fixed id is looked up instead so the URI below can still be
		// built.
		if (contactId == null) {
			contactId = "0000";
		}
		Uri phoneUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
				Long.parseLong(contactId));
		InputStream input = Contacts.openContactPhotoInputStream(
				contentResolver, phoneUri);
		// openContactPhotoInputStream gives null when the contact has no photo, leaving the
		// default bitmap in place.
		if (input != null) {
			photo = BitmapFactory.decodeStream(input);
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return photo;
	}

	
	  /**
	   * Ends the current call by reflection: it calls TelephonyManager's non-public getITelephony
	   * method and then endCall on the object it returns. Any failure is only printed, so the
	   * button then does nothing.
	   */
	  private void rejectCall() {   
			try {			     
			   
				telephonyManager = (TelephonyManager)
			       		 getSystemService(Context.TELEPHONY_SERVICE);
			     // Get the getITelephony() method
			 	Class<?> classTelephony = Class.forName(
			 			telephonyManager.getClass().getName());
			     
			     Method methodGetITelephony = classTelephony.getDeclaredMethod(
			    		 "getITelephony");
			     
			     
			     // setAccessible is needed because getITelephony is not public.
			     methodGetITelephony.setAccessible(true);
			     
			     
			     Object telephonyInterface = methodGetITelephony.invoke(
			    		 telephonyManager);
			     
			     
			     Class<?> telephonyInterfaceClass = Class.forName(
			    		 telephonyInterface.getClass().getName());
			     
			     Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod(
			    		 "endCall");
			     
			     methodEndCall.invoke(telephonyInterface);
			     
			       
			    }
			catch (Exception e) 
			    {   
			     e.printStackTrace();   
			    } 
		 }
	
	/**
	 * Answers by simulating a headset hook key press, first through the shell "input keyevent"
	 * command and, when that throws IOException, through ordered MEDIA_BUTTON down and up
	 * broadcasts limited to receivers holding CALL_PRIVILEGED.
	 */
	@SuppressWarnings("deprecation")
	private void acceptCall() {
	    try {
	        Runtime.getRuntime().exec("input keyevent " +
	                Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
	    } catch (IOException e) {
	        // Runtime.exec(String) had an I/O problem, try to fall back
	        String enforcedPerm = "android.permission.CALL_PRIVILEGED";
	        Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
	                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
	                        KeyEvent.KEYCODE_HEADSETHOOK));
	        Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
	                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
	                        KeyEvent.KEYCODE_HEADSETHOOK));

	        sendOrderedBroadcast(btnDown, enforcedPerm);
	        sendOrderedBroadcast(btnUp, enforcedPerm);
	    }

	}
	  
	/**
	 * Fills the last-call panel from the newest call-log entry whose number matches, newest first
	 * because rows are ordered by _id descending.
	 */
	private void getCallDetails(String phonenumber) {

		ContentResolver cr = getContentResolver();
		Cursor managedCursor = cr.query(CallLog.Calls.CONTENT_URI,
				null, null, null, "_id DESC");
		int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
		int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
		int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
		
		while (managedCursor.moveToNext()) {
			String phNumber = managedCursor.getString(number);
			if (phNumber == null) {
			    continue;
			}
			// Both numbers are cut to their last 10 characters before comparing, so
			// "+911234567890" and "1234567890" match.
			if(phNumber.length()>10){
				phNumber = phNumber.substring(phNumber.length() - 10, phNumber.length());
			}
			// This trim is repeated on each row but changes phonenumber only the first time.
			if(phonenumber.length()>10){
				phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());
			}
			if (phonenumber.equals(phNumber)) {
				// Today's and yesterday's dates are formatted the same way as the entry's date, so
				// plain string equality picks "today", "yesterday" or the full date.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				String currentdate = df.format(c.getTime());
				c.add(Calendar.DATE, -1);
				String yesterdaydate = df.format(c.getTime());	
		    	String callDate = managedCursor.getString(date);
		    	// The DATE column holds milliseconds since the epoch.
		    	Date callDayTime = new Date(Long.valueOf(callDate));
		    	
		    	String messagedate = (String) DateFormat.format("dd-MMM-yyyy", callDayTime);
		    	if(messagedate.equals(currentdate)){
		    		calltime.setText(getResources().getString(R.string.today)+ " "+
		    				DateFormat.format("hh:mm a", callDayTime));
		    	}
		    	else if(messagedate.equals(yesterdaydate)){
		    		calltime.setText(getResources().getString(R.string.yesterday)+ " "+
		    				DateFormat.format("hh:mm a", callDayTime));
		    	}
		    	else{
		    		calltime.setText(DateFormat.format("dd-MMM-yyyy hh:mm a",
						callDayTime));
		    	}
		    	
		    	String callType = managedCursor.getString(type);
				String dir = null;
				// Call types other than outgoing, incoming and missed are all shown as rejected.
				int dircode = Integer.parseInt(callType);
				switch (dircode) {
				case CallLog.Calls.OUTGOING_TYPE:
				    dir = "OUTGOING";
				    callimage.setImageResource(R.drawable.outgoing);
				    break;

				case CallLog.Calls.INCOMING_TYPE:
				    dir = "INCOMING";
				    callimage.setImageResource(R.drawable.incoming);
				    break;

				case CallLog.Calls.MISSED_TYPE:
				    dir = "MISSED";
				    callimage.setImageResource(R.drawable.missedcall);
				    break;
				}
					 if (dir==null){
					    	dir="REJECTED";
						    callimage.setImageResource(R.drawable.incomingreject);
						    calldur.setText(getResources().getString(R.string.rejected));
					    }
					 // Example: 3725 seconds gives 1 hr 2 min 5 sec; 125 seconds gives 2 min 5
					 // sec.
					 int totalSecs = Integer.parseInt(managedCursor.getString(duration));
					    final int hours = totalSecs/3600;
					    final int minutes = (totalSecs % 3600) / 60;
					    final int seconds = totalSecs % 60;
					    // A zero duration changes the text only for outgoing calls, shown as
					    // canceled; other zero-length entries keep the rejected text or show no
					    // duration.
					    if(hours==0 && minutes==0 && seconds==0)
					    {
					    if(dir.equals("OUTGOING")){
						    callimage.setImageResource(R.drawable.outgoingcancel);
						    calldur.setText(getResources().getString(R.string.canceled));
					    	}
					    }
	
					    else if(hours>0)
					    {       calldur.setText(hours+" "+getResources().getString(R.string.hr)+" "+minutes+" "+getResources().getString(R.string.min)+" "+seconds+" "+getResources().getString(R.string.sec));
							    	
					    }
					    else if(minutes>0)
					    {       calldur.setText(minutes+" "+getResources().getString(R.string.min)+" "+seconds+" "+getResources().getString(R.string.sec));					    	
					    }
					    else if(seconds>0) {
					    calldur.setText(seconds + " "+getResources().getString(R.string.sec));
						    	
						}

				// Stops after the first matching entry, which is the newest.
				break;
			}
			}

		managedCursor.close();
		}

	
	
	/**
	 * Fills the last-message panel from the first SMS row, in the provider's returned order, whose
	 * address matches on its last 10 characters.
	 */
	private void getSMSDetails(String phonenumber) {
		Cursor managedCursor;  
		Uri messageuri = Uri.parse("content://sms/");
		 managedCursor = getContentResolver().query(messageuri, null, null, null, null);
		 // getColumnIndexOrThrow throws if the provider lacks any of these columns.
		 int number = managedCursor.getColumnIndexOrThrow("address");
		 int type = managedCursor.getColumnIndexOrThrow("type");
		 int date = managedCursor.getColumnIndexOrThrow("date");
		 int mes = managedCursor.getColumnIndexOrThrow("body");
		while (managedCursor.moveToNext()) {
			String phNumber = managedCursor.getString(number);
			if (phNumber == null) {
			    continue;
			}
			if(phNumber.length()>10){
				phNumber = phNumber.substring(phNumber.length() - 10, phNumber.length());
			}
			if(phonenumber.length()>10){
				phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());
			}
			if (phonenumber.equals(phNumber)) {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				String currentdate = df.format(c.getTime());
				c.add(Calendar.DATE, -1);
				String yesterdaydate = df.format(c.getTime());	
		    	String callDate = managedCursor.getString(date);
		    	Date callDayTime = new Date(Long.valueOf(callDate));
		    	
		    	String messagedate = (String) DateFormat.format("dd-MMM-yyyy", callDayTime);
		    	if(messagedate.equals(currentdate)){
		    		messagetime.setText(getResources().getString(R.string.today)+ " "+
		    				DateFormat.format("hh:mm a", callDayTime));
		    	}
		    	else if(messagedate.equals(yesterdaydate)){
		    		messagetime.setText(getResources().getString(R.string.yesterday)+ " "+
		    				DateFormat.format("hh:mm a", callDayTime));
		    	}
		    	else{
		    		messagetime.setText(DateFormat.format("dd-MMM-yyyy hh:mm a",
						callDayTime));
		    	}
		    	String callType = managedCursor.getString(type);
				int dircode = Integer.parseInt(callType);
			    // Type values outside 0 to 6 leave the message icon unchanged.
			    switch (dircode) {
			    case 0:
			    	//All
			    	messageimage.setImageResource(R.drawable.inbox);
					break;
			    case 1:
			    	//Inbox
			    	messageimage.setImageResource(R.drawable.inbox);
					break;
			    case 2:
			    	//Sent
			    	messageimage.setImageResource(R.drawable.sent);
					break;
			    case 3:
			    	//Draft
			    	messageimage.setImageResource(R.drawable.draft);
					break;
			    case 4:
			    	//Outbox
			    	messageimage.setImageResource(R.drawable.draft);
					break;
			    case 5:
			    	//Failed
			    	messageimage.setImageResource(R.drawable.failed);
					break;
			    case 6:
			    	//Queued
			    	messageimage.setImageResource(R.drawable.failed);
					break;	    
			    	}
			    
			    
			    // The body is shown wrapped in double quotes.
			    message.setText("\""+ managedCursor.getString(mes)+ "\"");
			   // Only the first matching message is used.
			   break;
			   
			  
		    
		}
		}
		managedCursor.close();

	}
	
	/**
	 * True only when there is an active network that reports itself connected.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager
	          = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Starts loading the interstitial; callEndPoller shows it only if loading has finished by the
	 * time the screen closes.
	 */
	private void requestNewInterstitial() {
		 AdRequest adRequest = new AdRequest.Builder().build();
	     mInterstitialAd.loadAd(adRequest);
	 }
}
