/*
 * Robolectric tests that finish onboarding through Profile2Activity's finish button and then check
 * that the splash screen, the settings, home, drink and reminder screens, RemindCalculator, the
 * boot receiver and the home menu all read the values it left. The helper onboard sets the profile
 * fields on the App object and clicks finish. The helper start clears the queued started
 * activities, builds a screen and runs pending main-thread work. The helper next reads back which
 * explicit activity was launched. Most tests call onboard first, so the values they assert come
 * straight from its arguments.
 */
package daily.remind.drinkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daily.remind.drinkwater.core.Profile2Activity;
import daily.remind.drinkwater.core.SplashActivity;
import daily.remind.drinkwater.core.UpdateChecker;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.more.SettingsActivity;
import daily.remind.drinkwater.core.remind.BootEventReceiver;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.remind.ReminderActivity;
import daily.remind.drinkwater.core.remind.rwservice.AlarmForegroundService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: what one screen or class stores under a setting's key is what the others read. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * The end of onboarding as the profile pages leave it on App (unit 1 = ml/kg, 2 = fl oz/lbs; age; weight; activity
     * level; wake 6:30, sleep 22:15) and ChooseFinish passes the goal: Profile2's finish button.
     */
    static Activity onboard(int unit, int age, float kg, float lbs, int level, int goalMl, int goalFloz) {
        // Fields are assigned directly on the application, as the earlier profile pages leave
        // them, so only Profile2's finish step writes them onward.
        App app = (App) RuntimeEnvironment.getApplication();
        app.unitType = unit;
        app.age = age;
        app.weightKg = kg;
        app.weightLbs = lbs;
        app.activityLevel = level;
        // These times come back as "06:30" and "22:15" in the reminder test, and as 6, 30, 22 and
        // 15 from RemindCalculator.
        app.startTime = time(6, 30);
        app.endTime = time(22, 15);
        // Both goals are passed, and the unit decides which one is shown: with unit 2 the settings
        // and home screens show 100, the goalFloz argument.
        Intent intent = new Intent(app, Profile2Activity.class).putExtra("goalMl", goalMl).putExtra("goalFloz", goalFloz);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        Profile2Activity profile = Robolectric.buildActivity(Profile2Activity.class, intent).setup().get();
        // The click runs the finish step, which stores the profile and starts the next screen
        // (HomeActivity, per the first test); the activity is returned so callers can read that
        // intent.
        profile.findViewById(R.id.finish_btn).performClick();
        return profile;
    }

    /**
     * Only the hour and minute are replaced on a Calendar for now, so the date, seconds and
     * milliseconds keep their current values.
     */
    static Calendar time(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    static <T extends Activity> T start(Class<T> type) {
        // Clearing the queue first means that a later next() sees only what this screen, or later
        // calls, start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        T activity = Robolectric.buildActivity(type).setup().get();
        // idle() runs main-thread tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the given one started by class, skipping implicit intents (a view of a URL). */
    static String next(Activity activity) {
        // Polls the queue until it is empty: implicit intents have no component and are consumed
        // and skipped, and the first explicit one wins.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        // Null when nothing explicit was started.
        return null;
    }

    @Test
    public void onboardingsEndMakesSplashGoHome() {
        // Before onboarding, the splash screen, once its 2 seconds have passed, starts
        // ProfileActivity; that class is matched by name rather than by a class literal.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("daily.remind.drinkwater.core.ProfileActivity", next(first));

        // Finishing onboarding starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), next(onboard(1, 30, 65f, 143.3f, 2, 2300, 80)));

        // A second splash after onboarding goes straight to Home, so what the finish step stored
        // is what the splash screen reads.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), next(again));
    }

    @Test
    public void onboardingsProfileIsWhatSettingsHomeAndDrinkShow() {
        // Unit 2 selects fl oz and lbs: settings then show goal "100" (goalFloz), weight "154.3
        // lbs" (weightLbs), level 3 as "Moderate", and "Male" although onboard sets no gender.
        onboard(2, 40, 70f, 154.3f, 3, 2957, 100);

        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("Male", text(settings, R.id.genderText));
        assertEquals("fl oz", text(settings, R.id.unitText));
        assertEquals("100", text(settings, R.id.goalText));
        assertEquals("40", text(settings, R.id.ageText));
        assertEquals("154.3 lbs", text(settings, R.id.weightText));
        assertEquals("Moderate", text(settings, R.id.activityText));

        // Home and the drink screen must show the same unit and goal as settings.
        HomeActivity home = start(HomeActivity.class);
        assertEquals("fl oz", text(home, R.id.up_unit_text));
        assertEquals("100", text(home, R.id.today_goal));

        assertEquals("fl oz", text(start(DrinkActivity.class), R.id.ml_label));
    }

    @Test
    public void wakeAndSleepFromOnboardingAreTheReminderWindow() {
        onboard(1, 30, 65f, 143.3f, 2, 2300, 80);
        App app = (App) RuntimeEnvironment.getApplication();

        // The reminder screen shows the window as zero-padded hour and minute.
        ReminderActivity reminder = start(ReminderActivity.class);
        assertEquals("06:30", text(reminder, R.id.start_time));
        assertEquals("22:15", text(reminder, R.id.end_time));
        assertEquals(6, RemindCalculator.getWakeHour(app));
        assertEquals(30, RemindCalculator.getWakeMinute(app));
        assertEquals(22, RemindCalculator.getSleepHour(app));
        assertEquals(15, RemindCalculator.getSleepMinute(app));
    }

    @Test
    public void remindersTurnedOffInReminderActivityStayOffForAppBootAndHome() {
        onboard(1, 30, 65f, 143.3f, 2, 2300, 80);
        App app = (App) RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new BootEventReceiver().onReceive(app, boot);
        // Right after onboarding, reminders are on, so the boot receiver starts
        // AlarmForegroundService.
        assertEquals(AlarmForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // One click on the switch turns reminders from the on state shown above to off.
        start(ReminderActivity.class).findViewById(R.id.reminder_enabled).performClick();
        // Clearing the recorded services makes the nulls below reflect only the calls that follow.
        shadowOf(app).clearStartedServices();

        // With reminders off, neither App.startReminder nor a boot event starts a service, and
        // Home shows the off tip.
        app.startReminder();
        assertNull(shadowOf(app).getNextStartedService());
        new BootEventReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Reminders are off", text(start(HomeActivity.class), R.id.reminder_time_tip));
    }

    @Test
    public void updateFoundByTheCheckerIsOfferedInTheMenu() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The mock response reports a version code one higher than the installed one, so an update
        // counts as available.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"latestVCode\":" + (installed + 1) + ",\"gpUrl\":\"https://example.test/new\"}"));
            // Port 0 lets the system pick a free loopback port, and server.url() then builds the
            // real address.
            server.start(InetAddress.getLoopbackAddress(), 0);
            UpdateChecker checker = new UpdateChecker();
            // The private updateUrl field is replaced by reflection so the checker fetches from
            // the mock server.
            Field url = UpdateChecker.class.getDeclaredField("updateUrl");
            url.setAccessible(true);
            url.set(checker, server.url("/update").toString());
            // get() waits up to 10 seconds for the background fetch.
            checker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app).get(10, TimeUnit.SECONDS);
            // onPostExecute is posted to the main looper, so idling runs it before Home is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Scans the left menu's items for the one titled "Update"; if several match, the last one
        // is kept.
        ViewGroup menu = start(HomeActivity.class).findViewById(R.id.view_leftLayer);
        View update = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && title.getText().toString().equals("Update")) {
                update = menu.getChildAt(i);
            }
        }
        // A visible item_comment marks that an update is available.
        assertEquals(View.VISIBLE, update.findViewById(R.id.item_comment).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        update.performClick();
        // The click launches a view intent whose data is the gpUrl from the response.
        assertEquals(Uri.parse("https://example.test/new"), shadowOf(app).getNextStartedActivity().getData());
    }
}
