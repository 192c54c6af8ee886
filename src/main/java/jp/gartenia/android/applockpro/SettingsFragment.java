/*
 * Builds the app-lock settings screen, where tapping a row flips one setting in the shared
 * "applock" preferences file and swaps that row's switch image to match. onViewCreated binds the
 * rows and switches, draws each switch from its stored flag, and attaches a click handler to each
 * row. onResume checks the accessibility service again and redraws the admin and service switches,
 * and while the service flag is on it stores the current Wi-Fi and Bluetooth state. The four
 * static nested DialogFragments edit the recovery mail, the Wi-Fi slots, guide the user to
 * accessibility settings, or ask for a store rating.
 */
package jp.gartenia.android.applockpro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.LayoutRipple;

import java.util.ArrayList;

/**
 * Deprecation warnings are suppressed because every preferences lookup in this class and its
 * dialogs opens "applock" with MODE_MULTI_PROCESS.
 */
@SuppressWarnings("deprecation")
public class SettingsFragment extends Fragment {
    /**
     * Set once in onViewCreated; every click handler and onResume read it, so none of them may run
     * before onViewCreated assigns it.
     */
    private SharedPreferences sharedPrefs = null;
    /**
     * Clickable rows, bound by position to R.id.layout1 through layout11 and layout14; the field
     * names say which setting each row holds.
     */
    LinearLayout patternChangeLayout, feedbackLayout, patternDisplayLayout, screenOnRelockLayout, recoveryMailLayout,
            wifiSettingsLayout, themeLayout, adminLayout, serviceLayout, restartLayout, shareLayout, fingerprintLayout;
    /**
     * Switch images for the toggle rows; each handler sets these by hand to the on or off mipmap,
     * and the service switch uses a second pair of images.
     */
    ImageView feedbackSwitch, patternDisplaySwitch, screenOnRelockSwitch, adminSwitch, serviceSwitch, restartSwitch,
            fingerprintSwitch;
    /**
     * Built in onViewCreated and read by requestDeviceAdmin, so the admin request depends on
     * onViewCreated having run.
     */
    ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Matched as a substring of each enabled accessibility service entry in
     * isAccessibilityServiceEnabled.
     */
    String appPackage = "jp.gartenia.android.applockpro";
    /**
     * Cached result of the last isAccessibilityServiceEnabled call; the service row's click
     * handler reads this cache instead of checking again, so its value is whatever onViewCreated
     * or the last onResume found.
     */
    boolean accessibilityServiceOn = false;

    // AccessibilityServiceの有効状態の確認

    public boolean isAccessibilityServiceEnabled() {
        // Reset first so a true left over from an earlier call cannot survive when the service has
        // since been turned off.
        accessibilityServiceOn = false;
        try {
            final ContentResolver cr = getActivity().getContentResolver();
            // The global accessibility switch is read with default 0, so a device with no stored
            // value counts as disabled and the service list is never scanned.
            final int status = Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (status == 1) {
                // （1）設定が有効状態、かつ（2）このアプリが対象の場合のみ、サービス有効とします。
                final String services = Settings.Secure.getString(cr,
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

                // The secure setting holds enabled services joined by ':'. For
                // "a.b/.X:jp.gartenia.android.applockpro/.Svc" the splitter yields two entries,
                // and only the second contains appPackage, so the flag becomes true.
                final TextUtils.SimpleStringSplitter ssp = new TextUtils.SimpleStringSplitter(':');
                // A null setting becomes an empty string, so the loop runs zero times and the
                // result stays false.
                ssp.setString(services != null ? services : "");
                for (final String i : ssp) {
                    // Substring matching means any component whose flattened name contains the
                    // package string sets the flag; the loop does not stop at the first match.
                    if (i.contains(appPackage)) {
                        accessibilityServiceOn = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the method returns whatever the flag held when it
            // was thrown.
            e.getStackTrace();
        }

        return accessibilityServiceOn;
    }

    /**
     * Plain factory with no arguments; the fragment's state is read from preferences and not from
     * a bundle.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myFragmentView = inflater.inflate(R.layout.fragment_setting, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        try {
            // Every fragment and dialog in this class opens this same "applock" file, so a value
            // written in one of them can be read by the others.
            sharedPrefs = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            // Each row is looked up by its numeric layout id, so reordering ids in the layout
            // changes which setting a row controls.
            patternChangeLayout = (LinearLayout) v.findViewById(R.id.layout1);
            feedbackLayout = (LinearLayout) v.findViewById(R.id.layout2);
            patternDisplayLayout = (LinearLayout) v.findViewById(R.id.layout3);
            screenOnRelockLayout = (LinearLayout) v.findViewById(R.id.layout4);
            recoveryMailLayout = (LinearLayout) v.findViewById(R.id.layout5);
            wifiSettingsLayout = (LinearLayout) v.findViewById(R.id.layout6);
            themeLayout = (LinearLayout) v.findViewById(R.id.layout7);
            adminLayout = (LinearLayout) v.findViewById(R.id.layout8);
            serviceLayout = (LinearLayout) v.findViewById(R.id.layout9);
            restartLayout = (LinearLayout) v.findViewById(R.id.layout10);
            shareLayout = (LinearLayout) v.findViewById(R.id.layout11);
            fingerprintLayout = (LinearLayout) v.findViewById(R.id.layout14);

            feedbackSwitch = (ImageView) v.findViewById(R.id.dousa_onoff2);
            patternDisplaySwitch = (ImageView) v.findViewById(R.id.dousa_onoff3);
            screenOnRelockSwitch = (ImageView) v.findViewById(R.id.dousa_onoff4);
            adminSwitch = (ImageView) v.findViewById(R.id.dousa_onoff8);
            serviceSwitch = (ImageView) v.findViewById(R.id.dousa_onoff9);
            restartSwitch = (ImageView) v.findViewById(R.id.dousa_onoff10);
            fingerprintSwitch = (ImageView) v.findViewById(R.id.dousa_onoff14);

            // When the accessibility service is off, dousatyuu is forced to false before the
            // switches are drawn, so the service switch below never shows on while the service it
            // depends on is disabled.
            if (isAccessibilityServiceEnabled() == false) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
            }

            // フィードバck
            if (sharedPrefs.getBoolean("feedback", true) == false) {
                // Each switch is drawn by two reads of the same key with the same default; exactly
                // one of the pair matches, so the image always ends in one state. With no stored
                // "feedback" value the default true shows the on image.
                feedbackSwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("feedback", true)) {
                feedbackSwitch.setImageResource(R.mipmap.onswitch);
            }
            // パターン表示
            if (sharedPrefs.getBoolean("pattern_hyouji", true) == false) {
                patternDisplaySwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("pattern_hyouji", true)) {
                patternDisplaySwitch.setImageResource(R.mipmap.onswitch);
            }
            // 画面を点けたら再ロック
            if (sharedPrefs.getBoolean("screenon_relock", true) == false) {
                screenOnRelockSwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("screenon_relock", true)) {
                screenOnRelockSwitch.setImageResource(R.mipmap.onswitch);
            }
            // 管理者権限
            if (sharedPrefs.getBoolean("admin_enable", true) == false) {
                adminSwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("admin_enable", true)) {
                adminSwitch.setImageResource(R.mipmap.onswitch);
            }
            // サービス
            if (sharedPrefs.getBoolean("dousatyuu", true) == false) {
                // dousatyuu defaults to true here, but the write above has already stored false
                // whenever accessibility is off, so the default only applies when accessibility is
                // on and the key was never written.
                serviceSwitch.setImageResource(R.mipmap.offswitch2);
            }
            if (sharedPrefs.getBoolean("dousatyuu", true)) {
                serviceSwitch.setImageResource(R.mipmap.onswitch2);
            }
            // 再起動
            if (sharedPrefs.getBoolean("saikidou", true) == false) {
                restartSwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("saikidou", true)) {
                restartSwitch.setImageResource(R.mipmap.onswitch);
            }
            // 指紋認証
            if (sharedPrefs.getBoolean("finger_print", false) == false) {
                // Fingerprint is the only switch here whose default is false, so a fresh install
                // shows it off.
                fingerprintSwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("finger_print", false)) {
                fingerprintSwitch.setImageResource(R.mipmap.onswitch);
            }

            // Opens the pattern change screen; FLAG_ACTIVITY_NEW_TASK is set because the intent is
            // built from the application context, not the activity.
            patternChangeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity().getApplicationContext(), PatternChangeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
            // Toggle pattern used by this row and the pattern_hyouji, screenon_relock and saikidou
            // rows: read the flag with the same default used when drawing, flip it, update the
            // image, then store it with apply(). Because the defaults match, the first tap on a
            // key with no stored value writes false.
            feedbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPrefs.getBoolean("feedback", true) == false) {
                        feedbackSwitch.setImageResource(R.mipmap.onswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("feedback", true);
                        editor.apply();
                    } else {
                        feedbackSwitch.setImageResource(R.mipmap.offswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("feedback", false);
                        editor.apply();
                    }

                }
            });
            // Flips pattern_hyouji the same way, with default true.
            patternDisplayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPrefs.getBoolean("pattern_hyouji", true) == false) {
                        patternDisplaySwitch.setImageResource(R.mipmap.onswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("pattern_hyouji", true);
                        editor.apply();
                    } else {
                        patternDisplaySwitch.setImageResource(R.mipmap.offswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("pattern_hyouji", false);
                        editor.apply();
                    }

                }
            });

            // Flips screenon_relock the same way, with default true.
            screenOnRelockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPrefs.getBoolean("screenon_relock", true) == false) {
                        screenOnRelockSwitch.setImageResource(R.mipmap.onswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("screenon_relock", true);
                        editor.apply();
                    } else {
                        screenOnRelockSwitch.setImageResource(R.mipmap.offswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("screenon_relock", false);
                        editor.apply();
                    }

                }
            });
            // Shows the recovery mail dialog through the activity's support fragment manager,
            // tagged "dialog" like every other dialog in this class.
            recoveryMailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecoveryMailDialog dialog = new RecoveryMailDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            });
            // Shows the dialog that manages the five saved Wi-Fi slots and the special_wifi flag.
            wifiSettingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialWifiDialog dialog = new SpecialWifiDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            });
            // Opens the theme picker in a new task, for the same reason as the pattern change row.
            themeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity().getApplicationContext(), ThemeSelectActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
            // Resolved after the click handlers above are attached; only the admin row and
            // requestDeviceAdmin use these.
            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
            adminLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads admin_enable with default false, unlike the true default used when
                    // drawing the switch. On true it removes this app's admin receiver; otherwise
                    // it opens the system request screen. This handler only changes the switch
                    // image and never writes admin_enable.
                    if (sharedPrefs.getBoolean("admin_enable", false)) {
                        ComponentName devAdminReceiver = new ComponentName(getContext(), AdminReceiver.class);
                        DevicePolicyManager dpm = (DevicePolicyManager) getContext()
                                .getSystemService(Context.DEVICE_POLICY_SERVICE);
                        // Revokes admin rights for the AdminReceiver component of this app, using
                        // a fresh manager from getContext() rather than the devicePolicyManager
                        // field.
                        dpm.removeActiveAdmin(devAdminReceiver);
                        adminSwitch.setImageResource(R.mipmap.offswitch);
                    } else {
                        // The switch turns on before the user answers the system screen, so it
                        // shows on even if the request is declined until onResume redraws it.
                        adminSwitch.setImageResource(R.mipmap.onswitch);
                        requestDeviceAdmin();
                    }
                }
            });
            // Starts or stops locking. Starting needs two conditions: dousatyuu must be false and
            // the cached accessibility check must be true; when the check is false, a guide dialog
            // is shown instead. Any stored value other than false takes the stop branch.
            serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPrefs.getBoolean("dousatyuu", true) == false) {
                        if (accessibilityServiceOn) {
                            // When switch_wifi is set, the current radio state is saved before
                            // locking starts. DISABLED and DISABLING store false, ENABLING and
                            // ENABLED store true, and any other state such as unknown leaves
                            // wifi_state_enable as it was.
                            if (sharedPrefs.getBoolean("switch_wifi", false)) {
                                WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                int wifiState = wm.getWifiState();
                                switch (wifiState) {
                                    case WifiManager.WIFI_STATE_DISABLED:
                                        SharedPreferences.Editor editor2 = sharedPrefs.edit();
                                        editor2.putBoolean("wifi_state_enable", false);
                                        editor2.apply();
                                        break;
                                    case WifiManager.WIFI_STATE_DISABLING:
                                        SharedPreferences.Editor editor3 = sharedPrefs.edit();
                                        editor3.putBoolean("wifi_state_enable", false);
                                        editor3.apply();
                                        break;
                                    case WifiManager.WIFI_STATE_ENABLING:
                                        SharedPreferences.Editor editor4 = sharedPrefs.edit();
                                        editor4.putBoolean("wifi_state_enable", true);
                                        editor4.apply();
                                        break;
                                    case WifiManager.WIFI_STATE_ENABLED:
                                        SharedPreferences.Editor editor = sharedPrefs.edit();
                                        editor.putBoolean("wifi_state_enable", true);
                                        editor.apply();
                                        break;
                                }
                            }
                            // The same snapshot for Bluetooth, stored in bluetooth_state_enable
                            // when switch_bluetooth is set. Any exception from the adapter calls
                            // is caught, so the rest of the start sequence still runs.
                            if (sharedPrefs.getBoolean("switch_bluetooth", false)) {
                                try {
                                    BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                                    if (!mBtAdapter.equals(null)) {
                                        if (mBtAdapter.isEnabled()) {
                                            SharedPreferences.Editor editor5 = sharedPrefs.edit();
                                            editor5.putBoolean("bluetooth_state_enable", true);
                                            editor5.apply();
                                        } else {
                                            SharedPreferences.Editor editor6 = sharedPrefs.edit();
                                            editor6.putBoolean("bluetooth_state_enable", false);
                                            editor6.apply();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                            // The flag is written before the services start, so a service reading
                            // dousatyuu from the shared file at startup already sees true.
                            serviceSwitch.setImageResource(R.mipmap.onswitch2);
                            SharedPreferences.Editor editor1 = sharedPrefs.edit();
                            editor1.putBoolean("dousatyuu", true);
                            editor1.apply();
                            // Locking starts with NotifiPhantomService; WidgetService is started
                            // in both branches of this handler, and a failure to start it is
                            // swallowed.
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), NotifiPhantomService.class));
                            try {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), WidgetService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            // Reached when accessibility was off at the last check; the guide
                            // dialog sets dousatyuu itself before it opens the system settings.
                            AccessibilityGuideDialog dialog = new AccessibilityGuideDialog();
                            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                        }

                    } else {
                        // Stop branch: clear the flag first, then start StopLockService, then
                        // start WidgetService, mirroring the start branch order.
                        serviceSwitch.setImageResource(R.mipmap.offswitch2);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("dousatyuu", false);
                        editor.apply();
                        getActivity().startService(new Intent(getActivity().getApplicationContext(), StopLockService.class));
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), WidgetService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            });
            // Flips saikidou with default true, the same way as the feedback row.
            restartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPrefs.getBoolean("saikidou", true) == false) {
                        restartSwitch.setImageResource(R.mipmap.onswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("saikidou", true);
                        editor.apply();
                    } else {
                        restartSwitch.setImageResource(R.mipmap.offswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("saikidou", false);
                        editor.apply();
                    }
                }
            });
            // Shares the app name followed by its store page link as plain text, using a chooser
            // titled by string te45; any failure, such as no app accepting the intent, is caught.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.app_name) +
                                "\nhttps://play.google.com/store/apps/details?id=jp.gartenia.android.applockpro");
                        intent.setType("text/plain");
                        // The shared intent carries FLAG_ACTIVITY_CLEAR_TOP, while the chooser
                        // wrapping it is started from the fragment without extra flags.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(Intent.createChooser(intent, getResources().getText(R.string.te45)));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
            // Turning fingerprint on is checked against the device; turning it off is always
            // allowed and writes false without any check.
            fingerprintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPrefs.getBoolean("finger_print", false) == false) {
                        try {
                            FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(
                                    Context.FINGERPRINT_SERVICE);
                            // Both conditions are needed to enable it: fingerprint hardware must
                            // exist and at least one fingerprint must be enrolled. Otherwise the
                            // flag stays false and one toast explains why.
                            if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())
                            {
                                fingerprintSwitch.setImageResource(R.mipmap.onswitch);
                                SharedPreferences.Editor editor1 = sharedPrefs.edit();
                                editor1.putBoolean("finger_print", true);
                                editor1.apply();
                            } else {
                                // No hardware shows te67; the next check shows te68 only when
                                // hardware exists but nothing is enrolled, so at most one of the
                                // two toasts appears per tap.
                                if (fingerprintManager.isHardwareDetected() == false) {
                                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te67), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                if (!fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected()) {
                                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te68), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        } catch (NoClassDefFoundError e) {
                            // FingerprintManager exists only from API level 23, so on older
                            // devices touching it throws NoClassDefFoundError; the handler then
                            // shows the no-hardware toast and stores false explicitly.
                            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te67), Toast.LENGTH_LONG);
                            toast.show();
                            e.getStackTrace();
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("finger_print", false);
                            editor.apply();
                        } catch (Exception e) {
                            // Other failures, such as the manager being unavailable, leave both
                            // the flag and the image unchanged.
                            e.getStackTrace();
                        }
                    } else {
                        fingerprintSwitch.setImageResource(R.mipmap.offswitch);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("finger_print", false);
                        editor.apply();
                    }
                }
            });


        } catch (Exception e) {
            // One catch covers all of the setup above, so an exception partway through leaves the
            // later rows without listeners; the review check below still runs.
            e.getStackTrace();
        }

        // Ask for a review once, two days after the stored review time
        if (!sharedPrefs.getBoolean("reviewzumi", false) && sharedPrefs.getLong("reviewtime", 0) < (System.currentTimeMillis() - (86400000 * 2L))) {
            // reviewzumi is stored before the dialog is shown, so the prompt appears at most once
            // even if showing it throws. With no stored reviewtime the default 0 is compared to
            // now minus 86400000 * 2L = 172800000 ms, which is always smaller, so the prompt shows
            // on the first view; the L suffix keeps the product in long arithmetic.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("reviewzumi", true);
            editor.apply();
            try {
                ReviewDialog dialog = new ReviewDialog();
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

    }

    // Re-syncs the switches and the stored Wi-Fi / Bluetooth states
    @Override
    public void onResume() {
        // Runs after each return to the fragment, including from accessibility settings and the
        // device admin screen, which lets the switches catch up with changes made outside the app.
        super.onResume();
        try {
            // If the user came back without enabling the service, this clears the dousatyuu that
            // AccessibilityGuideDialog set before opening settings; it also refreshes the cached
            // accessibilityServiceOn used by the service row.
            if (isAccessibilityServiceEnabled() == false) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
            }

            // 管理者権限
            if (sharedPrefs.getBoolean("admin_enable", false) == false) {
                // With default false, an absent admin_enable now shows off, even though
                // onViewCreated drew it on. Only the off image is set here, so a true value keeps
                // whatever image the switch already had.
                adminSwitch.setImageResource(R.mipmap.offswitch);
            }

            // While locking is active the Wi-Fi and Bluetooth snapshots are refreshed with the
            // same state mapping as the service row's start path, so a radio the user toggled
            // elsewhere is saved again when the user comes back.
            if (sharedPrefs.getBoolean("dousatyuu", false)) {
                serviceSwitch.setImageResource(R.mipmap.onswitch2);
                if (sharedPrefs.getBoolean("switch_wifi", false)) {
                    WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    int wifiState = wm.getWifiState();
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            SharedPreferences.Editor editor2 = sharedPrefs.edit();
                            editor2.putBoolean("wifi_state_enable", false);
                            editor2.apply();
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            SharedPreferences.Editor editor3 = sharedPrefs.edit();
                            editor3.putBoolean("wifi_state_enable", false);
                            editor3.apply();
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            SharedPreferences.Editor editor4 = sharedPrefs.edit();
                            editor4.putBoolean("wifi_state_enable", true);
                            editor4.apply();
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("wifi_state_enable", true);
                            editor.apply();
                            break;
                    }
                }
                if (sharedPrefs.getBoolean("switch_bluetooth", false)) {
                    try {
                        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!mBtAdapter.equals(null)) {
                            if (mBtAdapter.isEnabled()) {
                                SharedPreferences.Editor editor5 = sharedPrefs.edit();
                                editor5.putBoolean("bluetooth_state_enable", true);
                                editor5.apply();
                            } else {
                                SharedPreferences.Editor editor6 = sharedPrefs.edit();
                                editor6.putBoolean("bluetooth_state_enable", false);
                                editor6.apply();
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }
            // Read again rather than using an else, so the result reflects the value written at
            // the top of this method as well.
            if (sharedPrefs.getBoolean("dousatyuu", false) == false) {
                serviceSwitch.setImageResource(R.mipmap.offswitch2);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // WidgetService is started on every resume, outside the try above, so it runs even when
        // the switch refresh throws.
        try {
            getActivity().startService(new Intent(getActivity().getApplicationContext(), WidgetService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Launches the system device-admin screen for adminComponent, with string te61 as the
     * explanation; the outcome is not handled here, and onResume redraws the switch afterwards.
     */
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.te61));
        startActivity(intent);
    }

    /**
     * Edits the recovery_mail string. Like the other dialogs here it is a static nested class, so
     * the framework can recreate it through its no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public static class RecoveryMailDialog extends DialogFragment {
        TextView cancelButton, saveButton;
        EditText mailEdit;
        private SharedPreferences sharedPrefs;
        /**
         * Filled only on the prefill path and read once for its first entry.
         */
        ArrayList<String> mailAccounts;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opened here rather than in a field initializer because getActivity() is only
            // available once the dialog is being created.
            sharedPrefs = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            final Dialog dialog = new Dialog(getActivity());
            // requestFeature must come before setContentView, since a window rejects feature
            // requests after its content is set; the four dialogs in this class all follow this
            // order.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_recovery_mail);
            // ColorDrawable(0) makes the window background transparent, leaving only the layout's
            // own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            cancelButton = (TextView) dialog.findViewById(R.id.dialog_button1);
            saveButton = (TextView) dialog.findViewById(R.id.dialog_button2);
            mailEdit = (EditText) dialog.findViewById(R.id.edit_mail);

            try {
                Account[] accounts;
                // With no stored address, the field is prefilled from the device's accounts of
                // type "com.google"; a stored address is shown as saved, with the cursor placed at
                // its end.
                if (sharedPrefs.getString("recovery_mail", null) == null) {
                    mailAccounts = new ArrayList<>();
                    accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");

                    // The loop runs once and takes only the first account. With no such account,
                    // accounts[0] throws, the catch below swallows it, and the field stays empty.
                    for (int i = 0; i < 1; i++) {
                        final Account account = accounts[i];
                        final String possibleEmail = account.name;
                        mailAccounts.add(possibleEmail);
                    }
                    mailEdit.setText(mailAccounts.get(0));
                    mailEdit.setSelection(mailEdit.getText().length());
                } else {
                    mailEdit.setText(sharedPrefs.getString("recovery_mail", null));
                    mailEdit.setSelection(mailEdit.getText().length());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // Cancel closes the dialog without writing, leaving any stored address unchanged.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecoveryMailDialog.this.dismiss();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is saved exactly as typed, with no format check, then a te50 toast
                    // confirms it before the dialog closes.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("recovery_mail", mailEdit.getText().toString());
                    editor.apply();
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te50),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    RecoveryMailDialog.this.dismiss();
                }
            });
            return dialog;
        }
    }

    /**
     * Holds up to five Wi-Fi names in keys wifi1 to wifi5, where the string "nashi" marks a free
     * slot, plus the special_wifi flag. The add button fills the first free slot with the network
     * the device is connected to when the dialog opens.
     */
    @SuppressLint("ValidFragment")
    public static class SpecialWifiDialog extends DialogFragment {
        ImageView wifiDelete1Button, wifiDelete2Button, wifiDelete3Button, wifiDelete4Button, wifiDelete5Button,
                addWifiButton, specialWifiSwitch;
        TextView wifiStatusText, wifiSlot1Text, wifiSlot2Text, wifiSlot3Text, wifiSlot4Text, wifiSlot5Text;
        LayoutRipple closeButton;
        LinearLayout specialWifiLayout, wifiSlot1Layout, wifiSlot2Layout, wifiSlot3Layout, wifiSlot4Layout,
                wifiSlot5Layout;
        private SharedPreferences sharedPrefs;
        /**
         * Set only when Wi-Fi is on and the lookup succeeds; a null here makes the add button show
         * te78 instead of storing anything.
         */
        String currentSsid = null;
        /**
         * Read once in onCreateDialog; the status line is not refreshed if the radio changes while
         * the dialog is open.
         */
        boolean wifiEnabled = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Same shared file as the fragment, so slots saved here are visible to any other
            // reader of "applock".
            sharedPrefs = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_special_wifi);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            closeButton = (LayoutRipple) dialog.findViewById(R.id.button1);
            specialWifiLayout = (LinearLayout) dialog.findViewById(R.id.layout1);
            specialWifiSwitch = (ImageView) dialog.findViewById(R.id.dousa_onoff);
            addWifiButton = (ImageView) dialog.findViewById(R.id.image_add);
            wifiStatusText = (TextView) dialog.findViewById(R.id.wifi_text);
            wifiSlot1Text = (TextView) dialog.findViewById(R.id.wifi_setteityuu1);
            wifiSlot2Text = (TextView) dialog.findViewById(R.id.wifi_setteityuu2);
            wifiSlot3Text = (TextView) dialog.findViewById(R.id.wifi_setteityuu3);
            wifiSlot4Text = (TextView) dialog.findViewById(R.id.wifi_setteityuu4);
            wifiSlot5Text = (TextView) dialog.findViewById(R.id.wifi_setteityuu5);
            wifiSlot1Layout = (LinearLayout) dialog.findViewById(R.id.settei1);
            wifiSlot2Layout = (LinearLayout) dialog.findViewById(R.id.settei2);
            wifiSlot3Layout = (LinearLayout) dialog.findViewById(R.id.settei3);
            wifiSlot4Layout = (LinearLayout) dialog.findViewById(R.id.settei4);
            wifiSlot5Layout = (LinearLayout) dialog.findViewById(R.id.settei5);
            wifiDelete1Button = (ImageView) dialog.findViewById(R.id.image_delete1);
            wifiDelete2Button = (ImageView) dialog.findViewById(R.id.image_delete2);
            wifiDelete3Button = (ImageView) dialog.findViewById(R.id.image_delete3);
            wifiDelete4Button = (ImageView) dialog.findViewById(R.id.image_delete4);
            wifiDelete5Button = (ImageView) dialog.findViewById(R.id.image_delete5);

            // The switch is drawn by the same paired-read approach as the fragment, with default
            // false.
            if (sharedPrefs.getBoolean("special_wifi", false) == false) {
                specialWifiSwitch.setImageResource(R.mipmap.offswitch);
            }
            if (sharedPrefs.getBoolean("special_wifi", false)) {
                specialWifiSwitch.setImageResource(R.mipmap.onswitch);
            }
            try {
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiEnabled = wifi.isWifiEnabled();
                if (wifiEnabled) {
                    // The SSID is kept in the form the platform returns from
                    // getConnectionInfo().getSSID() and is shown after the te76 prefix.
                    currentSsid = wifi.getConnectionInfo().getSSID();
                    wifiStatusText.setText(getString(R.string.te76) + currentSsid);
                }
                if (!wifiEnabled) {
                    wifiStatusText.setText(getString(R.string.te77));
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // Each slot is drawn one of two ways: a stored name gets its prefix string (te486,
            // te488 and so on) and the filled-slot color, and the marker gets the empty-slot
            // string. The empty case sets no color, so the layout's default applies.
            if (!sharedPrefs.getString("wifi1", "nashi").equals("nashi")) {
                wifiSlot1Text.setText(getString(R.string.te486) + sharedPrefs.getString("wifi1", "nashi"));
                wifiSlot1Text.setTextColor(Color.parseColor("#252525"));
            }
            if (sharedPrefs.getString("wifi1", "nashi").equals("nashi")) {
                wifiSlot1Text.setText(getString(R.string.te487));
            }
            if (!sharedPrefs.getString("wifi2", "nashi").equals("nashi")) {
                wifiSlot2Text.setText(getString(R.string.te488) + sharedPrefs.getString("wifi2", "nashi"));
                wifiSlot2Text.setTextColor(Color.parseColor("#252525"));
            }
            if (sharedPrefs.getString("wifi2", "nashi").equals("nashi")) {
                wifiSlot2Text.setText(getString(R.string.te489));
            }
            if (!sharedPrefs.getString("wifi3", "nashi").equals("nashi")) {
                wifiSlot3Text.setText(getString(R.string.te490) + sharedPrefs.getString("wifi3", "nashi"));
                wifiSlot3Text.setTextColor(Color.parseColor("#252525"));
            }
            if (sharedPrefs.getString("wifi3", "nashi").equals("nashi")) {
                wifiSlot3Text.setText(getString(R.string.te491));
            }
            if (!sharedPrefs.getString("wifi4", "nashi").equals("nashi")) {
                wifiSlot4Text.setText(getString(R.string.te492) + sharedPrefs.getString("wifi4", "nashi"));
                wifiSlot4Text.setTextColor(Color.parseColor("#252525"));
            }
            if (sharedPrefs.getString("wifi4", "nashi").equals("nashi")) {
                wifiSlot4Text.setText(getString(R.string.te493));
            }
            if (!sharedPrefs.getString("wifi5", "nashi").equals("nashi")) {
                wifiSlot5Text.setText(getString(R.string.te494) + sharedPrefs.getString("wifi5", "nashi"));
                wifiSlot5Text.setTextColor(Color.parseColor("#252525"));
            }
            if (sharedPrefs.getString("wifi5", "nashi").equals("nashi")) {
                wifiSlot5Text.setText(getString(R.string.te495));
            }

            // Deleting a slot writes the marker back and restores the empty label and the
            // empty-slot color. Later slots are not shifted down, so a gap at slot 1 is the next
            // one filled by add.
            wifiDelete1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("wifi1", "nashi");
                    editor.apply();
                    wifiSlot1Text.setText(getString(R.string.te487));
                    wifiSlot1Text.setTextColor(Color.parseColor("#8e8e8e"));
                }
            });
            wifiDelete2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("wifi2", "nashi");
                    editor.apply();
                    wifiSlot2Text.setText(getString(R.string.te489));
                    wifiSlot2Text.setTextColor(Color.parseColor("#8e8e8e"));
                }
            });
            wifiDelete3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("wifi3", "nashi");
                    editor.apply();
                    wifiSlot3Text.setText(getString(R.string.te491));
                    wifiSlot3Text.setTextColor(Color.parseColor("#8e8e8e"));
                }
            });
            wifiDelete4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("wifi4", "nashi");
                    editor.apply();
                    wifiSlot4Text.setText(getString(R.string.te493));
                    wifiSlot4Text.setTextColor(Color.parseColor("#8e8e8e"));
                }
            });
            wifiDelete5Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("wifi5", "nashi");
                    editor.apply();
                    wifiSlot5Text.setText(getString(R.string.te495));
                    wifiSlot5Text.setTextColor(Color.parseColor("#8e8e8e"));
                }
            });
            // Slots are tried in order 1 to 5 and only the first free one is written. When all
            // five are full the tap does nothing and shows no message. The network is not checked
            // against the other slots, so the same SSID can fill several of them.
            addWifiButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (currentSsid != null) {
                        if (sharedPrefs.getString("wifi1", "nashi").equals("nashi")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("wifi1", currentSsid);
                            editor.apply();
                            // Slot 1 shows currentSsid directly, while slots 2 to 5 read the key
                            // back; apply() updates the in-memory preferences right away, so both
                            // forms show the value just written.
                            wifiSlot1Text.setText(getString(R.string.te486) + currentSsid);
                            wifiSlot1Text.setTextColor(Color.parseColor("#252525"));
                        } else if (sharedPrefs.getString("wifi2", "nashi").equals("nashi")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("wifi2", currentSsid);
                            editor.apply();
                            wifiSlot2Text.setText(getString(R.string.te488) + sharedPrefs.getString("wifi2", "nashi"));
                            wifiSlot2Text.setTextColor(Color.parseColor("#252525"));
                        } else if (sharedPrefs.getString("wifi3", "nashi").equals("nashi")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("wifi3", currentSsid);
                            editor.apply();
                            wifiSlot3Text.setText(getString(R.string.te490) + sharedPrefs.getString("wifi3", "nashi"));
                            wifiSlot3Text.setTextColor(Color.parseColor("#252525"));
                        } else if (sharedPrefs.getString("wifi4", "nashi").equals("nashi")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("wifi4", currentSsid);
                            editor.apply();
                            wifiSlot4Text.setText(getString(R.string.te492) + sharedPrefs.getString("wifi4", "nashi"));
                            wifiSlot4Text.setTextColor(Color.parseColor("#252525"));
                        } else if (sharedPrefs.getString("wifi5", "nashi").equals("nashi")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("wifi5", currentSsid);
                            editor.apply();
                            wifiSlot5Text.setText(getString(R.string.te494) + sharedPrefs.getString("wifi5", "nashi"));
                            wifiSlot5Text.setTextColor(Color.parseColor("#252525"));
                        }
                    } else {
                        // Reached when Wi-Fi was off or the SSID lookup failed when the dialog
                        // opened.
                        try {
                            Toast toast2 = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.te78),
                                    Toast.LENGTH_LONG);
                            toast2.show();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            });
            // Only flips special_wifi and its image; the slots are stored and kept whatever this
            // flag holds.
            specialWifiLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (sharedPrefs.getBoolean("special_wifi", false) == false) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("special_wifi", true);
                        editor.apply();
                        specialWifiSwitch.setImageResource(R.mipmap.onswitch);
                    } else {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("special_wifi", false);
                        editor.apply();
                        specialWifiSwitch.setImageResource(R.mipmap.offswitch);
                    }
                }
            });
            // The LayoutRipple close button dismisses without writing; every other change in this
            // dialog is already saved at the moment it is made.
            closeButton.setRippleSpeed(120);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SpecialWifiDialog.this.dismiss();
                }
            });
            return dialog;
        }
    }

    /**
     * Shown when the service row is tapped while accessibility is off; it either closes or sends
     * the user to the system accessibility settings.
     */
    @SuppressLint("ValidFragment")
    public static class AccessibilityGuideDialog extends DialogFragment {
        TextView closeButton, openSettingsButton;
        private SharedPreferences sharedPrefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            sharedPrefs = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_user_hojyo_setsumei);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            closeButton = (TextView) dialog.findViewById(R.id.dialog_button1);
            openSettingsButton = (TextView) dialog.findViewById(R.id.dialog_button2);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccessibilityGuideDialog.this.dismiss();
                }
            });
            openSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dousatyuu is set before leaving the app, so the lock counts as started if
                    // the user enables the service. If the user comes back without enabling it,
                    // the fragment's onResume resets the flag.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("dousatyuu", true);
                    editor.apply();
                    try {
                        // Opened in a new task; if no activity handles the settings action, the
                        // exception is caught and the dialog still closes.
                        Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    AccessibilityGuideDialog.this.dismiss();
                }
            });
            return dialog;
        }
    }

    /**
     * Rating prompt, shown at most once by the fragment's reviewzumi check; both buttons close it,
     * and neither changes any preference.
     */
    @SuppressLint("ValidFragment")
    public static class ReviewDialog extends DialogFragment {
        LinearLayout topLayout = null;
        LinearLayout bottomLayout = null;
        LayoutRipple laterButton = null;
        LayoutRipple rateButton = null;
        private SharedPreferences sharedPrefs;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The preferences are opened here, as in the other dialogs, but neither button reads
            // or writes them.
            sharedPrefs = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.review);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            laterButton = (LayoutRipple) dialog.findViewById(R.id.button1);
            rateButton = (LayoutRipple) dialog.findViewById(R.id.button2);
            topLayout = (LinearLayout) dialog.findViewById(R.id.layout1);
            bottomLayout = (LinearLayout) dialog.findViewById(R.id.layout2);
            laterButton.setRippleSpeed(120);
            rateButton.setRippleSpeed(120);
            // Later only closes the dialog; since reviewzumi was stored before it appeared, it
            // will not be shown again.
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReviewDialog.this.dismiss();
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A market: URI is handled by an installed store app; when none is
                        // present, startActivity throws, the catch swallows it, and the dialog
                        // closes anyway.
                        Uri uri = Uri.parse("market://details?id=jp.gartenia.android.applockpro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    ReviewDialog.this.dismiss();
                }
            });
            return dialog;
        }
    }
}
