/*
 * Runs the app's start inside Robolectric from a plain main method. main passes the --overlay flag
 * through a system property, runs the nested Run class with JUnit, prints failure traces and exits
 * with 0 or 1. Run begins with the manifest's launch intent, builds each activity that the one
 * before it starts, and renders the decor view of the last one to a PNG.
 */
package jp.gartenia.android.applockpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start, with Robolectric as the host (not a test): resolves the launcher activity from
 * the manifest, starts it and each activity that it starts in turn, prints them and saves the last
 * screen to target/start.png. Option --overlay grants the overlay permission first.
 */
public class Start {

    public static void main(String[] args) {
        // JUnit creates Run itself, so the flag cannot be passed as an argument; a JVM-wide system
        // property carries it, and Boolean.getBoolean reads it back.
        System.setProperty("start.overlay", String.valueOf(Arrays.asList(args).contains("--overlay")));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A nonzero exit code on any failure lets a calling script tell that the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Set before the first activity is built so that its startup already sees the overlay
            // permission.
            ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("start.overlay"));
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity last = null;
            // The chain ends at no intent, at an intent with no component (such as a settings
            // action), or at an activity of another package.
            while (intent != null && intent.getComponent() != null
                    && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<? extends Activity> activityClass =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Started " + activityClass.getSimpleName());
                last = Robolectric.buildActivity(activityClass, intent).setup().get();
                // Draining the looper runs work the activity posted, so starts made after setup
                // are also recorded.
                shadowOf(Looper.getMainLooper()).idle();
                // Only the first queued activity is followed; any others started in the same step
                // are dropped.
                intent = shadowOf(app).getNextStartedActivity();
            }
            View screen = last.getWindow().getDecorView();
            // The decor view has its size from setup()'s layout pass, and that size becomes the
            // bitmap size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // FileOutputStream does not create directories, so target must already exist; PNG is
            // lossless and ignores the quality of 100.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Last screen: " + last.getClass().getSimpleName() + ", saved to target/start.png");
        }
    }
}
