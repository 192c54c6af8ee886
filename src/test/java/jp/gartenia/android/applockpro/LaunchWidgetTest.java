/*
 * Covers three entry paths: the launcher icon, the settings tab's service switch and the
 * home-screen widget. Every service start is taken from the application's queue and delivered by
 * hand to a freshly built instance. The Launcher shadow lets widget images be read per widget id,
 * and toast() waits for toasts posted off the main thread. lockRoot() finds the overlay among the
 * windows the services added. Tests share state through preferences written by lockWithPattern and
 * the static TestSupport helpers.
 */
package jp.gartenia.android.applockpro;

import static jp.gartenia.android.applockpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import com.amnix.materiallockview.MaterialLockView;
import com.github.florent37.materialviewpager.MaterialViewPager;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Launch, locking on from the settings tab, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchWidgetTest.Launcher.class)
public class LaunchWidgetTest {

    /** The home screen's part: a provider-wide update reaches each of the provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Spreading a provider-wide update to every id of that provider lets
            // getViewFor(widget) return the views WidgetService pushed.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The next started service of this class (others started meanwhile are passed over). */
    static Intent started(Class<?> type) {
        // Each getNextStartedService call removes a start from the queue, so starts skipped here
        // are lost to later calls.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Delivers the next start of this service, as the host would. */
    static <T extends Service> T deliver(Class<T> type) {
        // A new instance is built on every call, with startId 1, so two deliveries of one class
        // never share state.
        return Robolectric.buildService(type, started(type)).create().startCommand(0, 1).get();
    }

    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The lock overlay's root (lock_zentai) among the windows the services added. */
    static View lockRoot() {
        WindowManager wm = context().getSystemService(WindowManager.class);
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            // Returns the lock_zentai child rather than its window, so visibility checks apply to
            // the lock itself.
            if (v.findViewById(R.id.lock_zentai) != null) {
                return v.findViewById(R.id.lock_zentai);
            }
        }
        throw new AssertionError("no lock overlay");
    }

    static void lockWithPattern(boolean lockingOn) {
        // Marks the pattern as set with "12369" and sets "dousatyuu" to lockingOn. commit() makes
        // this visible before the next step.
        prefs().edit().putBoolean("pattern_set_ok", true).putString("pattern", "12369")
                .putBoolean("dousatyuu", lockingOn).commit();
    }

    @Test
    public void launchShowsOwnAppLock() {
        ShadowSettings.setCanDrawOverlays(true);
        lockWithPattern(true);
        // The launch is expected to start WidgetService, then NotifiPhantomService2, then
        // LockService. Each started() call skips any other starts in between.
        Robolectric.buildActivity(MainActivity0.class).setup();
        started(WidgetService.class);
        deliver(NotifiPhantomService2.class);
        deliver(LockService.class);
        View lock = lockRoot();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.recovery_img).getVisibility());
        // The "myself_lock_tyuu" flag is stored as true once the own-app lock is shown.
        assertTrue(prefs().getBoolean("myself_lock_tyuu", false));
    }

    @Test
    public void launchRoutes() {
        // No overlay permission: its screen, whose button opens the system's screen for this app.
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission, MainActivity0 finishes at once after routing to
        // OverlayPermission.
        assertTrue(Robolectric.buildActivity(MainActivity0.class).setup().get().isFinishing());
        Intent intent = nextActivity();
        assertEquals(OverlayPermission.class.getName(), intent.getComponent().getClassName());
        // The routing intent itself is used to build the permission activity.
        Robolectric.buildActivity(OverlayPermission.class, intent).setup().get()
                .findViewById(R.id.overlay_button).performClick();
        intent = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + context().getPackageName(), intent.getDataString());

        // No pattern yet: first-run setup; fingerprint forced off without hardware.
        ShadowSettings.setCanDrawOverlays(true);
        // The flag is set to true first, so the launch's reset of it to false can be observed.
        prefs().edit().putBoolean("finger_print", true).commit();
        Robolectric.buildActivity(MainActivity0.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("finger_print", true));

        // Locking off: the own-app lock through LockService2.
        lockWithPattern(false);
        Robolectric.buildActivity(MainActivity0.class).setup();
        // started() skips WidgetService and any other starts to reach LockService2. Its extras
        // carry this package and the lock_hyouji flag.
        intent = started(LockService2.class);
        assertEquals(context().getPackageName(), intent.getStringExtra("packagename"));
        assertTrue(intent.getBooleanExtra("lock_hyouji", false));
    }

    @Test
    public void serviceSwitchOnNeedsAccessibility() {
        ShadowSettings.setCanDrawOverlays(true);
        lockWithPattern(false);
        accessibility(false);
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        MaterialViewPager pager = main.get().findViewById(R.id.materialViewPager);
        // The title strip's third child opens the settings tab, and row layout9 is the service
        // switch.
        pager.getPagerTitleStrip().getChildAt(2).performClick();
        main.get().findViewById(R.id.layout9).performClick();
        idle();
        // A dialog holding dialog_button2 is the accessibility guide, and the switch stays off.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2));
        assertFalse(prefs().getBoolean("dousatyuu", true));
        ShadowDialog.getLatestDialog().dismiss();

        // Back from the system settings with the service on.
        accessibility(true);
        // Pausing and resuming stands in for the return, so the next tap is made on a resumed
        // activity.
        main.pause().resume();
        main.get().findViewById(R.id.layout9).performClick();
        assertTrue(prefs().getBoolean("dousatyuu", false));
        // The switch starts NotifiPhantomService, which takes the foreground under id 999.
        NotifiPhantomService phantom = deliver(NotifiPhantomService.class);
        assertEquals(999, shadowOf(phantom).getLastForegroundNotificationId());
        assertNotNull(shadowOf(phantom).getLastForegroundNotification());
        // The host lists the running phantom; LockService takes the foreground and stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), NotifiPhantomService.class);
        shadowOf(context().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        LockService lock = deliver(LockService.class);
        // LockService reuses id 999, replacing the phantom's notification. Its stop of the phantom
        // is the next stopped service.
        assertEquals(999, shadowOf(lock).getLastForegroundNotificationId());
        assertEquals(NotifiPhantomService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The latest toast, waiting for one posted from a worker thread. */
    static String toast() throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, idling the main looper each time so a toast
        // posted to it gets shown. Returns null if none came.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The widget id that the widget helpers read. It is set by each test that creates a widget.
     */
    private int widget;

    int widgetImage() {
        // Reads the widget's last RemoteViews, as applied through the Launcher shadow, and returns
        // the image's resource id.
        ImageView image = shadowAwm().getViewFor(widget).findViewById(R.id.ImageViewId);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static ShadowAppWidgetManager shadowAwm() {
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    /** The user tapping the widget; the tap's start of WidgetService is delivered. */
    void tapWidget() {
        // The click fires the widget's pending intent, which queues a WidgetService start that
        // deliver then consumes.
        shadowAwm().getViewFor(widget).findViewById(R.id.widgetview).performClick();
        deliver(WidgetService.class);
    }

    @Test
    public void widgetTurnsLockingOnAndOff() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        accessibility(true);
        lockWithPattern(false);
        // Creating the widget runs WidgetProvider.onUpdate, which queues the first WidgetService
        // start.
        widget = shadowAwm().createWidget(WidgetProvider.class, R.layout.main);
        deliver(WidgetService.class);
        assertEquals(R.mipmap.widget_off, widgetImage());

        tapWidget();
        assertTrue(prefs().getBoolean("dousatyuu", false));
        assertEquals(R.mipmap.widget_on, widgetImage());
        // Turning locking on queues NotifiPhantomService. It is consumed here so later started()
        // calls begin after it.
        started(NotifiPhantomService.class);
        // The confirmation toast may come from a worker thread, hence the polling toast().
        assertEquals(context().getString(R.string.te82), toast());

        // Locking on: the tap asks for the pattern, which turns locking off. It is LockService's first
        // start: the NotifiPhantomService it starts finds it running and leaves the lock shown.
        tapWidget();
        // The second tap queues LockService for the pattern. It is built here and then listed as
        // running.
        LockService lock = deliver(LockService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), LockService.class);
        shadowOf(context().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // The phantom sees LockService listed and starts no new one. Any LockService starts still
        // queued go to the same instance with startId 2.
        deliver(NotifiPhantomService.class);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(LockService.class.getName())) {
                lock.onStartCommand(i, 0, 2);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = lockRoot();
        assertEquals(View.VISIBLE, root.getVisibility());
        // A pattern one dot short leaves locking on. A second of looper time passes before the
        // retry.
        draw((MaterialLockView) root.findViewById(R.id.pattern), "1236");
        assertTrue(prefs().getBoolean("dousatyuu", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw((MaterialLockView) root.findViewById(R.id.pattern), "12369");
        // The correct pattern turns locking off. WidgetService is then delivered again to redraw
        // the off image.
        assertFalse(prefs().getBoolean("dousatyuu", true));
        deliver(WidgetService.class);
        assertEquals(R.mipmap.widget_off, widgetImage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // StopLockService reaches the running lock through this binding, and the lock then stops
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), LockService.class), lock.onBind(null));
        deliver(StopLockService.class);
        idle();
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void widgetTapRefusals() {
        // Locking is off and a pattern is set. Each tap below is refused for a missing permission
        // before anything turns on.
        lockWithPattern(false);
        widget = shadowAwm().createWidget(WidgetProvider.class, R.layout.main);
        deliver(WidgetService.class);

        ShadowSettings.setCanDrawOverlays(false);
        accessibility(true);
        tapWidget();
        // With no overlay permission, the tap routes to OverlayPermission2, the widget's subclass
        // of the permission screen.
        assertEquals(OverlayPermission2.class.getName(), nextActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        accessibility(false);
        tapWidget();
        Intent intent = nextActivity();
        assertEquals(WidgetAccessibilityDialog.class.getName(), intent.getComponent().getClassName());
        // With accessibility off, the tap opens WidgetAccessibilityDialog and leaves both locking
        // and the widget image off.
        assertFalse(prefs().getBoolean("dousatyuu", true));
        assertEquals(R.mipmap.widget_off, widgetImage());
        // Its guide is the settings tab's: "open settings" goes to the accessibility settings.
        WidgetAccessibilityDialog dialog = Robolectric.buildActivity(WidgetAccessibilityDialog.class, intent).setup().get();
        // Tapping dialog_button2 opens the accessibility settings and dismisses the dialog, and
        // its Guide then finishes the host.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        assertTrue(dialog.isFinishing());
    }
}
