/*
 * Holds one row of the all-apps list: icon, label, lock flag and package name. The fragment swaps
 * in a new instance on a lock change instead of editing these fields.
 */
package jp.gartenia.android.applockpro;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon = null;
    public String label = null;
    public boolean locked = false;
    public String packageName = null;

    public AppInfo(Drawable icon, String label, boolean locked, String packageName) {
        this.icon = icon;
        this.label = label;
        this.locked = locked;
        this.packageName = packageName;
    }
    String getPackageName(){
        return this.packageName;
    }
}
