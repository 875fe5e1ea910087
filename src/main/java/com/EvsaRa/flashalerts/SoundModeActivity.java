/*
 * Shows three checkboxes that choose in which ringer modes (normal, vibrate, silent) flash alerts
 * fire. onCreate loads the layout, banner ad and font, then ticks each box from its preference.
 * Each box gets a listener that writes its new state back. NotificationService and SMSReceiver
 * read the same three keys, and every key defaults to true in all of them, so a key that was never
 * written counts as enabled.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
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
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SoundModeActivity extends Activity {
	TextView headertext, flashfor, ringing, vibrate, silent;
	CheckBox ringing_check, vibrate_check, silent_check;
	SharedPreferences pref;
	AdView mAdView;
	Typeface ttf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_soundmode);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Only the view is hidden without a connection; the ad request above is made either way.
		if (!isNetworkAvailable())
			mAdView.setVisibility(View.GONE);
		ringing_check = (CheckBox) findViewById(R.id.ringing_check);
		vibrate_check = (CheckBox) findViewById(R.id.vibrate_check);
		silent_check = (CheckBox) findViewById(R.id.silent_check);
		headertext = (TextView) findViewById(R.id.headertext);
		flashfor = (TextView) findViewById(R.id.flashfor);
		ringing = (TextView) findViewById(R.id.ringing);
		vibrate = (TextView) findViewById(R.id.vibrate);
		silent = (TextView) findViewById(R.id.silent);
		ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");
		headertext.setTypeface(ttf);
		flashfor.setTypeface(ttf, Typeface.BOLD);
		ringing.setTypeface(ttf, Typeface.BOLD);
		vibrate.setTypeface(ttf, Typeface.BOLD);
		silent.setTypeface(ttf, Typeface.BOLD);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The true default must match the readers, or an untouched box would show a state
		// different from what the alert code uses.
		if (pref.getBoolean("flash_ringing", true)) {

			ringing_check.setChecked(true);
		} else {

			ringing_check.setChecked(false);

		}

		if (pref.getBoolean("flash_vibrate", true)) {

			vibrate_check.setChecked(true);
		} else {

			vibrate_check.setChecked(false);

		}

		if (pref.getBoolean("flash_silent", true)) {

			silent_check.setChecked(true);
		} else {

			silent_check.setChecked(false);

		}

		ringing_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The click has already toggled the box, so isChecked gives the new state; commit
				// stores it before the listener returns.
				if (ringing_check.isChecked()) {

					Editor edit = pref.edit();
					edit.putBoolean("flash_ringing", true);
					edit.commit();
				} else {
					Editor edit = pref.edit();
					edit.putBoolean("flash_ringing", false);
					edit.commit();

				}
			}
		});

		vibrate_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (vibrate_check.isChecked()) {

					Editor edit = pref.edit();
					edit.putBoolean("flash_vibrate", true);
					edit.commit();
				} else {
					Editor edit = pref.edit();
					edit.putBoolean("flash_vibrate", false);
					edit.commit();

				}
			}
		});

		silent_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (silent_check.isChecked()) {

					Editor edit = pref.edit();
					edit.putBoolean("flash_silent", true);
					edit.commit();
				} else {
					Editor edit = pref.edit();
					edit.putBoolean("flash_silent", false);
					edit.commit();

				}
			}
		});

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Same connectivity test as SetFlashTimeActivity: true only for an active, connected
		// network.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
