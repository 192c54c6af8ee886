// Stand-in for the obfuscated support-library DialogFragment (android.support.v4.b.k): the app's
// short member names handed on to the framework's android.app.DialogFragment.
package android.support.v4.b;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

public class k extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** onCreateDialog. */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** dismiss. */
    public void a() {
        dismiss();
    }

    /** show. */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /** The host activity (any Activity may host a dialog). */
    public Activity i() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
