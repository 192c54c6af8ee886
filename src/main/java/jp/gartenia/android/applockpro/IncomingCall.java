/*
 * Uses phone call states to lock the screen while a call rings and to unlock it afterwards. The
 * first broadcast registers a single static PhoneStateListener. On a ringing state, if the
 * call-lock setting is on and no call lock is active, the listener checks whether the phone is
 * connected to one of five saved Wi-Fi networks. If it is not, the listener sets
 * "myself_lock_tyuu", starts LockService with an incoming-call lock, and starts
 * CallAutoHihyoujiService as a timed fallback. On the idle state that follows such a lock, it
 * starts LockChangeToHihyoujiService, which resets the lock through LockService.
 */
package jp.gartenia.android.applockpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncomingCall extends BroadcastReceiver {

    String ssid = null;
    boolean wifiEnabled = false;
    boolean onKnownWifi = false;


    private SharedPreferences prefs = null;

    /**
     * Starts true, so an idle state with no lock before it does nothing. It becomes false only
     * when a ringing call locks, and true again on the next idle, which gives one unlock per
     * locked call.
     */
    boolean callHandled = true;
    private Context context;
    /**
     * The one listener of this process, registered by the first broadcast. It keeps that
     * receiver's context and prefs and hears every later call.
     */
    private static PhoneStateListener callStateListener;

    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        prefs = this.context.getSharedPreferences("applock",Context.MODE_MULTI_PROCESS);
        try {
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Later broadcasts skip this step, so callHandled and the Wi-Fi fields the listener
            // uses also belong to the first receiver instance; the context and prefs set above on
            // later instances go unused.
            if (callStateListener == null) {
                callStateListener = new CallStateListener();
                telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }

    }


    private class CallStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:  // 待ち受け中かオフフック（電話中）後
                    // This fires only after a lock started by the ringing branch of this listener,
                    // because only that branch sets callHandled to false.
                    if (prefs.getBoolean("dousatyuu",true) && prefs.getBoolean("tyakushin_call",false) && prefs.getBoolean("myself_lock_tyuu",false) && !callHandled)
                    {
                        callHandled = true;
                        context.startService(new Intent(context.getApplicationContext(), LockChangeToHihyoujiService.class));
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:  // オフフック時（発着信時、通話の開始）
                    break;
                case TelephonyManager.CALL_STATE_RINGING:  // 着信時（電話を切らずに次の電話に出たりするときもここ）
                    // Skipped while a call lock is already active; for example, a second call
                    // ringing during the first keeps the existing lock without starting new
                    // services.
                    if (prefs.getBoolean("dousatyuu",true) && prefs.getBoolean("tyakushin_call",false) && !prefs.getBoolean("myself_lock_tyuu",false))
                    {
                        // Reset on every ring, so a match from an earlier call does not carry
                        // over.
                        onKnownWifi = false;
                        try {
                            if (prefs.getBoolean("special_wifi",false))
                            {
                                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                wifiEnabled = wifiManager.isWifiEnabled();

                                if (wifiEnabled)
                                {
                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    // getSSID returns a known network name in double quotes, so a
                                    // saved entry matches only if it was stored in the same form.
                                    ssid = wifiInfo.getSSID();

                                    // A match with any of the slots "wifi1" to "wifi5" exempts
                                    // this call from locking.
                                    if (prefs.getString("wifi1", "nashi").equals(ssid) || prefs.getString("wifi2", "nashi").equals(ssid) || prefs.getString("wifi3", "nashi").equals(ssid) || prefs.getString("wifi4", "nashi").equals(ssid) || prefs.getString("wifi5", "nashi").equals(ssid))
                                    {
                                        onKnownWifi = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        // Also reached when the Wi-Fi setting is off, Wi-Fi is disabled, or the
                        // lookup threw.
                        if (!onKnownWifi)
                        {
                            callHandled = false;

                            SharedPreferences.Editor editor = prefs.edit();
                            // Set before the services start. A further ringing state then sees the
                            // lock as active, and the idle branch can unlock.
                            editor.putBoolean("myself_lock_tyuu",true);
                            editor.apply();

                            Intent serviceIntent = new Intent(context.getApplicationContext(), LockService.class);
                            serviceIntent.putExtra("lock_hyouji", true);
                            serviceIntent.putExtra("incomingcall", true);
                            // The dialer's package name is passed as the locked app for this
                            // incoming-call lock.
                            serviceIntent.putExtra("packagename", "com.google.android.dialer");
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startService(serviceIntent);
                            // Started together with the lock so the lock is cleared after three
                            // minutes even if the idle state never reaches this listener.
                            context.startService(new Intent(context.getApplicationContext(), CallAutoHihyoujiService.class));
                        }
                    }
                    break;
            }
        }
    }

}
