/*
 * Opens the app's launcher activity, clicks each menu row and its button in turn, and checks which
 * screen each click started. Three parallel arrays pair each row and button with the screen it
 * must open. A last check confirms the test button passes msg "test", which the flash screen
 * reads.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void eachRowAndItsButtonOpenTheirScreen() throws ReflectiveOperationException {
        Context app = RuntimeEnvironment.getApplication();
        // The menu class is taken from the launcher intent, so the test follows whatever activity
        // the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity menu = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // The rows, buttons and screens arrays share one index, so an entry added to one needs the
        // matching entry in the other two.
        int[] rows = {R.id.fl_call_rel, R.id.fl_sms_rel, R.id.fl_app_rel, R.id.fl_time_rel,
                R.id.fl_mode_rel, R.id.fl_setting_rel, R.id.fl_test_rel, R.id.fl_battery_rel};
        int[] buttons = {R.id.fl_call_button, R.id.fl_sms_button, R.id.fl_app_button,
                R.id.fl_time_button, R.id.fl_mode_button, R.id.fl_setting_button,
                R.id.fl_test_button, R.id.fl_battery_button};
        Class<?>[] screens = {ContactListforCall.class, ContactlistforSMS.class, InstalledApps.class,
                SetFlashTimeActivity.class, SoundModeActivity.class, Setting.class,
                Touchtoclose.class, BatterySavingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            for (int view : new int[] {rows[i], buttons[i]}) {
                menu.findViewById(view).performClick();
                // Taking the started intent consumes it, so each click is checked on its own.
                Intent opened = shadowOf(menu).getNextStartedActivity();
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            }
        }
        menu.findViewById(R.id.fl_test_button).performClick();
        assertEquals("test", shadowOf(menu).getNextStartedActivity().getStringExtra("msg"));
    }
}
