/*
 * Shows a full-screen menu of eight entries and opens a separate activity for each one. onCreate
 * removes the title bar, inflates the layout, starts an ad request and hides the banner when
 * isNetworkAvailable finds no connected network, then looks up every row, button and label by id.
 * Each row holds the click handler that starts its target activity, and each button only forwards
 * to its row through performClick, so both open the same screen. The test row differs from the
 * others by sending a "msg" extra of "test" to Touchtoclose.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdvanceSetup extends Activity {
	/**
	 * Caption labels for the eight rows plus the screen header; all of them share the font loaded
	 * into ttf.
	 */
	TextView fl_call,fl_sms,fl_app,fl_time,fl_mode,fl_setting,fl_test,fl_battery,headertext;
	/**
	 * Clickable rows; these hold the handlers that actually start the target activities.
	 */
	RelativeLayout fl_call_rel,fl_sms_rel,fl_app_rel,fl_time_rel,fl_mode_rel,fl_setting_rel,fl_test_rel,fl_battery_rel;
	/**
	 * Buttons beside each row; each one delegates to its row instead of starting an activity
	 * itself.
	 */
	Button fl_call_button,fl_sms_button,fl_app_button,fl_time_button,fl_mode_button,fl_setting_button,fl_test_button,fl_battery_button;
	/**
	 * Loaded once in onCreate and reused for every label, rather than reading the asset once per
	 * view.
	 */
	Typeface ttf;
	AdView mAdView;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // Must run before setContentView, because Android rejects window feature requests
	        // after content has been added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.activity_advancesetup);
	        // The ad is requested whether or not a network exists; the check below only decides if
	        // the banner stays visible.
	        mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			// GONE rather than INVISIBLE, so the banner also gives up its layout space when
			// offline.
			if (!isNetworkAvailable()) {
				mAdView.setVisibility(View.GONE);
			}
	        // These lookups must follow setContentView, otherwise findViewById finds no views and
	        // the later setTypeface and setOnClickListener calls would fail.
	        fl_call_rel=(RelativeLayout)findViewById(R.id.fl_call_rel);
	        fl_sms_rel=(RelativeLayout)findViewById(R.id.fl_sms_rel);
	        fl_app_rel=(RelativeLayout)findViewById(R.id.fl_app_rel);
	        fl_time_rel=(RelativeLayout)findViewById(R.id.fl_time_rel);
	        fl_mode_rel=(RelativeLayout)findViewById(R.id.fl_mode_rel);
	        fl_setting_rel=(RelativeLayout)findViewById(R.id.fl_setting_rel);
	        fl_test_rel=(RelativeLayout)findViewById(R.id.fl_test_rel);
	        fl_battery_rel=(RelativeLayout)findViewById(R.id.fl_battery_rel);
	        fl_call_button=(Button)findViewById(R.id.fl_call_button);
	        fl_sms_button=(Button)findViewById(R.id.fl_sms_button);
	        fl_app_button=(Button)findViewById(R.id.fl_app_button);
	        fl_time_button=(Button)findViewById(R.id.fl_time_button);
	        fl_mode_button=(Button)findViewById(R.id.fl_mode_button);
	        fl_setting_button=(Button)findViewById(R.id.fl_setting_button);
	        fl_test_button=(Button)findViewById(R.id.fl_test_button);
	        fl_battery_button=(Button)findViewById(R.id.fl_battery_button);
	        headertext=(TextView)findViewById(R.id.headertext);
	        fl_call=(TextView)findViewById(R.id.fl_call);
	        fl_sms=(TextView)findViewById(R.id.fl_sms);
	        fl_app=(TextView)findViewById(R.id.fl_app);
	        fl_time=(TextView)findViewById(R.id.fl_time);
	        fl_mode=(TextView)findViewById(R.id.fl_mode);
	        fl_setting=(TextView)findViewById(R.id.fl_setting);
	        fl_test=(TextView)findViewById(R.id.fl_test);
	        fl_battery=(TextView)findViewById(R.id.fl_battery);
	        
	        // The header keeps the font's normal style, while every row label below gets the BOLD
	        // variant.
	        ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");
	       headertext.setTypeface(ttf);
	       fl_call.setTypeface(ttf,Typeface.BOLD);
	       fl_sms.setTypeface(ttf,Typeface.BOLD);
	       fl_app.setTypeface(ttf,Typeface.BOLD);
	       fl_time.setTypeface(ttf,Typeface.BOLD);
	       fl_mode.setTypeface(ttf,Typeface.BOLD);
	       fl_setting.setTypeface(ttf,Typeface.BOLD);
	       fl_test.setTypeface(ttf,Typeface.BOLD);
	       fl_battery.setTypeface(ttf,Typeface.BOLD);
	       
	       // Row handlers start activities by class; changing a target here also changes where the
	       // matching button leads.
	       fl_call_rel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(AdvanceSetup.this, ContactListforCall.class));
				}
			});
	    fl_sms_rel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(AdvanceSetup.this, ContactlistforSMS.class));
				}
			});
	    fl_app_rel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(AdvanceSetup.this, InstalledApps.class));	
				}
			});

	    fl_time_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(AdvanceSetup.this, SetFlashTimeActivity.class));
				
			}
		});
	    fl_mode_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  
				startActivity(new Intent(AdvanceSetup.this, SoundModeActivity.class));	
				
			}
		});
	    fl_setting_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 
				startActivity(new Intent(AdvanceSetup.this, Setting.class));	
			
			}
		});
	    fl_test_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			     // The "msg" extra tells Touchtoclose why it was opened; IncomingBrodcast sends
			     // "call" for a ringing phone, while this row sends "test".
			     Intent intent=new Intent(getApplicationContext(),Touchtoclose.class);
				 intent.putExtra("msg","test");
				 startActivity(intent);
			     	
			}
		});
	    fl_battery_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(AdvanceSetup.this, BatterySavingActivity.class));	
			
			}
		});
	    
	    // performClick runs the row's own listener, so each button keeps no target of its own and
	    // needs no change when a row's target changes.
	    fl_call_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_call_rel.performClick();
			}
		});
	    fl_sms_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_sms_rel.performClick();
			}
		});
	    fl_app_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_app_rel.performClick();
			}
		});
	    fl_time_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_time_rel.performClick();
			}
		});
	    fl_mode_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_mode_rel.performClick();
			}
		});
	    fl_setting_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_setting_rel.performClick();
			}
		});
	    fl_test_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_test_rel.performClick();
			}
		});
	    fl_battery_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fl_battery_rel.performClick();
			}
		});

	       
	    
	    
	 }
	 /**
	  * Returns false when there is no active network, or when there is one that is not connected,
	  * for example while it is still connecting.
	  */
	 private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
}
