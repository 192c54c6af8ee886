/*
 * Shows eight lock toggles, each stored as a boolean flag in the "applock" SharedPreferences file,
 * and lets the user flip them by tapping a row. onCreateView inflates the layout; onViewCreated
 * then binds each row's views, sets every lock image from its saved flag, and attaches click
 * listeners that invert the flag and swap the image. The listeners read the preferences field and
 * the bound image fields at click time, so they depend on onViewCreated having run first. When the
 * Wi-Fi or Bluetooth toggle is switched on, the current radio state is also recorded under a
 * separate key.
 */
package jp.gartenia.android.applockpro;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class AdvanceFragment extends Fragment {
    /**
     * Rows bound in onViewCreated: each has a layout that takes the click and a lock image showing
     * the flag. Most rows also have an icon image, which is only looked up here. The Wi-Fi and
     * Bluetooth rows have no icon field.
     */
    LinearLayout vendingLayout;
    LinearLayout settingsLayout;
    ImageView settingsIcon;
    ImageView settingsLock;
    LinearLayout systemUiLayout;
    ImageView systemUiIcon;
    ImageView systemUiLock;
    LinearLayout outgoingCallLayout;
    ImageView outgoingCallIcon;
    ImageView outgoingCallLock;
    LinearLayout wifiLayout;
    ImageView wifiLock;
    LinearLayout bluetoothLayout;
    ImageView bluetoothLock;
    ImageView vendingIcon;
    ImageView vendingLock;
    LinearLayout installerLayout;
    ImageView installerIcon;
    ImageView installerLock;
    LinearLayout callLayout;
    ImageView callIcon;
    ImageView callLock;
    /**
     * Null until onViewCreated opens the "applock" file; every click listener reads and writes
     * flags through this one instance.
     */
    private SharedPreferences preferences = null;

    /**
     * インスタンス作成
     */
    public static AdvanceFragment newInstance() {
        // No arguments bundle is set, so the fragment needs nothing from its creator.
        AdvanceFragment fragment = new AdvanceFragment();
        return fragment;
    }

    /**
     * この fragment における UI を生成して返します。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_advance, container, false);
    }

    // onCreateView の後に処理したい内容はここに記載
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // MODE_MULTI_PROCESS makes the platform reload the file from disk when another process
            // has written to it, instead of relying only on the cached copy.
            preferences = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);

            // Layout ids map to rows in order: 1 "com.android.vending", 2
            // "com.android.packageinstaller", 3 "tyakushin_call", 4 "com.android.settings", 5
            // "com.android.systemui", 6 "hasshin_call", 7 "switch_wifi", 8 "switch_bluetooth".
            vendingLayout = (LinearLayout) view.findViewById(R.id.layout1);
            vendingIcon = (ImageView) view.findViewById(R.id.icon_image1);
            vendingLock = (ImageView) view.findViewById(R.id.image_lock1);

            installerLayout = (LinearLayout) view.findViewById(R.id.layout2);
            installerIcon = (ImageView) view.findViewById(R.id.icon_image2);
            installerLock = (ImageView) view.findViewById(R.id.image_lock2);

            callLayout = (LinearLayout) view.findViewById(R.id.layout3);
            callIcon = (ImageView) view.findViewById(R.id.icon_image3);
            callLock = (ImageView) view.findViewById(R.id.image_lock3);

            settingsLayout = (LinearLayout) view.findViewById(R.id.layout4);
            settingsIcon = (ImageView) view.findViewById(R.id.icon_image4);
            settingsLock = (ImageView) view.findViewById(R.id.image_lock4);

            systemUiLayout = (LinearLayout) view.findViewById(R.id.layout5);
            systemUiIcon = (ImageView) view.findViewById(R.id.icon_image5);
            systemUiLock = (ImageView) view.findViewById(R.id.image_lock5);

            outgoingCallLayout = (LinearLayout) view.findViewById(R.id.layout6);
            outgoingCallIcon = (ImageView) view.findViewById(R.id.icon_image6);
            outgoingCallLock = (ImageView) view.findViewById(R.id.image_lock6);

            wifiLayout = (LinearLayout) view.findViewById(R.id.layout7);
            wifiLock = (ImageView) view.findViewById(R.id.image_lock7);

            bluetoothLayout = (LinearLayout) view.findViewById(R.id.layout8);
            bluetoothLock = (ImageView) view.findViewById(R.id.image_lock8);



            // Each flag is read twice with opposite conditions, so exactly one of the two images
            // is set; a key that was never written defaults to false and shows the unlock image.
            if (!preferences.getBoolean("com.android.vending", false)) {
                vendingLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("com.android.vending", false)) {
                vendingLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("com.android.packageinstaller", false)) {
                installerLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("com.android.packageinstaller", false)) {
                installerLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("tyakushin_call", false)) {
                callLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("tyakushin_call", false)) {
                callLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("com.android.settings", false)) {
                settingsLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("com.android.settings", false)) {
                settingsLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("com.android.systemui", false)) {
                systemUiLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("com.android.systemui", false)) {
                systemUiLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("hasshin_call", false)) {
                outgoingCallLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("hasshin_call", false)) {
                outgoingCallLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("switch_wifi", false)) {
                wifiLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("switch_wifi", false)) {
                wifiLock.setImageResource(R.mipmap.lock);
            }
            if (!preferences.getBoolean("switch_bluetooth", false)) {
                bluetoothLock.setImageResource(R.mipmap.unlock);
            }
            if (preferences.getBoolean("switch_bluetooth", false)) {
                bluetoothLock.setImageResource(R.mipmap.lock);
            }
            // Toggle pattern shared by all rows: the saved flag, not the image, decides the new
            // state. apply() updates the in-memory map at once and writes to disk later, so a
            // quick second tap already sees the new value and flips it back.
            vendingLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("com.android.vending", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.vending", true);
                        editor.apply();
                        vendingLock.setImageResource(R.mipmap.lock);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.vending", false);
                        editor.apply();
                        vendingLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });

            // Same toggle, for the "com.android.packageinstaller" key and its image.
            installerLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("com.android.packageinstaller", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.packageinstaller", true);
                        editor.apply();
                        installerLock.setImageResource(R.mipmap.lock);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.packageinstaller", false);
                        editor.apply();
                        installerLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });
            // Same toggle, for the "tyakushin_call" key.
            callLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("tyakushin_call", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("tyakushin_call", true);
                        editor.apply();
                        callLock.setImageResource(R.mipmap.lock);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("tyakushin_call", false);
                        editor.apply();
                        callLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });
            // Same toggle, for the "com.android.settings" key.
            settingsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("com.android.settings", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.settings", true);
                        editor.apply();
                        settingsLock.setImageResource(R.mipmap.lock);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.settings", false);
                        editor.apply();
                        settingsLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });
            // Same toggle, for the "com.android.systemui" key.
            systemUiLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("com.android.systemui", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.systemui", true);
                        editor.apply();
                        systemUiLock.setImageResource(R.mipmap.lock);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("com.android.systemui", false);
                        editor.apply();
                        systemUiLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });
            // Same toggle, for the "hasshin_call" key.
            outgoingCallLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("hasshin_call", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("hasshin_call", true);
                        editor.apply();
                        outgoingCallLock.setImageResource(R.mipmap.lock);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("hasshin_call", false);
                        editor.apply();
                        outgoingCallLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });
            // The Wi-Fi toggle also snapshots the radio state into "wifi_state_enable", but only
            // on the off-to-on transition.
            wifiLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (!preferences.getBoolean("switch_wifi", false)) {
                        // The WifiManager is taken from the application context rather than from
                        // the activity.
                        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        int code = wifiManager.getWifiState();
                        // Transitional states count as their target: ENABLING stores true and
                        // DISABLING stores false. For example, a tap while Wi-Fi is turning on
                        // stores true, the same as if it were fully on.
                        switch (code) {
                            case WifiManager.WIFI_STATE_ENABLED:
                                SharedPreferences.Editor editor2 = preferences.edit();
                                editor2.putBoolean("wifi_state_enable", true);
                                editor2.apply();
                                break;
                            case WifiManager.WIFI_STATE_ENABLING:
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putBoolean("wifi_state_enable", true);
                                editor1.apply();
                                break;
                            case WifiManager.WIFI_STATE_DISABLING:
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("wifi_state_enable", false);
                                editor.apply();
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                SharedPreferences.Editor editor5 = preferences.edit();
                                editor5.putBoolean("wifi_state_enable", false);
                                editor5.apply();
                                break;
                            // Any other state, such as WIFI_STATE_UNKNOWN, writes nothing, so
                            // "wifi_state_enable" keeps whatever an earlier tap stored, or stays
                            // absent.
                            default:
                                break;
                        }
                        // The flag is turned on whatever the radio state was; the snapshot above
                        // was applied in its own separate edit.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("switch_wifi", true);
                        editor.apply();
                        wifiLock.setImageResource(R.mipmap.lock);
                    } else {
                        // Turning the flag off leaves "wifi_state_enable" as it was.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("switch_wifi", false);
                        editor.apply();
                        wifiLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });

            // The Bluetooth toggle records the adapter state in "bluetooth_state_enable" before it
            // turns the flag on, much like the Wi-Fi row.
            bluetoothLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!preferences.getBoolean("switch_bluetooth", false)) {
                        try {
                            // getDefaultAdapter returns null on hardware without Bluetooth; in
                            // that case the flag is never turned on.
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (bluetoothAdapter != null) {
                                // isEnabled gives only on or off, so unlike Wi-Fi there is no
                                // transitional state; an adapter that is turning on is stored as
                                // false.
                                if (bluetoothAdapter.isEnabled()) {
                                    SharedPreferences.Editor editor4 = preferences.edit();
                                    editor4.putBoolean("bluetooth_state_enable", true);
                                    editor4.apply();
                                } else {
                                    SharedPreferences.Editor editor4 = preferences.edit();
                                    editor4.putBoolean("bluetooth_state_enable", false);
                                    editor4.apply();
                                }
                                // Turning the flag on only happens inside the non-null branch,
                                // after the state has been stored.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("switch_bluetooth", true);
                                editor.apply();
                                bluetoothLock.setImageResource(R.mipmap.lock);
                            } else {
                                // no Bluetooth on this device
                                try {
                                    // With no adapter, the row stays unlocked and a long toast
                                    // shows the te43 string. Its own catch keeps a failed toast,
                                    // for example after the fragment is detached and getActivity()
                                    // returns null, from reaching the listener.
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            AdvanceFragment.this.getString(R.string.te43), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // An exception from the adapter calls is caught here, so the flag and
                            // image remain in the off state.
                            e.getStackTrace();
                        }
                    } else {
                        // Switching off needs no adapter, so it works even on devices where
                        // switching on is impossible.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("switch_bluetooth", false);
                        editor.apply();
                        bluetoothLock.setImageResource(R.mipmap.unlock);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup ends it at that point: rows handled later keep no image
            // update and no click listener, and nothing is printed.
            e.getStackTrace();
        }
    }
}
