package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Flash screen: blinks the camera torch every "prog" ms until the screen is touched. "msg" is
 * "test" from the menu, "SMS" from SMSReceiver and NotificationService, and "call" from
 * IncomingBrodcast, for which the screen also closes once the call goes idle.
 */
public class Touchtoclose extends Activity implements SurfaceHolder.Callback {
	TextView touchtext;
	Camera camera;
	Camera.Parameters param;
	SurfaceView surfaceView;
	boolean torchOff = true;
	Handler handler = new Handler();
	int blinkDelay = 100;
	Typeface ttf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_touchtoclose);
		touchtext = (TextView) findViewById(R.id.touchtext);
		ttf = Typeface.createFromAsset(getAssets(), "kalingab.ttf");
		touchtext.setTypeface(ttf, Typeface.BOLD);

		blinkDelay = getSharedPreferences("progress", Context.MODE_PRIVATE).getInt("prog", 100);
		// Same low-battery rule as InCallActivity: with the option on, a level at or under the
		// threshold closes the screen at once.
		SharedPreferences sp4 = getSharedPreferences("status4", Context.MODE_PRIVATE);
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra("level", -1);
		int minBatteryLevel = getSharedPreferences("sharedPrefBatteryLow", Context.MODE_PRIVATE).getInt("minBatteryLevel", 20);
		if (sp4.getInt("batlow_key", 0) == 1 && level <= minBatteryLevel) {
			finish();
			return;
		}
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().addCallback(this);

		// For a call, close once IncomingBrodcast re-arms canFlash, which it does when the call
		// goes idle.
		if ("call".equals(getIntent().getStringExtra("msg"))) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (IncomingBrodcast.canFlash) {
						finish();
					} else {
						handler.postDelayed(this, 100);
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			param = camera.getParameters();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("TAG", "fail to connect Camera", e);
		}
		// Toggles the torch every blinkDelay ms; torchOff == true means the next tick turns it on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (camera != null) {
					param.setFlashMode(torchOff ? Camera.Parameters.FLASH_MODE_TORCH
							: Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(param);
					torchOff = !torchOff;
				}
				handler.postDelayed(this, blinkDelay);
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
