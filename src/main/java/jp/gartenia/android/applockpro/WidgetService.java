/*
 * Drives the home-screen widget and toggles lock mode when it is tapped. Each start builds
 * RemoteViews for R.layout.main showing widget_on or widget_off from "dousatyuu", sets a tap to
 * send widgetTouchAction back to this service, and pushes the views to every WidgetProvider
 * widget. On a tap, updateWidget turns lock on directly only after the overlay and accessibility
 * checks pass, recording Wi-Fi and Bluetooth baselines first. Turning lock off is handed to
 * LockService. The service stops itself after each command, and the fields prefs,
 * accessibilityServiceOn and overlayPermitted carry results between the helper methods.
 */
package jp.gartenia.android.applockpro;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class WidgetService extends Service {

    /**
     * Marks intents that come from a widget tap; any other action only redraws the widget.
     */
    private static String widgetTouchAction = "jp.gartenia.android.applockpro.intent.ACTION_WIDGET_TOUCH";

    /**
     * Created with the service on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * Started on a background Thread in updateWidget; posting through handler keeps the Toast
     * itself on the main thread.
     */
    private Runnable lockOnToastRunnable = new Runnable() {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.te82), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Same pattern as lockOnToastRunnable, showing R.string.te83.
     */
    private Runnable lockOffToastRunnable = new Runnable() {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.te83), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        }
    };
    private SharedPreferences prefs = null;
    String packageName = "jp.gartenia.android.applockpro";
    boolean accessibilityServiceOn = false;
    /**
     * Starts true and is changed only by checkOverlayPermission on API 23 and above, so older
     * devices always pass.
     */
    boolean overlayPermitted = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent; that case skips all work and goes straight
            // to stopSelf.
            if (intent != null) {
                prefs = this.getSharedPreferences("applock",
                        Context.MODE_MULTI_PROCESS);

                // ウィジェットのレイアウトとリンクさせる
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.main);

                // A missing key counts as lock on, matching the other readers of "dousatyuu".
                boolean lock_mode = prefs.getBoolean("dousatyuu", true);
                if (!lock_mode) {
                    remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_off);
                } else {
                    remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_on);
                }
                // タップ時にサービスへ送る情報を設定
                Intent widgetTouch = new Intent(this, WidgetService.class);
                widgetTouch.setAction(widgetTouchAction);
                // The request code and Intent are the same on every start, so each redraw attaches
                // the same tap target.
                PendingIntent widgetTouchPend = PendingIntent.getService(this, 0, widgetTouch, 0);
                // リンクさせる場所とリンク情報を設定しておく
                remoteViews.setOnClickPendingIntent(R.id.widgetview, widgetTouchPend);

                // アクションごと処理を変える
                if (widgetTouchAction.equals(intent.getAction())) {
                    updateWidget(remoteViews);
                }
                // 画面を更新する（ウィジェット用プロバイダーのクラスを指定
                ComponentName componentName = new ComponentName(getPackageName(),
                        WidgetProvider.class.getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                // Pushes the same views to every widget instance of WidgetProvider.
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }
            // The service ends after each command; the next tap starts it again through the
            // PendingIntent.
            stopSelf(); // 処理終了後にサービス停止
        } catch (Exception e) {
            e.getStackTrace();
        }

        return Service.START_STICKY;
    }

    public boolean isAccessibilityServiceEnabled() {
        // Same check as in UpdateBroadcastReceiver, but updateWidget reads the field it sets
        // rather than the return value.
        accessibilityServiceOn = false;
        try {
            ContentResolver cr = getContentResolver();
            int status = Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (status == 1) {
                String enabledServices = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(enabledServices == null ? "" : enabledServices);
                for (CharSequence service : splitter) {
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

    private void updateWidget(RemoteViews remoteViews) {

        try {

            // Read again here so the value written by other components through MODE_MULTI_PROCESS
            // is used.
            prefs = this.getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            boolean lock_mode = prefs.getBoolean("dousatyuu", true);
            if (!lock_mode) {
                // If the overlay permission is missing, the permission screen opens,
                // overlayPermitted becomes false and lock mode stays off.
                checkOverlayPermission();
                if (overlayPermitted) {
                    isAccessibilityServiceEnabled();
                    if (!accessibilityServiceOn) {
                        // No accessibility service from this package is enabled: a dialog opens
                        // from this service context, which needs NEW_TASK, and lock mode stays
                        // off.
                        Intent dialogIntent = new Intent(getApplicationContext(), WidgetAccessibilityDialog.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                    } else {
                        // Records the current Wi-Fi state as "wifi_state_enable", the baseline
                        // WifiOnOffReceiver restores; transitional states count as their target
                        // state, and any other state leaves the old value.
                        boolean wifi_mode = prefs.getBoolean("switch_wifi", false);
                        if (wifi_mode) {
                            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                            int wifi_state = manager.getWifiState();
                            switch (wifi_state) {
                                case WifiManager.WIFI_STATE_DISABLING:
                                    // 無効化しています
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("wifi_state_enable", false);
                                    editor.apply();
                                    break;
                                case WifiManager.WIFI_STATE_DISABLED:
                                    // 無効になっています
                                    SharedPreferences.Editor editor2 = prefs.edit();
                                    editor2.putBoolean("wifi_state_enable", false);
                                    editor2.apply();
                                    break;
                                case WifiManager.WIFI_STATE_ENABLING:
                                    // 有効化しています
                                    SharedPreferences.Editor editor3 = prefs.edit();
                                    editor3.putBoolean("wifi_state_enable", true);
                                    editor3.apply();
                                    break;
                                case WifiManager.WIFI_STATE_ENABLED:
                                    // 有効になっています
                                    SharedPreferences.Editor editor4 = prefs.edit();
                                    editor4.putBoolean("wifi_state_enable", true);
                                    editor4.apply();
                                    break;
                            }
                        }
                        // Records the Bluetooth state as "bluetooth_state_enable" in the same way;
                        // any exception from the adapter is caught, so lock mode still turns on.
                        boolean bluetooth_mode = prefs.getBoolean("switch_bluetooth", false);
                        if (bluetooth_mode) {
                            try {
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if (!adapter.equals(null)) {
                                    //有効の場合
                                    if (adapter.isEnabled()) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("bluetooth_state_enable", true);
                                        editor.apply();
                                    } else {
                                        //無効の場合
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("bluetooth_state_enable", false);
                                        editor.apply();
                                    }
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                        // Written after the baselines, so they are already in place when lock mode
                        // becomes true.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("dousatyuu", true);
                        editor.apply();
                        startService(new Intent(getApplicationContext(), NotifiPhantomService.class));
                        try {
                            // The toast goes through a background thread that posts back to
                            // handler.
                            new Thread(null, lockOnToastRunnable, "TestService_Thread").start();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        // Changes the views that onStartCommand pushes after this returns.
                        remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_on);
                    }
                }
            } else {
                // Lock off is not written here; LockService gets "lock_hyouji" and
                // "widget_to_off", so the widget image is not changed in this call.
                Intent intent = new Intent(getApplicationContext(), LockService.class);
                intent.putExtra("lock_hyouji", true);
                intent.putExtra("widget_to_off", true);
                intent.putExtra("packagename", "jp.gartenia.android.applockpro");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);

            }
            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void checkOverlayPermission() {
        // Below API 23 no check runs and overlayPermitted keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                overlayPermitted = false;
                Intent permissionIntent = new Intent(getApplicationContext(), OverlayPermission2.class);
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(permissionIntent);
                // Stops the service at once; updateWidget still returns through its own path
                // because overlayPermitted is false.
                stopSelf();
            } else {
                overlayPermitted = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
