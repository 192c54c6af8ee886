/*
 * Watches window-state changes as an accessibility service and decides, for each foreground
 * activity, whether LockService should show or hide its lock screen. On each event it reads the
 * multi-process "applock" preferences and resolves the event's package and class to an
 * ActivityInfo. It records that package under "latest_package", then compares the package's stored
 * boolean with the in-memory lockActive flag. When the two disagree, it sends LockService an
 * Intent with "lock_hyouji" set to true or false. Separately, a short bind to LockService can ask
 * it to restart fingerprint reading, and that connection unbinds itself once it has done so.
 */
package jp.gartenia.android.applockpro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.view.accessibility.AccessibilityEvent;

public class Access extends AccessibilityService
{

    private SharedPreferences prefs = null;

    /**
     * Starts as locked, so the first event for a package with no key or a false key sends a hide
     * intent. The flag changes only inside onAccessibilityEvent, so consecutive events on the same
     * side of the lock send no further intents.
     */
    boolean lockActive = true;
    /**
     * Set as soon as bindService is called, before the connection callback runs, so events that
     * arrive in the meantime do not bind a second time; unbindLockService clears it.
     */
    private boolean bound = false;

    private LockService lockService;
    private ServiceConnection lockConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try {
                //サービス接続
                lockService = ((LockService.LocalBinder) service).getService();

                // Fingerprint reading is restarted only when LockService reports it is locked. The
                // binding is dropped right after in either case, so each bind is a one-shot query.
                if (lockService.isLocked()) {
                    lockService.restartFingerprint();
                }
                unbindLockService();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            //サービス切断
            lockService = null;
        }
    };

    @Override
    protected void onServiceConnected()
    {
        super.onServiceConnected();
        // A fresh info object replaces the service's configuration at runtime and limits delivered
        // events to window-state changes.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();

        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        // FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exists from API 16 (Jelly Bean), so older devices keep
        // the default flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        // Fetched again on every event with MODE_MULTI_PROCESS, so values written by the other
        // receivers and services in this document are reloaded rather than cached.
        prefs = getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);

        try
        {
            // A missing "dousatyuu" key counts as enabled.
            if (prefs.getBoolean("dousatyuu",true) && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            {
                // If the event's class is not an activity of that package, findActivityInfo
                // returns null and the event is ignored. A null package or class name throws here,
                // and the outer catch absorbs it.
                ComponentName cn = new ComponentName(event.getPackageName().toString(),event.getClassName().toString());
                ActivityInfo ai = findActivityInfo(cn);

                if (ai != null)
                {
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Written before the bind check below, which reads this key back. apply()
                        // updates the in-memory value at once, so that read already sees the
                        // current package.
                        editor.putString("latest_package", ai.packageName.toString());
                        editor.apply();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // Binds only when all of these hold: the lock is active, both the fingerprint
                    // and re-lock settings are on, the current package's key is true (a missing
                    // "latest_package" falls back to the key "test"), and no bind is pending.
                    if (lockActive && prefs.getBoolean("finger_print",true) && prefs.getBoolean("screenon_relock",true) && prefs.getBoolean(prefs.getString("latest_package","test"), false) && !bound)
                    {
                        try {
                            bindLockService();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    // Moving from unlocked to locked happens only for a package whose key holds
                    // true. For example, with lockActive false and that package mapped to true,
                    // lockActive becomes true and LockService receives lock_hyouji=true together
                    // with the package name.
                    if (!lockActive)
                    {
                        if (prefs.contains(ai.packageName.toString()) && prefs.getBoolean(ai.packageName.toString(), false))
                        {
                            lockActive = true;
                            Intent serviceIntent = new Intent(getApplicationContext(), LockService.class);
                            serviceIntent.putExtra("lock_hyouji", true);
                            serviceIntent.putExtra( "packagename", ai.packageName.toString());
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(serviceIntent);
                        }
                    }
                    else
                    {
                        // Moving from locked to unlocked happens for a package with no key or, in
                        // the nested branch, a key holding false. A package whose key is true
                        // leaves the state as it is.
                        if (!prefs.contains(ai.packageName.toString()))
                        {
                            lockActive = false;

                            Intent serviceIntent = new Intent(getApplicationContext(), LockService.class);
                            serviceIntent.putExtra("lock_hyouji", false);
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(serviceIntent);
                        }
                        else
                        {
                            if (!prefs.getBoolean(ai.packageName.toString(), false))
                            {
                                lockActive = false;

                                Intent serviceIntent = new Intent(getApplicationContext(), LockService.class);
                                serviceIntent.putExtra("lock_hyouji", false);
                                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

    }

    @Override
    public void onInterrupt()
    {

    }

    /**
     * コンポーネント名からActivityInfoを取得します（見つからなければnull）
     */
    private ActivityInfo findActivityInfo(ComponentName cn)
    {
        ActivityInfo ai = null;
        try
        {
            // Flags 0 asks for no extra metadata. An unknown component throws
            // NameNotFoundException, which leaves ai null.
            ai = getPackageManager().getActivityInfo(cn, 0);

        } catch (PackageManager.NameNotFoundException e)
        {
        }
        return ai;
    }

    void bindLockService()
    {
        //サービス連携開始
        Intent intent = new Intent(this, LockService.class);
        // BIND_AUTO_CREATE creates LockService if it is not running. The result arrives later,
        // asynchronously, through lockConnection.
        bindService(intent, lockConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    void unbindLockService()
    {
        // The guard makes repeated calls harmless, since unbinding a connection that is not bound
        // throws IllegalArgumentException.
        if (bound)
        {
            //サービス連携終了
            unbindService(lockConnection);
            bound = false;
        }
    }
}
