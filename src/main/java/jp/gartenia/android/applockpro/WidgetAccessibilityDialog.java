/*
 * Hosts the settings tab's accessibility guide dialog as its only content. The Guide subclass
 * finishes the host activity whenever the dialog is dismissed.
 */
package jp.gartenia.android.applockpro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Opened by the widget when the accessibility service is off: shows the settings tab's guide
 * dialog and closes with it.
 */
public class WidgetAccessibilityDialog extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the dialog itself, so showing it again would
        // stack a second one.
        if (savedInstanceState == null) {
            new Guide().show(getSupportFragmentManager(), "dialog");
        }
    }

    public static class Guide extends SettingsFragment.AccessibilityGuideDialog {
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The activity is null once the fragment is detached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
