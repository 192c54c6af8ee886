/*
 * Runs the first-time lock pattern setup. On launch it records the screen size and writes a
 * default for each settings key missing from the shared "applock" preferences. While no pattern is
 * saved it shows the setup layout, where the user draws a pattern of at least four and then
 * repeats it; a match saves it. A tutorial button then opens accessibility settings, and onResume,
 * once this app's accessibility service is on, saves the pattern again and moves to MainActivity2.
 * A background task meanwhile gives each launchable app not yet in the preferences an entry of
 * false.
 */
package jp.gartenia.android.applockpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;

import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Set only when onCreate registers it on the application context, so it stays null when a
	 * pattern was already saved; the unregister in onDestroy sits in a try block either way.
	 */
	SystemDialogReceiver systemDialogReceiver = null;
	TextView mainText;
	RelativeLayout lockBackground;
	RelativeLayout step2Back;
	TextView step2Text;
	RelativeLayout step3Back;
	TextView step3Text;
	TextView resetText;
	TextView bottomText;
	ImageView tutoPlay;

	PackageManager packageManager;
	/**
	 * Filled by PackageLoaderTask on its background thread and read only there.
	 */
	List<ResolveInfo> launcherActivities;

	String ownPackageName = "jp.gartenia.android.applockpro";
	/**
	 * Overwritten on each isAccessibilityServiceEnabled call; it is the method's return value, not
	 * a cached state.
	 */
	boolean accessibilityOn = false;

	/**
	 * Returns false unless the global accessibility switch reads 1. It then splits the
	 * colon-separated list of enabled service components and returns true if any entry contains
	 * this app's package name, so "a/.X:ownpkg/.Svc" gives true. Any exception leaves the false
	 * set at the start.
	 */
	public boolean isAccessibilityServiceEnabled() {
		accessibilityOn = false;
		try {
			ContentResolver resolver = getContentResolver();
			int enabled = Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
			if (enabled == 1) {
				String enabledServices = Settings.Secure
						.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
				// A missing list becomes an empty string, so the splitter yields nothing and the
				// result stays false.
				splitter.setString(enabledServices != null ? enabledServices : "");
				for (String service : splitter) {
					if (service.contains(ownPackageName)) {
						accessibilityOn = true;
					}
				}
				return accessibilityOn;
			}
			return accessibilityOn;

		} catch (Exception e) {
			e.getStackTrace();
		}
		return accessibilityOn;
	}

	/**
	 * Set only when the tutorial button opens accessibility settings; onResume acts only when this
	 * is true, so ordinary returns to the activity do nothing.
	 */
	boolean openedAccessibility = false;

	private MaterialLockView patternView;
	/**
	 * First accepted pattern, held in memory until the confirming draw matches it; it is written
	 * to preferences on that match and again in onResume.
	 */
	private String savedPattern = "";

	private SharedPreferences prefs = null;
	/**
	 * False means the next drawn pattern is a first attempt; true means it must equal
	 * savedPattern.
	 */
	boolean patternConfirmed = false;

	/**
	 * Binds the views of whichever layout is current and rewires every listener, starting again at
	 * the first-draw step. prefs must already be loaded, as onCreate does before calling this.
	 * Because onConfigurationChanged calls it again, rotating mid-setup drops back to the first
	 * step.
	 */
	public void initViews() {
		patternConfirmed = false;
		patternView = (MaterialLockView) findViewById(R.id.pattern);
		mainText = (TextView) findViewById(R.id.text1);
		step2Back = (RelativeLayout) findViewById(R.id.step2_back);
		step2Text = (TextView) findViewById(R.id.step2_text);
		step3Back = (RelativeLayout) findViewById(R.id.step3_back);
		step3Text = (TextView) findViewById(R.id.step3_text);
		resetText = (TextView) findViewById(R.id.reset_text);
		bottomText = (TextView) findViewById(R.id.text2);
		tutoPlay = (ImageView) findViewById(R.id.tuto_play);
		lockBackground = (RelativeLayout) findViewById(R.id.lock_zentai);
		// theme_select 1 to 3 picks a gradient drawable and 4 to 15 a mipmap image; any other
		// value keeps the layout's own background. A missing key reads as 1.
		if (prefs.getInt("theme_select", 1) == 1) {
			lockBackground.setBackgroundResource(R.drawable.bg_grad1);
		}
		if (prefs.getInt("theme_select", 1) == 2) {
			lockBackground.setBackgroundResource(R.drawable.bg_grad2);
		}
		if (prefs.getInt("theme_select", 1) == 3) {
			lockBackground.setBackgroundResource(R.drawable.bg_grad3);
		}
		if (prefs.getInt("theme_select", 1) == 4) {
			lockBackground.setBackgroundResource(R.mipmap.bg4);
		}
		if (prefs.getInt("theme_select", 1) == 5) {
			lockBackground.setBackgroundResource(R.mipmap.bg5);
		}
		if (prefs.getInt("theme_select", 1) == 6) {
			lockBackground.setBackgroundResource(R.mipmap.bg6);
		}
		if (prefs.getInt("theme_select", 1) == 7) {
			lockBackground.setBackgroundResource(R.mipmap.bg7);
		}
		if (prefs.getInt("theme_select", 1) == 8) {
			lockBackground.setBackgroundResource(R.mipmap.bg8);
		}
		if (prefs.getInt("theme_select", 1) == 9) {
			lockBackground.setBackgroundResource(R.mipmap.bg9);
		}
		if (prefs.getInt("theme_select", 1) == 10) {
			lockBackground.setBackgroundResource(R.mipmap.bg10);
		}
		if (prefs.getInt("theme_select", 1) == 11) {
			lockBackground.setBackgroundResource(R.mipmap.bg11);
		}
		if (prefs.getInt("theme_select", 1) == 12) {
			lockBackground.setBackgroundResource(R.mipmap.bg12);
		}
		if (prefs.getInt("theme_select", 1) == 13) {
			lockBackground.setBackgroundResource(R.mipmap.bg13);
		}
		if (prefs.getInt("theme_select", 1) == 14) {
			lockBackground.setBackgroundResource(R.mipmap.bg14);
		}
		if (prefs.getInt("theme_select", 1) == 15) {
			lockBackground.setBackgroundResource(R.mipmap.bg15);
		}
		// Reset returns to the first-draw step: it clears the pattern and restores both step
		// markers to the blue circle with light text.
		resetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new com.b.a.d(resetText).a(200).a();
				// The link is hidden 200 ms later, after the call above has been started on it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						resetText.setVisibility(View.INVISIBLE);
					}
				}, 200);
				patternConfirmed = false;
				mainText.setText(getString(R.string.te0));
				new com.b.a.c(mainText).a(300).a();
				patternView.clearPattern();
				step2Back.setBackgroundResource(R.drawable.blue_circle);
				step2Text.setTextColor(Color.parseColor("#f5f5f5"));
				step3Back.setBackgroundResource(R.drawable.blue_circle);
				step3Text.setTextColor(Color.parseColor("#f5f5f5"));
			}
		});

		// Both keys default to true when absent, and only one branch of each pair runs.
		// pattern_hyouji false turns on stealth mode.
		if (prefs.getBoolean("feedback", true) == false) {
			patternView.setTactileFeedbackEnabled(false);
		}
		if (prefs.getBoolean("feedback", true) == true) {
			patternView.setTactileFeedbackEnabled(true);
		}
		if (prefs.getBoolean("pattern_hyouji", true) == false) {
			patternView.setInStealthMode(true);
		}
		if (prefs.getBoolean("pattern_hyouji", true) == true) {
			patternView.setInStealthMode(false);
		}
		patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				mainText.setText(getString(R.string.te2));
			}

			@Override
			public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String simplePattern) {

			}

			@Override
			public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {

				// First-draw step: the pattern is either rejected as too short or kept for
				// confirmation.
				if (patternConfirmed == false) {
					// A simple-pattern string shorter than four characters is refused and
					// patternConfirmed stays false.
					if (simplePattern.length() < 4) {
						mainText.setText(getString(R.string.te3));
						patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
						// Input stays disabled while the wrong state shows, then after 500 ms the
						// pattern is cleared and input comes back, so the next draw starts empty.
						patternView.disableInput();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								patternView.clearPattern();
								patternView.enableInput();
							}
						}, 500);
					} else {
						// Accepting keeps the pattern only in memory; nothing is saved until the
						// confirming draw matches. Step 2 turns to the white circle with dark
						// text.
						patternConfirmed = true;
						savedPattern = simplePattern;
						patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
						mainText.setText(getString(R.string.te4));
						new com.b.a.c(mainText).a(300).a();
						resetText.setVisibility(View.VISIBLE);
						new com.b.a.c(resetText).a(200).a();
						step2Back.setBackgroundResource(R.drawable.shiro_circle);
						step2Text.setTextColor(Color.parseColor("#252525"));
						patternView.disableInput();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								patternView.clearPattern();
								patternView.enableInput();
							}
						}, 500);
					}
				} else {
					// Confirming draw: an exact string match with the first pattern is required.
					if (simplePattern.equals(savedPattern)) {
						// Saving pattern_set_ok true means MainActivity0 no longer routes launches
						// here.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("pattern", savedPattern);
						editor.putBoolean("pattern_set_ok", true);
						editor.putBoolean("dousatyuu", true);
						editor.apply();
						patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
						// Input is not re-enabled after this point, which ends drawing for the
						// setup.
						patternView.disableInput();
						mainText.setText(getString(R.string.te6));
						new com.b.a.c(mainText).a(300).a();
						new com.b.a.d(resetText).a(200).a();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								resetText.setVisibility(View.INVISIBLE);
							}
						}, 200);
						step3Back.setBackgroundResource(R.drawable.shiro_circle);
						step3Text.setTextColor(Color.parseColor("#252525"));
						// Staged sequence from this moment: at 600 ms the pattern view is handled,
						// at 1000 ms the bottom text replaces it, at 1400 ms the tutorial button
						// appears.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								new com.b.a.d(patternView).a(400).a();
							}
						}, 600);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								new com.b.a.d(mainText).a(400).a();
								patternView.setVisibility(View.INVISIBLE);
								bottomText.setVisibility(View.VISIBLE);
								new com.b.a.c(bottomText).a(400).a();
							}
						}, 1000);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tutoPlay.setVisibility(View.VISIBLE);
								new com.b.a.c(tutoPlay).a(400).a();
								// The listener is attached only once the button is shown, so it
								// cannot act before the 1400 ms step.
								tutoPlay.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Set before leaving so that onResume, on return from
										// settings, checks whether the service is now enabled.
										openedAccessibility = true;
										try {
											// アクセシビリティ設定をいじる
											Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
											// Needed to start the settings screen in its own task.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} catch (Exception e) {
											e.getStackTrace();
										}
									}
								});
							}
						}, 1400);
					} else {
						// On a mismatch patternConfirmed stays true, so every retry is checked
						// against the same first pattern until it matches or Reset is tapped.
						mainText.setText(getString(R.string.te5));

						patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
						patternView.disableInput();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								patternView.clearPattern();
								patternView.enableInput();
							}
						}, 500);
					}
				}

				super.onPatternDetected(pattern, simplePattern);
			}

			@Override
			public void onPatternCleared() {

			}
		});

	}

	/**
	 * Layouts differ by orientation and the new views have no listeners yet, so initViews has to
	 * run after every swap. Only a setup UI that onCreate built is swapped: with a pattern already
	 * saved there is none, and none is built here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (patternView != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.activity_main_land);
			} else {
				setContentView(R.layout.activity_main);
			}
			initViews();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same "applock" preferences file is read by the other components started below.
		prefs = getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);


		// Stored in portrait terms: in landscape the two sides are swapped, so a 1920x1080
		// landscape display is stored as width 1080 and height 1920.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			editor.putInt("metrics_height", metrics.widthPixels);
			editor.putInt("metrics_width", metrics.heightPixels);
		} else {
			editor.putInt("metrics_width", metrics.widthPixels);
			editor.putInt("metrics_height", metrics.heightPixels);
		}
		// Each key is written only when absent, so values already chosen survive later launches;
		// all of these writes are committed by the single apply after them.
		if (prefs.contains("pattern_set_ok") == false) {
			editor.putBoolean("pattern_set_ok", false);
		}
		if (prefs.contains("feedback") == false) {
			editor.putBoolean("feedback", false);
		}
		if (prefs.contains("pattern_hyouji") == false) {
			editor.putBoolean("pattern_hyouji", true);
		}
		if (prefs.contains("myself_lock_tyuu") == false) {
			editor.putBoolean("myself_lock_tyuu", false);
		}
		if (prefs.contains("com.android.vending") == false) {
			editor.putBoolean("com.android.vending", false);
		}
		if (prefs.contains("com.android.packageinstaller") == false) {
			editor.putBoolean("com.android.packageinstaller", false);
		}
		if (prefs.contains("tyakushin_call") == false) {
			editor.putBoolean("tyakushin_call", false);
		}
		if (prefs.contains("com.android.settings") == false) {
			editor.putBoolean("com.android.settings", false);
		}
		if (prefs.contains("com.android.systemui") == false) {
			editor.putBoolean("com.android.systemui", false);
		}
		if (prefs.contains("screenon_relock") == false) {
			editor.putBoolean("screenon_relock", true);
		}
		if (prefs.contains("latest_package") == false) {
			editor.putString("latest_package", "test");
		}
		if (prefs.contains("dousatyuu") == false) {
			editor.putBoolean("dousatyuu", true);
		}
		if (prefs.contains("hasshin_call") == false) {
			editor.putBoolean("hasshin_call", false);
		}
		if (prefs.contains("phone_number") == false) {
			editor.putString("phone_number", "test");
		}
		if (prefs.contains("hasshin_call_cycletyuu") == false) {
			editor.putBoolean("hasshin_call_cycletyuu", false);
		}
		if (prefs.contains("saikidou") == false) {
			editor.putBoolean("saikidou", true);
		}
		if (prefs.contains("switch_wifi") == false) {
			editor.putBoolean("switch_wifi", false);
		}
		if (prefs.contains("switch_bluetooth") == false) {
			editor.putBoolean("switch_bluetooth", false);
		}
		if (prefs.contains("wifi_state_enable") == false) {
			editor.putBoolean("wifi_state_enable", true);
		}
		if (prefs.contains("bluetooth_state_enable") == false) {
			editor.putBoolean("bluetooth_state_enable", true);
		}
		if (prefs.contains("zenkai_state_num") == false) {
			editor.putInt("zenkai_state_num", 100);
		}
		// A null value removes the key rather than storing it, so recovery_mail stays absent and
		// this branch runs on every launch.
		if (prefs.contains("recovery_mail") == false) {
			editor.putString("recovery_mail", null);
		}
		if (prefs.contains("admin_enable") == false) {
			editor.putBoolean("admin_enable", false);
		}
		if (prefs.contains("recovery_code") == false) {
			editor.putString("recovery_code", "test");
		}
		if (prefs.contains("finger_print") == false) {
			editor.putBoolean("finger_print", false);
		}
		if (prefs.contains("theme_select") == false) {
			editor.putInt("theme_select", 1);
		}
		if (prefs.contains("special_wifi") == false) {
			editor.putBoolean("special_wifi", false);
		}
		if (prefs.contains("wifi1") == false) {
			editor.putString("wifi1", "nashi");
		}
		if (prefs.contains("wifi2") == false) {
			editor.putString("wifi2", "nashi");
		}
		if (prefs.contains("wifi3") == false) {
			editor.putString("wifi3", "nashi");
		}
		if (prefs.contains("wifi4") == false) {
			editor.putString("wifi4", "nashi");
		}
		if (prefs.contains("wifi5") == false) {
			editor.putString("wifi5", "nashi");
		}
		if (prefs.contains("reviewzumi") == false) {
			editor.putBoolean("reviewzumi", false);
		}
		// Set once, on the first launch that lacks the key.
		if (prefs.contains("reviewtime") == false) {
			editor.putLong("reviewtime", System.currentTimeMillis());
		}
		editor.apply();
		// NotifiPhantomService starts only while no pattern is saved, dousatyuu is true and no
		// LockService is running. The reads see the values just applied above.
		if (!prefs.getBoolean("pattern_set_ok", false) && prefs.getBoolean("dousatyuu", true) && !isLockServiceRunning()) {
			Intent intent = new Intent(getApplicationContext(), NotifiPhantomService.class);
			startService(intent);
		}
		// The setup UI is built only while no pattern is saved; otherwise no content view is set
		// and patternView stays null, which onConfigurationChanged relies on.
		if (prefs.getBoolean("pattern_set_ok", false) == false) {
			// Any broadcast that closes system dialogs ends the setup through
			// SystemDialogReceiver.
			systemDialogReceiver = new SystemDialogReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			getApplicationContext().registerReceiver(systemDialogReceiver, filter);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.activity_main_land);
			} else {
				setContentView(R.layout.activity_main);
			}
			// Runs on every layout pass and stores the top of the visible frame as status_bar_size
			// whenever it is non-zero.
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					final Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int contentViewTop = frame.top;
					if (contentViewTop != 0) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("status_bar_size", contentViewTop);
						editor.apply();
					}
				}
			});
			initViews();
		}
		// Must be assigned before the task starts, because loadLaunchableApps reads it.
		packageManager = getPackageManager();
		// The "Test" argument is passed through but never read by loadLaunchableApps.
		new PackageLoaderTask(MainActivity.this).execute(new String[]{"Test"});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// registered on the application context in onCreate
			getApplicationContext().unregisterReceiver(systemDialogReceiver);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Raw AsyncTask: params arrive as Object[] and are cast to String[]. The result is always "",
	 * and onPackagesLoaded does nothing with it.
	 */
	public class PackageLoaderTask extends AsyncTask {

		private MainActivity activity;

		public PackageLoaderTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadLaunchableApps((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onPackagesLoaded((String) o);
		}

		/**
		 * Queries every launcher activity and gives each new package a false entry. Three system
		 * packages and this app are skipped, and onCreate already gives those three system
		 * packages defaults. Each entry has its own try, so one failing entry does not stop the
		 * loop.
		 */
		protected String loadLaunchableApps(String... args) {
			try {
				// 全てのActivityをとってくる
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				launcherActivities = packageManager.queryIntentActivities(intent, 0);
				if (launcherActivities != null) {
					for (ResolveInfo resolveInfo : launcherActivities) {
						try {
							if (resolveInfo.activityInfo.packageName.equals("com.android.vending") ||
									resolveInfo.activityInfo.packageName.equals("com.android.packageinstaller")
									|| resolveInfo.activityInfo.packageName.equals("com.android.settings") || resolveInfo.activityInfo.packageName.equals("jp.gartenia.android.applockpro")) {

							} else {
								// Keys already present keep their value, so earlier choices are
								// not reset.
								if (prefs.contains(resolveInfo.activityInfo.packageName) == false) {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean(resolveInfo.activityInfo.packageName, false);
									editor.apply();
								}
							}
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			return "";
		}

		protected void onPackagesLoaded(String result) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Acts only after the tutorial button opened settings and the accessibility service is
			// now enabled.
			if (openedAccessibility && isAccessibilityServiceEnabled()) {
				tutoPlay.setVisibility(View.INVISIBLE);
				bottomText.setText(getString(R.string.te16));
				new com.b.a.c(bottomText).a(1000).a();
				SharedPreferences.Editor editor = prefs.edit();
				// Repeats the save made on confirmation, using the in-memory savedPattern.
				editor.putString("pattern", savedPattern);
				editor.putBoolean("pattern_set_ok", true);
				editor.putBoolean("dousatyuu", true);
				editor.apply();
				// MainActivity2 starts at 1500 ms, and this activity finishes 500 ms later, at
				// 2000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}, 1500);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Looks for a running service whose class name is LockService; no match or any exception gives
	 * false.
	 */
	private boolean isLockServiceRunning() {
		try {
			// Serviceの起動状態チェック
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo rsi : am.getRunningServices(Integer.MAX_VALUE)) {
				if (rsi.service.getClassName().equals("jp.gartenia.android.applockpro.LockService")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return false;
	}

	/**
	 * Finishes the activity on any broadcast it receives; onCreate registers it only for
	 * ACTION_CLOSE_SYSTEM_DIALOGS.
	 */
	public class SystemDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
