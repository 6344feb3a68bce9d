/*
 * Gives every test the running Application, an empty client notice queue and user id 100, plus
 * helpers: login signs in with fixed non-empty credentials, waitFor polls a condition every 10 ms
 * for up to five seconds, and query reads one value from the app database. The after-step counts
 * live threads named receiving, so the next test starts with none left running.
 */
package com.bellabex.openchat;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.db.DBHelper;

import java.util.concurrent.Callable;

import matrix.sdk.message.NotifyCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boots the app from the manifest; each test logs out at its end and waits for the receiving loop to end. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    protected static final String UID = "100";
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Starts each test with no queued notices, so notices left by one test can't reach the
        // next test's assertions.
        NotifyCenter.clientNotifyChannel.clear();
    }

    @After
    public void logOut() throws Exception {
        LoginManager.exit(app, null);
        waitFor(() -> receivingThreads() == 0);
    }

    protected void login() {
        LoginManager.login(app, UID, "client", "secret", false, null, null);
    }

    protected static long receivingThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("receiving")).count();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is five seconds ahead; nanoTime is used because it is not moved by
        // wall-clock changes.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.call()) {
            // The condition is checked before the deadline, so a condition that is already true
            // passes at once; a condition that is still false after five seconds fails the test
            // here.
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    /** The first column of the first row, or null. */
    protected static String query(String sql, String... args) {
        try (Cursor cursor = DBHelper.db().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
