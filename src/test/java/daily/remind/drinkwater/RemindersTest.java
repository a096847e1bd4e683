/*
 * Robolectric tests that drive the water reminder from the settings screen through scheduling to
 * what the user finally sees. They cover the foreground service that reads a stored list of times,
 * the two AlarmManager schedulers whose alarms reach DrinkBroadcast, the notification with id 1001
 * and the DrinkRemindWindow popup. setUp rebuilds shared singletons and wires the media player
 * shadow so played sounds can be identified, and tearDown clears the service's static flag. Most
 * expected values are worked out from the current wall clock, so they hold at any hour of the day.
 * The helpers at the end write the wake and sleep times as today's epoch millis, drive the time
 * and interval dialogs and read the alarm and notification shadows.
 */
package daily.remind.drinkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;

import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.more.MessageDialog;
import daily.remind.drinkwater.core.more.PermissionsGuideActivity;
import daily.remind.drinkwater.core.more.RemindTypeDialog;
import daily.remind.drinkwater.core.more.RingtoneDialog;
import daily.remind.drinkwater.core.remind.AutorunGuideActivity;
import daily.remind.drinkwater.core.remind.BootEventReceiver;
import daily.remind.drinkwater.core.remind.DrinkBroadcast;
import daily.remind.drinkwater.core.remind.DrinkRemindWindow;
import daily.remind.drinkwater.core.remind.IntervalPickerDialog;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.remind.ReminderActivity;
import daily.remind.drinkwater.core.remind.TimingRemindersActivity;
import daily.remind.drinkwater.core.remind.TipDialog;
import daily.remind.drinkwater.core.remind.rwservice.AlarmAssistService;
import daily.remind.drinkwater.core.remind.rwservice.AlarmForegroundService;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.core.remind.rwservice.ReminderAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.TimeTickReceiver;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.widget.ConfirmDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 7: reminders, from the settings screen through both engines to the notification and the popup. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * The Robolectric application, fetched again for each test; it is cast to App wherever the DAO
     * session is needed.
     */
    private Application app;

    /**
     * Runs before every test, so no test depends on scheduler, EventBus or media state left by
     * another.
     */
    @Before
    public void setUp() throws Exception {
        // Each test gets its own application from Robolectric, which is why singletons that cached
        // the previous one must be dropped below.
        app = RuntimeEnvironment.getApplication();
        // The schedulers are singletons holding the first Application they saw, and EventBus keeps the
        // subscribers of earlier tests: start each test from fresh ones.
        setStatic(DrinkAlarmScheduler.class, "instance", null);
        setStatic(ReminderAlarmScheduler.class, "instance", null);
        // The fields are reached by name through reflection; if a field is renamed,
        // getDeclaredField throws and every test fails in setup rather than running with stale
        // state.
        setStatic(EventBus.class, "defaultInstance", null);
        // Sounds are told apart by their offset in the resource package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Every data source reports a 500 ms duration and no preparation delay, so any player the
        // code creates can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Records each new MediaPlayer in lastPlayer, so a test can ask which raw resource was
        // loaded most recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
    }

    /**
     * Static fields outlive the test instance, so the running flag set by a service in one test
     * would otherwise carry over to the next.
     */
    @After
    public void tearDown() {
        AlarmForegroundService.running = false;
    }

    // J19
    @Test
    public void switchOffStopsTheServiceAndOnRestartsIt() {
        // setup() takes the screen through create, start and resume, as a user opening it would.
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Drops the services started while the screen came up, so the assertions below see only
        // the effects of the click.
        drainServices();
        activity.findViewById(R.id.reminder_enabled).performClick();
        // lastStopped reads to the end of the stop queue, so this checks the last service stopped,
        // whatever was stopped before it.
        assertEquals(AlarmForegroundService.class.getName(), lastStopped().getComponent().getClassName());
        // pref() defaults to true, so reading false here shows the switch actually stored off.
        assertFalse(pref(R.string.pref_reminder_enabled));
        // J26's keep-alive holds only while reminders are on: off, neither a time tick nor the service's destroy restarts it
        drainServices();
        new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        Robolectric.buildService(AlarmForegroundService.class).create().destroy();
        // Neither the tick nor the destroy may start anything, because the queue was drained just
        // before them.
        assertNull(shadowOf(app).getNextStartedService());
        activity.findViewById(R.id.reminder_enabled).performClick();
        assertEquals(AlarmForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(pref(R.string.pref_reminder_enabled));
    }

    // J20
    @Test
    public void timingModeIsAskedForThenListedAndShownOnHome() {
        // Home is created before the mode changes, so its reminder_time must follow the change
        // without being rebuilt.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        View timed = activity.findViewById(R.id.timed_mode);
        // The radio is marked pressed before the click, as a real touch would leave it.
        timed.setPressed(true);
        timed.performClick();
        // Cancelling the confirmation must leave interval mode both checked and stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.interval_mode)).isChecked());
        assertEquals("interval", PreferenceHelper.getString(app, app.getString(R.string.remind_interval_mode), ""));

        timed.setPressed(true);
        timed.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        dialog.findViewById(R.id.confirmButton).performClick();
        // Runs the work posted to the main looper by the confirmation before the stored mode and
        // the views are read.
        idle();
        assertEquals("timing", PreferenceHelper.getString(app, app.getString(R.string.remind_interval_mode), ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.row_timing).getVisibility());
        String[] slots = {"8:00", "9:00", "11:30", "13:30", "15:30", "17:30", "19:00", "20:30"};
        // The summary joins the enabled slots with ", " and ends with "...".
        assertEquals(String.join(", ", slots) + "...", text(activity, R.id.timing_summary));
        // Home shows the next of the preset slots, or the first one once the last has passed
        Calendar now = Calendar.getInstance();
        String next = slots[0];
        // The expected value is the first slot strictly later than now, in minutes since midnight.
        // At 12:10 (730) it is 13:30 (810); at exactly 9:00 it is 11:30, because 9:00 is not
        // later; after 20:30 none matches and 8:00 stays.
        for (String slot : slots) {
            String[] hm = slot.split(":");
            if (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])
                    > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) {
                next = slot;
                break;
            }
        }
        assertEquals(next, text(home, R.id.reminder_time));
    }

    // J21, J23: the Done-when check on Home
    @Test
    public void windowAndIntervalGiveTheNextReminderShownOnHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // pickTime opens the row's dialog, sets the hour and minute pickers and clicks OK.
        pickTime(activity, R.id.row_start_time, 8, 0);
        pickTime(activity, R.id.row_end_time, 22, 0);
        // The settings row pads the hour ("08:00"), while the lists store it unpadded ("8:30").
        assertEquals("08:00", text(activity, R.id.start_time));
        pickInterval(activity, R.id.radioThirtyMin);
        // the list the foreground service reloads follows the new interval
        DrinkRecord[] loaded = new Gson().fromJson(
                PreferenceHelper.getString(app, app.getString(R.string.pref_interval_product), ""), DrinkRecord[].class);
        assertEquals("8:30", loaded[1].getTimestr());
        pickInterval(activity, R.id.radioSixtyMin);
        assertEquals(app.getString(R.string.intervaltimes60), text(activity, R.id.interval_times));
        // The chosen interval is also stored in minutes.
        assertEquals(60, PreferenceHelper.getInt(app, app.getString(R.string.remind_interval_values), 0));

        // 8:00, 9:00 ... 22:00: the first hour after now, or 8:00 once 22:00 has passed
        int hour = Math.max(8, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        assertEquals((hour > 22 ? 8 : hour) + ":00", text(home, R.id.reminder_time));
    }

    // J23
    @Test
    public void aWindowWithoutNowWarnsAndRestartsTheListAtItsStart() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // The window opens at the next full hour and lasts one hour, so now is never inside it; at
        // 23:xx it runs from 0:00 to 1:00.
        int start = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        pickTime(activity, R.id.row_start_time, start, 0);
        pickTime(activity, R.id.row_end_time, (start + 1) % 24, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notAllowedText).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With now outside the window, the 60-minute list starts again at the window's start: at
        // 14:20 its first entry is 15:00.
        assertEquals(start + ":00", RemindCalculator.loadRemindTimes(app, 60).get(0).getTimestr());
    }

    // J22
    @Test
    public void toggledTimingSlotsPersistAndAreTheOnesScheduled() {
        ReminderActivity settings = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Opening the timing row only starts the activity; the started intent is caught and passed
        // to buildActivity so the screen gets the same extras.
        settings.findViewById(R.id.row_timing).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TimingRemindersActivity.class.getName(), next.getComponent().getClassName());
        TimingRemindersActivity activity = Robolectric.buildActivity(TimingRemindersActivity.class, next).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // The screen always opens with the eight preset slots.
        assertEquals(8, list.getAdapter().getCount());
        // Clicks switch off 8:00, switch 20:30 off and on again, and switch off 13:30, leaving six
        // slots on.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 7, 7);
        list.performItemClick(null, 7, 7);
        list.performItemClick(null, 3, 3);

        List<DrinkRecord> stored = ((App) app).getDaoSession().getReminderTimeDao().loadAll();
        // Toggling changes each record's on flag and keeps all eight rows rather than deleting
        // any.
        assertEquals(8, stored.size());
        List<String> on = new ArrayList<>();
        for (DrinkRecord record : stored) {
            if (record.getOn() == 1) on.add(record.getTimestr());
        }
        assertEquals("[9:00, 11:30, 15:30, 17:30, 19:00, 20:30]", on.toString());
        assertEquals("9:00, 11:30, 15:30, 17:30, 19:00, 20:30...", text(settings, R.id.timing_summary));
        // the foreground service's list and the alarms of the older engine
        assertEquals(6, RemindCalculator.loadRemindTimesFromPrefs(app).size());
        DrinkAlarmScheduler.getInstance(app).scheduleAllAlarms();
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm's PendingIntent carries its slot's code as an int extra; 0 stands for a
            // missing extra.
            codes.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("code", 0));
        }
        // Exactly one alarm per enabled slot; the two codes checked next must be absent, since
        // their slots were switched off.
        assertEquals(6, codes.size());
        assertFalse(codes.contains(80));
        assertFalse(codes.contains(1330));
    }

    // J22: the all-slots-on state is told from the slots the screen opened with
    @Test
    public void switchingOnTheOneSlotLeftOffMarksAllSlotsOn() {
        // The presets are written before the screen opens, with the last one off, so the screen
        // loads seven slots on.
        List<DrinkRecord> presets = RemindCalculator.createPresetRemindList(app);
        presets.get(7).setOn(0);
        ((App) app).getDaoSession().getReminderTimeDao().insertInTx(presets);
        TimingRemindersActivity activity = Robolectric.buildActivity(TimingRemindersActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.listview)).performItemClick(null, 7, 7);
        // Switching on the one slot left off must set the changed flag.
        assertTrue(PreferenceHelper.getBoolean(app, app.getString(R.string.key_remind_is_changed), false));
    }

    // J24
    @Test
    public void soundSwitchAndSoundTypeReachTheNotification() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        activity.findViewById(R.id.row_sound_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RingtoneDialog);
        // Choosing a ringtone previews it: the last player's source must be ringtone2, matched
        // through its offset in the resource package.
        dialog.findViewById(R.id.rb_ringtone2).performClick();
        assertEquals(rawSource(R.raw.ringtone2), shadowOf(lastPlayer).getDataSource());
        dialog.findViewById(R.id.rb_vibrate).performClick();
        // The last choice, vibration, is the one OK keeps.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.drinking_sound_vibration), text(activity, R.id.sound_text));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Clears any vibration left from the previews, so isVibrating below reflects only the
        // notification.
        vibrator.cancel();
        DrinkNotifier.getInstance().show(app, "9:00");
        assertTrue(shadowOf(vibrator).isVibrating());

        // Turns the sound switch off; from then on the notification must not vibrate and the sound
        // type row must not open a dialog that shows.
        activity.findViewById(R.id.sound_switch).performClick();
        vibrator.cancel();
        DrinkNotifier.getInstance().show(app, "10:00");
        assertFalse(shadowOf(vibrator).isVibrating());
        activity.findViewById(R.id.row_sound_type).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // J24
    @Test
    public void furtherReminderSwitchesOnlyWhileRemindersAreOn() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // The further reminder switch starts on, because pref() defaults to true and the first
        // click stores false.
        activity.findViewById(R.id.further_switch).performClick();
        assertFalse(pref(R.string.open_bubble));
        activity.findViewById(R.id.further_switch).performClick();
        assertTrue(pref(R.string.open_bubble));
        // Switches reminders off; after that the further switch must keep its value and show the
        // drinking_off_warning toast instead.
        activity.findViewById(R.id.reminder_enabled).performClick();
        activity.findViewById(R.id.further_switch).performClick();
        assertTrue(pref(R.string.open_bubble));
        assertEquals(app.getString(R.string.drinking_off_warning),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_msg)).getText().toString());
    }

    // J25
    @Test
    public void popupStyleIsStoredGuidesToTheOverlayPermissionAndOpensThePopup() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Empties the started-activity queue so the permission guide below is the first activity
        // started after the click.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.row_remind_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RemindTypeDialog);
        dialog.findViewById(R.id.type_01).performClick();
        // Confirming type_01 closes the dialog and shows romove_progress as the chosen style.
        dialog.findViewById(R.id.btn_action).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.romove_progress), text(activity, R.id.remind_type_text));
        // The guide is started from the settings activity, so it is read from that activity's
        // shadow.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsGuideActivity.class.getName(), guide.getComponent().getClassName());
        ActivityController<PermissionsGuideActivity> controller = Robolectric.buildActivity(PermissionsGuideActivity.class, guide).setup();
        controller.get().findViewById(R.id.overlayPermission_btn).performClick();
        // The overlay button sends the user to the system page that grants drawing over other
        // apps.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        // With the permission granted, pausing and resuming the guide, as returning from the
        // system page would, must make it finish.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());

        // With the popup style chosen, the service's reminder opens DrinkRemindWindow rather than
        // only notifying.
        AlarmForegroundService.showRemind(app);
        assertEquals(DrinkRemindWindow.class.getName(), nextActivity().getComponent().getClassName());
    }

    // J25
    @Test
    public void samsungIsGuidedToAutostartThenAskedAboutIt() {
        // The manufacturer must be set before the screen is built, because the autostart guide is
        // started while it comes up.
        ShadowBuild.setManufacturer("samsung");
        Robolectric.buildActivity(ReminderActivity.class).setup();
        Intent guide = nextActivity();
        assertEquals(AutorunGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Clears the queue so the next started activity is the one started by the guide's button.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<AutorunGuideActivity> controller =
                Robolectric.buildActivity(AutorunGuideActivity.class, guide).setup();
        controller.get().findViewById(R.id.ok_btn).performClick();
        // The guide's button starts the battery settings action for the manufacturer set above.
        assertEquals("com.samsung.android.sm.ACTION_BATTERY", nextActivity().getAction());
        // Coming back to the guide, as after the settings page, asks through a TipDialog whether
        // autostart was set.
        controller.pause().resume();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        tip.findViewById(R.id.timeDialogOk).performClick();
        // Confirming the tip stores shutdown as true and closes the guide.
        assertTrue(pref(R.string.shutdown));
        assertTrue(controller.get().isFinishing());
    }

    // J26
    @Test
    public void foregroundServiceShowsTheReminderWhenASlotIsDue() throws Exception {
        // Timing mode makes the service read its times from remind_time_json: one slot now and one
        // a minute later.
        PreferenceHelper.putString(app, app.getString(R.string.remind_interval_mode), "timing");
        long now = System.currentTimeMillis();
        PreferenceHelper.putString(app, "remind_time_json", new Gson().toJson(new DrinkRecord[] {
                slot(now), slot(now + 60_000)}));
        ServiceController<AlarmForegroundService> controller =
                Robolectric.buildService(AlarmForegroundService.class).create().startCommand(0, 1);
        Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
        // The foreground notification opens HomeActivity when tapped.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification reminder = null;
        // Waits in real time rather than idling the main looper: up to 50 waits of 100 ms, about
        // five seconds, stopping at the first 1001 notification that has a custom content view.
        for (int i = 0; i < 50 && reminder == null; i++) {
            Thread.sleep(100);
            Notification posted = notifications().getNotification(1001);
            if (posted != null && posted.contentView != null) reminder = posted;
        }
        // The service is destroyed before the assertions, so it stops even when they fail.
        controller.destroy();
        assertNotNull(reminder);
        // Tapping the reminder, unlike the foreground notification, opens DrinkActivity.
        assertEquals(DrinkActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // J26
    @Test
    public void keepAliveStartsTheServiceAgainWhenItIsGone() {
        // With no running service reported, a time tick must start the service.
        new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(AlarmForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Reports the service as running to the ActivityManager shadow, so the next tick must
        // start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AlarmForegroundService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertNull(shadowOf(app).getNextStartedService());

        // The assist service binds to a connection; reporting that connection as disconnected must
        // start the foreground service again.
        Robolectric.buildService(AlarmAssistService.class).create().startCommand(0, 1);
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(running.service);
        assertEquals(AlarmForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // J27: the alarm reaches DrinkBroadcast, which reminds and re-arms; switching off cancels it
    @Test
    public void olderEngineIntervalAlarmRemindsAndRearmsUntilSwitchedOff() {
        // Sets a window around now so the alarm that fires falls inside the remind hours.
        aroundNow();
        ReminderAlarmScheduler.getInstance(app).resumeAlarm();
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(first);
        // Lets DrinkBroadcast finish the work it posts before the notification and the next alarm
        // are checked.
        idle();
        assertNotNull(notifications().getNotification(1001));
        ShadowAlarmManager.ScheduledAlarm second = alarms().peekNextScheduledAlarm();
        // The receiver re-arms with a later trigger, so the chain continues after each reminder.
        assertTrue(second.getTriggerAtMs() > first.getTriggerAtMs());

        // what the switch does when turned off on API 26 and below
        PreferenceHelper.putBoolean(app, app.getString(R.string.pref_reminder_enabled), false);
        // Cancelling must leave no alarm, and a delivery that still arrives must neither notify
        // nor re-arm while reminders are off.
        ReminderAlarmScheduler.getInstance(app).cancelDailyAlarm(app);
        assertNull(alarms().peekNextScheduledAlarm());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        new DrinkBroadcast().onReceive(app, shadowOf(second.operation).getSavedIntent());
        assertNull(notifications().getNotification(1001));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    // J27
    @Test
    public void olderEngineTimingAlarmsRemindAndComeBackNextDay() {
        ((App) app).getDaoSession().getReminderTimeDao().insertInTx(RemindCalculator.createPresetRemindList(app));
        DrinkAlarmScheduler.getInstance(app).scheduleAllAlarms();
        // One alarm per preset slot: eight.
        assertEquals(8, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        alarms().fireAlarm(alarm);
        idle();
        assertNotNull(notifications().getNotification(1001));
        // Still eight after the first one fires, because its slot is scheduled again rather than
        // dropped.
        assertEquals(8, alarms().getScheduledAlarms().size());

        // Cancelling with every remind time removes all alarms.
        DrinkAlarmScheduler.getInstance(app).cancelAll(RemindCalculator.getAllRemindTimes());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    // J27: a late or stale alarm shows nothing
    @Test
    public void lateAlarmsShowNothingAndAStaleChainRestartsAtWakeTime() {
        // The window runs from an hour before now to an hour after; wakeHour is its start hour.
        int wakeHour = aroundNow();
        Intent late = new Intent("daily.remind.drinkwater.drink").setClass(app, DrinkBroadcast.class)
                .putExtra("triggerAtMillis", System.currentTimeMillis() - 5 * 60_000L).putExtra("code", 80);
        new DrinkBroadcast().onReceive(app, late);
        assertNull(notifications().getNotification(1001));
        assertEquals(1, alarms().getScheduledAlarms().size());

        Intent stale = new Intent("daily.remind.drinkwater.interval").setClass(app, DrinkBroadcast.class)
                .putExtra("triggerAtMillis", System.currentTimeMillis() - 2 * 86_400_000L).putExtra("code", 80);
        new DrinkBroadcast().onReceive(app, stale);
        assertNull(notifications().getNotification(1001));
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(wakeHour, wake.get(Calendar.HOUR_OF_DAY));
    }

    // J27: outside the remind hours the older engine's alarm goes to the next start time, never
    // to one already passed nor past today's
    @Test
    public void olderEngineStartAlarmsGoToTheNextStartTime() {
        // Each window below is built around the current hour, and each check consumes the alarm it
        // reads.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // a window that has ended today (or, just after midnight, one still ahead)
        setWindow((hour + 22) % 24, 0, (hour + 23) % 24, 0);
        ReminderAlarmScheduler.getInstance(app).resumeAlarm();
        assertNextStart((hour + 22) % 24, 0);
        // a window still ahead today (or, late at night, tomorrow's)
        setWindow((hour + 1) % 24, 0, (hour + 2) % 24, 0);
        ReminderAlarmScheduler.getInstance(app).scheduleByPeriod(app, 60);
        assertNextStart((hour + 1) % 24, 0);
        // a start later in this hour (or, in its last minutes, in the next hour)
        int startHour = Calendar.getInstance().get(Calendar.MINUTE) <= 57 ? hour : (hour + 1) % 24;
        setWindow(startHour, 59, (startHour + 2) % 24, 0);
        ReminderAlarmScheduler.getInstance(app).scheduleDailyStart();
        assertNextStart(startHour, 59);
    }

    // J28: the Done-when check
    @Test
    public void dueReminderShowsTodaysAmountsAndOpensTheDrinkScreen() {
        // Records one 250 ml drink before the reminder fires, so the notification has an amount to
        // show.
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class).setup().get();
        drink.findViewById(R.id.radio_option_250).performClick();
        drink.findViewById(R.id.confirm_button).performClick();
        idle();
        aroundNow();
        long now = System.currentTimeMillis();
        // Sent through sendBroadcast, so the receiver is reached through its declared action
        // rather than called directly.
        app.sendBroadcast(new Intent("daily.remind.drinkwater.drink").setClass(app, DrinkBroadcast.class)
                .putExtra("triggerAtMillis", now).putExtra("code", 80));
        idle();
        Notification notification = notifications().getNotification(1001);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        // 250 drunk and 1750 ml left, which sum to 2000.
        assertEquals("250", ((TextView) shown.findViewById(R.id.tvDrinkNumber)).getText().toString());
        assertEquals("1750 " + app.getString(R.string.unit_ml),
                ((TextView) shown.findViewById(R.id.tvDrinkLeft)).getText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DrinkActivity.class.getName(), tap.getComponent().getClassName());
        // The from extra tells DrinkActivity it was opened from the notification.
        assertEquals("notify", tap.getStringExtra("from"));
        Robolectric.buildActivity(DrinkActivity.class, tap).setup();
        // Opening DrinkActivity with the tap intent must cancel the reminder notification.
        assertNull(notifications().getNotification(1001));
    }

    // J29
    @Test
    public void popupPlaysItsAlertAndItsButtonsOpenTheirScreens() {
        DrinkRemindWindow window = Robolectric.buildActivity(DrinkRemindWindow.class).setup().get();
        // The popup plays alert_1 as soon as it opens.
        assertEquals(rawSource(R.raw.alert_1), shadowOf(lastPlayer).getDataSource());
        window.findViewById(R.id.drink_button).performClick();
        Intent drink = nextActivity();
        assertEquals(DrinkActivity.class.getName(), drink.getComponent().getClassName());
        // The drink button marks its intent as coming from the popup and closes the popup.
        assertEquals("remindDialog", drink.getStringExtra("from"));
        assertTrue(window.isFinishing());

        // A second popup is built, because the first one has finished.
        window = Robolectric.buildActivity(DrinkRemindWindow.class).setup().get();
        window.findViewById(R.id.remind_close).performClick();
        // The close button leads to the reminder settings screen.
        assertEquals(ReminderActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    // J30: the Done-when check
    @Test
    public void bootRestartsTheEngineOnlyWhenRemindersAreOn() {
        // The settings screen is opened first with reminders on, the default.
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        drainServices();
        // The broadcast must reach the receiver through the manifest, and idle lets it be
        // delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AlarmForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(pref(R.string.shutdown));

        // Turning reminders off must stop the boot receiver from starting the service.
        activity.findViewById(R.id.reminder_enabled).performClick();
        drainServices();
        new BootEventReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    // rules of the reminder window and the interval list
    @Test
    public void intervalListsStayInsideTheWindow() {
        setWindow(8, 0, 22, 0);
        // From 8:00 to 22:00 every hour, both ends included: 15 entries.
        assertEquals(15, RemindCalculator.loadRemindTimes(app, 60).size());
        assertTrue(RemindCalculator.isWithinRemindHours(app, at(22, 0)));
        // The window ends exactly at 22:00: one minute later is outside, and so is one minute
        // before 8:00.
        assertFalse(RemindCalculator.isWithinRemindHours(app, at(22, 1)));
        assertFalse(RemindCalculator.isWithinRemindHours(app, at(7, 59)));

        // This window crosses midnight, so its list wraps from 23:00 to 0:00.
        setWindow(22, 0, 2, 0);
        RemindCalculator.resetDefaultRemindTimes(app);
        List<String> times = new ArrayList<>();
        for (DrinkRecord record : RemindCalculator.loadRemindTimes(app, 60)) times.add(record.getTimestr());
        assertEquals("[22:00, 23:00, 0:00, 1:00, 2:00]", times.toString());
        // 1:30 is inside because the window runs past midnight; 12:00 is outside.
        assertTrue(RemindCalculator.isWithinRemindHours(app, at(1, 30)));
        assertFalse(RemindCalculator.isWithinRemindHours(app, at(12, 0)));
    }

    // a step that comes round to the wake-up time on the next day ends the list
    @Test
    public void aWakeTimeThatStepsComeRoundToEndsTheListAtBedtime() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Only the wake time changes; the bedtime stays whatever the screen already holds.
        pickTime(activity, R.id.row_start_time, 1, 0);
        assertEquals("01:00", text(activity, R.id.start_time));
        List<DrinkRecord> thirty = RemindCalculator.loadRemindTimes(app, 30);
        // From 1:00 to 23:00 in 30-minute steps: 22 hours × 2 + 1 = 45 entries, the last at 23:00.
        assertEquals(45, thirty.size());
        assertEquals("23:00", thirty.get(44).getTimestr());
        // In 2-hour steps from 1:00: 1:00, 3:00 … 23:00, which makes 12 entries.
        assertEquals(12, RemindCalculator.loadRemindTimes(app, 120).size());
    }

    // a step that lands on bedtime on the next day is the list's last entry, at its own time
    @Test
    public void aStepOnBedtimeOnTheNextDayEndsTheDrinkListThere() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        pickTime(activity, R.id.row_start_time, 7, 0);
        pickTime(activity, R.id.row_end_time, 7, 0);
        // With wake and bedtime both at 7:00, a drink at 23:00 gives the hours up to 7:00 the next
        // morning, 23:00 itself excluded.
        assertEquals("[0:00, 1:00, 2:00, 3:00, 4:00, 5:00, 6:00, 7:00]", drinkList(at(23, 0)));
        pickTime(activity, R.id.row_start_time, 9, 0);
        pickTime(activity, R.id.row_end_time, 1, 0);
        // With bedtime at 1:00, the list after a 23:00 drink stops at 1:00.
        assertEquals("[0:00, 1:00]", drinkList(at(23, 0)));
    }

    // a list kept from an earlier window, all of it outside a window past midnight
    @Test
    public void remindersOutsideAWindowPastMidnightFallBackToTheWakeTime() {
        // The window runs from 22:00 to 2:00, and the only stored slot, at noon, lies outside it.
        setWindow(22, 0, 2, 0);
        ArrayList<DrinkRecord> noon = new ArrayList<>(Collections.singletonList(slot(at(12, 0))));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(RemindCalculator.getNextRemindTimeFromList(app, noon));
        // The next reminder falls back to the window's start hour, 22.
        assertEquals(22, next.get(Calendar.HOUR_OF_DAY));
        // A fresh list is passed, so the text call cannot see anything the first call may have
        // done to it.
        noon = new ArrayList<>(Collections.singletonList(slot(at(12, 0))));
        assertEquals("22:00", RemindCalculator.getNextRemindTimeText(app, noon, 60));
    }

    // ---- helpers

    private android.media.MediaPlayer lastPlayer;

    /** A window from an hour before now to an hour after: reminders are due now. Returns its start hour. */
    private int aroundNow() {
        // At 14:25 the window is 13:25 to 15:25 and 13 is returned; at 0:10 it is 23:10 to 1:10
        // and 23 is returned.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        setWindow((hour + 23) % 24, now.get(Calendar.MINUTE), (hour + 1) % 24, now.get(Calendar.MINUTE));
        return (hour + 23) % 24;
    }

    /** The list the drink screen builds for a drink at the given time, every 60 minutes; each entry after it. */
    private String drinkList(long drinkTime) {
        // Fails at once if any entry is not strictly after the drink time.
        List<String> times = new ArrayList<>();
        for (DrinkRecord record : RemindCalculator.buildRemindTimes(app, 60, drinkTime)) {
            assertTrue(record.getTimestamp() > drinkTime);
            times.add(record.getTimestr());
        }
        return times.toString();
    }

    /** The next alarm is set at the first hour:minute after now. */
    private void assertNextStart(int hour, int minute) {
        // Takes and removes the next alarm, then requires it to be set at hour:minute, in the
        // future and less than a day ahead.
        long now = System.currentTimeMillis();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, trigger.get(Calendar.MINUTE));
        assertTrue(trigger.getTimeInMillis() > now && trigger.getTimeInMillis() < now + 86_400_000L);
    }

    /**
     * Both times are stored as epoch millis on today's date.
     */
    private void setWindow(int wakeHour, int wakeMinute, int sleepHour, int sleepMinute) {
        PreferenceHelper.putLong(app, app.getString(R.string.reminder_daily_start), at(wakeHour, wakeMinute));
        PreferenceHelper.putLong(app, app.getString(R.string.reminder_daily_end), at(sleepHour, sleepMinute));
    }

    /**
     * Today's date at hour:minute with seconds set to zero; the milliseconds keep the current
     * value.
     */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * An enabled slot whose unique id is the time's hour-minute key.
     */
    private static DrinkRecord slot(long time) {
        DrinkRecord record = new DrinkRecord();
        record.setTimestamp(time);
        record.setUniqueId(RemindCalculator.toHourMinuteKey(time));
        record.setOn(1);
        return record;
    }

    /**
     * Clicks the row, finds the pickers inside the dialog's decor view in layout order (the first
     * for the hour, the second for the minute) and clicks every text view reading "OK".
     */
    private void pickTime(Activity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers, texts);
        pickers.get(0).setValue(hour);
        pickers.get(1).setValue(minute);
        for (TextView view : texts) {
            if (view.getText().toString().equals(app.getString(R.string.ok))) view.performClick();
        }
        // Lets the work posted by OK finish before the caller reads any result.
        idle();
    }

    /**
     * Opens the interval dialog, picks the given radio, confirms and lets the posted work run.
     */
    private void pickInterval(Activity activity, int radio) {
        activity.findViewById(R.id.row_interval).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof IntervalPickerDialog);
        picker.findViewById(radio).performClick();
        picker.findViewById(R.id.timeDialogOk).performClick();
        idle();
    }

    /**
     * Walks the view tree depth first. A NumberPicker is checked before ViewGroup, so its inner
     * text field is never collected as a text view.
     */
    private static void collect(View view, List<NumberPicker> pickers, List<TextView> texts) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers, texts);
            }
        }
    }

    /**
     * Built from the raw resource's start offset, so with the transform in setUp it matches the
     * source the player was given; the file descriptor and length play no part in the match.
     */
    private DataSource rawSource(int id) {
        return DataSource.toDataSource(null, app.getResources().openRawResourceFd(id).getStartOffset(), 0);
    }

    /**
     * An unset boolean preference reads as true.
     */
    private boolean pref(int key) {
        return PreferenceHelper.getBoolean(app, app.getString(key), true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity from the application's queue.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Empties the stopped-service queue and returns its last entry, or null if nothing was
     * stopped.
     */
    private Intent lastStopped() {
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            last = i;
        }
        return last;
    }

    /**
     * The loop body is empty: each call removes one started service until the queue is empty.
     */
    private void drainServices() {
        while (shadowOf(app).getNextStartedService() != null) { }
    }

    /**
     * The shadow behind the application's AlarmManager, which records every alarm set and
     * cancelled.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The shadow behind the application's NotificationManager, where reminders are found by id.
     */
    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Runs every task already due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a static field, including a private one, through reflection, with null as the
     * instance.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
