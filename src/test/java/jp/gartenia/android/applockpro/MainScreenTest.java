/*
 * Drives the main screen under Robolectric by tapping its pager tabs, rows, switches and dialogs,
 * then checks what each tap stored in shared preferences and which icon or text it shows. open
 * builds and resumes MainActivity2 and keeps the controller and activity in fields that every
 * helper reads. screen picks the visible pager page, so tap and image look only there. Each action
 * is followed by idle so posted work runs before the asserts, and until polls for work the app
 * finishes later, such as loading the app list. install and launcher register fake packages that
 * the apps tab lists as rows.
 */
package jp.gartenia.android.applockpro;

import static jp.gartenia.android.applockpro.TestSupport.context;
import static jp.gartenia.android.applockpro.TestSupport.idle;
import static jp.gartenia.android.applockpro.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.amnix.materiallockview.MaterialLockView;
import com.github.florent37.materialviewpager.MaterialViewPager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The main screen (MainActivity2): its three tabs, their rows and switches, and the settings' dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Cast so that shadowOf(app) can read the queues of started activities and services, and so
     * that system services can be fetched from it.
     */
    private final Application app = (Application) context();
    /**
     * Replaced on every open call; a test that opens the screen twice must look up its views
     * again, because older references belong to the previous activity.
     */
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;

    /**
     * Because the review clock starts now, the two-day review prompt never shows in the other
     * tests; the review test clears this value to start over.
     */
    @Before
    public void setUp() {
        // What first-run setup records: the review clock starts now.
        prefs().edit().putLong("reviewtime", System.currentTimeMillis()).apply();
    }

    /** Opens the main screen as the app does; it lands on the apps tab. */
    private MaterialViewPager open() {
        // setup() runs create, start, resume and visible, so the pager and its three fragments
        // exist before any lookup.
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        activity = controller.get();
        return activity.findViewById(R.id.materialViewPager);
    }

    /** Opens the main screen and shows one of its tabs through the title strip. */
    private MaterialViewPager open(int tab) {
        MaterialViewPager pager = open();
        tab(pager, tab);
        return pager;
    }

    /** The shown page (the pager keeps the others beside it, out of sight). */
    private View screen() {
        // ViewPager lays its pages side by side at multiples of its width, and its scroll offset
        // is the shown page's left edge; with a width of 480, the third tab scrolls to 960 and the
        // page whose left is 960 is returned.
        ViewGroup pages = ((MaterialViewPager) activity.findViewById(R.id.materialViewPager)).getViewPager();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        // Reached only when no page is aligned with the scroll offset, for example in the middle
        // of a scroll.
        throw new AssertionError("no page shown");
    }

    /**
     * n is the zero-based index of the title in the strip, which the first test fixes to te8, te17
     * and te9 in that order.
     */
    private static void tab(MaterialViewPager pager, int n) {
        pager.getPagerTitleStrip().getChildAt(n).performClick();
        idle();
    }

    /**
     * The search is limited to the visible page because ids such as layout1 and layout8 occur on
     * both the advanced tab and the settings tab.
     */
    private void tap(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * idle runs first so that a dialog shown by posted work already exists; the result is null
     * when no dialog has been shown, which the review test relies on.
     */
    private static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the resource id that Robolectric recorded when the drawable was loaded, so it can be
     * compared with R.mipmap ids such as lock and unlock.
     */
    private static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return context().getString(id);
    }

    /**
     * The dialog's decor view spans its whole window, so text() can find any view the dialog
     * inflated.
     */
    private static View box(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Polls up to 250 times with 20 ms pauses, about five seconds, and runs the main looper each
     * time; the final assert fails the test if the condition never came true.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads only the rows laid out as children, in display order, taking the label from each row's
     * text10.
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i), R.id.text10));
        }
        return labels;
    }

    /** A launcher app installed besides this one, as the package manager would list it. */
    private void install(String pkg, String label) throws Exception {
        // nonLocalizedLabel gives the package manager a label string without any resources, so the
        // row shows exactly the given label.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        launcher(new ComponentName(pkg, pkg + ".Main"));
    }

    /** A launcher icon (MAIN, LAUNCHER activity) of an installed app. */
    private void launcher(ComponentName activity) throws Exception {
        // The activity plus a MAIN/LAUNCHER intent filter makes it match a launcher query; calling
        // this twice for one package gives that app two rows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Empties the shadow's queue of started services; the tests call it once and drop the result
     * so that the next call returns only the starts caused by the following tap.
     */
    private List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i);
        }
        return started;
    }

    // ---- Three tabs, each header its own colour ----

    @Test
    public void threeTabsEachWithItsPageAndHeaderColour() {
        // open(0) lands on the apps tab, so the loop below visits tab 1, then 2, then 0, entering
        // each one from a different tab.
        MaterialViewPager pager = open(0);
        int[] titles = {R.string.te8, R.string.te17, R.string.te9};
        int[] colours = {R.color.darkblue, R.color.orange, R.color.yellow};
        int[] pageViews = {R.id.listView, R.id.image_lock8, R.id.dousa_onoff9};
        assertEquals(3, pager.getPagerTitleStrip().getChildCount());
        for (int n : new int[]{1, 2, 0}) {
            tab(pager, n);
            assertEquals(str(titles[n]), ((TextView) pager.getPagerTitleStrip().getChildAt(n)).getText().toString());
            // The pager's first child is the header, and its background colour must change with
            // the tab.
            assertEquals(context().getColor(colours[n]), ((ColorDrawable) pager.getChildAt(0).getBackground()).getColor());
            for (int id : pageViews) {
                // Each page id is found only on its own tab's page: for example, on tab 1 only
                // image_lock8 is present.
                assertEquals(id == pageViews[n], screen().findViewById(id) != null);
            }
        }
        // All three pages were made when the screen opened and are kept: tabs make none again.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        // Turned (recreated) on the settings tab: still three pages, no stray restored fragment.
        tab(pager, 2);
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // fragment count checks that restored fragments are not added again.
        activity = controller.recreate().get();
        idle();
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        // The pager comes back on the tab it was turned on.
        assertTrue(screen().findViewById(R.id.dousa_onoff9) != null);
    }

    // ---- Choose apps ----

    @Test
    public void appsTabListsLauncherAppsByLabelTapLocksAndToggleShowsLockedOnly() throws Exception {
        // Installed in the reverse of label order so that the list's alphabetical sort shows.
        install("com.example.first", "Zeta Notes");
        install("com.example.second", "Alpha Mail");
        MaterialViewPager pager = open(0);
        ListView all = activity.findViewById(R.id.listView);
        ListView locked = activity.findViewById(R.id.listView2);
        View emptyText = activity.findViewById(R.id.text2);
        // The rows load after the screen opens, so the test waits for them instead of counting
        // right away.
        until(() -> all.getChildCount() == 2);
        assertEquals(Arrays.asList("Alpha Mail", "Zeta Notes"), labels(all));
        // Read with a default of true, a false result means that loading the list wrote false for
        // an app that had no stored value.
        assertFalse(prefs().getBoolean("com.example.first", true));

        // Row 1 is Zeta Notes after sorting, and its package is com.example.first.
        all.getChildAt(1).findViewById(R.id.set).performClick();
        idle();
        assertTrue(prefs().getBoolean("com.example.first", false));
        assertEquals(R.mipmap.lock, image(all.getChildAt(1), R.id.image_lock));
        assertEquals(R.mipmap.unlock, image(all.getChildAt(0), R.id.image_lock));

        // list_select swaps between the all-apps list and the locked-only list and retitles the
        // page te80.
        tap(R.id.list_select);
        assertEquals(str(R.string.te80), text(screen(), R.id.title));
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.VISIBLE, locked.getVisibility());
        assertEquals(View.GONE, emptyText.getVisibility());
        assertEquals(Arrays.asList("Zeta Notes"), labels(locked));
        // Another tab and back: the page is as it was left.
        tab(pager, 2);
        tab(pager, 0);
        assertTrue(locked.isShown() && screen().findViewById(locked.getId()) == locked);

        // Unlocking from the locked list removes the row at once, and the empty text takes its
        // place.
        locked.getChildAt(0).findViewById(R.id.set).performClick();
        idle();
        assertFalse(prefs().getBoolean("com.example.first", true));
        assertEquals(0, locked.getChildCount());
        assertEquals(View.VISIBLE, emptyText.getVisibility());

        // Back to all apps: it shows unlocked there too.
        tap(R.id.list_select);
        assertEquals(View.GONE, emptyText.getVisibility());
        assertEquals(R.mipmap.unlock, image(all.getChildAt(1), R.id.image_lock));

        // Locked again, it is listed as locked the next time the screen opens.
        all.getChildAt(1).findViewById(R.id.set).performClick();
        // A fresh activity, so the lock icon here comes from the stored preference and not from
        // the earlier view.
        open(0);
        ListView again = activity.findViewById(R.id.listView);
        until(() -> again.getChildCount() == 2);
        assertEquals(R.mipmap.lock, image(again.getChildAt(1), R.id.image_lock));
        tap(R.id.list_select);
        assertEquals(Arrays.asList("Zeta Notes"), labels(activity.findViewById(R.id.listView2)));
    }

    @Test
    public void appWithTwoLauncherIconsShowsOneLockStateOnBothRows() throws Exception {
        // A second launcher activity in the same package gives one app two rows that share a
        // single preference key.
        install("com.example.first", "Zeta Notes");
        launcher(new ComponentName("com.example.first", "com.example.first.Second"));
        open(0);
        ListView all = activity.findViewById(R.id.listView);
        until(() -> all.getChildCount() == 2);
        // Either row locks the app, then unlocks it; both rows show the stored state each time.
        for (int row = 0; row < 2; row++) {
            all.getChildAt(row).findViewById(R.id.set).performClick();
            idle();
            boolean lockedNow = row == 0;
            // The default is the opposite of the expected value, so only a stored value can pass.
            assertEquals(lockedNow, prefs().getBoolean("com.example.first", !lockedNow));
            for (int i = 0; i < 2; i++) {
                assertEquals(lockedNow ? R.mipmap.lock : R.mipmap.unlock, image(all.getChildAt(i), R.id.image_lock));
            }
        }

        // Locked and the screen opened again: the locked list holds both rows, and one tap unlocks the app.
        all.getChildAt(0).findViewById(R.id.set).performClick();
        open(0);
        until(() -> ((ListView) activity.findViewById(R.id.listView)).getChildCount() == 2);
        tap(R.id.list_select);
        ListView locked = activity.findViewById(R.id.listView2);
        // Both rows of the locked app are listed; a tap on one of them unlocks the package, which
        // removes both rows.
        assertEquals(2, locked.getChildCount());
        locked.getChildAt(0).findViewById(R.id.set).performClick();
        idle();
        assertFalse(prefs().getBoolean("com.example.first", true));
        assertEquals(0, locked.getChildCount());
    }

    // ---- Advanced locks ----

    @Test
    public void advancedRowsStoreTheirLockAndBluetoothNeedsAnAdapter() {
        ((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setWifiEnabled(true);
        // Tab 1 holds the advanced locks; layout1 there stores its lock under com.android.vending.
        open(1);
        tap(R.id.layout1);
        assertTrue(prefs().getBoolean("com.android.vending", false));
        assertEquals(R.mipmap.lock, image(screen(), R.id.image_lock1));
        tap(R.id.layout1);
        assertFalse(prefs().getBoolean("com.android.vending", true));
        assertEquals(R.mipmap.unlock, image(screen(), R.id.image_lock1));

        // The Wi-Fi switch lock also records the radio's state at the moment it is turned on.
        tap(R.id.layout7);
        assertTrue(prefs().getBoolean("switch_wifi", false));
        // Wi-Fi was enabled before the screen opened, so the state recorded with the lock is true.
        assertTrue(prefs().getBoolean("wifi_state_enable", false));
        assertEquals(R.mipmap.lock, image(screen(), R.id.image_lock7));

        // With no adapter, the tap only shows te43 and stores nothing, and the icon stays
        // unlocked.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tap(R.id.layout8);
        assertEquals(str(R.string.te43), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("switch_bluetooth", false));
        assertEquals(R.mipmap.unlock, image(screen(), R.id.image_lock8));

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        tap(R.id.layout8);
        assertTrue(prefs().getBoolean("switch_bluetooth", false));
        // The lock records the adapter's current state, which is off here.
        assertFalse(prefs().getBoolean("bluetooth_state_enable", true));
        assertEquals(R.mipmap.lock, image(screen(), R.id.image_lock8));

        // A new visit to the tab shows the stored state.
        MaterialViewPager pager = activity.findViewById(R.id.materialViewPager);
        // Leaving and coming back redraws the icons from preferences, not from what was last
        // drawn.
        tab(pager, 0);
        tab(pager, 1);
        assertEquals(R.mipmap.lock, image(screen(), R.id.image_lock8));
        assertEquals(R.mipmap.unlock, image(screen(), R.id.image_lock1));
    }

    // ---- Settings switches, stored, shown and honoured ----

    @Test
    public void hidingThePatternIsStoredShownAndHonouredByThePatternScreen() {
        // The settings tab is tab 2.
        MaterialViewPager pager = open(2);
        // Fingerprint never stored: shown off, as its tap reads it.
        assertEquals(R.mipmap.offswitch, image(screen(), R.id.dousa_onoff14));
        // One tap turns pattern_hyouji from its unset, shown state to false.
        tap(R.id.layout3);
        assertFalse(prefs().getBoolean("pattern_hyouji", true));
        assertEquals(R.mipmap.offswitch, image(screen(), R.id.dousa_onoff3));
        tab(pager, 0);
        tab(pager, 2);
        assertEquals(R.mipmap.offswitch, image(screen(), R.id.dousa_onoff3));

        tap(R.id.layout1);
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(PatternChangeActivity.class.getName(), change.getComponent().getClassName());
        // PatternChangeActivity is built with the exact intent the tap started, so it reads the
        // same preference the switch wrote.
        MaterialLockView patternView = Robolectric.buildActivity(PatternChangeActivity.class, change).setup().get()
                .findViewById(R.id.pattern);
        // The lock view's private stealth field is read by reflection; it is true because
        // pattern_hyouji is false.
        assertTrue((Boolean) ReflectionHelpers.getField(patternView, "stealth"));
    }

    // ---- Trusted Wi-Fi ----

    @Test
    public void trustedWifiAddsTheCurrentSsidToTheFirstFreeSlotAndDeletes() {
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        // The SSID is read back from WifiInfo rather than taken from the literal, so comparisons
        // use the same form the app receives.
        String ssid = info.getSSID();
        open(2);
        tap(R.id.layout6);
        Dialog dialog = latestDialog();
        assertEquals(str(R.string.te76) + ssid, text(box(dialog), R.id.wifi_text));
        // Two adds of the same SSID fill wifi1 and then wifi2; duplicates are not refused.
        tap(dialog, R.id.image_add);
        tap(dialog, R.id.image_add);
        assertEquals(ssid, prefs().getString("wifi1", null));
        assertEquals(ssid, prefs().getString("wifi2", null));
        assertEquals(str(R.string.te486) + ssid, text(box(dialog), R.id.wifi_setteityuu1));
        // Deleting slot 1 writes "nashi" into wifi1 and shows te487 as its text.
        tap(dialog, R.id.image_delete1);
        assertEquals("nashi", prefs().getString("wifi1", null));
        assertEquals(str(R.string.te487), text(box(dialog), R.id.wifi_setteityuu1));
        // The next add refills wifi1, the first free slot, instead of wifi3.
        tap(dialog, R.id.image_add);
        assertEquals(ssid, prefs().getString("wifi1", null));

        // layout1 inside the dialog switches special_wifi on and turns its icon to onswitch.
        tap(dialog, R.id.layout1);
        assertTrue(prefs().getBoolean("special_wifi", false));
        assertEquals(R.mipmap.onswitch, image(box(dialog), R.id.dousa_onoff));
        tap(dialog, R.id.button1);
        assertFalse(dialog.isShowing());

        // Wi-Fi off: the dialog says so and adding only explains.
        wifi.setWifiEnabled(false);
        tap(R.id.layout6);
        dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(str(R.string.te77), text(box(dialog), R.id.wifi_text));
        tap(dialog, R.id.image_add);
        assertEquals(str(R.string.te78), ShadowToast.getTextOfLatestToast());
        assertEquals("nashi", prefs().getString("wifi3", "nashi"));
    }

    // ---- Recovery address ----

    @Test
    public void recoveryAddressIsPrefilledFromTheAccountAndSaved() {
        // The recovery dialog pre-fills the address from this account when no address is stored
        // yet.
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        open(2);
        tap(R.id.layout5);
        Dialog dialog = latestDialog();
        EditText mail = dialog.findViewById(R.id.edit_mail);
        assertEquals("owner@example.com", mail.getText().toString());
        mail.setText("saved@example.com");
        // dialog_button2 saves the edited text, confirms with te50 and closes the dialog.
        tap(dialog, R.id.dialog_button2);
        assertEquals("saved@example.com", prefs().getString("recovery_mail", null));
        assertEquals(str(R.string.te50), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A stored address takes precedence over the account, and dialog_button1 closes the
        // dialog.
        tap(R.id.layout5);
        dialog = latestDialog();
        assertEquals("saved@example.com", text(box(dialog), R.id.edit_mail));
        tap(dialog, R.id.dialog_button1);
        assertFalse(dialog.isShowing());
    }

    // ---- Locking on/off (the guide when accessibility is off; the off path) ----

    @Test
    public void lockingOnWithoutAccessibilityOpensTheGuide() {
        TestSupport.accessibility(false);
        // Locking is stored as on, but accessibility is off.
        prefs().edit().putBoolean("dousatyuu", true).apply();
        open(2);
        // Opening the screen resets dousatyuu to false because accessibility is off, and the
        // switch shows off.
        assertFalse(prefs().getBoolean("dousatyuu", true));
        assertEquals(R.mipmap.offswitch2, image(screen(), R.id.dousa_onoff9));
        startedServices();
        // The tap shows the guide instead of turning locking on: the preference stays false and no
        // service starts.
        tap(R.id.layout9);
        Dialog guide = latestDialog();
        assertTrue(guide.isShowing());
        assertFalse(prefs().getBoolean("dousatyuu", true));
        assertTrue(startedServices().isEmpty());

        // dialog_button2 opens the system's accessibility settings and closes the guide.
        tap(guide, R.id.dialog_button2);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(guide.isShowing());
    }

    @Test
    public void lockingOffStopsLockService() {
        TestSupport.accessibility(true);
        prefs().edit().putBoolean("dousatyuu", true).apply();
        // A created LockService is registered as the target of bindService, so a bind to that
        // component receives this instance's binder.
        LockService lockService = Robolectric.buildService(LockService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LockService.class), lockService.onBind(null));
        open(2);
        assertEquals(R.mipmap.onswitch2, image(screen(), R.id.dousa_onoff9));
        startedServices();

        // Turning locking off stores false, swaps the icon and starts StopLockService.
        tap(R.id.layout9);
        assertFalse(prefs().getBoolean("dousatyuu", true));
        assertEquals(R.mipmap.offswitch2, image(screen(), R.id.dousa_onoff9));
        Intent stop = startedServices().get(0);
        assertEquals(StopLockService.class.getName(), stop.getComponent().getClassName());
        // Running StopLockService with that intent leads the bound LockService to stop itself.
        Robolectric.buildService(StopLockService.class, stop).create().startCommand(0, 1);
        idle();
        assertTrue(shadowOf(lockService).isStoppedBySelf());
    }

    // ---- Device admin ----

    @Test
    public void deviceAdminSwitchAsksTheSystemAndAdminReceiverRecordsTheAnswer() {
        // Starts from the off state, whatever an earlier run stored.
        prefs().edit().putBoolean("admin_enable", false).apply();
        open(2);
        assertEquals(R.mipmap.offswitch, image(screen(), R.id.dousa_onoff8));
        ComponentName admin = new ComponentName(app, AdminReceiver.class);

        // The tap asks the system to add this app's AdminReceiver as device admin and passes te61
        // as the explanation.
        tap(R.id.layout8);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(str(R.string.te61), request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // Declined: back on the screen the switch is off again.
        controller.pause().resume();
        assertEquals(R.mipmap.offswitch, image(screen(), R.id.dousa_onoff8));

        // Accepted: the system makes the app an admin and tells AdminReceiver.
        tap(R.id.layout8);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Application.DEVICE_POLICY_SERVICE);
        // Acceptance is simulated: the admin is made active in the policy manager, then the
        // enabled broadcast is sent to AdminReceiver, which stores admin_enable as true.
        shadowOf(dpm).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        idle();
        controller.pause().resume();
        assertTrue(prefs().getBoolean("admin_enable", false));
        assertEquals(R.mipmap.onswitch, image(screen(), R.id.dousa_onoff8));

        // A tap while admin is active removes the admin directly, without a system dialog; the
        // disabled broadcast then makes the receiver store false.
        tap(R.id.layout8);
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(R.mipmap.offswitch, image(screen(), R.id.dousa_onoff8));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        idle();
        assertFalse(prefs().getBoolean("admin_enable", true));
    }

    // ---- Share and the review prompt ----

    @Test
    public void shareOpensAChooserWithTheAppsNameAndLink() {
        open(2);
        tap(R.id.layout11);
        // The tap starts a chooser titled te45 around a plain-text SEND intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(str(R.string.te45), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the app name, a newline, then the store page link for this package.
        assertEquals(str(R.string.app_name)
                        + "\nhttps://play.google.com/store/apps/details?id=jp.gartenia.android.applockpro",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewPromptShowsOnceTwoDaysAfterSetup() {
        // Clears everything, so the first-run setup below writes a fresh reviewtime.
        prefs().edit().clear().apply();
        // Creating MainActivity records reviewtime, as first-run setup does.
        Robolectric.buildActivity(MainActivity.class).create();
        open();
        assertNull(latestDialog());

        // The clock cannot be moved for the app's System.currentTimeMillis(), so setup moves back instead.
        long setup = prefs().getLong("reviewtime", 0);
        // The recorded time must be within one minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - setup) < 60_000);
        // One minute short of two days since setup: the prompt must not show yet.
        prefs().edit().putLong("reviewtime", setup - Duration.ofDays(2).minusMinutes(1).toMillis()).apply();
        open();
        assertNull(latestDialog());
        // One minute past two days: the prompt shows over the apps tab and reviewzumi is set when
        // it shows.
        prefs().edit().putLong("reviewtime", setup - Duration.ofDays(2).plusMinutes(1).toMillis()).apply();
        open();
        Dialog review = latestDialog();
        assertTrue(review.isShowing());
        assertTrue(screen().findViewById(R.id.listView).isShown());
        assertTrue(prefs().getBoolean("reviewzumi", false));
        // button2 opens the market page for this package and closes the prompt.
        tap(review, R.id.button2);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=jp.gartenia.android.applockpro", market.getDataString());
        assertFalse(review.isShowing());

        open();
        // A later open shows no second prompt, so exactly one dialog was shown in total.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
