/*
 * Robolectric tests that start each settings screen, check what it shows from stored or absent
 * preferences, then click its controls and check which preference file and key receive the value.
 * The screens spread their values over the default preferences and several named files ("status",
 * "status1", "status4", "status5", "progress", "sharedPrefBatteryLow"), so each assertion reads
 * the exact file and key. The two fields give every test the same application context and default
 * preferences.
 */
package com.EvsaRa.flashalerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void timeWindowShowsStoredStartAndStoresTheSwitch() {
        // commit() writes synchronously, so 21:05 is stored before the screen is built and can be
        // shown as the 12-hour "09:05 PM".
        pref.edit().putInt("starthr", 21).putInt("startmin", 5).commit();
        SetFlashTimeActivity screen = Robolectric.buildActivity(SetFlashTimeActivity.class).setup().get();
        assertEquals("09:05 PM", ((EditText) screen.findViewById(R.id.starttime)).getText().toString());
        // No end time is stored, so this is the value the screen shows with nothing saved.
        assertEquals("11:59 PM", ((EditText) screen.findViewById(R.id.endtime)).getText().toString());
        // The time fields stay hidden until the switch is ticked; the click must both store true
        // and reveal them.
        assertEquals(View.GONE, screen.findViewById(R.id.settime_ll).getVisibility());
        screen.findViewById(R.id.settime_check).performClick();
        assertTrue(pref.getBoolean("settime", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settime_ll).getVisibility());
    }

    @Test
    public void soundModeUntickingStoresFalse() {
        SoundModeActivity screen = Robolectric.buildActivity(SoundModeActivity.class).setup().get();
        CheckBox vibrate = screen.findViewById(R.id.vibrate_check);
        // With nothing stored the vibrate box starts ticked.
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        // The fallback is true, so this passes only if the click wrote false.
        assertFalse(pref.getBoolean("flash_vibrate", true));
        // The ringing key keeps its fallback, which shows the vibrate click left it alone.
        assertTrue(pref.getBoolean("flash_ringing", true));
    }

    @Test
    public void batterySavingStoresSwitchAndLevel() {
        BatterySavingActivity screen = Robolectric.buildActivity(BatterySavingActivity.class).setup().get();
        SeekBar seek = screen.findViewById(R.id.seek_battery_saving);
        assertFalse(seek.isEnabled());
        screen.findViewById(R.id.batlow_check).performClick();
        // This switch is stored as the int 1 or 0 in its own file, not as a boolean.
        assertEquals(1, app.getSharedPreferences("status4", 0).getInt("batlow_key", 0));
        assertTrue(seek.isEnabled());
        seek.setProgress(15);
        // The fallback 20 differs from 15, so a pass means the seek bar wrote its progress.
        assertEquals(15, app.getSharedPreferences("sharedPrefBatteryLow", 0).getInt("minBatteryLevel", 20));
        assertTrue(((TextView) screen.findViewById(R.id.batlow)).getText().toString().endsWith(" 15%"));
        screen.findViewById(R.id.batlow_check).performClick();
        // A second click turns the switch off again and stores 0.
        assertEquals(0, app.getSharedPreferences("status4", 0).getInt("batlow_key", 0));
    }

    @Test
    public void settingShowsDefaultsAndStoresEachSwitch() {
        Setting screen = Robolectric.buildActivity(Setting.class).setup().get();
        int[] checks = {R.id.callflash_check, R.id.smsflash_check, R.id.incall_check, R.id.disflash_check};
        // Expected starting states, in the same order as the ids in checks.
        boolean[] defaults = {true, true, true, false};
        for (int i = 0; i < checks.length; i++) {
            CheckBox box = screen.findViewById(checks[i]);
            assertEquals(defaults[i], box.isChecked());
            // Each box is clicked once, so each flips from its default.
            box.performClick();
        }
        // Each fallback differs from the expected value, so every pass proves a write: unticking
        // call flash stored 1, unticking SMS flash stored 0, and ticking the last box stored 1.
        assertEquals(1, app.getSharedPreferences("status", 0).getInt("key", 2));
        assertEquals(0, app.getSharedPreferences("status1", 0).getInt("service_key", 1));
        assertFalse(pref.getBoolean("incall", true));
        assertEquals(1, app.getSharedPreferences("status5", 0).getInt("dis_flash_key", 0));

        screen.findViewById(R.id.callflash_check).performClick();
        // Ticking call flash again stores 2, the other value of that key.
        assertEquals(2, app.getSharedPreferences("status", 0).getInt("key", 1));

        SeekBar seek = screen.findViewById(R.id.prog_seek);
        // The bar's progress is offset by MIN_PROG, so a shown progress of 100 - MIN_PROG means
        // 100.
        assertEquals(100, seek.getProgress() + Setting.MIN_PROG);
        seek.setProgress(0);
        // Even at progress 0 the stored value stays above zero.
        assertTrue(app.getSharedPreferences("progress", 0).getInt("prog", 0) > 0);
        seek.setProgress(240);
        // Progress 240 is stored as 240 + MIN_PROG, the same offset as when reading it.
        assertEquals(240 + Setting.MIN_PROG, app.getSharedPreferences("progress", 0).getInt("prog", 0));
    }
}
