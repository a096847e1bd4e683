/*
 * Checks that the launcher activity opens onboarding on a first run. The launcher is looked up
 * through the package manager's launch intent instead of being named, then built with that intent.
 * The main looper is advanced two seconds, and the test asserts that the next activity it started
 * is ProfileActivity.
 */
package daily.remind.drinkwater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import daily.remind.drinkwater.core.ProfileActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: the launcher that the manifest declares opens onboarding on a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOfTheLauncherOpensOnboarding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs tasks posted with delays of up to two seconds. A longer delay would start no
        // activity here, and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
    }
}
