/*
 * Tests that a boot or package-replaced broadcast starts the locking services only when
 * accessibility is on and "saikidou" is set, and that "dousatyuu" is cleared or kept otherwise.
 * Each check sends a broadcast, drains the main looper so the receivers have run, then takes the
 * started services from the shadow application's queue in the order they were started.
 */
package jp.gartenia.android.applockpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Locking restarts after boot (StartupReceiver) and after an update (UpdateBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both flags are switched on before every test, and each test then turns one condition off to
     * reach the branches where nothing is started.
     */
    @Before
    public void lockingOn() {
        TestSupport.prefs().edit().putBoolean("dousatyuu", true).putBoolean("saikidou", true).commit();
    }

    private void send(String action) {
        // Robolectric delivers the broadcast through the main looper, so without idle() the
        // receivers would not yet have run when the assertions read prefs or services.
        app.sendBroadcast(new Intent(action));
        TestSupport.idle();
    }

    private String nextService() {
        // getNextStartedService removes the intent it returns, so each call takes the next service
        // in start order and gives null once the queue is empty.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootAndUpdateStartLockService() {
        TestSupport.accessibility(true);
        send(Intent.ACTION_BOOT_COMPLETED);
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
        // Boot starts WidgetService right after LockService.
        assertEquals(WidgetService.class.getName(), nextService());
        // delivered, LockService comes up without a lock and starts its foreground companion
        Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
        assertEquals(NotifiPhantomService.class.getName(), nextService());
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(LockService.class.getName(), nextService());
        // The package-replaced broadcast starts LockService alone, and null proves nothing else
        // was queued.
        assertNull(nextService());
    }

    @Test
    public void noRestartWithoutAccessibilityOrSaikidou() {
        TestSupport.accessibility(false);
        send(Intent.ACTION_BOOT_COMPLETED);
        // The default of true means false can only come from a stored false, so boot without
        // accessibility switched locking off.
        assertFalse(TestSupport.prefs().getBoolean("dousatyuu", true));
        // Locking is switched back on so that the package-replaced case is checked on its own.
        TestSupport.prefs().edit().putBoolean("dousatyuu", true).commit();
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertFalse(TestSupport.prefs().getBoolean("dousatyuu", true));
        assertNull(nextService());

        TestSupport.accessibility(true);
        TestSupport.prefs().edit().putBoolean("dousatyuu", true).putBoolean("saikidou", false).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(nextService());
        // With saikidou off nothing starts, but the default of false proves "dousatyuu" is still
        // stored as true.
        assertTrue(TestSupport.prefs().getBoolean("dousatyuu", false));
    }
}
