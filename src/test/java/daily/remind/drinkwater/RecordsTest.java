/*
 * Robolectric tests for the drink log calendar (ReporterActivity), the record edit and delete
 * flow, the week, month and year pages of StaticReportActivity, the day-goal worker and DateUtil's
 * period bounds. Records are saved through RemindCalculator.saveRecord and goal rows through the
 * DAO. The screens are then built, and their text views, chart points and calendar cells are read
 * back. Dates are built from the current clock with at() and Calendar arithmetic, so expected
 * values are worked out for whatever day the tests run. openReport installs a synchronous
 * WorkManager before the report opens, so the goal worker has finished before its results are
 * checked.
 */
package daily.remind.drinkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtil;

import com.ldf.calendar.view.MonthPager;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import daily.remind.drinkwater.core.more.RecordEditDialog;
import daily.remind.drinkwater.core.record.MonthReportFragment;
import daily.remind.drinkwater.core.record.RecordFragment;
import daily.remind.drinkwater.core.record.ReporterActivity;
import daily.remind.drinkwater.core.record.StaticReportActivity;
import daily.remind.drinkwater.core.record.YearChartFragment;

import java.util.HashMap;
import java.util.Map;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.utils.PreferenceHelper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.WorkManager;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DrinkRecords;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: the drink log calendar, editing and deleting records, the reports and the day-goal worker. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /** A time on dayOfMonth of the month monthOffset months from now. */
    private static long at(int monthOffset, int dayOfMonth, int hour) {
        // Moves to the 1st, shifts by monthOffset months, then sets day, hour and minute; e.g.
        // at(-1, 10, 9) is 09:00 on the 10th of last month. Seconds and milliseconds keep the
        // clock's current values.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** Stores a drink the way DrinkActivity does, at the given time. */
    private static DrinkRecords drink(long time, int ml, int goal) {
        DrinkRecords r = new DrinkRecords();
        // A random record id lets stored() find this exact row again later.
        r.setRecordId(UUID.randomUUID().toString());
        r.setCapacity(ml);
        // Fluid ounces come from integer division by 30, so 1500 ml is stored as 50 and 250 ml as
        // 8.
        r.setCapacityFloz(ml / 30);
        r.setDateStr(DateUtil.formatMillis(time, "yyyy-MM-dd"));
        r.setDrinkTime(time);
        r.setGoal(goal);
        r.setGoalFloz(goal / 30);
        r.setWaterType(0);
        RemindCalculator.saveRecord(r);
        return r;
    }

    /**
     * Opens the report screen after setting WorkManager up as the manifest's startup provider does on a device
     * (Robolectric creates no providers), with work run at once on the calling thread.
     */
    private static StaticReportActivity openReport() {
        // Both executors run work on the calling thread, and the delegate replaces the WorkManager
        // instance, so work enqueued while the report opens has finished when setup returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(App.getInstance(), config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        StaticReportActivity activity = Robolectric.buildActivity(StaticReportActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The day cells of the month page the pager shows, from the 1st of that month on. */
    private static List<View> monthCells(MonthPager pager) {
        ViewGroup page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps several month pages as children; the one whose tag equals the
            // current item index is the page on screen.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                page = (ViewGroup) pager.getChildAt(i);
            }
        }
        List<View> cells = new ArrayList<>();
        for (int row = 0; row < page.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) page.getChildAt(row);
            for (int col = 0; col < line.getChildCount(); col++) {
                View cell = line.getChildAt(col);
                // Cells before the first "1" belong to the previous month and are skipped, so
                // cells.get(d - 1) is day d of the month on show.
                if (!cells.isEmpty() || text(cell, R.id.day_text).equals("1")) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    @Test
    public void calendarMarksGoalDaysAndListsTheChosenDay() {
        // Last month: the 10th totals 2000 of 2000, the 11th 500 of 2000, the 12th nothing; two
        // months back, the 5th has 2500 of 2000.
        drink(at(-1, 10, 9), 1500, 2000);
        drink(at(-1, 10, 15), 500, 2000);
        drink(at(-1, 11, 9), 500, 2000);
        drink(at(-2, 5, 9), 2500, 2000);
        ReporterActivity activity = Robolectric.buildActivity(ReporterActivity.class).setup().get();
        idle();
        MonthPager pager = activity.findViewById(R.id.calendar_pager);

        // The log opens on the current month, so one press shows last month, whose title is year
        // and month number with no leading zero.
        activity.findViewById(R.id.button_pre).performClick();
        idle();
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(at(-1, 1, 0));
        assertEquals(month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1), text(activity.getWindow().getDecorView(), R.id.date_text));
        List<View> cells = monthCells(pager);
        // Index 9 is the 10th: a met day's mark is visible but disabled, a missed day's mark is
        // visible and enabled, and a day with no drinks has no mark.
        View met = cells.get(9).findViewById(R.id.iv_mark);
        View missed = cells.get(10).findViewById(R.id.iv_mark);
        assertEquals(View.VISIBLE, met.getVisibility());
        assertFalse(met.isEnabled());
        assertEquals(View.VISIBLE, missed.getVisibility());
        assertTrue(missed.isEnabled());
        assertEquals(View.GONE, cells.get(11).findViewById(R.id.iv_mark).getVisibility());

        // Choosing the 10th lists its two drinks and fills the summary: a total of 2000, the goal
        // 2000 at the start of the unit text, and 100%.
        cells.get(9).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.records_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1500", text(list.getChildAt(0), R.id.record_item_volume));
        assertEquals("500", text(list.getChildAt(1), R.id.record_item_volume));
        assertEquals("2000", text(activity.getWindow().getDecorView(), R.id.value_text));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.unit_text).startsWith("2000"));
        assertEquals("100%", text(activity.getWindow().getDecorView(), R.id.status_text));

        activity.findViewById(R.id.button_pre).performClick();
        idle();
        // Index 4 is the 5th of two months back; 2500 of 2000 also counts as met.
        View earlier = monthCells(pager).get(4).findViewById(R.id.iv_mark);
        assertEquals(View.VISIBLE, earlier.getVisibility());
        assertFalse(earlier.isEnabled());
    }

    /**
     * Reads a record back by its id; null once it has been deleted.
     */
    private static DrinkRecords stored(DrinkRecords r) {
        List<DrinkRecords> rows = ((App) App.getInstance()).getDaoSession().getDrinkRecordsDao().queryBuilder()
                .where(DrinkRecordsDao.Properties.RecordId.eq(r.getRecordId())).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void editingAndDeletingARecordChangeTheDayAndHome() {
        // Midnight today; the two drinks fall one and two minutes after it, and a third, one hour
        // before it, falls on yesterday.
        long midnight = at(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0);
        DrinkRecords first = drink(midnight + 60_000, 300, 2000);
        DrinkRecords second = drink(midnight + 120_000, 200, 2000);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(midnight - 3_600_000);
        drink(yesterday.getTimeInMillis(), 250, 2000);
        // Offline, so that Home's update check does not look up the maker's host.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Home is built too, so the test can check that changes in the log also update Home's
        // total.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ReporterActivity activity = Robolectric.buildActivity(ReporterActivity.class).setup().get();
        idle();
        View screen = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.records_list);
        // Today's total starts at 300 + 200 = 500.
        assertEquals("500", text(screen, R.id.value_text));

        // Today's rows come newest first: row 0 is the 200 ml drink.
        list.getChildAt(0).findViewById(R.id.record_item_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText amount = edit.findViewById(R.id.input_value);
        // An empty amount is refused: the dialog stays open and the stored capacity stays 200.
        amount.setText("");
        edit.findViewById(R.id.btn_action).performClick();
        assertTrue(edit.isShowing());
        assertEquals(200, stored(second).getCapacity());
        amount.setText("450");
        edit.findViewById(R.id.btn_action).performClick();
        idle();
        assertFalse(edit.isShowing());
        assertEquals(450, stored(second).getCapacity());
        // Replacing 200 with 450 makes the day 300 + 450 = 750 on both the log and Home.
        assertEquals("750", text(screen, R.id.value_text));
        assertEquals("750", text(home.getWindow().getDecorView(), R.id.today_drank));

        // Row 1 is the older 300 ml drink; its more area opens a popup whose confirm item asks
        // again in a dialog before deleting.
        list.getChildAt(1).findViewById(R.id.record_item_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_confirm_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        // After the delete, only the 450 ml drink is left in the store and on both screens.
        assertEquals(null, stored(first));
        assertEquals("450", text(screen, R.id.value_text));
        assertEquals("450", text(home.getWindow().getDecorView(), R.id.today_drank));

        // A past day's row, bound in the holder that showed today's row, opens no popup from its more area.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            // Yesterday is in the previous month only when today is the 1st; the calendar is then
            // moved back a month before yesterday's cell is chosen.
            activity.findViewById(R.id.button_pre).performClick();
            idle();
        }
        monthCells(activity.findViewById(R.id.calendar_pager)).get(yesterday.get(Calendar.DAY_OF_MONTH) - 1).performClick();
        idle();
        // The list now shows yesterday's single 250 ml drink in its first holder.
        assertEquals("250", text(list.getChildAt(0), R.id.record_item_volume));
        list.getChildAt(0).findViewById(R.id.record_item_more).performClick();
        // The latest popup is still the one from the delete, so this click opened no new popup.
        assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * Returns the view of the first attached fragment of the given class, or null when none is
     * attached.
     */
    private static View page(StaticReportActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The chart's points as x -> percent. */
    private static Map<Integer, Integer> points(View page, int chartId) {
        Map<Integer, Integer> points = new HashMap<>();
        // Only the chart's first line is read; x is the position in the period, and y is truncated
        // to a whole percent.
        for (PointValue p : ((LineChartView) page.findViewById(chartId)).getLineChartData().getLines().get(0).getValues()) {
            points.put((int) p.getX(), (int) p.getY());
        }
        return points;
    }

    /** The report header: average ml a day, average drinks a day, percent of the goal. */
    private static String header(StaticReportActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // The three values are joined with spaces, giving texts such as "585 0 29".
        return text(screen, R.id.text_value) + " " + text(screen, R.id.first_tip_value) + " " + text(screen, R.id.sec_tip_value);
    }

    @Test
    public void weekChartShowsEachDaysPercentOfItsGoal() {
        Calendar sunday = Calendar.getInstance();
        // Goes back to this week's Sunday and then 7 days more, which is last week's Sunday; e.g.
        // from a Wednesday it subtracts 7 + 3 = 10 days. The minutes keep the clock's value.
        sunday.add(Calendar.DATE, -7 - (sunday.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        sunday.set(Calendar.HOUR_OF_DAY, 9);
        long day = 24L * 3600 * 1000;
        // Monday has 1000 of 2000, Tuesday 1500 + 1000 of 2500, Wednesday 600 of 2400: 50, 100 and
        // 25 percent.
        drink(sunday.getTimeInMillis() + day, 1000, 2000);
        drink(sunday.getTimeInMillis() + 2 * day, 1500, 2500);
        drink(sunday.getTimeInMillis() + 2 * day + 3600_000, 1000, 2500);
        drink(sunday.getTimeInMillis() + 3 * day, 600, 2400);
        StaticReportActivity activity = openReport();
        View week = page(activity, RecordFragment.class);
        String thisWeek = text(week, R.id.range_label);

        // The page opens on this week; its label is kept so the test can check that next returns
        // to it.
        week.findViewById(R.id.prev_button).performClick();
        idle();
        // Last week's label starts with its Sunday as MM/dd followed by a dash.
        assertTrue(text(week, R.id.range_label).startsWith(DateUtil.formatMillis(sunday.getTimeInMillis(), "MM/dd") + "-"));
        Map<Integer, Integer> expected = new HashMap<>();
        // Sunday and Thursday to Saturday have no drinks and show 0.
        int[] percents = {0, 50, 100, 25, 0, 0, 0};
        for (int x = 0; x < 7; x++) {
            expected.put(x, percents[x]);
        }
        assertEquals(expected, points(week, R.id.record_line_chart));
        // 4100 ml over 7 days, 4 drinks over 7 days, 4100 of 7 x 2000.
        assertEquals("585 0 29", header(activity));

        week.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(thisWeek, text(week, R.id.range_label));
    }

    @Test
    public void reportTabsShowTheAveragesOfTheirPeriod() {
        App app = (App) App.getInstance();
        // key_goal_ml of 200 is the daily goal that the percentages in this test are measured
        // against.
        PreferenceHelper.putInt(app, app.getString(R.string.key_goal_ml), 200);
        Calendar now = Calendar.getInstance();
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        int year = now.getActualMaximum(Calendar.DAY_OF_YEAR);
        // left counts today and the days after it in this month, and the drink is 100 ml for each;
        // e.g. on the 21st of a 30-day month left is 10 and ml is 1000.
        int left = days - now.get(Calendar.DAY_OF_MONTH) + 1;
        int ml = 100 * left;
        // A single drink one minute after today's midnight, with a goal of 200.
        drink(at(0, now.get(Calendar.DAY_OF_MONTH), 0) + 60_000, ml, 200);
        StaticReportActivity activity = openReport();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
        // The week: ml and 1 drink over 7 days, ml of 7 x 200 (capped at 100 %).
        assertEquals(ml / 7 + " 0 " + Math.min(100, ml / 14), header(activity));

        // The worker has now written today's goal; the month's goal is 200 a day from today to its last day.
        activity.findViewById(R.id.month).performClick();
        idle();
        // The month tab moves the pager to page 1 and the year tab to page 2.
        assertEquals(1, pager.getCurrentItem());
        // The month's percent is always 50, as 100 x left is half of 200 x left; with ml 1000 in a
        // 30-day month the average is 33.
        assertEquals(ml / days + " 0 50", header(activity));

        // The year's goal is 200 a day over the whole year.
        activity.findViewById(R.id.year).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // ml / (2 x year) is ml x 100 over year x 200; e.g. 1000 ml in a 365-day year gives an
        // average of 2 and 1 %.
        assertEquals(ml / year + " 0 " + ml / (2 * year), header(activity));
    }

    @Test
    public void monthReportAveragesAndMovesByMonth() {
        // Last month gets 2000 ml on the 10th and 500 ml on the 11th, three drinks in all.
        drink(at(-1, 10, 9), 1500, 2000);
        drink(at(-1, 10, 15), 500, 2000);
        drink(at(-1, 11, 9), 500, 2000);
        Calendar previous = Calendar.getInstance();
        previous.setTimeInMillis(at(-1, 1, 9));
        // days is the length of last month, which the averages and the point count depend on.
        int days = previous.getActualMaximum(Calendar.DAY_OF_MONTH);
        StaticReportActivity activity = openReport();
        activity.findViewById(R.id.month).performClick();
        idle();
        View month = page(activity, MonthReportFragment.class);
        String thisMonth = text(month, R.id.titleText);
        // The month page opens on this month, which has no drinks.
        assertEquals("0 0 0", header(activity));

        month.findViewById(R.id.calendar_prev_button).performClick();
        idle();
        // The title is the month number, a slash and the year, with no leading zero.
        assertEquals((previous.get(Calendar.MONTH) + 1) + "/" + previous.get(Calendar.YEAR), text(month, R.id.titleText));
        // 2500 ml and 3 drinks over the month's days, 2500 of days x 2000 (4 % whatever the month's length).
        String averages = 2500 / days + " 0 4";
        assertEquals(averages, header(activity));
        Map<Integer, Integer> points = points(month, R.id.chart_top);
        // There is one point per day, with x counting from 0, so x 9 is the 10th at 2000 of 2000
        // and x 10 the 11th at 500 of 2000.
        assertEquals(days, points.size());
        assertEquals(100, (int) points.get(9));
        assertEquals(25, (int) points.get(10));
        assertEquals(0, (int) points.get(11));
        // Back on the month tab after the week tab, the averages are still those of the month on show.
        activity.findViewById(R.id.week).performClick();
        activity.findViewById(R.id.month).performClick();
        idle();
        assertEquals(averages, header(activity));

        // Next returns to this month and its empty averages.
        month.findViewById(R.id.calendar_next_button).performClick();
        idle();
        assertEquals(thisMonth, text(month, R.id.titleText));
        assertEquals("0 0 0", header(activity));
    }

    @Test
    public void yearReportAveragesAndMovesByYear() {
        // Today gets 1200 + 800 = 2000 ml; at(-12, 15, 9) puts 3650 ml on the 15th of this month
        // last year.
        long midnight = at(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0);
        drink(midnight + 60_000, 1200, 2000);
        drink(midnight + 120_000, 800, 2000);
        drink(at(-12, 15, 9), 3650, 2000);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, -1);
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR);
        int lastDays = last.getActualMaximum(Calendar.DAY_OF_YEAR);
        StaticReportActivity activity = openReport();
        activity.findViewById(R.id.year).performClick();
        idle();
        View year = page(activity, YearChartFragment.class);
        // This year's average divides today's 2000 ml by the days in the year, e.g. 2000 / 365 =
        // 5.
        assertEquals(2000 / days + " 0 0", header(activity));

        year.findViewById(R.id.prev_button_container).performClick();
        idle();
        assertEquals(String.valueOf(last.get(Calendar.YEAR)), text(year, R.id.year_text));
        // Last year's 3650 ml gives 10 a day over 365 days, or 9 in a leap year.
        assertEquals(3650 / lastDays + " 0 0", header(activity));

        year.findViewById(R.id.next_button_container).performClick();
        idle();
        // Next moves forward one year, back to this year.
        assertEquals(String.valueOf(last.get(Calendar.YEAR) + 1), text(year, R.id.year_text));
        assertEquals(2000 / days + " 0 0", header(activity));
    }

    @Test
    public void goalWorkerWritesTodaysGoalRow() throws Exception {
        App app = (App) App.getInstance();
        // A goal row of 1800 three days ago is the only row before the worker runs.
        EveryDayGoal old = new EveryDayGoal();
        old.setGoal(1800);
        old.setDateStr(DateUtil.formatMillis(System.currentTimeMillis() - 3 * 24 * 3600_000L, "yyyy-MM-dd"));
        app.getDaoSession().getEveryDayGoalDao().insert(old);
        // The current daily goal of 2300 is what the worker is expected to write for today.
        PreferenceHelper.putInt(app, app.getString(R.string.key_goal_ml), 2300);

        openReport();
        // getWorkInfosForUniqueWork returns a future; get() waits for it, and the first entry is
        // the run started when the report opened.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("EveryDayGoalWorker").get();
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        Map<String, Integer> goals = new HashMap<>();
        for (EveryDayGoal g : app.getDaoSession().getEveryDayGoalDao().loadAll()) {
            goals.put(g.getDateStr(), g.getGoal());
        }
        Map<String, Integer> expected = new HashMap<>();
        // The expected rows: 2 and 1 days ago filled with the last stored goal, 1800, next to the
        // original row, and today with 2300, exactly four dates.
        for (int daysAgo = 3; daysAgo >= 0; daysAgo--) {
            expected.put(DateUtil.formatMillis(System.currentTimeMillis() - daysAgo * 24 * 3600_000L, "yyyy-MM-dd"), daysAgo == 0 ? 2300 : 1800);
        }
        assertEquals(expected, goals);
    }

    // ---- Issue 22: the period bounds and the yyyy-MM-dd text of DateUtil, which the reports query by ----

    @Test
    public void weekAndMonthBoundsAreTheFirstAndLastMomentOfTheirPeriod() {
        // The default locale is saved and restored in finally, so the locale changes never carry
        // into later tests.
        Locale locale = Locale.getDefault();
        try {
            // en-US starts its weeks on Sunday, ar-EG on Saturday; the reports' weeks run Sunday to Saturday in both.
            for (Locale weekLocale : new Locale[] {Locale.US, Locale.forLanguageTag("ar-EG")}) {
                Locale.setDefault(weekLocale);
                Calendar sunday = Calendar.getInstance();
                sunday.clear();
                // clear() zeroes every field first, so sunday is Sunday 4 May 2025 at 00:00:00.000
                // in the current zone.
                sunday.set(2025, Calendar.MAY, 4);
                Calendar nextSunday = (Calendar) sunday.clone();
                nextSunday.add(Calendar.DATE, 7);
                for (int i = 0; i < 7; i++) {
                    Calendar day = (Calendar) sunday.clone();
                    day.add(Calendar.DATE, i);
                    // 10:00:00.500, a time with milliseconds as the screens take it from the clock.
                    day.set(Calendar.HOUR_OF_DAY, 10);
                    day.set(Calendar.MILLISECOND, 500);
                    // Each day from that Sunday to Saturday must give the same bounds: start is
                    // Sunday's first millisecond and end is one millisecond before the next
                    // Sunday, whichever day the locale begins its week on.
                    assertEquals(weekLocale + " day " + i, sunday.getTimeInMillis(), DateUtil.startOfWeek(day.getTime()));
                    assertEquals(weekLocale + " day " + i, nextSunday.getTimeInMillis() - 1, DateUtil.endOfWeek(day.getTime()));
                }
            }
        } finally {
            Locale.setDefault(locale);
        }
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(2024, Calendar.FEBRUARY, 1);
        Calendar mid = (Calendar) first.clone();
        mid.set(Calendar.DAY_OF_MONTH, 15);
        mid.set(Calendar.HOUR_OF_DAY, 10);
        mid.set(Calendar.MILLISECOND, 500);
        // startOfMonth of 15 February 10:00:00.500 is 1 February 00:00:00.000.
        assertEquals(first.getTimeInMillis(), DateUtil.startOfMonth(mid.getTime()));
        // 2024 is a leap year, so February ends on the 29th, and lastDayOfMonthDate gives the last
        // second of that day.
        assertEquals("2024-02-29 23:59:59", DateUtil.formatMillis(DateUtil.lastDayOfMonthDate(2024, Calendar.FEBRUARY).getTime(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void aDayIsWrittenAsItselfInARightToLeftLocale() {
        Calendar leapDay = Calendar.getInstance();
        leapDay.clear();
        leapDay.set(2024, Calendar.FEBRUARY, 29, 12, 0);
        Locale locale = Locale.getDefault();
        try {
            // Under an Arabic default locale the day must still be written with the same digits
            // and order, matching the stored dateStr values the reports query by.
            Locale.setDefault(new Locale("ar"));
            assertEquals("2024-02-29", DateUtil.formatMillis(leapDay.getTimeInMillis(), "yyyy-MM-dd"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // Issue 24: the record edit dialog.

    @Test
    public void editingTheTimeOfAnEarlierDaysRecordKeepsItsDay() {
        // Yesterday at 10:00, so a change of date in the edit dialog would show as a different day
        // of the year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        DrinkRecords record = drink(day.getTimeInMillis(), 250, 2000);
        ReporterActivity activity = Robolectric.buildActivity(ReporterActivity.class).setup().get();
        // saved receives the time the dialog hands to its callback; -1 means the callback never
        // ran.
        long[] saved = {-1};
        RecordEditDialog edit = new RecordEditDialog(activity, record, (ml, time) -> saved[0] = time);
        edit.show();
        OnboardingTest.pickTime(edit.findViewById(R.id.row_time), 20, 30);   // later in that day than 10:00
        assertEquals("20:30", text(edit.getWindow().getDecorView(), R.id.txt_time));
        // Saving passes the new time to the callback; it must be yesterday at 20:30, not today at
        // 20:30.
        edit.findViewById(R.id.btn_action).performClick();
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(saved[0]);
        assertEquals(day.get(Calendar.YEAR), picked.get(Calendar.YEAR));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, picked.get(Calendar.MINUTE));
    }

    // ---- Issue 25: goal padding of the week and year reports, the drink log's ounce goal, closed screens

    /** Stores day's goal row the way the goal worker does. */
    private static void storeGoal(Calendar day, int goal) {
        EveryDayGoal row = new EveryDayGoal();
        row.setGoal(goal);
        // The goal's date is stored both as milliseconds and as yyyy-MM-dd text.
        row.setModifyDate(day.getTimeInMillis());
        row.setDateStr(DateUtil.formatMillis(day.getTimeInMillis(), "yyyy-MM-dd"));
        ((App) App.getInstance()).getDaoSession().getEveryDayGoalDao().insert(row);
    }

    @Test
    public void weekGoalCountsEachDayBeforeTheFirstStoredGoalOnce() {
        Calendar day = Calendar.getInstance();
        // Last week's Sunday plus 2 days is last week's Tuesday; e.g. from a Wednesday it goes 7 +
        // 3 - 2 = 8 days back.
        day.add(Calendar.DATE, -7 - (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 2);
        day.set(Calendar.HOUR_OF_DAY, 9);
        // One drink of 1400 ml on that Tuesday, before the goal rows are stored from the same day
        // on.
        drink(day.getTimeInMillis(), 1400, 2000);
        // Goals stored from Tuesday to Saturday of last week; Sunday and Monday take Tuesday's.
        for (int i = 0; i < 5; i++) {
            storeGoal(day, 2000);
            day.add(Calendar.DATE, 1);
        }
        StaticReportActivity activity = openReport();
        // The page opens on this week; prev moves it to last week.
        page(activity, RecordFragment.class).findViewById(R.id.prev_button).performClick();
        idle();
        // 1400 ml over 7 days, 1 drink, 1400 of 7 x 2000.
        assertEquals("200 0 10", header(activity));
    }

    @Test
    public void yearGoalCountsEachDayBeforeTheFirstStoredGoalOnce() {
        Calendar day = Calendar.getInstance();
        // 3 January of last year; days is that year's length.
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.MONTH, Calendar.JANUARY);
        day.set(Calendar.DAY_OF_MONTH, 3);
        day.set(Calendar.HOUR_OF_DAY, 9);
        int days = day.getActualMaximum(Calendar.DAY_OF_YEAR);
        // 1500 ml against a goal of 1000 on the 3rd, the first stored goal row; the only other row
        // is a goal of 1 on 31 December.
        drink(day.getTimeInMillis(), 1500, 1000);
        storeGoal(day, 1000);
        day.set(Calendar.MONTH, Calendar.DECEMBER);
        day.set(Calendar.DAY_OF_MONTH, 31);
        storeGoal(day, 1);
        StaticReportActivity activity = openReport();
        activity.findViewById(R.id.year).performClick();
        idle();
        // Last year's page: 150000 / 3001 = 49.98, truncated to 49 %, and the average is 1500 over
        // that year's days.
        page(activity, YearChartFragment.class).findViewById(R.id.prev_button_container).performClick();
        idle();
        // 1 and 2 January take the 3rd's goal: 1500 of 3 x 1000 + 1.
        assertEquals(1500 / days + " 0 49", header(activity));
    }

    @Test
    public void drinkLogInOuncesShowsTheDefaultOunceGoalOnAnEmptyToday() {
        App app = (App) App.getInstance();
        // unit_set 2 switches the log to fluid ounces; with no drink and no goal row for today,
        // the unit text shows the default goal in ounces.
        PreferenceHelper.putInt(app, app.getString(R.string.unit_set), 2);
        ReporterActivity activity = Robolectric.buildActivity(ReporterActivity.class).setup().get();
        idle();
        assertEquals("68" + app.getString(R.string.fluid_ounces), text(activity.getWindow().getDecorView(), R.id.unit_text));
    }

    @Test
    public void closedScreensLetGoOfTheBusAndTheReportPages() {
        org.robolectric.android.controller.ActivityController<ReporterActivity> log = Robolectric.buildActivity(ReporterActivity.class).setup();
        // Taking the log through pause, stop and destroy must unregister it from the default
        // EventBus.
        log.pause().stop().destroy();
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(log.get()));

        // WorkManager is set up as in openReport, but here the controller is kept so the activity
        // can be destroyed.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(App.getInstance(), config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        org.robolectric.android.controller.ActivityController<StaticReportActivity> report = Robolectric.buildActivity(StaticReportActivity.class).setup();
        idle();
        Fragment month = null;
        for (Fragment f : report.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MonthReportFragment) {
                month = f;
            }
        }
        // While the report is open, MonthReportFragment.getInstance returns the attached page;
        // after destroy it returns another object, so the static reference no longer holds the old
        // page.
        assertSame(month, MonthReportFragment.getInstance());
        report.pause().stop().destroy();
        org.junit.Assert.assertNotSame(month, MonthReportFragment.getInstance());
    }
}
