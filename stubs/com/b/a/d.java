/*
 * Stand-in for the obfuscated fade-out animation (com.b.a.d): fades the view's alpha to 0, then
 * takes it from sight (a VISIBLE view becomes INVISIBLE; GONE set meanwhile by the caller is kept)
 * and puts alpha back to 1, so a later setVisibility(VISIBLE) shows it again.
 */
package com.b.a;

import android.animation.ObjectAnimator;
import android.view.View;

public class d {
    private final View view;
    private long duration;

    public d(View view) {
        this.view = view;
    }

    public d a(long duration) {
        this.duration = duration;
        return this;
    }

    public void a() {
        c.start(view, ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f), duration,
                new Runnable() {
                    @Override
                    public void run() {
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        view.setAlpha(1f);
                    }
                });
    }
}
