/*
 * When the Bluetooth-switch lock is enabled, undoes Bluetooth state changes and asks LockService
 * to show its lock screen under the name "switch_bluetooth" instead of an app package. The wanted
 * state comes from "bluetooth_state_enable": when true, moves toward off are reversed with
 * enable(); when false, moves toward on are reversed with disable(). The last state it reacted to
 * is stored in "zenkai_state_num", so the same state reported again triggers neither another
 * revert nor another lock intent. Stable states and transitional states go through two parallel
 * branches.
 */
package jp.gartenia.android.applockpro;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BluetoothOnOffReceiver extends BroadcastReceiver
{
    Context context;
    private SharedPreferences prefs = null;
    BluetoothAdapter adapter;
    boolean stateEnabled = false;
    boolean handled = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
            // The state is read from the adapter, not from the intent's extras, so each branch
            // tests the state at the time of handling.
            adapter = BluetoothAdapter.getDefaultAdapter();
            this.context = context;
            prefs =this.context.getSharedPreferences("applock",Context.MODE_MULTI_PROCESS);

            // Both switches must be on. A missing "dousatyuu" counts as on, and a missing
            // "switch_bluetooth" counts as off.
            if (prefs.getBoolean("dousatyuu",true) && prefs.getBoolean("switch_bluetooth",false))
            {
                if (adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_OFF)
                {
                    // True means Bluetooth is meant to stay on.
                    stateEnabled = prefs.getBoolean("bluetooth_state_enable", true);

                    if (stateEnabled)
                    {
                        // The default 100 is not one of the adapter state constants, so the first
                        // off state always passes this comparison. Example: if the stored value is
                        // STATE_OFF and off is reported again, nothing happens. If the stored
                        // value is STATE_TURNING_OFF and then STATE_OFF arrives, the value is
                        // updated and enable() runs again.
                        if (adapter.getState() == BluetoothAdapter.STATE_OFF && prefs.getInt("zenkai_state_num",100) != BluetoothAdapter.STATE_OFF)
                        {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stored before enable(). The broadcasts that enable() causes (turning
                            // on, then on) are not off states, so this branch ignores them.
                            editor.putInt("zenkai_state_num", BluetoothAdapter.STATE_OFF);
                            editor.apply();
                            adapter.enable();
                            Intent serviceIntent = new Intent(this.context.getApplicationContext(), LockService.class);
                            serviceIntent.putExtra( "lock_hyouji", true );
                            serviceIntent.putExtra( "switch_bluetooth", true );
                            serviceIntent.putExtra( "packagename", "switch_bluetooth" );
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startService(serviceIntent);
                        }
                    }
                    else
                    {
                        // The opposite rule: Bluetooth is meant to stay off, so reaching the on
                        // state is undone with disable(). The same remembered-state check prevents
                        // repeats.
                        if (adapter.getState() == BluetoothAdapter.STATE_ON && prefs.getInt("zenkai_state_num", 100) != BluetoothAdapter.STATE_ON)
                        {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("zenkai_state_num", BluetoothAdapter.STATE_ON);
                            editor.apply();
                            adapter.disable();
                            Intent serviceIntent = new Intent(this.context.getApplicationContext(), LockService.class);
                            serviceIntent.putExtra( "lock_hyouji", true );
                            serviceIntent.putExtra( "switch_bluetooth", true );
                            serviceIntent.putExtra( "packagename", "switch_bluetooth" );
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startService(serviceIntent);
                        }
                    }
                }
                else
                {
                    // Transitional states are handled the same way, so a switch can be caught
                    // while still in progress. Because STATE_TURNING_OFF and STATE_OFF are stored
                    // as different values, a single switch can trigger a revert and a lock intent
                    // at both steps.
                    if(adapter.getState() == BluetoothAdapter.STATE_TURNING_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF)
                    {
                        stateEnabled = prefs.getBoolean("bluetooth_state_enable", true);
                        if (stateEnabled)
                        {
                            if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF && prefs.getInt("zenkai_state_num", 100) != BluetoothAdapter.STATE_TURNING_OFF)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("zenkai_state_num", BluetoothAdapter.STATE_TURNING_OFF);
                                editor.apply();
                                adapter.enable();
                                Intent serviceIntent = new Intent(this.context.getApplicationContext(), LockService.class);
                                serviceIntent.putExtra( "lock_hyouji", true );
                                serviceIntent.putExtra( "switch_bluetooth", true );
                                serviceIntent.putExtra( "packagename", "switch_bluetooth" );
                                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.context.startService(serviceIntent);
                            }
                        }
                        else
                        {
                            // Mirror of the case above for a switch toward on while Bluetooth is
                            // meant to stay off.
                            if (adapter.getState() == BluetoothAdapter.STATE_TURNING_ON && prefs.getInt("zenkai_state_num", 100) != BluetoothAdapter.STATE_TURNING_ON)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("zenkai_state_num", BluetoothAdapter.STATE_TURNING_ON);
                                editor.apply();
                                adapter.disable();
                                Intent serviceIntent = new Intent(this.context.getApplicationContext(), LockService.class);
                                serviceIntent.putExtra( "lock_hyouji", true );
                                serviceIntent.putExtra( "switch_bluetooth", true );
                                serviceIntent.putExtra( "packagename", "switch_bluetooth" );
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
