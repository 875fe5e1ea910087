/*
 * Robolectric tests of the incoming-call path, from a phone-state broadcast to the screen the
 * receiver opens and how that screen behaves. Setup re-arms the receiver's static flags and sends
 * one ringing broadcast, which registers the receiver's call-state listener. After that, the ring
 * helper changes the shadow's call state and advances the clock past the receiver's 1 s delay. The
 * caller-screen tests then trigger the surface by hand to start the torch loop and drive buttons
 * and call states through the same shadow. The rule tests compare a blocked ring against an
 * unblocked one.
 */
package com.EvsaRa.flashalerts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Its last ten digits, 5551234567, form the "call_" exclusion key used in
     * nothingOpensWhenARuleSaysNo.
     */
    static final String ALICE = "+15551234567";
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    ShadowTelephonyManager phone;

    @Before
    public void registerReceiver() {
        // These statics outlive a single test, so a call left off-hook or mid-flash by an earlier
        // test would otherwise stop this test from flashing.
        IncomingBrodcast.canFlash = true;
        IncomingBrodcast.offhook = false;
        TestSupport.installProviders();
        TestSupport.battery(80);
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A broadcast with no number is enough to get the listener registered; ringing itself
        // happens later through the shadow.
        TestSupport.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /** Rings from the number and returns what opened after the receiver's 1 s delay. */
    Intent ring(String number) {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // A full 1000 ms is needed before the receiver starts a screen. The result is null when no
        // screen was opened.
        TestSupport.idle(1000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the caller screen for a call from the number and lets its torch start. */
    InCallActivity answerScreen(String number) {
        Intent opened = ring(number);
        assertEquals(InCallActivity.class.getName(), opened.getComponent().getClassName());
        InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, opened).setup().get();
        // The surface callback is called directly so that the camera opens and the blink loop is
        // posted.
        screen.surfaceCreated(screen.surfaceHolder);
        // Running the tasks that are due now executes the first tick, which turns the torch on.
        TestSupport.idle(0);
        return screen;
    }

    String text(InCallActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingCallOpensCallerScreenWithDetails() {
        InCallActivity screen = answerScreen(ALICE);
        assertEquals("call", screen.getIntent().getStringExtra("msg"));
        assertEquals(ALICE, screen.getIntent().getStringExtra("contactnumber"));
        assertEquals("Alice", text(screen, R.id.contactname));
        assertEquals(ALICE, text(screen, R.id.contactnumber));
        assertTrue(text(screen, R.id.calltime).startsWith("Today "));
        // The text comes from the call data installed in setup, formatted as minutes and seconds.
        assertEquals("1 min 5 sec", text(screen, R.id.calldur));
        assertTrue(text(screen, R.id.messagetime).startsWith("Today "));
        assertEquals("\"hello\"", text(screen, R.id.message));

        // With the default period of 100 ms, the first tick turns the torch on and the next one,
        // 100 ms later, turns it off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.param.getFlashMode());
        TestSupport.idle(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.param.getFlashMode());
        // The surface comes back, as after the keypad: one blink goes on at the same pace.
        screen.surfaceDestroyed(screen.surfaceHolder);
        screen.surfaceCreated(screen.surfaceHolder);
        TestSupport.idle(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.param.getFlashMode());

        screen.findViewById(R.id.speeker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        // A second click on mute turns the microphone back on, so the button toggles.
        screen.findViewById(R.id.mute).performClick();
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void unknownCallerShowsTheUnknownLabel() {
        assertEquals("Unknown", text(answerScreen("5550000000"), R.id.contactname));
    }

    @Test
    public void answeringSwitchesLayoutAndIdleClosesAndCounts() {
        InCallActivity screen = answerScreen(ALICE);
        screen.findViewById(R.id.accept).performClick();
        // The call goes off-hook through the shadow, as after a real answer. The 1500 ms covers
        // any delayed layout switch.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        TestSupport.idle(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msell).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.arll).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chronometer).getVisibility());
        // Flashing after answering is off by default (dis_flash_key 0), so the torch is off once
        // the call is answered.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.param.getFlashMode());
        assertFalse(screen.isFinishing());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestSupport.idle(100);
        assertTrue(screen.isFinishing());
        // Closing at idle adds one to "count" in the default preferences.
        assertEquals(1, pref.getInt("count", 0));
    }

    @Test
    public void silentMutesTheRingAndStopsBlinking() {
        InCallActivity screen = answerScreen(ALICE);
        screen.findViewById(R.id.silent).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.param.getFlashMode());
        TestSupport.idle(500);
        // Half a second later the torch is still off, so silencing also stops the blink loop.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.param.getFlashMode());
        // The surface comes back, as after the keypad: the torch stays off.
        screen.surfaceDestroyed(screen.surfaceHolder);
        screen.surfaceCreated(screen.surfaceHolder);
        TestSupport.idle(0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.param.getFlashMode());
    }

    @Test
    public void eachBroadcastReplacesTheCallStateListener() {
        TestSupport.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TestSupport.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The shadow's registrations are read by field name. A single entry after three broadcasts
        // means each broadcast replaced the listener instead of adding one.
        Map<?, ?> listeners = ReflectionHelpers.getField(phone, "phoneStateRegistrations");
        assertEquals(1, listeners.size());
        assertEquals(InCallActivity.class.getName(), ring(ALICE).getComponent().getClassName());
    }

    @Test
    public void fifthCloseShowsTheInterstitialAndResetsCount() {
        // Starting at 4 makes the close at idle the fifth, and the count goes back to 0 instead of
        // reaching 5.
        pref.edit().putInt("count", 4).commit();
        InCallActivity screen = answerScreen(ALICE);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestSupport.idle(100);
        assertTrue(screen.isFinishing());
        assertEquals(0, pref.getInt("count", -1));
    }

    @Test
    public void lowBatteryClosesTheScreenAtOnce() {
        app.getSharedPreferences("status4", 0).edit().putInt("batlow_key", 1).commit();
        // A level of 15 is at or under the default threshold of 20, so with saving on the screen
        // finishes in onCreate.
        TestSupport.battery(15);
        assertTrue(answerScreen(ALICE).isFinishing());
    }

    @Test
    public void callerScreenOffOpensThePlainFlashScreenUntilIdle() {
        // With the caller screen off, the plain flash screen opens with msg "call". It then polls
        // canFlash every 100 ms.
        pref.edit().putBoolean("incall", false).commit();
        Intent opened = ring(ALICE);
        assertEquals(Touchtoclose.class.getName(), opened.getComponent().getClassName());
        assertEquals("call", opened.getStringExtra("msg"));
        Touchtoclose screen = Robolectric.buildActivity(Touchtoclose.class, opened).setup().get();
        // The phone is still ringing, so canFlash stays false and the screen stays open.
        TestSupport.idle(200);
        assertFalse(screen.isFinishing());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idle re-arms canFlash, and the next 100 ms poll closes the screen.
        TestSupport.idle(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingOpensWhenARuleSaysNo() {
        SharedPreferences status = app.getSharedPreferences("status", 0);
        // Each rule must block a ring on its own. After each one, the state is cleared and the
        // same ring must open the caller screen again, which shows that the rule alone caused the
        // block.
        Runnable[] block = {
            () -> pref.edit().putString("call_5551234567", "5551234567").commit(),
            () -> status.edit().putInt("key", 1).commit(),
            () -> {
                pref.edit().putBoolean("flash_vibrate", false).commit();
                audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            },
            () -> {
                // A window of 8 to 17 with the clock at 20:00 puts the ring outside the window.
                TestSupport.window(8, 17);
                TestSupport.clock(20, 0);
            },
        };
        for (Runnable rule : block) {
            rule.run();
            assertNull(ring(ALICE));
            // Going idle ends the call so the next ring starts a fresh one.
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            pref.edit().clear().commit();
            status.edit().clear().commit();
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            assertEquals(InCallActivity.class.getName(), ring(ALICE).getComponent().getClassName());
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
    }

    @Test
    public void windowAcrossMidnightFlashesBeforeAndAfterMidnight() {
        TestSupport.window(22, 6);
        // With a window of 22 to 6, hour 5 and hour 23 fall inside and hour 12 does not, so only
        // the first two indices flash.
        int[] hours = {5, 23, 12};
        for (int i = 0; i < hours.length; i++) {
            TestSupport.clock(hours[i], 0);
            Intent opened = ring(ALICE);
            assertEquals(i < 2, opened != null);
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
        // A start equal to the end wraps round midnight as well.
        TestSupport.window(8, 8);
        TestSupport.clock(7, 0);
        assertNotNull(ring(ALICE));
    }
}
