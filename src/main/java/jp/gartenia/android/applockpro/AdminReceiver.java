/*
 * Mirrors whether this app is enabled as a device administrator into the key "admin_enable" of the
 * multi-process "applock" preferences. Other components can then read that key instead of asking
 * the device policy service.
 */
package jp.gartenia.android.applockpro;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AdminReceiver extends DeviceAdminReceiver
{
    private SharedPreferences prefs = null;

    @Override
    public void onEnabled(Context context, Intent intent)
    {
        super.onEnabled(context, intent);
        prefs = context.getSharedPreferences("applock",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes to disk asynchronously. Components in other processes see the new value
        // when they next load the preferences with MODE_MULTI_PROCESS.
        editor.putBoolean("admin_enable", true);
        editor.apply();
    }

    @Override
    public void onDisabled(Context context, Intent intent)
    {
        super.onDisabled(context, intent);
        prefs = context.getSharedPreferences("applock",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("admin_enable", false);
        editor.apply();
    }
}
