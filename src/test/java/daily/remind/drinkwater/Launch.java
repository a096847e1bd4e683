/*
 * Walks the app from the launcher's SplashActivity through at most eight screens, following each
 * activity the current one starts. For each screen, show prints the class and the texts of its
 * visible text views, and saves a PNG of the window when it has been laid out. Native graphics
 * mode is set so that drawing the decor view produces real pixels.
 */
package daily.remind.drinkwater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daily.remind.drinkwater.core.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: App is created from the manifest, the launcher activity runs its steps, and
 * each activity that the app itself starts is followed. Every screen is printed (class and visible texts) and saved
 * as a PNG under target/screens/. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The output directory is created up front; mkdirs returns false without error if it
        // already exists.
        new File("target/screens").mkdirs();
        // The intent matches a launcher start, with action MAIN and category LAUNCHER.
        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int screen = 1; activity != null && screen <= 8; screen++) {
            // Three seconds of clock let delayed steps such as the splash timer run before the
            // screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show(screen, activity);
            // Only the first queued start is followed; its class is loaded by name and built with
            // the same intent, so its extras reach the next screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getName() + texts);
        // A window with zero width or height is only printed, since a bitmap needs positive sizes.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String name = "target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(name)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Depth-first walk that drops any subtree whose view is not shown, and adds each non-empty
     * TextView (including subclasses such as buttons) on its own line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
