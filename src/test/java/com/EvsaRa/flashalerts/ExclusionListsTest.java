/*
 * Checks that each exclusion list ticks every row except the stored exclusions and that clicking a
 * row stores or removes its key. One helper runs the same steps on any list screen. It stores the
 * second row's exclusion, builds the screen, finds both rows by label prefix, checks their ticks,
 * then clicks the first row twice. The contact lists read the providers installed by the test, and
 * the app list reads launcher activities registered on the shadow package manager.
 */
package com.EvsaRa.flashalerts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExclusionListsTest {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Checks that both labels show, the stored exclusion of the second shows unticked, and
     *  that unticking the first stores its key while ticking it again removes the key. */
    void check(Class<? extends Activity> screen, String first, String second, String firstKey,
            String firstValue, String secondKey, String secondValue) {
        // Stored before the screen is built so onCreate reads it and shows that row unticked.
        pref.edit().putString(secondKey, secondValue).commit();
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.list);
        // Contact labels are the name, a newline and the number, so rows are matched by prefix. An
        // index of -1 means no row matched.
        int a = -1, b = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String label = (String) list.getItemAtPosition(i);
            a = label.startsWith(first) ? i : a;
            b = label.startsWith(second) ? i : b;
        }
        assertTrue(a >= 0 && b >= 0);
        assertTrue(list.isItemChecked(a));
        assertFalse(list.isItemChecked(b));
        // The first click unticks the row, which stores the key with its value. The second click
        // ticks it again and removes the key.
        shadowOf(list).performItemClick(a);
        assertEquals(firstValue, pref.getString(firstKey, null));
        shadowOf(list).performItemClick(a);
        assertFalse(pref.contains(firstKey));
    }

    @Test
    public void contactListsStoreTheLastTenDigits() {
        TestSupport.installProviders();
        // Both rows use the number's last ten digits as the value, with "call_" or "sms_" in front
        // to form the key.
        check(ContactListforCall.class, "Alice", "Bob", "call_5551234567", "5551234567",
                "call_5557654321", "5557654321");
        check(ContactlistforSMS.class, "Alice", "Bob", "sms_5551234567", "5551234567",
                "sms_5557654321", "5557654321");
    }

    @Test
    public void installedAppsStoreThePackageName() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each app gets a launcher activity, so the screen's MAIN/LAUNCHER query finds it.
        for (String name : new String[] {"Chat", "Mail"}) {
            ComponentName app = new ComponentName("com.example." + name.toLowerCase(), "Main");
            pm.addActivityIfNotPresent(app);
            pm.addIntentFilterForActivity(app, launcher);
            // A fixed label makes loadLabel return the plain name that the helper matches by
            // prefix.
            pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = name;
        }
        // The app list has an empty prefix, so the key and the value are both the package name.
        check(InstalledApps.class, "Chat", "Mail", "com.example.chat", "com.example.chat",
                "com.example.mail", "com.example.mail");
    }
}
