/*
 * Drives call and switch locking end to end under Robolectric. Each test starts from a LockService
 * that was started the way the app starts it, then feeds in system broadcasts and telephony
 * changes. The lock starts the app requests are delivered to that live LockService. The tests
 * check the overlay window, the stored preferences and the resulting Wi-Fi, Bluetooth or dialling
 * state. Service starts are read in order from the application's start queue, so every helper that
 * consumes one must run in the order the app makes them.
 */
package jp.gartenia.android.applockpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import com.amnix.materiallockview.MaterialLockView;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Incoming and outgoing call locks, Wi-Fi and Bluetooth switch locks. */
@RunWith(RobolectricTestRunner.class)
public class CallAndSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The one LockService instance of the test. Every later lock start is delivered to it rather
     * than to a new instance.
     */
    private ServiceController<LockService> lockService;

    /** Locking on: the accessibility service on, LockService running in the foreground (NotifiPhantomService started it). */
    @Before
    public void lockingOn() {
        // A new process: no call-state listener registered yet.
        ReflectionHelpers.setStaticField(IncomingCall.class, "callStateListener", null);
        // Accessibility is on and "dousatyuu" is set, with "12369" as the stored pattern that the
        // tests draw to unlock.
        TestSupport.accessibility(true);
        TestSupport.prefs().edit().putBoolean("dousatyuu", true).putString("pattern", "12369").commit();
        // With only NotifiPhantomService listed as running, its start command does not find
        // LockService and starts it. LockService in turn sees the phantom it takes over.
        ActivityManager.RunningServiceInfo phantom = new ActivityManager.RunningServiceInfo();
        phantom.service = new ComponentName(app, NotifiPhantomService.class);
        ShadowActivityManager running = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        running.setServices(Collections.singletonList(phantom));
        Robolectric.buildService(NotifiPhantomService.class).create().startCommand(0, 1);
        // started() consumes the LockService start the phantom queued and hands that intent to the
        // new service, as the host would.
        lockService = Robolectric.buildService(LockService.class, started(LockService.class)).create().startCommand(0, 1);
        // The list is cleared afterwards, so no later running-service lookup sees the phantom.
        running.setServices(Collections.emptyList());
        // From now on, binding to LockService yields this instance's binder, so anything the app
        // binds reaches the running lock.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LockService.class), lockService.get().onBind(null));
        // Lets delayed main-looper work from the service start run out before a test begins.
        wait(1000);
    }

    private void on(String key) {
        // commit() writes synchronously, so the next broadcast sees the flag at once.
        TestSupport.prefs().edit().putBoolean(key, true).commit();
    }

    private static void wait(int ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due. This
        // is how the tests reach delayed shows and hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next service the app started, checked to be {@code type}. */
    private Intent started(Class<?> type) {
        // Starts are taken from a queue in the order they were made. Each call consumes one, so a
        // wrong order fails the class check.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The host delivering a start to the running LockService; returns the lock overlay (the full-screen window). */
    private View deliverLock(Intent intent) {
        // startId 2 on the existing controller delivers the start to the service created in setup
        // instead of building another.
        lockService.withIntent(intent).startCommand(0, 2);
        wait(200);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Among all windows the app added, only the lock overlay holds R.id.pattern. If none does,
        // the assertion names the views found.
        for (View v : views) {
            if (v.findViewById(R.id.pattern) != null) {
                return v;
            }
        }
        throw new AssertionError("no lock window among " + views);
    }

    private static void assertShown(View lock, int icon) {
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_zentai).getVisibility());
        ImageView image = lock.findViewById(R.id.icon_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Compares the resource id the drawable was created from, so the exact icon is identified,
        // not merely present.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** The phone changing call state: listeners hear it, then the system sends PHONE_STATE. */
    private void ring(int state, String extra) {
        // The number is passed along with the state to any registered listener.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "0311112222");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
        TestSupport.idle();
    }

    @Test
    public void incomingCallShowsLockUntilIdle() {
        on("tyakushin_call");
        ring(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // The ringing state makes the app start LockService. Its intent is delivered, so the
        // overlay shows with the phone icon.
        View lock = deliverLock(started(LockService.class));
        assertShown(lock, R.mipmap.phone);
        // The ringing also starts CallAutoHihyoujiService. Its timer is read so it can be checked
        // after a second start.
        ServiceController<CallAutoHihyoujiService> auto = Robolectric.buildService(
                CallAutoHihyoujiService.class, started(CallAutoHihyoujiService.class)).create().startCommand(0, 1);
        Timer firstPoll = auto.get().timer;
        // Started again (another call within three minutes): the first poll is cancelled.
        auto.startCommand(0, 2);
        // java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
        // timer, which is how the cancel is detected.
        assertThrows(IllegalStateException.class, () -> firstPoll.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
        auto.destroy();

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is read before the call ends so its identity can be compared afterwards.
        PhoneStateListener listener = shadowOf(phone).getListener();
        ring(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // The same one listener hears the call end: none is added per broadcast.
        assertSame(listener, shadowOf(phone).getListener());
        // The idle state makes the app start LockChangeToHihyoujiService. After 700 ms of looper
        // time the overlay is gone.
        Robolectric.buildService(LockChangeToHihyoujiService.class, started(LockChangeToHihyoujiService.class))
                .create().startCommand(0, 1);
        wait(700);
        assertEquals(View.GONE, lock.findViewById(R.id.lock_zentai).getVisibility());
        // With true as the default, only an explicitly stored false passes.
        assertFalse(TestSupport.prefs().getBoolean("myself_lock_tyuu", true));
    }

    @Test
    public void incomingCallOnTrustedWifiIsNotLocked() {
        on("tyakushin_call");
        onTrustedWifi();
        ring(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // Null means the ringing started no service at all, not even LockService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Trusted Wi-Fi on, with "Home" in a slot and connected to it. */
    private void onTrustedWifi() {
        on("special_wifi");
        // The slot holds the name in double quotes, while the connection is given the bare name
        // "Home".
        TestSupport.prefs().edit().putString("wifi2", "\"Home\"").commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Dials a number as the system does: an ordered broadcast whose result data is the number to call. */
    private String dial(String number) {
        // The "unset" marker tells a receiver that never ran apart from one that saw null result
        // data.
        final String[] result = {"unset"};
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // As the final receiver of the ordered broadcast, this reads the result data after every
        // other receiver, including the app's, has seen it. A null result means the call is
        // cancelled.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        TestSupport.idle();
        return result[0];
    }

    @Test
    public void outgoingCallIsHeldUntilPattern() {
        on("hasshin_call");
        // The app's receiver clears the number to hold the call, and stores it under
        // "phone_number" for use after the unlock.
        assertNull(dial("0311112222"));
        assertEquals("0311112222", TestSupport.prefs().getString("phone_number", null));
        View lock = deliverLock(started(LockService.class));
        assertShown(lock, R.mipmap.phone);
        // Drawing the correct pattern places the held call as an ACTION_CALL activity with a tel:
        // URI.
        TestSupport.draw((MaterialLockView) lock.findViewById(R.id.pattern), "12369");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0311112222", call.getDataString());
        // the call the app places comes back through the broadcast and must go through
        assertEquals("0311112222", dial("0311112222"));
        // The call the app placed must not start a new lock.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void outgoingCallBackCancels() {
        on("hasshin_call");
        assertNull(dial("0311112222"));
        View lock = deliverLock(started(LockService.class));
        // Back on the overlay cancels the held call: the overlay hides and no call activity is
        // started.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wait(500);
        assertEquals(View.GONE, lock.findViewById(R.id.lock_zentai).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(TestSupport.prefs().getBoolean("myself_lock_tyuu", true));
        // the next dialled number is held again
        assertNull(dial("0311112222"));
    }

    /** Wi-Fi going off as the system reports it. */
    private void wifiTurnedOff(WifiManager wifi) {
        // The adapter state changes before the broadcast, so the app's receiver already sees Wi-Fi
        // off when it reacts.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        TestSupport.idle();
    }

    private void bluetoothTurnedOff(BluetoothAdapter adapter) {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestSupport.idle();
    }

    @Test
    public void wifiSwitchIsRevertedUntilPattern() {
        on("switch_wifi");
        TestSupport.prefs().edit().putBoolean("wifi_state_enable", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiTurnedOff(wifi);
        // The receiver turned Wi-Fi back on before any pattern was drawn.
        assertTrue(wifi.isWifiEnabled());
        View lock = deliverLock(started(LockService.class));
        assertShown(lock, R.mipmap.wifi2);
        TestSupport.draw((MaterialLockView) lock.findViewById(R.id.pattern), "12369");
        // The correct pattern applies the blocked change and stores "wifi_state_enable" as false.
        assertFalse(wifi.isWifiEnabled());
        assertFalse(TestSupport.prefs().getBoolean("wifi_state_enable", true));
        // the broadcast of the pattern's own change is left alone
        wifiTurnedOff(wifi);
        assertFalse(wifi.isWifiEnabled());
        // That second broadcast starts no lock.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bluetoothSwitchIsRevertedUntilPattern() {
        on("switch_bluetooth");
        TestSupport.prefs().edit().putBoolean("bluetooth_state_enable", true).commit();
        // On a trusted Wi-Fi too: the change is already reverted, so only the pattern can make it.
        onTrustedWifi();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothTurnedOff(adapter);
        // The adapter is back on as soon as the broadcast has been handled.
        assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
        View lock = deliverLock(started(LockService.class));
        assertShown(lock, R.mipmap.bluetooth2);
        TestSupport.draw((MaterialLockView) lock.findViewById(R.id.pattern), "12369");
        assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
        assertFalse(TestSupport.prefs().getBoolean("bluetooth_state_enable", true));
        // The off broadcast caused by the pattern's own change is neither reverted nor locked.
        bluetoothTurnedOff(adapter);
        assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
