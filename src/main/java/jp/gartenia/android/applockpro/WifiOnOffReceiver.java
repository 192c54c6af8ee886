/*
 * While lock mode ("dousatyuu", true when absent) and "switch_wifi" are both on, undoes Wi-Fi
 * changes and starts LockService. It compares the current Wi-Fi state with the baseline
 * "wifi_state_enable" that WidgetService records when lock mode turns on. When Wi-Fi moves away
 * from that baseline, it calls setWifiEnabled to go back and starts LockService with
 * "lock_hyouji", "switch_wifi" and packagename "switch_wifi". "zenkai_state_num" stores the last
 * state it acted on, so a repeat broadcast with the same state does nothing. Transitional states
 * (DISABLING, ENABLING) and settled states (DISABLED, ENABLED) go through separate branches with
 * the same steps.
 */
package jp.gartenia.android.applockpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

public class WifiOnOffReceiver extends BroadcastReceiver {

    Context context;
    WifiManager manager;
    private SharedPreferences prefs = null;
    /**
     * Loaded from preferences on each qualifying broadcast, with true when never recorded.
     */
    boolean wifi_state_enable = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            this.context = context;
            prefs = this.context.getSharedPreferences("applock",
                    Context.MODE_MULTI_PROCESS);

            boolean lock_mode = prefs.getBoolean("dousatyuu", true);
            if (lock_mode) {
                boolean wifi_mode = prefs.getBoolean("switch_wifi", false);
                if (wifi_mode) {
                    manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    int wifi_state = manager.getWifiState();
                    // Transitional states; a change is caught before it completes.
                    if (wifi_state == WifiManager.WIFI_STATE_DISABLING
                            || wifi_state == WifiManager.WIFI_STATE_ENABLING) {
                        wifi_state_enable = prefs.getBoolean("wifi_state_enable", true);
                        if (wifi_state_enable) { // Wi-Fiが有効だった場合
                            // 無効の場合
                            if (wifi_state == WifiManager.WIFI_STATE_DISABLING) {
                                // The default 100 matches no WifiManager state constant, so the
                                // first event always acts. Example: with a true baseline and Wi-Fi
                                // being turned off, DISABLING passes this check, is stored and
                                // reverted; the DISABLED broadcast that follows passes the guard
                                // at the later check because the stored state differs.
                                int zenkai_state_num = prefs.getInt("zenkai_state_num", 100);
                                if (zenkai_state_num != WifiManager.WIFI_STATE_DISABLING) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("zenkai_state_num", WifiManager.WIFI_STATE_DISABLING);
                                    editor.apply();
                                    // Wi-Fi有効化
                                    manager.setWifiEnabled(true);
                                    // LockService shows the lock screen for this change;
                                    // FLAG_ACTIVITY_NEW_TASK is set on the Intent passed to
                                    // startService.
                                    Intent serviceIntent = new Intent(this.context.getApplicationContext(),
                                            LockService.class);
                                    serviceIntent.putExtra("lock_hyouji", true);
                                    serviceIntent.putExtra("switch_wifi", true);
                                    serviceIntent.putExtra("packagename", "switch_wifi");
                                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.context.startService(serviceIntent);
                                }
                            }
                        } else { // Wi-Fiが無効だった場合
                            // 有効化の場合
                            if (wifi_state == WifiManager.WIFI_STATE_ENABLING) {
                                // Mirror case: the baseline is off and Wi-Fi is being turned on.
                                int zenkai_state_num = prefs.getInt("zenkai_state_num", 100);
                                if (zenkai_state_num != WifiManager.WIFI_STATE_ENABLING) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("zenkai_state_num", WifiManager.WIFI_STATE_ENABLING);
                                    editor.apply();
                                    // Wi-Fi無効化
                                    manager.setWifiEnabled(false);
                                    Intent serviceIntent = new Intent(this.context.getApplicationContext(),
                                            LockService.class);
                                    serviceIntent.putExtra("lock_hyouji", true);
                                    serviceIntent.putExtra("switch_wifi", true);
                                    serviceIntent.putExtra("packagename", "switch_wifi");
                                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.context.startService(serviceIntent);
                                }
                            }
                        }
                    } else if (wifi_state == WifiManager.WIFI_STATE_ENABLED
                            || wifi_state == WifiManager.WIFI_STATE_DISABLED) {
                        wifi_state_enable = prefs.getBoolean("wifi_state_enable", true);
                        if (wifi_state_enable) { // Wi-Fiが有効だった場合
                            // 無効の場合
                            if (wifi_state == WifiManager.WIFI_STATE_DISABLED) {
                                // Stored state DISABLED means this same state was already handled,
                                // so the revert is skipped.
                                int zenkai_state_num = prefs.getInt("zenkai_state_num", 100);
                                if (zenkai_state_num != WifiManager.WIFI_STATE_DISABLED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("zenkai_state_num", WifiManager.WIFI_STATE_DISABLED);
                                    editor.apply();
                                    // Wi-Fi有効化
                                    manager.setWifiEnabled(true);
                                    Intent serviceIntent = new Intent(this.context.getApplicationContext(),
                                            LockService.class);
                                    serviceIntent.putExtra("lock_hyouji", true);
                                    serviceIntent.putExtra("switch_wifi", true);
                                    serviceIntent.putExtra("packagename", "switch_wifi");
                                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.context.startService(serviceIntent);
                                }
                            }
                        } else { // Wi-Fiが無効だった場合
                            // 有効の場合
                            if (wifi_state == WifiManager.WIFI_STATE_ENABLED) {
                                // Stored state ENABLED means this same state was already handled,
                                // so the revert is skipped.
                                int zenkai_state_num = prefs.getInt("zenkai_state_num", 100);
                                if (zenkai_state_num != WifiManager.WIFI_STATE_ENABLED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("zenkai_state_num", WifiManager.WIFI_STATE_ENABLED);
                                    editor.apply();
                                    // Wi-Fi無効化
                                    manager.setWifiEnabled(false);
                                    Intent serviceIntent = new Intent(this.context.getApplicationContext(),
                                            LockService.class);
                                    serviceIntent.putExtra("lock_hyouji", true);
                                    serviceIntent.putExtra("switch_wifi", true);
                                    serviceIntent.putExtra("packagename", "switch_wifi");
                                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.context.startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
