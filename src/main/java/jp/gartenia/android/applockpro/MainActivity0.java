/*
 * Routes each launch of the app. On Android 6.0 and later, without permission to draw overlays, it
 * opens OverlayPermission and closes. Otherwise it records whether fingerprint unlock is possible
 * and starts WidgetService. With no saved pattern it sends the user to MainActivity for setup;
 * with one it sets myself_lock_tyuu, starts a lock service and closes after 200 ms.
 */
package jp.gartenia.android.applockpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

public class MainActivity0 extends Activity {
	private SharedPreferences prefs = null;
	/**
	 * Stays true below Android 6.0, where no check is made.
	 */
	boolean overlayAllowed = true;

	public void checkOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this) == false) {
				overlayAllowed = false;
				Intent intent = new Intent(getApplicationContext(), OverlayPermission.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				overlayAllowed = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		checkOverlayPermission();
		if (overlayAllowed) {
			prefs = getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = prefs.edit();
			if (prefs.contains("pattern_set_ok") == false) {
				editor.putBoolean("pattern_set_ok", false);
			}
			editor.apply();
			// finger_print is only ever forced to false here: when the hardware is missing, no
			// fingerprints are enrolled, the API level is below 23, or the class cannot be loaded.
			// It is never set true.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
					if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
						SharedPreferences.Editor editor1 = prefs.edit();
						editor1.putBoolean("finger_print", false);
						editor1.apply();
					}
					if (!fingerprintManager.hasEnrolledFingerprints()) {
						SharedPreferences.Editor editor1 = prefs.edit();
						editor1.putBoolean("finger_print", false);
						editor1.apply();
					}
				} else {
					SharedPreferences.Editor editor1 = prefs.edit();
					editor1.putBoolean("finger_print", false);
					editor1.apply();
				}
			} catch (NoClassDefFoundError e) {
				e.getStackTrace();
				SharedPreferences.Editor editor1 = prefs.edit();
				editor1.putBoolean("finger_print", false);
				editor1.apply();
			} catch (Exception e) {
				e.getStackTrace();
			}

			try {
				Intent intent = new Intent(getApplicationContext(), WidgetService.class);
				startService(intent);
			} catch (Exception e) {
				e.getStackTrace();
			}

			if (prefs.getBoolean("pattern_set_ok", false) == false) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				SharedPreferences.Editor editor1 = prefs.edit();
				editor1.putBoolean("myself_lock_tyuu", true);
				editor1.apply();

				// With dousatyuu true, NotifiPhantomService2 starts; otherwise LockService2 starts
				// directly, with extras asking it to show the lock for this app's own package.
				if (prefs.getBoolean("dousatyuu", true)) {
					Intent intent = new Intent(getApplicationContext(), NotifiPhantomService2.class);
					startService(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(), LockService2.class);
					intent.putExtra("lock_hyouji", true);
					intent.putExtra("packagename", "jp.gartenia.android.applockpro");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent);
				}
				// Finishes 200 ms after the service start rather than at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 200);
			}
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
