/*
 * Handles the app's own package-replaced broadcast by re-checking lock mode and restarting
 * LockService if needed. It first checks whether an enabled accessibility service belongs to this
 * package, and if none does it writes "dousatyuu" false to the "applock" preferences. It then
 * reads "dousatyuu" (true when absent) and starts LockService only when lock mode is on and
 * LockService is not listed among running services. Both helpers use the context field, which
 * onReceive sets first, so they must not run before onReceive.
 */
package jp.gartenia.android.applockpro;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only in onReceive; isAccessibilityServiceEnabled and isLockServiceRunning both
     * dereference it.
     */
    Context context;
    private SharedPreferences prefs = null;
    String packageName = "jp.gartenia.android.applockpro";
    /**
     * Holds the last check result; each call resets it before checking.
     */
    boolean accessibilityServiceOn = false;

    public boolean isAccessibilityServiceEnabled() {
        // Reset so that a true from an earlier call cannot carry over.
        accessibilityServiceOn = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // A missing setting reads as 0, which returns false without reading the service list.
            int status = Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (status == 1) {
                String enabledServices = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // The list holds component names joined by ':'; null is replaced by an empty
                // string so setString always gets a string.
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(enabledServices == null ? "" : enabledServices);
                for (CharSequence service : splitter) {
                    // Substring match, so any entry whose component name contains the package
                    // string counts; the loop keeps going after a match, but the result stays
                    // true.
                    if (service.toString().contains(packageName)) {
                        accessibilityServiceOn = true;
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return accessibilityServiceOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            this.context = context;
            // Same preference file that WidgetService and WifiOnOffReceiver read and write.
            prefs = this.context.getSharedPreferences("applock",
                    Context.MODE_MULTI_PROCESS);

            // Turning lock mode off here makes the read below see false, so LockService is not
            // started while no accessibility service is on.
            if (!isAccessibilityServiceEnabled()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
            }

            try {
                boolean lock_mode = prefs.getBoolean("dousatyuu", true);
                if (lock_mode) {
                    // Checked so that a LockService already running is not started a second time.
                    if (!isLockServiceRunning()) {
                        try {
                            this.context.startService(new Intent(this.context.getApplicationContext(), LockService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    private boolean isLockServiceRunning() {
        boolean result = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every entry; the match is on the full class name of
            // LockService.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LockService.class.getName().equals(
                        service.service.getClassName())) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }
}
