/*
 * Tests the flash screen directly and the SMS and notification paths that open it. open builds the
 * screen with a given "msg" extra. smsFlashes sends an SMS_RECEIVED broadcast carrying one PDU.
 * notificationFlashes hands an accessibility event straight to the service. Both then call
 * flashed, which takes the next started activity and checks that it is the flash screen with msg
 * "SMS". The rule tests switch on one exclusion, switch, notification flag, time window or ringer
 * mode at a time and compare the outcome.
 */
package com.EvsaRa.flashalerts;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HexFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashScreenTest {
    static final TimeZone ZONE = TimeZone.getDefault();
    // An SMS-DELIVER PDU from +15551234567 with the body "hello".
    static final byte[] PDU = HexFormat.of().parseHex(
            "00040B915155214365F700005220112143650005E8329BFD06");
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    Touchtoclose open(String msg) {
        return Robolectric.buildActivity(Touchtoclose.class,
                new Intent(app, Touchtoclose.class).putExtra("msg", msg)).setup().get();
    }

    @Test
    public void flashTestBlinksUntilTouched() {
        TestSupport.battery(80);
        // A 300 ms period makes the toggle timing easy to see below.
        app.getSharedPreferences("progress", 0).edit().putInt("prog", 300).commit();
        Touchtoclose screen = open("test");
        // The surface callback is called directly to open the camera and post the blink loop.
        screen.surfaceCreated(screen.surfaceView.getHolder());
        TestSupport.idle(0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
        // At 299 ms the torch is still on. One more millisecond reaches the 300 ms tick, which
        // turns it off.
        TestSupport.idle(299);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
        TestSupport.idle(1);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.camera.getParameters().getFlashMode());
        assertFalse(screen.isFinishing());
        // A touch anywhere on the screen reaches onTouchEvent, which finishes the screen.
        screen.findViewById(R.id.touchtext).getRootView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lowBatteryClosesAtOnceWhenSavingIsOn() {
        TestSupport.battery(20);
        // Level 20 equals the default threshold of 20, but saving is off by default, so the screen
        // stays open.
        assertFalse(open("test").isFinishing());
        app.getSharedPreferences("status4", 0).edit().putInt("batlow_key", 1).commit();
        assertTrue(open("test").isFinishing());
        // Level 21 is above the threshold, so the screen stays open even with saving on.
        TestSupport.battery(21);
        assertFalse(open("test").isFinishing());
    }

    boolean smsFlashes() {
        TestSupport.broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {PDU}));
        return flashed();
    }

    boolean notificationFlashes(String packageName, int flags) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        Notification notification = new Notification();
        notification.flags = flags;
        event.setParcelableData(notification);
        Robolectric.setupService(NotificationService.class).onAccessibilityEvent(event);
        return flashed();
    }

    boolean flashed() {
        // Taking the intent consumes it, so each helper call sees only the screen its own event
        // opened.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (opened == null) {
            return false;
        }
        assertEquals(Touchtoclose.class.getName(), opened.getComponent().getClassName());
        assertEquals("SMS", opened.getStringExtra("msg"));
        return true;
    }

    @Test
    public void smsFlashUnlessSenderExcludedOrSwitchedOff() {
        assertTrue(smsFlashes());
        // The key is "sms_" followed by the sender's last ten digits.
        pref.edit().putString("sms_5551234567", "5551234567").commit();
        assertFalse(smsFlashes());
        pref.edit().clear().commit();
        app.getSharedPreferences("status1", 0).edit().putInt("service_key", 0).commit();
        assertFalse(smsFlashes());
    }

    @Test
    public void notificationFlashUnlessAppOrFlagsExcluded() {
        // Confirms that the manifest declares the service as an accessibility service, so the
        // direct calls below test the declared class.
        ResolveInfo declared = app.getPackageManager().resolveService(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        assertEquals(NotificationService.class.getName(), declared.serviceInfo.name);
        assertTrue(notificationFlashes("com.example.chat", 0));
        // A notification flagged as ongoing does not flash.
        assertFalse(notificationFlashes("com.example.chat", Notification.FLAG_ONGOING_EVENT));
        // The app list stores the bare package name as the key, so this excludes chat while mail
        // still flashes.
        pref.edit().putString("com.example.chat", "com.example.chat").commit();
        assertFalse(notificationFlashes("com.example.chat", 0));
        assertTrue(notificationFlashes("com.example.mail", 0));
    }

    @Test
    public void timeWindowAndRingerModeRuleBoth() {
        TestSupport.window(8, 17);
        // With a window of 8 to 17, 8:00 and 12:30 flash. 17:00 does not, so the end hour is
        // excluded, and 7:30 is before the start.
        int[][] plain = {{8, 0}, {12, 30}, {17, 0}, {7, 30}};
        boolean[] plainFlashes = {true, true, false, false};
        for (int i = 0; i < plain.length; i++) {
            TestSupport.clock(plain[i][0], plain[i][1]);
            assertEquals(plainFlashes[i], smsFlashes());
            assertEquals(plainFlashes[i], notificationFlashes("com.example.chat", 0));
        }
        TestSupport.window(22, 6);
        int[] acrossMidnight = {23, 5, 12};
        for (int i = 0; i < acrossMidnight.length; i++) {
            TestSupport.clock(acrossMidnight[i], 0);
            assertEquals(i < 2, smsFlashes());
            assertEquals(i < 2, notificationFlashes("com.example.chat", 0));
        }
        // With "settime" false the time window no longer applies, so only the ringer mode decides
        // below.
        pref.edit().putBoolean("settime", false).putBoolean("flash_silent", false).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode still flashes. Silent mode with "flash_silent" false blocks both the SMS
        // and the notification path.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(smsFlashes());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(smsFlashes());
        assertFalse(notificationFlashes("com.example.chat", 0));
    }
}
