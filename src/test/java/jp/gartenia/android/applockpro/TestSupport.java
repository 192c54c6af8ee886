/*
 * Holds the helpers the tests share: the "applock" preferences of the Robolectric application,
 * writes to the secure accessibility settings, draining the main looper, and a pattern drawn on
 * MaterialLockView as synthesized touch events. draw lays the view out if needed and then sends
 * DOWN, one MOVE per later dot and UP at the last dot, and drains the looper so work posted by the
 * listener has run before the caller asserts.
 */
package jp.gartenia.android.applockpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import com.amnix.materiallockview.MaterialLockView;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's preferences, the host's settings, and drawing on the pattern view. */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
    }

    /** The user switching the app's accessibility service on (or off) in the system settings. */
    static void accessibility(boolean on) {
        // Both settings are written; "off" stores 0 and an empty list of enabled services.
        Settings.Secure.putInt(context().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? "jp.gartenia.android.applockpro/jp.gartenia.android.applockpro.Access" : "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a pattern ("1".."9", row by row) on the view with touch events through each dot's centre. */
    static void draw(MaterialLockView view, String pattern) {
        // A view that has never been laid out has width 0, so it is laid out at 600x600, which
        // puts the dot centres at 100, 300 and 500 on each axis.
        if (view.getWidth() == 0) {
            int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
            view.measure(size, size);
            view.layout(0, 0, 600, 600);
        }
        // All events share one timestamp and carry no history, so each MOVE reports exactly one
        // point.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // For example, '6' gives cell 5, that is column 2 and row 1, so at 600x600 the touch
            // lands at x = 2.5 * 200 = 500 and y = 1.5 * 200 = 300.
            int cell = pattern.charAt(i) - '1';
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cell / 3 + 0.5f) * view.getHeight() / 3;
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, time);
            // UP repeats the last point; a one-character pattern sends only DOWN and UP.
            if (i == pattern.length() - 1) {
                touch(view, MotionEvent.ACTION_UP, x, y, time);
            }
        }
        idle();
    }

    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so the view must not keep a reference to it.
        event.recycle();
    }
}
