// Stand-in for the obfuscated AppCompatActivity (android.support.v7.a.d): a plain Activity whose
// e() gives the framework FragmentManager.
package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

public class d extends Activity {

    public FragmentManager e() {
        return getFragmentManager();
    }
}
