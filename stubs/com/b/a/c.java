/*
 * Stand-in for the obfuscated fade-in animation (com.b.a.c): makes the view VISIBLE and fades its
 * alpha from 0 to 1. A newer fade (in or out) on the same view cancels the running one.
 */
package com.b.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class c {
    /** The fade running on each view, shared with d. */
    static final Map<View, Animator> RUNNING = new WeakHashMap<>();

    private final View view;
    private long duration;

    public c(View view) {
        this.view = view;
    }

    public c a(long duration) {
        this.duration = duration;
        return this;
    }

    public void a() {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        start(view, ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f), duration, null);
    }

    /** Starts anim on v in place of v's running fade; end runs only if anim is not replaced. */
    static void start(final View v, Animator anim, long duration, final Runnable end) {
        Animator old = RUNNING.put(v, anim);
        if (old != null) {
            old.cancel();
        }
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (RUNNING.get(v) == animation) {
                    RUNNING.remove(v);
                    if (end != null) {
                        end.run();
                    }
                }
            }
        });
        anim.start();
    }
}
