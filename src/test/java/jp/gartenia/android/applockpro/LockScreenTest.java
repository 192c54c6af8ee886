/*
 * Exercises the lock overlay as LockService and LockService2 show it. Two fake launcher apps are
 * set up, and preferences mark only one of them for locking. They are opened through Access's
 * window events, and deliver() hands every lock start the app queues to one kept controller. Time
 * is advanced by hand with later(), while await() polls for work done off the main thread.
 * Patterns are drawn with TestSupport.draw and checked through lockRoot and lockContainer
 * visibility.
 */
package jp.gartenia.android.applockpro;

import static jp.gartenia.android.applockpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import com.amnix.materiallockview.MaterialLockView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The own-app lock, a chosen app's lock through Access, pattern change, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Package names of the two fake apps. Preferences keyed by package name mark MAIL for locking
     * and HOME not.
     */
    static final String MAIL = "com.example.mail", HOME = "com.example.home";
    /**
     * Kept as a field so the lock's icon can be checked by identity.
     */
    final Drawable mailIcon = new ColorDrawable(Color.RED);
    /**
     * Reused across deliveries while the started class stays the same, so a test sees one
     * LockService or LockService2 throughout.
     */
    ServiceController<? extends Service> lock;

    @Before
    public void before() {
        ShadowSettings.setCanDrawOverlays(true);
        launcherApp(MAIL, mailIcon);
        launcherApp(HOME, new ColorDrawable(Color.BLUE));
        // Fingerprint is off, so only the pattern unlocks unless a test turns it on.
        prefs().edit().putString("pattern", "12369").putBoolean("pattern_set_ok", true).putBoolean("finger_print", false)
                .putBoolean(MAIL, true).putBoolean(HOME, false).commit();
    }

    @Test
    public void chosenAppLockThroughAccess() {
        // Theme 5 is expected to give the overlay the bg5 background checked below.
        prefs().edit().putInt("theme_select", 5).commit();
        // Access is created but never connected: window events are fed straight to
        // onAccessibilityEvent.
        Access access = Robolectric.buildService(Access.class).create().get();
        // HOME is opened before MAIL each time, so MAIL arrives as a switch from an app without a
        // lock.
        open(access, HOME);
        open(access, MAIL);
        LockService s = (LockService) lock.get();
        // Waits until the overlay shows MAIL's own icon drawable.
        await(() -> s.iconImage.getDrawable() == mailIcon);
        assertTrue(s.lockRoot.isShown());
        assertEquals(R.mipmap.bg5, res(s.lockRoot.getBackground()));
        // A wrong pattern keeps the lock up, and the stored one removes it.
        assertLocked(s, "14789", true);
        assertLocked(s, "12369", false);
        open(access, HOME);
        open(access, MAIL);
        // Reopening MAIL shows the lock again at full opacity, so nothing left from the earlier
        // unlock lingers.
        assertTrue(s.lockRoot.isShown() && s.lockContainer.isShown());
        assertEquals(1f, s.lockRoot.getAlpha(), 0f);
        assertEquals(1f, s.lockContainer.getAlpha(), 0f);
    }

    @Test
    public void trustedWifiSkipsAndScreenOffRelocks() {
        Access access = Robolectric.buildService(Access.class).create().get();
        open(access, HOME);
        open(access, MAIL);
        LockService s = (LockService) lock.get();
        assertLocked(s, "12369", false);
        // screen off: the last app is locked again
        await(() -> !shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Handling the screen-off broadcast queues a lock start, which is delivered here.
        deliver();
        assertTrue(s.lockRoot.isShown());
        assertLocked(s, "12369", false);
        // connected to a stored network: no lock
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // The slot stores exactly what getSSID returns, so the match does not depend on quoting.
        prefs().edit().putBoolean("special_wifi", true).putString("wifi3", info.getSSID()).commit();
        open(access, HOME);
        open(access, MAIL);
        // Any lock would be showing after a second of looper time, so its absence counts.
        later(1000);
        assertFalse(s.lockRoot.isShown());
        // another network: locked
        prefs().edit().putString("wifi3", "\"Cafe\"").commit();
        // The slot now holds a quoted name that differs from the connection, so MAIL locks again.
        open(access, HOME);
        open(access, MAIL);
        assertTrue(s.lockRoot.isShown());
    }

    @Test
    public void ownAppLock() {
        launch();
        LockService s = (LockService) lock.get();
        // The own-app lock shows the app's own icon resource.
        assertEquals(R.mipmap.icon, res(s.iconImage.getDrawable()));
        assertLocked(s, "1478", true);
        assertLocked(s, "12369", false);
        // Unlocking opens MainActivity2.
        assertEquals(MainActivity2.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Back closes it, without opening the app
        launch();
        assertTrue(s.lockRoot.isShown());
        s.lockView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        later(1000);
        assertFalse(s.lockRoot.isShown());
        // Home closes it
        launch();
        assertTrue(s.lockRoot.isShown());
        // ACTION_CLOSE_SYSTEM_DIALOGS is what the system sends when the Home key is pressed.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        later(1000);
        assertFalse(s.lockRoot.isShown());
        // Neither Back nor Home opened the app.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Locking off (LockService2): Home, then the icon again at once; the new lock stays up
        prefs().edit().putBoolean("dousatyuu", false).commit();
        // With "dousatyuu" false the launch goes to LockService2, so deliver builds a new
        // controller.
        launch();
        LockService2 s2 = (LockService2) lock.get();
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        // Only idle() runs between Home and the relaunch, so no looper time passes before the new
        // lock is delivered.
        Robolectric.buildActivity(MainActivity0.class).setup();
        deliver();
        later(1000);
        assertTrue(s2.lockRoot.isShown() && s2.lockContainer.isShown());
    }

    @Test
    public void changedPatternUnlocksAndOldDoesNot() {
        PatternChangeActivity a = Robolectric.buildActivity(PatternChangeActivity.class).setup().get();
        MaterialLockView p = a.findViewById(R.id.pattern);
        // The new pattern is drawn twice, 600 ms apart, as entry and then confirmation.
        draw(p, "7415963");
        later(600);
        draw(p, "7415963");
        // te6 is the text shown once both drawings match, and the activity finishes a second
        // later.
        assertEquals(a.getString(R.string.te6), ((android.widget.TextView) a.findViewById(R.id.text1)).getText().toString());
        later(1000);
        assertTrue(a.isFinishing());
        launch();
        LockService s = (LockService) lock.get();
        // After the change, "12369" no longer unlocks and the new pattern does.
        assertLocked(s, "12369", true);
        assertLocked(s, "7415963", false);
    }

    @Test
    public void fingerprint() {
        ShadowFingerprintManager fm = Shadow.extract(app().getSystemService(FingerprintManager.class));
        // The hardware is present but no fingerprint is enrolled, so turning the option on is
        // refused with toast te68.
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(0);
        accessibility(true);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        com.github.florent37.materialviewpager.MaterialViewPager pager = main.findViewById(R.id.materialViewPager);
        pager.getPagerTitleStrip().getChildAt(2).performClick();
        idle();
        View row = main.findViewById(R.id.layout14);
        ImageView sw = main.findViewById(R.id.dousa_onoff14);
        row.performClick();
        assertEquals(main.getString(R.string.te68), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("finger_print", false));
        // With one fingerprint enrolled, the same tap turns it on and shows the on switch.
        fm.setDefaultFingerprints(1);
        row.performClick();
        assertTrue(prefs().getBoolean("finger_print", false));
        assertEquals(R.mipmap.onswitch, res(sw.getDrawable()));
        // own-app lock in LockService (locking on) and in LockService2 (locking off)
        for (boolean on : new boolean[] {true, false}) {
            // Each pass launches first with "dousatyuu" on and then off, so deliver switches
            // controller class between the passes.
            prefs().edit().putBoolean("dousatyuu", on).commit();
            launch();
            Service s = lock.get();
            View root = on ? ((LockService) s).lockRoot : ((LockService2) s).lockRoot;
            ImageView finger = on ? ((LockService) s).fingerImage : ((LockService2) s).fingerImage;
            assertTrue(root.isShown() && finger.isShown());
            assertEquals(R.mipmap.finger1, res(finger.getDrawable()));
            // A failed read shows finger3 for a second and then finger1 again. The lock stays up
            // and no activity is started.
            fm.authenticationFails();
            idle();
            assertEquals(R.mipmap.finger3, res(finger.getDrawable()));
            later(1000);
            assertEquals(R.mipmap.finger1, res(finger.getDrawable()));
            assertTrue(root.isShown());
            assertNull(shadowOf(app()).getNextStartedActivity());
            // A successful read shows finger2 and opens MainActivity2, and the lock is gone a
            // second later.
            fm.authenticationSucceeds();
            idle();
            assertEquals(R.mipmap.finger2, res(finger.getDrawable()));
            assertEquals(MainActivity2.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            later(1000);
            assertFalse(root.isShown());
        }
    }

    /** Draws the pattern on the lock; the lock stays up (locked) or goes (unlocked). */
    static void assertLocked(LockService s, String pattern, boolean locked) {
        // A second of looper time passes before the visibility of both views is read.
        draw(patternOf(s.lockView), pattern);
        later(1000);
        assertEquals(locked, s.lockRoot.isShown());
        assertEquals(locked, s.lockContainer.isShown());
    }

    static MaterialLockView patternOf(View lockView) {
        return lockView.findViewById(R.id.pattern);
    }

    /** The launcher icon tapped: MainActivity0 and the services it starts. */
    void launch() {
        // 200 ms of looper time pass before the queued starts are delivered.
        Robolectric.buildActivity(MainActivity0.class).setup();
        later(200);
        deliver();
    }

    /** The system's window-change event for pkg's launcher activity, then the services Access starts. */
    void open(Access access, String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        // The class name matches the launcher activity that launcherApp registered for pkg.
        e.setClassName(pkg + ".Main");
        access.onAccessibilityEvent(e);
        deliver();
    }

    /** Delivers each lock service start (and the phantom that asks for the own-app lock). */
    void deliver() {
        idle();
        // Drains the whole start queue. Starts of other classes are consumed and dropped.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            String c = i.getComponent().getClassName();
            if (c.equals(NotifiPhantomService2.class.getName())) {
                Robolectric.buildService(NotifiPhantomService2.class, i).create().startCommand(0, 1);
            } else if ((c.equals(LockService.class.getName()) || c.equals(LockService2.class.getName())) && i.getExtras() != null) {
                // A new controller is built only when none exists or the class differs. Otherwise
                // the start goes to the running instance.
                if (lock == null || !lock.get().getClass().getName().equals(c)) {
                    lock = c.equals(LockService.class.getName()) ? Robolectric.buildService(LockService.class, i).create()
                            : Robolectric.buildService(LockService2.class, i).create();
                }
                lock.withIntent(i).startCommand(0, 1);
            }
            // Idling after each start lets a started service queue further starts, which the same
            // loop then drains.
            idle();
        }
        later(50);
    }

    static void launcherApp(String pkg, Drawable icon) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        // Registers a MAIN/LAUNCHER activity and an unbadged icon, so the package appears as a
        // launchable app with that icon.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon(pkg, icon);
    }

    static Application app() {
        return (Application) context();
    }

    static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for work the app does on its own threads (icon loading, receiver registration). */
    static void await(BooleanSupplier done) {
        // Polls up to 200 times, 10 ms apart, idling the main looper between polls. The final
        // assert fails if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
