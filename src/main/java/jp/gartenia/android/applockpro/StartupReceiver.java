/*
 * On a broadcast, decides whether to bring the lock services back up. It first clears the
 * dousatyuu flag when this app's accessibility service is not enabled. If saikidou and dousatyuu
 * are then both true, each defaulting to true when unset, and LockService is not running, it
 * starts LockService and WidgetService in separate try blocks, so one failing does not stop the
 * other.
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

public class StartupReceiver extends BroadcastReceiver {


	/**
	 * Set at the start of onReceive. Both helper methods dereference it, so they must not run
	 * before that.
	 */
	Context context = null;
	private SharedPreferences prefs = null;
	String lockPackageName = "jp.gartenia.android.applockpro";
	boolean accessibilityServiceFound = false;

	/**
	 * Returns false when accessibility is off globally, when no enabled-service entry contains
	 * lockPackageName, or when reading the settings throws.
	 */
	public boolean isAccessibilityServiceEnabled() {
		// アクセシビリティサービス有効：true / 無効：false

		accessibilityServiceFound = false;

		try {
			ContentResolver contentResolver = context.getContentResolver();

			int enabled = Settings.Secure.getInt(contentResolver,Settings.Secure.ACCESSIBILITY_ENABLED, 0);

			if (enabled != 1) {
				// アクセシビリティサービスそのものが無効
				return accessibilityServiceFound;
			}
			String settingValue = Settings.Secure.getString(contentResolver,
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(
					':');
			// The setting is a colon-separated list, so a value like a/.X:b/.Y yields two entries.
			// A null setting becomes an empty string and yields no entries.
			simpleStringSplitter.setString((settingValue == null) ? ""
					: settingValue);

			for (String name : simpleStringSplitter) {

				// Substring matching accepts any entry whose text includes the package name.
				if (name.contains(lockPackageName)) {

					// パッケージ名がマッチ　⇒　アクセシビリティサービス有効
					accessibilityServiceFound = true;
					return accessibilityServiceFound;
				}
			}
			return accessibilityServiceFound;

		} catch (Exception e) {
			e.getStackTrace();
		}
		return accessibilityServiceFound;
	}


	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			this.context = context;
			prefs = this.context.getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
			// This runs before the restart check, so a disabled accessibility service always
			// blocks the restart.
			if (isAccessibilityServiceEnabled() == false) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("dousatyuu", false);
				editor.apply();
			}
			try {
				if (prefs.getBoolean("saikidou", true)
						&& prefs.getBoolean("dousatyuu", true) == true) {

					if (!isLockServiceRunning()) {
						try {
							this.context.startService(new Intent(this.context
									.getApplicationContext(), LockService.class));
						} catch (Exception e) {
							e.getStackTrace();
						}

						try {
							this.context
									.startService(new Intent(
											this.context
													.getApplicationContext(),
											WidgetService.class));
						} catch (Exception e) {
							e.getStackTrace();
						}
						}}}catch
					(Exception e) {
				e.getStackTrace();}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	private boolean isLockServiceRunning() {

		try {
			ActivityManager manager = (ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE);

			for (ActivityManager.RunningServiceInfo info : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("jp.gartenia.android.applockpro.LockService".equals(info.service
						.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return false;
	}
}
