// Stand-in for com.github.florent37.materialviewpager.MaterialViewPager: a header, a strip of page
// titles and the support library's ViewPager, stacked vertically. Tapping a title switches to that
// page, and each shown page gives the header its colour and drawable through the listener.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.materialviewpager.header.HeaderDesign;

public class MaterialViewPager extends LinearLayout {

    /** Gives the header for a page. */
    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    private final ImageView header;
    private final TitleStrip strip;
    private final ViewPager pager;
    private Listener listener;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ImageView(context);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        strip = new TitleStrip(context);
        pager = new ViewPager(context);
        // A fixed id, so that fragments restored after a configuration change find their container
        pager.setId(android.R.id.tabcontent);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                strip.select(page);
                showHeader(page);
            }
        });
        float dp = getResources().getDisplayMetrics().density;
        // The header stays 100 dp tall here, with no toolbar; the library's header also carries a
        // toolbar and shrinks as the pages' content scrolls.
        addView(header, LayoutParams.MATCH_PARENT, (int) (100 * dp));
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * The library returns a PagerSlidingTabStrip here; this plain strip has no sliding indicator
     * and does not scroll.
     */
    public TitleStrip getPagerTitleStrip() {
        return strip;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        showHeader(pager.getCurrentItem());
    }

    private void showHeader(int page) {
        if (listener == null) {
            return;
        }
        HeaderDesign design = listener.getHeaderDesign(page);
        if (design == null) {
            return;
        }
        int color = getResources().getColor(design.colorRes);
        header.setBackgroundColor(color);
        // The colour and drawable switch at once here, whereas the library fades from one header
        // to the next.
        header.setImageDrawable(design.drawable);
        strip.setBackgroundColor(color);
    }

    /** One title per page; tapping a title shows its page. */
    public class TitleStrip extends LinearLayout {

        TitleStrip(Context context) {
            super(context);
        }

        public void setViewPager(final ViewPager pager) {
            removeAllViews();
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                final int page = i;
                TextView title = new TextView(getContext());
                title.setText(pager.getAdapter().getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                title.setPadding(pad, pad, pad, pad);
                title.setTextColor(0xffffffff);
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pager.setCurrentItem(page, false);
                    }
                });
                addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            select(pager.getCurrentItem());
        }

        void select(int page) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == page);
                getChildAt(i).setAlpha(i == page ? 1f : 0.6f);
            }
        }
    }
}
