/*
 * Lets the user turn on a low-battery limit and choose its percentage, saving both values at once
 * in two preference files. The checkbox writes "batlow_key" to "status4" and enables or disables
 * the seek bar to match. The seek bar writes "minBatteryLevel" to "sharedPrefBatteryLow" on every
 * change and updates the label. Both values are read back in onCreate before the listener is
 * attached.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BatterySavingActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * sp4 holds only the on/off flag and spBatteryLow holds only the threshold, so clearing sp4
	 * leaves the chosen percentage in place.
	 */
	SharedPreferences spBatteryLow,sp4;
	/**
	 * Starts at 20 to match the default threshold, and is overwritten on each progress change.
	 */
	int sbProgress = 20;
	SeekBar seekBatterySaving;
	CheckBox batlow_check;
	TextView headertext,batlow;
	Typeface ttf;
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_batterysaving);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		if (!isNetworkAvailable()) {
			mAdView.setVisibility(View.GONE);
		}
		seekBatterySaving = (SeekBar) findViewById(R.id.seek_battery_saving);
		// Limits the threshold to the range 0 to 30 percent.
		seekBatterySaving.setMax(30);
		batlow_check = (CheckBox) findViewById(R.id.batlow_check);
		headertext = (TextView) findViewById(R.id.headertext);
		batlow = (TextView) findViewById(R.id.batlow);

		ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");

		headertext.setTypeface(ttf);
		batlow.setTypeface(ttf, Typeface.BOLD);
		
		sp4 = getSharedPreferences("status4", Context.MODE_PRIVATE);
		spBatteryLow = getSharedPreferences("sharedPrefBatteryLow", Context.MODE_PRIVATE);

		// A stored 1 means enabled; a missing key reads as 0, so a fresh install starts with the
		// checkbox off and the seek bar disabled.
		if (sp4.getInt("batlow_key", 0) == 1) {
			batlow_check.setChecked(true);
			seekBatterySaving.setEnabled(true);
		} else {
			batlow_check.setChecked(false);
			seekBatterySaving.setEnabled(false);
		}
		int minBatteryLevel=spBatteryLow.getInt("minBatteryLevel", 20);
		// Runs before the listener is attached at the setOnSeekBarChangeListener call below, so
		// restoring the saved value does not trigger a write back to preferences.
		seekBatterySaving.setProgress(minBatteryLevel);
		batlow.setText(getResources().getString(R.string.batlow)+" "+minBatteryLevel+"%");

		seekBatterySaving.setOnSeekBarChangeListener(this);

		batlow_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (batlow_check.isChecked()) {
					SharedPreferences.Editor editor4 = sp4.edit();
					editor4.putInt("batlow_key", 1);
					editor4.commit();

					seekBatterySaving.setEnabled(true);
				} else {
					SharedPreferences.Editor editor4 = sp4.edit();
					// clear() removes every key in "status4", not only "batlow_key"; the flag then
					// reads back as its default 0, meaning off.
					editor4.clear();
					editor4.commit();

					seekBatterySaving.setEnabled(false);

				}

			}
		});

	}
	 private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Called for each step of a drag as well as for programmatic changes, and every call
		// commits synchronously; dragging from 20 to 25 writes five times.
		sbProgress = progress;
		batlow.setText(getResources().getString(R.string.batlow)+" "+progress+"%");
		SharedPreferences.Editor editor = spBatteryLow.edit();
		editor.putInt("minBatteryLevel", progress);
		editor.commit();

	}

	/**
	 * Empty because the interface requires it; saving happens entirely in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
