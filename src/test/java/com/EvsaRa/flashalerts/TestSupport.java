/*
 * Test helpers that build device conditions for the flash alert tests. One content provider class
 * is registered under the call log, SMS and contacts authorities and answers each query with fixed
 * rows dated now. Other helpers hand broadcasts straight to the manifest's receivers, post a
 * sticky battery level, advance the main looper, shift the default time zone so that local time
 * reads a given hour and minute, and store a time window in the default preferences.
 */
package com.EvsaRa.flashalerts;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Android's call log, SMS and contacts providers stood in with fixed rows, the clock, and
 *  broadcasts handed to the manifest's receivers. */
public class TestSupport {
    /**
     * The same ten digits appear as "+15551234567" in the call log and "5551234567" in SMS, so
     * lookups meet three formats of one number.
     */
    static final String ALICE = "+1 555-123-4567";

    public static class Providers extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each query stamps its row with the current time, stored as a string.
            long now = System.currentTimeMillis();
            String path = uri.getPath();
            MatrixCursor c;
            // The branches go by authority first; the contacts authority is then told apart by
            // path.
            if (uri.getAuthority().equals("call_log")) {
                c = new MatrixCursor(new String[] {"_id", "number", "type", "date", "duration"});
                c.addRow(new Object[] {1, "+15551234567", "1", "" + now, "65"});
            } else if (uri.getAuthority().equals("sms")) {
                c = new MatrixCursor(new String[] {"_id", "address", "type", "date", "body"});
                c.addRow(new Object[] {1, "5551234567", "1", "" + now, "hello"});
            } else if (path.startsWith("/phone_lookup/")) {
                c = new MatrixCursor(new String[] {"display_name", "_id"});
                if (path.endsWith("5551234567")) {
                    c.addRow(new Object[] {"Alice", "1"});
                }
            } else if (path.equals("/data/phones")) {
                c = new MatrixCursor(new String[] {"display_name", "data1"});
                c.addRow(new Object[] {"Alice", ALICE});
                c.addRow(new Object[] {"Bob", "555 765 4321"});
            } else {
                // Any other contacts query gets an empty cursor with one column.
                c = new MatrixCursor(new String[] {"data15"});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void installProviders() {
        // One provider instance is set up per authority; all three share the query logic above.
        for (String authority : new String[] {"call_log", "sms", ContactsContract.AUTHORITY}) {
            Robolectric.setupContentProvider(Providers.class, authority);
        }
    }

    /** Hands the broadcast, as Android does, to a new instance of each receiver that the
     *  manifest declares for its action. */
    static void broadcast(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // Receivers are resolved from the manifest, not from runtime registration.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Fails the test when the manifest declares no receiver for this intent.
        assertFalse(receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            // Each receiver is built anew with its no-argument constructor; a reflective failure
            // is rethrown as an AssertionError so the test fails.
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name)
                        .getDeclaredConstructor().newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void battery(int level) {
        // A sticky broadcast stays with the context, so a later registerReceiver with a null
        // receiver for this action returns it; only the "level" extra is set.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    }

    static void idle(long millis) {
        // Runs main-looper tasks that fall due within millis of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sets the default time zone so that the local time now is hour:minute. */
    static void clock(int hour, int minute) {
        // Current UTC minute of the day, 0 to 1439.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        // The double modulo keeps the offset in 0..1439; for 21:05 (1265) at UTC minute 1000 it
        // gives 265.
        long offset = ((hour * 60 + minute - utc) % 1440 + 1440) % 1440;
        // Offsets above 12 hours become negative: for 00:00 at UTC 01:00 the offset 1380 becomes
        // -60.
        if (offset > 720) {
            offset -= 1440;
        }
        // Builds an id such as "GMT+04:25" or "GMT-01:00"; the default zone is JVM-wide and
        // persists into later tests.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Turns the time window on, from start:00 to end:00. */
    static void window(int start, int end) {
        // Minutes are always 0, and commit() stores the values before any screen or receiver reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settime", true).putInt("starthr", start).putInt("startmin", 0)
                .putInt("endhr", end).putInt("endmin", 0).commit();
    }
}
