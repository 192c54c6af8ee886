/*
 * Intercepts outgoing calls and sends them through the app's lock screen first. For
 * ACTION_NEW_OUTGOING_CALL, it acts when "dousatyuu" and "hasshin_call" are true and
 * "myself_lock_tyuu" is false. It then checks whether the connected Wi-Fi SSID matches one of five
 * saved entries; if none matches, it cancels the call, stores the number, sets flags and starts
 * LockService with outgoing-call extras. The "hasshin_call_cycletyuu" flag makes the next
 * broadcast that reaches this check pass untouched, and that broadcast clears the flag.
 */
package jp.gartenia.android.applockpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

public class OutgoingCallDetectReceiver   extends BroadcastReceiver {

    /**
     * These fields are overwritten on every onReceive; wifiMatched is reset before each check so a
     * match from an earlier broadcast does not carry over.
     */
    Context context;
    String ssid=null;
    boolean wifiEnabled=false;
    boolean wifiMatched=false;
    private SharedPreferences prefs=null;

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL))	{
            this.context=context;
            prefs = this.context.getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            try{
            // The whole branch sits inside one try block, so an exception while reading
            // preferences or starting the service ends handling and leaves the call as it was.
            if(prefs.getBoolean("dousatyuu",true)&&prefs.getBoolean("hasshin_call",false)&&prefs.getBoolean("myself_lock_tyuu",false)==false){

			String telnum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);


                if(prefs.getBoolean("hasshin_call_cycletyuu",false)==false) {
                   //-------------------------------------------------特殊WIFIアンロック確認
                    wifiMatched=false;
                   try {
                   if (prefs.getBoolean("special_wifi", false)) {
                       WifiManager wifi;
                       wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                       wifiEnabled = wifi.isWifiEnabled();
                       if (wifiEnabled) {
                           // The returned SSID is compared with equals against the stored "wifi1"
                           // to "wifi5" values, so a stored string must match the returned form
                           // exactly; "nashi" is the default when a slot is unset.
                           ssid = wifi.getConnectionInfo().getSSID();

                           if (prefs.getString("wifi1", "nashi").equals(ssid)) {
                               wifiMatched = true;
                               //アンロック成功
                           } else if (prefs.getString("wifi2", "nashi").equals(ssid)) {
                               wifiMatched = true;
                               //アンロック成功
                           } else if (prefs.getString("wifi3", "nashi").equals(ssid)) {
                               wifiMatched = true;
                               //アンロック成功
                           } else if (prefs.getString("wifi4", "nashi").equals(ssid)) {
                               wifiMatched = true;
                               //アンロック成功
                           } else if (prefs.getString("wifi5", "nashi").equals(ssid)) {
                               wifiMatched = true;
                               //アンロック成功
                           }
                       }
                   }}catch(Exception e){e.getStackTrace();}

                    if(wifiMatched==false){
            // ACTION_NEW_OUTGOING_CALL is an ordered broadcast, so setting the result data to null
            // cancels the call.
            setResultData(null); // 発信中断
                    SharedPreferences.Editor editor = prefs.edit();
                    // With "myself_lock_tyuu" true, the outer condition fails for later calls
                    // until that flag is cleared elsewhere, so no further calls are intercepted in
                    // the meantime.
                    editor.putBoolean("myself_lock_tyuu",true);
                    editor.putString("phone_number",telnum);
                    //一回目をキャンセルしたテレホンAPIの2周回のためのフラグ立て
                    editor.putBoolean("hasshin_call_cycletyuu",true);
                    editor.apply();

            Intent serviceIntent = new Intent(this.context.getApplicationContext(),LockService.class);// サービスクラスを直接指定
            serviceIntent.putExtra("lock_hyouji",true);
            serviceIntent.putExtra("outgoingcall",true);
            // Passes a fixed dialer package name to LockService rather than the package that
            // placed the call.
            serviceIntent.putExtra("packagename","com.google.android.dialer");
                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startService(serviceIntent);
            }}else{
                    //一回目のテレホンAPIのキャンセルによる二周回目のため何もしない-->初期化
                            SharedPreferences.Editor editor = prefs.edit();
                            // Reached when the previous interception left the flag true: the call
                            // goes through unchanged, and clearing the flag means the following
                            // call is checked again.
                            editor.putBoolean("hasshin_call_cycletyuu",false);
                            editor.apply();
                };

        }
            }catch (Exception e){
                e.getStackTrace();
            }


		}
	}

}
