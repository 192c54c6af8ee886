/*
 * Holds one row of the locked-apps list: icon, label, lock flag and package name, all set by the
 * constructor. The fragment finds rows to remove through getPackageName.
 */
package jp.gartenia.android.applockpro;

import android.graphics.drawable.Drawable;

public class LockedAppInfo {
    public Drawable icon = null;
    public String label = null;
    public boolean locked = false;
    public String packageName = null;

    public LockedAppInfo(Drawable icon, String label, boolean locked, String packageName) {
        this.icon = icon;
        this.label = label;
        this.locked = locked;
        this.packageName = packageName;
    }
    String getPackageName(){
        return this.packageName;
    }
}
