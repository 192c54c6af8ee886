// Stand-in for MaterialViewPager's HeaderDesign: a page's header colour resource and drawable.
package com.github.florent37.materialviewpager.header;

import android.graphics.drawable.Drawable;

public class HeaderDesign {
    public final int colorRes;
    public final Drawable drawable;

    private HeaderDesign(int colorRes, Drawable drawable) {
        this.colorRes = colorRes;
        this.drawable = drawable;
    }

    /**
     * The library also offers colour and URL factories, absent here.
     */
    public static HeaderDesign fromColorResAndDrawable(int colorRes, Drawable drawable) {
        return new HeaderDesign(colorRes, drawable);
    }
}
