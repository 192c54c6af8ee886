// Stand-in for com.github.florent37.materialviewpager.MaterialViewPager: a header, a strip of page
// titles and a pager, stacked vertically. The pager shows one page at a time, the adapter's
// fragment in its container, and keeps the fragments of the pages within its off-screen limit,
// hidden; tapping a title switches to that page, and each shown page gives the header its colour
// and drawable through the listener.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v4.b.v;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialViewPager extends LinearLayout {

    /** Gives the header for a page. */
    public interface a {
        com.github.florent37.materialviewpager.header.a a(int page);
    }

    private final ImageView header;
    private final TitleStrip strip;
    private final Pager pager;
    private a listener;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ImageView(context);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        strip = new TitleStrip(context);
        pager = new Pager(context);
        float dp = getResources().getDisplayMetrics().density;
        addView(header, LayoutParams.MATCH_PARENT, (int) (100 * dp));
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public Pager getViewPager() {
        return pager;
    }

    public TitleStrip getPagerTitleStrip() {
        return strip;
    }

    public void setMaterialViewPagerListener(a listener) {
        this.listener = listener;
        showHeader(pager.current);
    }

    private void showHeader(int page) {
        if (listener == null || page < 0) {
            return;
        }
        com.github.florent37.materialviewpager.header.a design = listener.a(page);
        if (design == null) {
            return;
        }
        int color = getResources().getColor(design.colorRes);
        header.setBackgroundColor(color);
        header.setImageDrawable(design.drawable);
        strip.setBackgroundColor(color);
    }

    /** The page container; holds the current page's fragment and the kept ones. */
    public class Pager extends FrameLayout {
        private v adapter;
        private int current = -1;
        private int limit;

        Pager(Context context) {
            super(context);
            // A fixed id, so that fragments restored after a configuration change find their container
            setId(android.R.id.tabcontent);
        }

        public void setAdapter(v adapter) {
            this.adapter = adapter;
            current = -1;
            show(0);
        }

        public v getAdapter() {
            return adapter;
        }

        /** Makes and keeps the fragments of the pages within limit of the shown one. */
        public void setOffscreenPageLimit(int limit) {
            this.limit = limit;
            if (adapter != null) {
                adapter.showPage(this, current, limit);
            }
        }

        public int getCurrentItem() {
            return current;
        }

        void show(int page) {
            if (page == current) {
                return;
            }
            current = page;
            adapter.showPage(this, page, limit);
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).setSelected(i == page);
                strip.getChildAt(i).setAlpha(i == page ? 1f : 0.6f);
            }
            showHeader(page);
        }
    }

    /** One title per page; tapping a title shows its page. */
    public class TitleStrip extends LinearLayout {

        TitleStrip(Context context) {
            super(context);
        }

        public void setViewPager(final Pager pager) {
            removeAllViews();
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < pager.adapter.b(); i++) {
                final int page = i;
                TextView title = new TextView(getContext());
                title.setText(pager.adapter.b(i));
                title.setGravity(Gravity.CENTER);
                title.setPadding(pad, pad, pad, pad);
                title.setTextColor(0xffffffff);
                title.setSelected(i == pager.current);
                title.setAlpha(i == pager.current ? 1f : 0.6f);
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pager.show(page);
                    }
                });
                addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
