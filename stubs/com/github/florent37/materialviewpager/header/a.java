// Stand-in for MaterialViewPager's obfuscated HeaderDesign (header.a): a page's header colour
// resource and drawable.
package com.github.florent37.materialviewpager.header;

import android.graphics.drawable.Drawable;

public class a {
    public final int colorRes;
    public final Drawable drawable;

    private a(int colorRes, Drawable drawable) {
        this.colorRes = colorRes;
        this.drawable = drawable;
    }

    public static a a(int colorRes, Drawable drawable) {
        return new a(colorRes, drawable);
    }
}
