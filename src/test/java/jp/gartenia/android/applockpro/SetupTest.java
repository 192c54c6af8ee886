/*
 * Drives the first-run pattern setup in MainActivity and the theme choice in ThemeSelectActivity
 * through their views, checking the messages shown, the stored preferences and the activities that
 * are started. Patterns go in through TestSupport.draw, time is moved on with later, and await
 * waits for a condition before the last check.
 */
package jp.gartenia.android.applockpro;

import static jp.gartenia.android.applockpro.LockScreenTest.*;
import static jp.gartenia.android.applockpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.amnix.materiallockview.MaterialLockView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** First-run setup and the theme. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void firstRunSetup() {
        // One launcher app is registered so the setup has a package to write into the prefs, which
        // the end of the test looks for.
        launcherApp("com.example.mail", new ColorDrawable(Color.RED));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        MaterialLockView p = a.findViewById(R.id.pattern);
        TextView text = a.findViewById(R.id.text1);
        // A three-dot pattern shows te3 and stores nothing.
        drawAndSee(p, "123", text, R.string.te3);
        assertFalse(prefs().contains("pattern"));
        drawAndSee(p, "12369", text, R.string.te4);
        // A second pattern that differs from the first ("12369" then "14789") shows te5, and still
        // nothing is stored.
        drawAndSee(p, "14789", text, R.string.te5);
        assertFalse(prefs().contains("pattern"));
        // Reset returns the screen to te0, so the next draw counts as a first entry again.
        a.findViewById(R.id.reset_text).performClick();
        assertEquals(a.getString(R.string.te0), text.getText().toString());
        drawAndSee(p, "14789", text, R.string.te4);
        // Drawing the same pattern twice shows te4 and then te6, and only then are "pattern" and
        // "pattern_set_ok" written.
        drawAndSee(p, "14789", text, R.string.te6);
        assertEquals("14789", prefs().getString("pattern", null));
        assertTrue(prefs().getBoolean("pattern_set_ok", false));
        later(1500);
        View button = a.findViewById(R.id.tuto_play);
        assertTrue(button.isShown());
        button.performClick();
        // The tutorial button opens the system accessibility settings, as an action-only intent.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        c.pause().stop();
        accessibility(true);
        // Leaving and coming back after accessibility is switched on runs restart and resume,
        // where the screen sees the new setting.
        c.restart().resume();
        later(2000);
        // After the 2000 ms, MainActivity2 is the next activity started and MainActivity is
        // finishing.
        assertEquals(MainActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The app's entry is waited for before its value is read, and it is then stored as false.
        await(() -> prefs().contains("com.example.mail"));
        assertFalse(prefs().getBoolean("com.example.mail", true));
    }

    @Test
    public void themeMarksAndBackgrounds() {
        ThemeSelectActivity a = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        // Theme n uses backgrounds[n - 1]: themes 1 to 3 are gradient drawables and themes 4 to 15
        // are mipmaps.
        int[] backgrounds = {R.drawable.bg_grad1, R.drawable.bg_grad2, R.drawable.bg_grad3, R.mipmap.bg4, R.mipmap.bg5,
                R.mipmap.bg6, R.mipmap.bg7, R.mipmap.bg8, R.mipmap.bg9, R.mipmap.bg10, R.mipmap.bg11, R.mipmap.bg12,
                R.mipmap.bg13, R.mipmap.bg14, R.mipmap.bg15};
        // With no theme stored yet, theme 1 is the one marked.
        assertMarked(a, 1);
        // These prefs and the launcher app must be in place before LockService is first started
        // inside the loop.
        prefs().edit().putString("pattern", "12369").putBoolean("finger_print", false).commit();
        launcherApp("com.example.mail", new ColorDrawable(Color.RED));
        ServiceController<LockService> lock = null;
        // Counting down from 15 means each click changes the choice from the one before, starting
        // with a theme other than the default 1.
        for (int n = 15; n >= 1; n--) {
            a.findViewById(id("card_view" + n)).performClick();
            assertMarked(a, n);
            assertEquals(n, prefs().getInt("theme_select", 0));
            // the lock of a chosen app
            Intent start = new Intent(context(), LockService.class).putExtra("lock_hyouji", true)
                    .putExtra("packagename", "com.example.mail");
            // The service is built once; later rounds hand the new intent to the same instance, so
            // each startCommand must pick up the newly chosen theme.
            lock = lock == null ? Robolectric.buildService(LockService.class, start).create() : lock.withIntent(start);
            lock.startCommand(0, 1);
            assertEquals(backgrounds[n - 1], res(lock.get().lockRoot.getBackground()));
            // the setup screen
            MainActivity setup = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(backgrounds[n - 1], res(setup.findViewById(R.id.lock_zentai).getBackground()));
        }
    }

    /**
     * Checks that exactly one of check1..check15 is shown, the one for theme n, and names the
     * failing check in the message.
     */
    static void assertMarked(ThemeSelectActivity a, int n) {
        for (int i = 1; i <= 15; i++) {
            assertEquals("check" + i, i == n, a.findViewById(id("check" + i)).isShown());
        }
    }

    /**
     * Resolves numbered ids such as "card_view7" by name at run time; getIdentifier gives 0 for a
     * name that does not exist.
     */
    static int id(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    static void drawAndSee(MaterialLockView p, String pattern, TextView text, int message) {
        draw(p, pattern);
        assertEquals(text.getContext().getString(message), text.getText().toString());
        // Time is moved on 600 ms after each message check, before the next draw.
        later(600);
    }
}
