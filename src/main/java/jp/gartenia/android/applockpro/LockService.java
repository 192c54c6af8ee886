/*
 * Shows a full-screen pattern lock as a system overlay window over a chosen app, a phone call, a
 * Wi-Fi or Bluetooth switch, or this app itself, and decides what happens once the right pattern
 * or the CryptoObject callback arrives. Each start command reads its target and mode from intent
 * extras and the shared "applock" preferences. refreshLockView then builds or rebuilds the overlay
 * windows, and bindViews wires the freshly inflated views to the pattern listener. A correct
 * unlock toggles the radio when a switch is locked, then either opens this app's screens or calls
 * finishUnlock; resetLockState and finishUnlock hide the windows through delayed runnables that a
 * new lock cancels. The mode flags, locked, unlocked and packageName are plain fields shared by
 * all these methods and the receivers; the icon lookup runs in an AsyncTask, and two short threads
 * register a receiver and post a toast.
 */
package jp.gartenia.android.applockpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;

import java.util.List;

/**
 * Implements com.d.a.a through the five a, b and c overrides at the end of the class. Every method
 * and receiver here reads and writes the same instance fields, so the order of calls decides which
 * mode a lock is shown in.
 */
public class LockService extends Service implements com.d.a.a{

    /**
     * Created and registered on the application context once, the first time an own-app lock is
     * shown, and kept for the life of the service; onDestroy unregisters it there.
     */
    SystemDialogReceiver systemDialogReceiver = null;
    /**
     * Guards the recovery card transitions: it stays set for 350 ms after an open or close starts,
     * and taps and Back presses that arrive in that time are ignored.
     */
    boolean animating = false;
    ImageView iconImage;
    /**
     * Written by LoadIconTask on its background thread and read back in onPostExecute; null means
     * the platform default icon is shown instead.
     */
    Drawable appIcon = null;
    PackageManager packageManager;
    List<ResolveInfo> launcherActivities;
    /**
     * Lives in secondLockView and is bound once when that window is first added; bindViews never
     * rebinds it because that window is never rebuilt.
     */
    LinearLayout lockContainer;
    /**
     * Root of the current lockView; bindViews rebinds it after every re-inflate so that it points
     * at the view actually on screen.
     */
    RelativeLayout lockRoot;
    private SharedPreferences prefs = null;
    /**
     * The interactive lock window; it is removed and added again whenever its params or its
     * orientation layout must change.
     */
    View lockView = null;
    WindowManager windowManager = null;
    LinearLayout recoveryLayout;
    CardView recoveryCard;
    ImageView recoveryImage;
    ImageView fingerImage;
    /**
     * Replaced with a new object on every rebuild; FLAG_NOT_FOCUSABLE is left out only for the
     * modes that need Back key handling.
     */
    WindowManager.LayoutParams lockLayoutParams = null;
    /**
     * Second window, added once with touch and focus disabled, so it only displays content and
     * never takes input.
     */
    View secondLockView = null;
    WindowManager.LayoutParams secondLayoutParams = null;
    /**
     * Also serves as the first-run marker for refreshLockView: it is null until the windows are
     * first built and is never cleared afterwards.
     */
    LayoutInflater inflater = null;
    /**
     * Replaced on each call that attaches Back handling; only its attachKeyListener method is
     * used.
     */
    BackKeyHelper backKeyHelper;
    /**
     * Set once NotifiPhantomService is seen running; from then on this instance never starts that
     * service again.
     */
    boolean notifiRunning = false;

    /**
     * Compared as a whole string against MaterialLockView's simplePattern; reloaded from the
     * "pattern" preference on every start, with "test" when the preference is missing.
     */
    private String savedPattern = "test";

    /**
     * "test" marks that there is no current target: finishUnlock and resetLockState put it back,
     * so checks against this app's package stop matching once a lock closes.
     */
    String packageName = "test";

    Intent foregroundIntent;
    PendingIntent foregroundPendingIntent;
    NotificationCompat.Builder notificationBuilder;

    private MaterialLockView patternView;

    /**
     * True while the lock window uses one of the special layouts, so that a later plain lock knows
     * it must rebuild the window with the default params.
     */
    boolean viewRecreated = false;
    /**
     * Set to true only by a correct pattern or by a(CryptoObject); finishUnlock and resetLockState
     * read it to decide whether to place a pending call, then clear it.
     */
    boolean unlocked = false;
    /**
     * Taken from the widget_to_off extra; with an own-app lock, a correct unlock then switches
     * locking off instead of opening MainActivity2.
     */
    boolean widgetToOff = false;


    /**
     * Returned by onBind so code in the same process can reach this instance, for example to call
     * isLocked or stopLock.
     */
    public class LocalBinder extends Binder {
        LockService getService() {
            return LockService.this;
        }
    }

    /**
     * Promotes the service to the foreground with a minimum-priority notification, then stops both
     * phantom notification services if they are running. onStartCommand calls it when
     * NotifiPhantomService is found running or when the phantom2 extra is set.
     */
    public void startForegroundMode(){
        try{
            notificationBuilder = null;
            foregroundIntent = null;
            foregroundPendingIntent  = null;
        }catch (Exception e){
            e.getStackTrace();
        }
        // The builder gets only a small icon and minimum priority, with no title or text.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.icon_notifi);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        // The id is fixed, so repeated calls update the same foreground notification rather than
        // adding a new one.
        startForeground(999, notificationBuilder.build());
        // The phantom services are stopped only after startForeground has returned, so this
        // service is already in the foreground by the time they go away.
        if(isPhantomServiceRunning()) {
            try {
                stopService(new Intent(getApplicationContext(), NotifiPhantomService.class));
            }catch (Exception e){
                e.getStackTrace();
            }
        }

        if(isPhantomService2Running()) {
            try {
                stopService(new Intent(getApplicationContext(), NotifiPhantomService2.class));
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    }

    /**
     * Builds the lock windows on the first call and rebuilds the lock window on later calls, then
     * applies the pattern preferences and, when a lock was requested, shows it with the icon for
     * its target. The mode flags pick the window params: outgoing call, switch and own-app locks
     * leave the window focusable so that the Back listener attached further down can receive keys,
     * while incoming-call and plain locks add FLAG_NOT_FOCUSABLE. Callers must set prefs,
     * savedPattern and the mode flags first, as onStartCommand does.
     */
    public void refreshLockView(){

        // Later calls only. Each branch removes the old lockView, builds new params, inflates the
        // layout for the current orientation and must call bindViews so that the view fields
        // follow the new view.
        if(inflater != null) {
            // An outgoing call takes precedence, and none of the other branches run in that case.
            if (outgoingCall) {
                try {
                    windowManager.removeView(lockView);
                    viewRecreated = true;
                    // レイアウト変更
                    lockLayoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    lockLayoutParams.gravity = Gravity.CENTER;
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        lockView = inflater.inflate(R.layout.lock_service_land, null);
                    }else {
                        lockView = inflater.inflate(R.layout.lock_service, null);
                    }
                    windowManager.addView(lockView, lockLayoutParams);
                    bindViews();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }else {
                // The four checks below are independent. When more than one flag is true, the
                // window is rebuilt once per flag and the params of the last matching branch are
                // the ones that stay.
                if (incomingCall) {
                    // An incoming call uses TYPE_SYSTEM_ERROR together with FLAG_NOT_FOCUSABLE, so
                    // this window takes touches but no key events, and no Back listener is
                    // attached for it further down.
                    try {
                        windowManager.removeView(lockView);
                        viewRecreated = true;
                        // レイアウト変更
                        lockLayoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                        lockLayoutParams.gravity = Gravity.CENTER;
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            lockView = inflater.inflate(R.layout.lock_service_land, null);
                        }else {
                            lockView = inflater.inflate(R.layout.lock_service, null);
                        }
                        windowManager.addView(lockView, lockLayoutParams);
                        bindViews();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // Switch locks use TYPE_SYSTEM_ERROR without FLAG_NOT_FOCUSABLE, so the window can
                // hold the key focus that BackKeyHelper relies on.
                if (switchWifi) {
                    try {
                        windowManager.removeView(lockView);
                        viewRecreated = true;
                        // レイアウト変更
                        lockLayoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSLUCENT);
                        lockLayoutParams.gravity = Gravity.CENTER;
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            lockView = inflater.inflate(R.layout.lock_service_land, null);
                        }else {
                            lockView = inflater.inflate(R.layout.lock_service, null);
                        }
                        windowManager.addView(lockView, lockLayoutParams);
                        bindViews();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                if (switchBluetooth) {
                    try {
                        windowManager.removeView(lockView);
                        viewRecreated = true;
                        // レイアウト変更
                        lockLayoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSLUCENT);
                        lockLayoutParams.gravity = Gravity.CENTER;
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            lockView = inflater.inflate(R.layout.lock_service_land, null);
                        }else {
                            lockView = inflater.inflate(R.layout.lock_service, null);
                        }
                        windowManager.addView(lockView, lockLayoutParams);
                        bindViews();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // The own-app lock keeps TYPE_SYSTEM_ALERT but stays focusable, which the Back
                // handling attached below requires.
                if (ownApp) {
                    try {
                        windowManager.removeView(lockView);
                        viewRecreated = true;
                        // レイアウト変更
                        lockLayoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSLUCENT);
                        lockLayoutParams.gravity = Gravity.CENTER;
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            lockView = inflater.inflate(R.layout.lock_service_land, null);
                        }else {
                            lockView = inflater.inflate(R.layout.lock_service, null);
                        }
                        windowManager.addView(lockView, lockLayoutParams);
                        bindViews();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // Plain lock: the window is rebuilt only if an earlier special layout is still on
                // screen or a lock is requested now, and the rebuild restores the non-focusable
                // default and clears viewRecreated. For example, a Wi-Fi switch lock sets
                // viewRecreated, so the next plain app lock takes this branch and drops the
                // focusable window.
                if (!incomingCall && !switchWifi && !switchBluetooth && !ownApp) {
                    if (viewRecreated || lockRequested) {
                        try {
                            windowManager.removeView(lockView);
                            viewRecreated = false;
                            // レイアウト変更
                            lockLayoutParams = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSLUCENT);
                            lockLayoutParams.gravity = Gravity.CENTER;
                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                                lockView = inflater.inflate(R.layout.lock_service_land, null);
                            }else {
                                lockView = inflater.inflate(R.layout.lock_service, null);
                            }
                            windowManager.addView(lockView, lockLayoutParams);
                            bindViews();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }
        }

        // First call: sets up both windows and the screen-off receiver. The special layouts above
        // are not applied on this path, so the first lock always starts with the default
        // non-focusable params, whatever the flags say.
        if(inflater == null) {

            // Registers screenOffReceiver on the service context from a short-lived thread;
            // broadcasts are still delivered to it on the main thread, and onDestroy unregisters
            // it.
            new Thread( new Runnable(){
                @Override
                public void run(){
                    IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                    try {
                        registerReceiver(screenOffReceiver, offFilter);
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                }
            }).start();


            inflater = LayoutInflater.from(this);

            // Overlay window that can be neither touched nor focused. The third and fourth
            // arguments are its x and y; with CENTER gravity they offset the window from the
            // centre, and y is metrics_height minus status_bar_size from the preferences, for
            // example 1920 − 72 = 1848, or 0 when neither key is set.
            secondLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    0,
                    prefs.getInt("metrics_height", 0) - prefs.getInt("status_bar_size", 0),
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            secondLayoutParams.gravity = Gravity.CENTER;


            lockLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            lockLayoutParams.gravity = Gravity.CENTER;


            // The window manager is fetched only here, so the rebuild branches above depend on
            // this first call having run, which the inflater check guarantees.
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                lockView = inflater.inflate(R.layout.lock_service_land, null);
            }else {
                lockView = inflater.inflate(R.layout.lock_service, null);
            }

            windowManager.addView(lockView, lockLayoutParams);


            secondLockView = inflater.inflate(R.layout.lock_service2, null);

            windowManager.addView(secondLockView, secondLayoutParams);

            // lock_zentai2 belongs to the second window; it is made visible and hidden together
            // with lockRoot whenever a lock opens or closes.
            lockContainer = (LinearLayout) secondLockView.findViewById(R.id.lock_zentai2);

            // bindViews needs prefs and lockView, and both are set by this point.
            bindViews();
        }

        // Re-applied on every call, with true as the default for both keys: feedback off disables
        // tactile feedback, and pattern_hyouji off turns stealth mode on.
        if(prefs.getBoolean("feedback",true) == false){
            patternView.setTactileFeedbackEnabled(false);
        }
        if(prefs.getBoolean("feedback",true)){
            patternView.setTactileFeedbackEnabled(true);
        }
        if(prefs.getBoolean("pattern_hyouji",true) == false){
            patternView.setInStealthMode(true);
        }
        if(prefs.getBoolean("pattern_hyouji",true)){
            patternView.setInStealthMode(false);
        }
        // Only a requested lock is shown; without a request, the lock is reset further down.
        if(lockRequested) {
            try {
                // With the finger_print preference on, a() is called on the helper and finger1 is
                // shown; if the helper is null, the call throws and the image is left unchanged.
                if(prefs.getBoolean("finger_print",false)){
                    fingerprintHelper.a();
                    fingerImage.setImageResource(R.mipmap.finger1);
                    fingerImage.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                e.getStackTrace();
            }

            try {
                // Cancels the delayed hides queued by the last finishUnlock or resetLockState, so
                // a lock opened soon after an unlock is not hidden 400 or 600 ms later. Each
                // handler is null until its method first runs, and in that case the call throws
                // into its catch.
                hideRootHandler.removeCallbacks(hideRootRunnable);
            }catch (Exception e){
                e.getStackTrace();
            }
            try {
                restoreHandler.removeCallbacks(hideContentRunnable);
            }catch (Exception e){
                e.getStackTrace();
            }

            // locked is set to true only here, after both containers are visible;
            // onConfigurationChanged, isLocked and the delayed check in resetLockState all read
            // it.
            lockRoot.setVisibility(View.VISIBLE);
            lockContainer.setVisibility(View.VISIBLE);
            locked = true;
            new com.b.a.c(lockRoot).a(1).a();
            new com.b.a.c(lockContainer).a(1).a();
            // Clears any pattern left over from the previous lock.
            patternView.clearPattern();
            try {
                // Ordinary app targets get their real launcher icon, loaded off the main thread,
                // while the fixed targets below use bundled icons. If packageName is null, the
                // first equals throws and the outer catch skips all of the icon setup.
                if (!packageName.equals("jp.gartenia.android.applockpro") &&
                        !packageName.equals("switch_wifi") &&
                        !packageName.equals("switch_bluetooth") &&
                        !packageName.equals("com.android.systemui") &&
                        !outgoingCall && !incomingCall) {
                    // The task reads the target from the packageName field, so that field must
                    // already hold the package when this line runs.
                    new LoadIconTask(this).execute(new String[]{"Test"});
                }
                // Both call modes share the phone icon, which becomes visible 100 ms after the
                // lock through a Handler on the calling thread.
                if (outgoingCall || incomingCall) {
                    try {
                        iconImage.setImageResource(R.mipmap.phone);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                iconImage.setVisibility(View.VISIBLE);
                                new com.b.a.c(iconImage).a(300).a();
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // Locks aimed at the com.android.systemui package show the app_history icon.
                if (packageName.equals("com.android.systemui")) {
                    try {
                        iconImage.setImageResource(R.mipmap.app_history);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                iconImage.setVisibility(View.VISIBLE);
                                new com.b.a.c(iconImage).a(300).a();
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // Own-app lock: this app's icon appears at once and the recovery controls are
                // exposed. A first tap on recoveryLayout opens recoveryCard, and a tap on the open
                // card starts RecoveryActivity and resets the lock. Both listeners are set again
                // on every own-app lock.
                if (packageName.equals("jp.gartenia.android.applockpro")) {
                    try {
                        iconImage.setImageResource(R.mipmap.icon);
                        iconImage.setVisibility(View.VISIBLE);
                        recoveryImage.setVisibility(View.VISIBLE);
                        recoveryLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // The card is opened only while it is closed and no transition is
                                // running, and animating stays set for 350 ms so that a second tap
                                // cannot start another transition.
                                if(!animating && recoveryOpen == false) {
                                    animating = true;
                                    recoveryOpen = true;
                                    recoveryCard.setVisibility(View.VISIBLE);
                                    new com.b.a.c(recoveryCard).a(300).a();
                                    new com.b.a.d(recoveryImage).a(300).a();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            animating = false;

                                        }
                                    }, 350);
                                }
                            }
                        });
                        recoveryCard.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // RecoveryActivity is started only while the card is open and
                                // idle; resetLockState then hides the lock without going through
                                // finishUnlock.
                                if(!animating && recoveryOpen == true) {
                                    Intent intent = new Intent(getApplicationContext(), RecoveryActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    new com.b.a.d(recoveryCard).a(300).a();
                                    new com.b.a.c(recoveryImage).a(300).a();
                                    resetLockState();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }
                // Switch locks have no real package; the packagename value itself picks the icon.
                if (packageName.equals("switch_wifi")) {
                    try {
                        iconImage.setImageResource(R.mipmap.wifi2);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                iconImage.setVisibility(View.VISIBLE);
                                new com.b.a.c(iconImage).a(300).a();
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                if (packageName.equals("switch_bluetooth")) {
                    try {
                        iconImage.setImageResource(R.mipmap.bluetooth2);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                iconImage.setVisibility(View.VISIBLE);
                                new com.b.a.c(iconImage).a(300).a();
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
        // A start without lock_hyouji, or one whose lock the Wi-Fi exemption cleared, hides any
        // lock still on screen.
        if(lockRequested != true) {
            resetLockState();
        }

        try {
            // Back handling is attached only for the modes whose window was left focusable, with a
            // new BackKeyHelper on each such call; for every other mode, any earlier key listener
            // is removed.
            if (outgoingCall || switchWifi || switchBluetooth || ownApp) {
                backKeyHelper = new BackKeyHelper();
                backKeyHelper.attachKeyListener();
            } else {
                lockView.setOnKeyListener(null);
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        // Own-app lock only: a touch on the lock closes an open recovery card, under the same 350
        // ms animating guard as the open path. onTouch returns false, so the touch is not
        // consumed.
        if(ownApp){
            lockView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(!animating && recoveryOpen == true) {
                        animating = true;
                        recoveryOpen = false;
                        new com.b.a.d(recoveryCard).a(300).a();
                        new com.b.a.c(recoveryImage).a(300).a();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                recoveryCard.setVisibility(View.INVISIBLE);
                                animating = false;
                            }
                        }, 350);

                    }
                    return false;
                }
            });
            try{
                // The receiver is registered once per service instance.
                // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, for example, when the Home key is
                // pressed, and the receiver then resets an own-app lock.
                if(systemDialogReceiver == null) {
                    systemDialogReceiver = new SystemDialogReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    getApplicationContext().registerReceiver(systemDialogReceiver, intentFilter);
                }
            }catch (Exception e){
                e.getStackTrace();
            }

        }

    }

    /**
     * On rotation, only a lock that is shown is rebuilt. locked is set only when lockRequested was
     * true, and that field keeps its value, so refreshLockView always takes a rebuild branch and
     * inflates the layout for the new orientation; it also re-runs the show steps, which clears
     * any pattern drawn so far.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration){

        if(locked) {
            refreshLockView();
        }

        super.onConfigurationChanged(configuration);
    }

    /**
     * Entry point for every lock request. It refreshes the fingerprint preference, replaces the
     * helper, settles the notification mode, reads the target and mode extras, applies the Wi-Fi
     * exemption and then calls refreshLockView. Any Exception thrown inside is caught, and the
     * method still returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // MODE_MULTI_PROCESS makes this call read the file again when another process has
            // changed it. prefs is reassigned on every start and is null before the first one.
            prefs = this.getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            try {
                // finger_print is forced off when there is no fingerprint hardware, no fingerprint
                // is enrolled, the device runs below Android M, or the FingerprintManager class is
                // missing. A null manager clears the preference here, after which the next check
                // throws into the Exception catch with the preference already off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintManager fingerprintManager = (FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);

                    if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("finger_print", false);
                        editor.apply();
                    }

                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("finger_print", false);
                        editor.apply();
                    }
                }else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("finger_print", false);
                    editor.apply();
                }
            } catch (NoClassDefFoundError ex) {
                ex.getStackTrace();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("finger_print", false);
                editor.apply();
            }catch (Exception e){
                e.getStackTrace();
            }

            try {
                // b() is called on the helper kept from the previous start before a new one
                // replaces it; on the first start the field is null and the call falls into the
                // catch.
                if (prefs.getBoolean("finger_print", false)) {
                    fingerprintHelper.b();
                }

            }catch (Exception e){
                e.getStackTrace();
            }


            if (prefs.getBoolean("finger_print", false)) {
                // A new helper is created only while finger_print is on; otherwise the field keeps
                // whatever helper an earlier start created.
                fingerprintHelper = com.d.a.b.a(this, this);
            }


            // Each start forgets any open recovery card or running transition.
            animating = false;
            recoveryOpen = false;

            // If NotifiPhantomService is running, the service goes to the foreground, which also
            // stops it. Otherwise the service is started, but only while notifiRunning is still
            // false.
            if (isPhantomServiceRunning()) {
                notifiRunning = true;
                startForegroundMode();
            } else {
                if (!notifiRunning) {
                    try {
                        startService(new Intent(getApplicationContext(), NotifiPhantomService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }

            try {
                // lock_hyouji decides whether a lock is shown at all; packagename names the target
                // app, or holds switch_wifi or switch_bluetooth for switch locks.
                lockRequested = intent.getBooleanExtra("lock_hyouji", false);
                packageName = intent.getStringExtra("packagename");
                widgetToOff = intent.getBooleanExtra("widget_to_off", false);

                try {
                    // This app's own lock is never skipped by the Wi-Fi exemption, nor is the
                    // Bluetooth switch lock: its change is already reverted, and only the pattern
                    // makes it.
                    if (!packageName.equals("jp.gartenia.android.applockpro")
                            && !packageName.equals("switch_bluetooth")) {
                        // Wi-Fi exemption: with special_wifi on, Wi-Fi enabled and the connected
                        // SSID equal to one of wifi1 to wifi5, lockRequested is cleared. The
                        // comparison is exact equality with getSSID(), which returns the name in
                        // double quotes when it decodes as UTF-8, so stored entries must use that
                        // form. For example, connected "\"Home\"" and wifi3 holding "\"Home\""
                        // clear the request, and refreshLockView then resets the lock.
                        if (prefs.getBoolean("special_wifi",false)) {
                            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                            // Wifi enabled?
                            wifiEnabled = wifi.isWifiEnabled();
                            if (wifiEnabled) {
                                // Get Wifi SSID
                                WifiInfo info = wifi.getConnectionInfo();
                                connectedSsid = info.getSSID();
                                if(prefs.getString("wifi1","nashi").equals(connectedSsid) ||
                                        prefs.getString("wifi2","nashi").equals(connectedSsid) ||
                                        prefs.getString("wifi3","nashi").equals(connectedSsid) ||
                                        prefs.getString("wifi4","nashi").equals(connectedSsid) ||
                                        prefs.getString("wifi5","nashi").equals(connectedSsid)) {
                                    lockRequested = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // ownApp changes only when a lock is requested; an exempted start or a start
                // without a lock keeps the previous value.
                if (lockRequested == true){
                    if (packageName.equals("jp.gartenia.android.applockpro")) {
                        ownApp = true;
                    }else {
                        ownApp = false;
                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
            // phantom2 forces foreground mode even when the running-service check above did not.
            if (intent.getBooleanExtra("phantom2", false) == true) {
                startForegroundMode();
            }
            // The mode flags are read after the Wi-Fi check, from the same intent; a missing extra
            // counts as false.
            switchWifi = intent.getBooleanExtra("switch_wifi", false);
            switchBluetooth = intent.getBooleanExtra("switch_bluetooth", false);
            outgoingCall = intent.getBooleanExtra("outgoingcall", false);
            try {
                savedPattern = prefs.getString("pattern", "test");
            } catch (Exception e) {
                e.getStackTrace();
            }
            incomingCall = intent.getBooleanExtra("incomingcall", false);
            // The same extra is read a second time, so packageName equals the value read above, or
            // null if that extra is absent.
            packageName = intent.getStringExtra("packagename");

            // Called last because it depends on prefs, savedPattern, packageName and every mode
            // flag set above.
            refreshLockView();

        } catch (Exception e) {
            e.getStackTrace();
        }
        // 終了時に再起動しない
        return START_NOT_STICKY;
    }

    /**
     * Looks up the lock's child views in the current lockView, applies the theme background and
     * attaches the pattern listener. It must run after every inflate of lockView; otherwise the
     * fields would still point at views that are no longer on screen.
     */
    public void bindViews(){
        lockRoot = (RelativeLayout) lockView.findViewById(R.id.lock_zentai);
        iconImage = (ImageView) lockView.findViewById(R.id.icon_img);
        patternView = (MaterialLockView) lockView.findViewById(R.id.pattern);
        recoveryImage = (ImageView) lockView.findViewById(R.id.recovery_img);
        recoveryCard = (CardView) lockView.findViewById(R.id.recovery_card);
        recoveryLayout = (LinearLayout) lockView.findViewById(R.id.recovery_layout);
        fingerImage = (ImageView) lockView.findViewById(R.id.finger_img);
        // theme_select values 1 to 3 use gradient drawables and 4 to 15 use bitmap backgrounds,
        // with 1 as the default; any other value keeps the layout's own background. For example,
        // theme_select 7 sets bg7.
        if(prefs.getInt("theme_select",1) == 1){
            lockRoot.setBackgroundResource(R.drawable.bg_grad1);
        }
        if(prefs.getInt("theme_select",1) == 2){
            lockRoot.setBackgroundResource(R.drawable.bg_grad2);
        }
        if(prefs.getInt("theme_select",1) == 3){
            lockRoot.setBackgroundResource(R.drawable.bg_grad3);
        }
        if(prefs.getInt("theme_select",1) == 4){
            lockRoot.setBackgroundResource(R.mipmap.bg4);
        }
        if(prefs.getInt("theme_select",1) == 5){
            lockRoot.setBackgroundResource(R.mipmap.bg5);
        }
        if(prefs.getInt("theme_select",1) == 6){
            lockRoot.setBackgroundResource(R.mipmap.bg6);
        }
        if(prefs.getInt("theme_select",1) == 7){
            lockRoot.setBackgroundResource(R.mipmap.bg7);
        }
        if(prefs.getInt("theme_select",1) == 8){
            lockRoot.setBackgroundResource(R.mipmap.bg8);
        }
        if(prefs.getInt("theme_select",1) == 9){
            lockRoot.setBackgroundResource(R.mipmap.bg9);
        }
        if(prefs.getInt("theme_select",1) == 10){
            lockRoot.setBackgroundResource(R.mipmap.bg10);
        }
        if(prefs.getInt("theme_select",1) == 11){
            lockRoot.setBackgroundResource(R.mipmap.bg11);
        }
        if(prefs.getInt("theme_select",1) == 12){
            lockRoot.setBackgroundResource(R.mipmap.bg12);
        }
        if(prefs.getInt("theme_select",1) == 13){
            lockRoot.setBackgroundResource(R.mipmap.bg13);
        }
        if(prefs.getInt("theme_select",1) == 14){
            lockRoot.setBackgroundResource(R.mipmap.bg14);
        }
        if(prefs.getInt("theme_select",1) == 15){
            lockRoot.setBackgroundResource(R.mipmap.bg15);
        }

        // A new listener is attached on every bind. It compares the drawn pattern string with
        // savedPattern as it was loaded at the last start.
        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern,String simplePattern) {

                // Wrong pattern: the Wrong state is shown and input is blocked for 500 ms, after
                // which the grid is cleared and accepts input again.
                if(simplePattern.equals(savedPattern) != true) {
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    patternView.disableInput();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            patternView.clearPattern();
                            patternView.enableInput();

                        }
                    }, 500);

                }else {
                    // Correct pattern. The same steps follow in a(CryptoObject), which unlocks
                    // through the other path.
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    unlocked = true;
                    try {
                        // A Wi-Fi switch lock flips the wifi_state_enable preference (default
                        // true) and sets the radio to match: a stored true turns Wi-Fi off and
                        // stores false, and a stored false turns it on and stores true. The
                        // preference decides the direction, not the radio's current state.
                        if (switchWifi) {
                            if (prefs.getBoolean("wifi_state_enable", true)) {
                                // ここにWi-Fiオフの処理を入れる
                                SharedPreferences.Editor editorWifiState = prefs.edit();
                                editorWifiState.putBoolean("wifi_state_enable", false);
                                editorWifiState.apply();
                                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                wifi.setWifiEnabled(false);
                            } else {
                                // ここにWi-Fiオンの処理を入れる
                                SharedPreferences.Editor editorWifiState = prefs.edit();
                                editorWifiState.putBoolean("wifi_state_enable", true);
                                editorWifiState.apply();
                                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                wifi.setWifiEnabled(true);
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        // Bluetooth follows the same steps through bluetooth_state_enable and the
                        // default BluetoothAdapter.
                        if (switchBluetooth) {
                            if (prefs.getBoolean("bluetooth_state_enable", true)) {
                                SharedPreferences.Editor editorBluetoothState = prefs.edit();
                                editorBluetoothState.putBoolean("bluetooth_state_enable", false);
                                editorBluetoothState.apply();
                                android.bluetooth.BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
                                bluetoothAdapter.disable();
                            } else {
                                SharedPreferences.Editor editorBluetoothState = prefs.edit();
                                editorBluetoothState.putBoolean("bluetooth_state_enable", true);
                                editorBluetoothState.apply();
                                android.bluetooth.BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
                                bluetoothAdapter.enable();
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // ここにアンロック後処理を書く
                    if(ownApp && (widgetToOff != true)) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        resetLockState();
                    }
                    if(ownApp && (widgetToOff == true)) {
                        SharedPreferences.Editor editorOnOff = prefs.edit();
                        editorOnOff.putBoolean("dousatyuu", false);
                        editorOnOff.apply();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startService(new Intent(getApplicationContext(), StopLockService.class));
                            }
                        }, 600);
                        try {
                            startService(new Intent(getApplicationContext(), WidgetService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            new Thread(null, toastRunnable, "TestService_Thread").start();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        resetLockState();
                    }
                    // Every other target, including switch and call locks, closes through
                    // finishUnlock, which also places a pending outgoing call because unlocked is
                    // now true.
                    if(ownApp != true){
                        finishUnlock();
                    }
                }

                // After its own handling, the event is passed on to the listener's own
                // onPatternDetected.
                super.onPatternDetected(pattern,simplePattern);
            }
        });
    }

    /**
     * Created while the service object is constructed, which happens on the main thread, so
     * anything posted to it runs there.
     */
    private Handler mainHandler = new Handler();

    //トーストはメインハンドラでやる
    private Runnable toastRunnable = new Runnable(){
        @Override
        public void run(){
            // toastRunnable runs on a plain thread started by the widget_to_off path, so it posts
            // the toast to mainHandler because Toast.show needs a thread with a Looper.
            mainHandler.post(new Runnable(){
                @Override
                public void run(){
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.te83), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                }
            });
        }
    };

    private Handler hideRootHandler;
    /**
     * Posted by finishUnlock with a 400 ms delay; it hides the icon and both lock containers,
     * unless refreshLockView cancels it because a new lock opened first.
     */
    private final Runnable hideRootRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                iconImage.setVisibility(View.GONE);
                lockRoot.setVisibility(View.GONE);
                lockContainer.setVisibility(View.GONE);
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    };

    private Handler restoreHandler;
    /**
     * Performs the same hiding steps as hideRootRunnable, but resetLockState posts it after 600 ms
     * on a separate handler, so each can be cancelled on its own.
     */
    private final Runnable hideContentRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                iconImage.setVisibility(View.GONE);
                lockRoot.setVisibility(View.GONE);
                lockContainer.setVisibility(View.GONE);
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    };

    private Handler fingerHandler;
    /**
     * Puts back the normal finger image one second after a(int, String) shows an error image;
     * a(CryptoObject) cancels it so that the success image stays.
     */
    private final Runnable fingerResetRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fingerImage.setImageResource(R.mipmap.finger1);
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    };

    /**
     * Marks the lock as gone and stops the service; onDestroy then removes both windows and
     * unregisters the receivers.
     */
    public void stopLock(){
        locked = false;
        stopSelf();
    }

    /**
     * Calls b() and then a() on the helper, each in its own try, so a failure in the first call
     * does not skip the second.
     */
    public void restartFingerprint(){
        try {
            fingerprintHelper.b();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            fingerprintHelper.a();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Read from the outgoingcall extra on every start; finishUnlock and resetLockState clear it
     * once the call has been placed or abandoned.
     */
    boolean outgoingCall = false;
    boolean ownApp = false;
    /**
     * True while the recovery card is open; the card listeners, the touch listener and Back
     * handling read it, and onStartCommand and SystemDialogReceiver clear it.
     */
    boolean recoveryOpen = false;

    /**
     * For bound clients: true from the moment a requested lock is shown until stopLock,
     * finishUnlock or resetLockState runs.
     */
    public boolean isLocked() {
        return locked;
    }

    boolean incomingCall = false;
    boolean switchWifi = false;
    boolean switchBluetooth = false;

    /**
     * SSID and Wi-Fi state from the last exemption check; nothing outside onStartCommand reads
     * them.
     */
    String connectedSsid = null;
    boolean wifiEnabled = false;

    /**
     * Taken from lock_hyouji and possibly cleared by the Wi-Fi exemption; nothing else resets it,
     * so it keeps the value of the last start.
     */
    boolean lockRequested = false;
    boolean locked = false;

    /**
     * Closes a lock through the normal path: clears the lock preferences, starts the com.b.a.d
     * animation on both containers, hides them after 400 ms, places or abandons a pending outgoing
     * call, stops CallAutoHihyoujiService and resets unlocked and packageName for the next lock.
     */
    public void finishUnlock(){
        locked = false;
        SharedPreferences.Editor editor = prefs.edit();
        // Both this method and resetLockState set myself_lock_tyuu to false and zenkai_state_num
        // to 100.
        editor.putBoolean("myself_lock_tyuu", false);
        editor.putInt("zenkai_state_num",100);
        editor.apply();
        new com.b.a.d(lockRoot).a(400).a();
        new com.b.a.d(lockContainer).a(400).a();
        try {
            // A new Handler is created on each call, so refreshLockView can cancel only the hide
            // queued by the latest call.
            hideRootHandler = new Handler();
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            hideRootHandler.postDelayed(hideRootRunnable, 400);
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            // Outgoing call lock: when unlocked is true, the stored phone_number is dialled
            // through ACTION_CALL; otherwise hasshin_call_cycletyuu is cleared. For example,
            // pressing Back on the lock sets unlocked to false first, so no call is placed.
            if (outgoingCall) {
                if(unlocked != true) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("hasshin_call_cycletyuu", false);
                    editor2.apply();
                }
                outgoingCall = false;
                if(unlocked == true){
                    Uri uri = Uri.parse("tel:" + prefs.getString("phone_number", "test"));
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            // CallAutoHihyoujiService is stopped only when the running-service list shows it.
            if (isCallAutoServiceRunning()) {
                stopService(new Intent(getApplicationContext(), CallAutoHihyoujiService.class));
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            if(prefs.getBoolean("finger_print",false)) {
                fingerprintHelper.b();
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        // With packageName back at "test", SystemDialogReceiver no longer treats later
        // system-dialog broadcasts as belonging to an own-app lock.
        unlocked = false;
        packageName = "test";

    }

    /**
     * Closes a lock without taking the finishUnlock path; it is used for own-app locks, the
     * recovery card, SystemDialogReceiver and starts without a lock request. It clears the same
     * preferences, starts the animation and the later hide on delays, and handles a pending
     * outgoing call the same way finishUnlock does.
     */
    public void resetLockState() {
        locked = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("myself_lock_tyuu", false);
        editor.putInt("zenkai_state_num",100);
        editor.apply();
        // Called at t = 0, the animation starts at 100 ms and hideContentRunnable sets the views
        // to GONE at 600 ms, unless refreshLockView cancels it first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (locked) return; // a lock shown within these 100 ms keeps its views
                try {
                    new com.b.a.d(lockRoot).a(500).a();
                    new com.b.a.d(lockContainer).a(500).a();
                }catch (Exception e){
                    e.getStackTrace();
                }

            }
        }, 100);
        try {
            restoreHandler = new Handler();
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            restoreHandler.postDelayed(hideContentRunnable, 600);
        }catch (Exception e){
            e.getStackTrace();
        }
        if (outgoingCall) {
            if(unlocked != true) {
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putBoolean("hasshin_call_cycletyuu", false);
                editor2.apply();
            }
            outgoingCall = false;
            if(unlocked == true){
                Uri uri = Uri.parse("tel:" + prefs.getString("phone_number", "test"));
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        try {
            if (isCallAutoServiceRunning()) {
                stopService(new Intent(getApplicationContext(), CallAutoHihyoujiService.class));
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            if(prefs.getBoolean("finger_print",false)) {
                fingerprintHelper.b();
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        unlocked = false;
        packageName = "test";
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Tears down everything the service added — the helper's b() call, both windows and both
     * receivers — each step in its own try so that one failure does not skip the rest.
     * screenOffReceiver was registered on the service context and is unregistered on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            fingerprintHelper.b();
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            windowManager.removeView(lockView);
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            windowManager.removeView(secondLockView);
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            // registered on the application context, so it must be unregistered there too
            getApplicationContext().unregisterReceiver(systemDialogReceiver);
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Locks again on screen-off when dousatyuu and screenon_relock are both on (each
                // defaults to true) and the boolean preference named by latest_package is true.
                // For example, latest_package "com.example.app" with the key "com.example.app" set
                // to true sends a new start to this service with lock_hyouji for that package; a
                // missing key reads false, and nothing happens.
                if(prefs.getBoolean("dousatyuu",true) && prefs.getBoolean("screenon_relock",true) && prefs.getBoolean(prefs.getString("latest_package", "test"), false)) {
                    Intent serviceIntent = new Intent(getApplicationContext(), LockService.class);
                    serviceIntent.putExtra("lock_hyouji", true);
                    serviceIntent.putExtra("packagename",prefs.getString("latest_package", "test"));
                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    };

    /**
     * Loads the target app's launcher icon in the background and shows it on the main thread. The
     * drawable travels through the appIcon field, not through the task result, which is always an
     * empty string.
     */
    public class LoadIconTask extends AsyncTask {
        private LockService owner;
        public LoadIconTask( LockService owner ) {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {
            try{
                // Cleared first, so a failed lookup falls back to the default icon instead of
                // showing the previous app's icon.
                appIcon = null;
            }catch (Exception e){
                e.getStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAppIcon( (String[])params );
        }

        protected String loadAppIcon(String... args ) {


            try {
                // Lists every launcher activity and takes the icon of the first one whose package
                // equals packageName; when nothing matches, appIcon stays null.
                packageManager = getPackageManager();

                final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = packageManager.queryIntentActivities(intent,0);

                if (launcherActivities != null) {
                    for (ResolveInfo ri : launcherActivities) {
                        if (packageName.equals(ri.activityInfo.packageName)) { // 希望のパッケージと一致した時だけ処理
                            appIcon = null;
                            appIcon = ri.loadIcon(packageManager);
                            break;
                        }
                    }
                }
            }catch (Exception e){
                e.getStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute( Object obj ) {
            showAppIcon( (String)obj );
        }
        /**
         * Runs on the main thread after the lookup and shows the icon at once, using
         * sym_def_app_icon when no icon was found.
         */
        protected void showAppIcon( String s ) {
            try {

                iconImage.setVisibility(View.VISIBLE);
                if(appIcon != null) {
                    iconImage.setImageDrawable(appIcon);
                }else {
                    try {
                        iconImage.setImageResource(android.R.drawable.sym_def_app_icon);
                    }catch (Exception e){e.getStackTrace();}
                }

                new com.b.a.c(iconImage).a(300).a();

            }catch (Exception e){
                e.getStackTrace();
            }

        }
    }


    /**
     * Every client receives the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    /**
     * Returning true asks the system to call onRebind, which does nothing here, when clients bind
     * again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    // IBinderの宣言
    private final IBinder binder = new LockService.LocalBinder();

    /**
     * Left empty, along with b() and c(); nothing in this service reacts to these calls.
     */
    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    /**
     * Receives a FingerprintManager.CryptoObject and unlocks. It cancels any pending finger-image
     * reset, shows finger2, and repeats the correct-pattern steps from bindViews, including the
     * radio toggle and the choice between the own-app branches and finishUnlock. The CryptoObject
     * itself is not used.
     */
    @Override
    public void a(FingerprintManager.CryptoObject cryptoObject) {
        try {
            // fingerHandler is null until a(int, String) first runs, and until then this call
            // throws into its catch.
            fingerHandler.removeCallbacks(fingerResetRunnable);
        }catch (Exception e){
            e.getStackTrace();
        }

        fingerImage.setImageResource(R.mipmap.finger2);

        patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
        unlocked = true;
        try {
            if (switchWifi) {
                if (prefs.getBoolean("wifi_state_enable", true)) {
                    // ここにWi-Fiオフの処理を入れる
                    SharedPreferences.Editor editorWifiState = prefs.edit();
                    editorWifiState.putBoolean("wifi_state_enable", false);
                    editorWifiState.apply();
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    wifi.setWifiEnabled(false);
                } else {
                    // ここにWi-Fiオンの処理を入れる
                    SharedPreferences.Editor editorWifiState = prefs.edit();
                    editorWifiState.putBoolean("wifi_state_enable", true);
                    editorWifiState.apply();
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            if (switchBluetooth) {
                if (prefs.getBoolean("bluetooth_state_enable", true)) {
                    SharedPreferences.Editor editorBluetoothState = prefs.edit();
                    editorBluetoothState.putBoolean("bluetooth_state_enable", false);
                    editorBluetoothState.apply();
                    android.bluetooth.BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
                    bluetoothAdapter.disable();
                } else {
                    SharedPreferences.Editor editorBluetoothState = prefs.edit();
                    editorBluetoothState.putBoolean("bluetooth_state_enable", true);
                    editorBluetoothState.apply();
                    android.bluetooth.BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
                    bluetoothAdapter.enable();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // ここにアンロック後処理を書く
        if (ownApp && (widgetToOff != true)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            resetLockState();
        }
        if (ownApp && (widgetToOff == true)) {
            SharedPreferences.Editor editorOnOff = prefs.edit();
            editorOnOff.putBoolean("dousatyuu", false);
            editorOnOff.apply();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startService(new Intent(getApplicationContext(), StopLockService.class));
                }
            }, 600);
            try {
                startService(new Intent(getApplicationContext(), WidgetService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                new Thread(null, toastRunnable, "TestService_Thread").start();
            } catch (Exception e) {
                e.getStackTrace();
            }
            resetLockState();
        }

        if (ownApp != true) {
            finishUnlock();
        }
    }

    /**
     * Only code 456 is handled: it shows finger3 and restores finger1 after 1000 ms. Every other
     * code is ignored.
     */
    @Override
    public void a(int code, String msg) {
        //エラー処理
        switch (code) {
            case 456:
                // show the error icon, then restore it after a second
                fingerImage.setImageResource(R.mipmap.finger3);
                try {
                    // Created once and then reused, so the removeCallbacks call in a(CryptoObject)
                    // reaches the same queue that holds the reset.
                    if (fingerHandler == null) fingerHandler = new Handler();
                }catch (Exception e){
                    e.getStackTrace();
                }
                try {
                    fingerHandler.postDelayed(fingerResetRunnable, 1000);
                }catch (Exception e){
                    e.getStackTrace();
                }
                break;
        }
    }

    /**
     * Only attachKeyListener is used; it puts a Back listener on the current lockView and gives
     * that view focus.
     */
    private final class BackKeyHelper extends Activity{

        /* KeyEventリスナ */
        public void attachKeyListener(){

            lockView.setOnKeyListener( new View.OnKeyListener(){
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ){

                    // Acts only on the key-down of Back. An open recovery card is closed under the
                    // 350 ms animating guard; otherwise the lock closes through finishUnlock with
                    // unlocked false, so an outgoing call is abandoned rather than placed.
                    // Returning false leaves the event unconsumed.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(recoveryOpen == true) {
                            if (!animating) {
                                animating = true;
                                new com.b.a.d(recoveryCard).a(300).a();
                                new com.b.a.c(recoveryImage).a(300).a();
                                recoveryOpen = false;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        recoveryCard.setVisibility(View.INVISIBLE);
                                        animating = false;
                                    }
                                }, 350);

                            }
                        }else{
                            unlocked = false;
                            finishUnlock();
                        }
                    }
                    return false;
                }
            });
            // KeyEventのフォーカスをビューに当てておく
            lockView.setFocusableInTouchMode( true );
            // The view must be focusable in touch mode and hold focus for the key listener to
            // receive keys, and the window itself is focusable only in the modes that call this
            // method.
            lockView.requestFocus();
        }
    }

    /**
     * When a system-dialog close broadcast arrives during an own-app lock, this receiver resets
     * the lock and closes the recovery state; other targets ignore the broadcast.
     */
    public class SystemDialogReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent){
            if(packageName.equals("jp.gartenia.android.applockpro")) {
                resetLockState();
                animating = false;
                recoveryOpen = false;
            }
        }
    }

    /**
     * Searches getRunningServices for NotifiPhantomService by class name, and any failure counts
     * as not running. On newer Android releases that list covers only the caller's own services,
     * which includes this class.
     */
    private boolean isPhantomServiceRunning() {
        boolean isRunning = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : list) {
                if (info.service.getClassName().equals("jp.gartenia.android.applockpro.NotifiPhantomService")) {
                    isRunning = true;
                    // 起動していたら行う処理
                    break;
                }
            }

        }catch (Exception e){
            e.getStackTrace();
        }
        return isRunning;
    }

    /**
     * Same check for NotifiPhantomService2, used only by startForegroundMode.
     */
    private boolean isPhantomService2Running() {
        boolean isRunning = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : list) {
                if (info.service.getClassName().equals("jp.gartenia.android.applockpro.NotifiPhantomService2")) {
                    isRunning = true;
                    // 起動していたら行う処理
                    break;
                }
            }

        }catch (Exception e){
            e.getStackTrace();
        }
        return isRunning;
    }

    /**
     * Same check for CallAutoHihyoujiService, used before stopping it in finishUnlock and
     * resetLockState.
     */
    private boolean isCallAutoServiceRunning() {
        boolean isRunning = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : list) {
                if (info.service.getClassName().equals("jp.gartenia.android.applockpro.CallAutoHihyoujiService")) {
                    isRunning = true;
                    // 起動していたら行う処理
                    break;
                }
            }

        }catch (Exception e){
            e.getStackTrace();
        }
        return isRunning;
    }

    /**
     * Null until a start with finger_print on creates it through com.d.a.b.a; every use of it in
     * this class is wrapped in a try.
     */
    private com.d.a.b fingerprintHelper;
}
