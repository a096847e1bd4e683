/*
 * Shows one week of water-drinking records as a line chart of daily percentages and publishes a
 * summary of that same week. onCreateView binds the views, draws the chart for the current week
 * from ChartDataHelper and runs loadRecords. The previous and next buttons move the shared
 * calendar by seven days and repeat the drawing, viewport reset and loading. loadRecords queries
 * the drink records and daily goals inside the week bounds from DateUtil, averages volume and
 * drink count over seven days, derives a goal percentage and posts the result as a DrinkCycle on
 * the default EventBus. A static instance points at the fragment whose view was created last, so
 * refresh can reload the shown week from outside.
 */
package daily.remind.drinkwater.core.record;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.db.EveryDayGoalDao;
import daily.remind.drinkwater.entity.DrinkCycle;
import daily.remind.drinkwater.utils.PreferenceHelper;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import app.util.DateUtil;

/**
 * Handles the clicks of both week buttons itself; bindViews registers it as their listener.
 */
public class RecordFragment extends Fragment implements View.OnClickListener {
    private IconicsTextView prevIcon;
    private TextView rangeLabel;
    private IconicsTextView nextIcon;

    /**
     * Set by onCreateView and cleared by onDestroy only while it still points at that fragment;
     * getInstance creates a fragment without a view only when none is set.
     */
    private static RecordFragment instance;

    private LineChartView chartView;

    private LineChartData chartData;

    private LinearLayout prevButton;
    private LinearLayout nextButton;

    /**
     * Any moment inside the week on show. Only its week matters, since every use goes through
     * DateUtil.startOfWeek and endOfWeek or a week-of-year comparison. onCreateView creates it, or
     * refresh does if it runs first.
     */
    private Calendar calendar;
    /**
     * Millisecond bounds of the queried week, rewritten on every loadRecords call and read only
     * there.
     */
    private long rangeStart;
    private long rangeEnd;

    /**
     * The fragment created here has no view until the framework attaches it, but refresh still
     * works on it because loadRecords touches no views.
     */
    public static RecordFragment getInstance(){
        if(instance==null){
            instance=new RecordFragment();
        }

        return instance;
    }

    /**
     * Falls back to the current time when no view has been created yet, then reloads the summary
     * for the week held in calendar.
     */
    public void refresh(Context context) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        loadRecords(calendar,context);
    }

    /**
     * The legend keeps its DrinkCycle defaults and is still posted when the DAO session or the DAO
     * is missing, so each call posts exactly one event.
     */
    private void loadRecords(Calendar calendar, Context context) {
        final DrinkCycle legend = new DrinkCycle();
        ArrayList records = null;
        AbstractDao dao;
        QueryBuilder queryBuilder;

        // The cast needs the application object to be an App.
        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();

        if (daoSession != null) {
            // Both queries use these bounds; the drink query includes both ends through ge and le.
            rangeStart = DateUtil.startOfWeek(calendar.getTime());

            rangeEnd = DateUtil.endOfWeek(calendar.getTime());
            dao = daoSession.getDrinkRecordsDao();

            if (dao != null) {
                queryBuilder = dao.queryBuilder();
                queryBuilder.where(DrinkRecordsDao.Properties.Drink_time.ge(
                        rangeStart), DrinkRecordsDao.Properties.Drink_time.le(rangeEnd));
                records = (ArrayList) queryBuilder.list();
                if (records != null && records.size() > 0) {
                    // Total millilitres for the week, the sum of each record's capacity.
                    int amount = 0;
                    for (int i = 0; i < records.size(); i++) {
                        amount += ((DrinkRecords) records.get(i)).getCapacity();
                    }
                    // Integer division over all seven days, counting days without records as well:
                    // 1500 ml in 10 drinks gives 214 ml and 1 drink per day.
                    legend.setDailyMl(amount / 7);
                    legend.setDailyDrinks(records.size() / 7);

                    int recommendAmount = 0;

                    dao = daoSession.getEveryDayGoalDao();
                    if (dao != null) {
                        queryBuilder = dao.queryBuilder();
                        // Goal dates are stored as yyyy-MM-dd strings, which sort
                        // lexicographically in date order, so this string range selects the goals
                        // that fall inside the week.
                        queryBuilder.where(EveryDayGoalDao.Properties.DateStr.ge(
                                DateUtil.formatMillis(rangeStart, "yyyy-MM-dd")),
                                EveryDayGoalDao.Properties.DateStr.le(
                                        DateUtil.formatMillis(rangeEnd, "yyyy-MM-dd")));
                        ArrayList<EveryDayGoal> everyDayGoals = (ArrayList<EveryDayGoal>)
                                queryBuilder.list();

                        if (everyDayGoals != null && everyDayGoals.size() > 0) {
                            // Ascending by parsed date, so the first element is the earliest
                            // stored goal of the week.
                            Collections.sort(everyDayGoals, new Comparator<EveryDayGoal>() {
                                @Override
                                public int compare(EveryDayGoal first, EveryDayGoal second) {
                                    if (DateUtil.parseDate(first.getDateStr(), "yyyy-MM-dd").getTime() <
                                            DateUtil.parseDate(second.getDateStr(), "yyyy-MM-dd").getTime()) {
                                        return -1;
                                    } else
                                        return 1;
                                }
                            });
                            // Fill the days between the week start and the first stored goal with that goal
                            if (!DateUtil.formatMillis(rangeStart, "yyyy-MM-dd").equals(everyDayGoals.get(0).getDateStr())) {
                                // The days missing before the first stored goal are all filled,
                                // a single one too.
                                int days = DateUtil.daysBetween(rangeStart, DateUtil.parseDate(everyDayGoals.get(0).getDateStr(), "yyyy-MM-dd").getTime());
                                // With days equal to 2, the week start and the day after it are
                                // added, both carrying the earliest goal's values.
                                if (days > 0) {
                                    Calendar calendar1 = Calendar.getInstance();
                                    calendar1.setTimeInMillis(rangeStart);
                                    EveryDayGoal addGoal = new EveryDayGoal();
                                    // The week start itself is added first, then the loop below
                                    // adds one goal per following day up to the day before the
                                    // first stored goal, using that goal's value and unit.
                                    addGoal.setModifyDate(calendar1.getTimeInMillis());
                                    addGoal.setDateStr(DateUtil.formatMillis(calendar1.getTimeInMillis(), "yyyy-MM-dd"));
                                    addGoal.setGoal(everyDayGoals.get(0).getGoal());
                                    addGoal.setGoalFloz(everyDayGoals.get(0).getGoalFloz());
                                    // Appended at the end, so the list is out of date order until
                                    // the second sort.
                                    everyDayGoals.add(addGoal);

                                    for (int i = 1; i < days; i++) {
                                        calendar1.add(Calendar.DATE, 1);
                                        addGoal = new EveryDayGoal();
                                        addGoal.setModifyDate(calendar1.getTimeInMillis());
                                        addGoal.setDateStr(DateUtil.formatMillis(calendar1.getTimeInMillis(), "yyyy-MM-dd"));
                                        addGoal.setGoal(everyDayGoals.get(0).getGoal());
                                        addGoal.setGoalFloz(everyDayGoals.get(0).getGoalFloz());
                                        everyDayGoals.add(addGoal);
                                    }
                                }
                            }
                            // Sorted again because the filled days were appended after the stored
                            // goals; the end fill reads the last element as the latest date.
                            Collections.sort(everyDayGoals, new Comparator<EveryDayGoal>() {
                                @Override
                                public int compare(EveryDayGoal first, EveryDayGoal second) {
                                    if (DateUtil.parseDate(first.getDateStr(), "yyyy-MM-dd").getTime() <
                                            DateUtil.parseDate(second.getDateStr(), "yyyy-MM-dd").getTime()) {
                                        return -1;
                                    } else
                                        return 1;
                                }
                            });
                            // Fill the days after the last stored goal up to the week end with that goal
                            if (!DateUtil.formatMillis(rangeEnd, "yyyy-MM-dd").equals(everyDayGoals.get(everyDayGoals.size() - 1).getDateStr())) {
                                // Counted from the last goal's date to rangeEnd; as with the
                                // start, a single missing day is filled too.
                                int days = DateUtil.daysBetween(DateUtil.parseDate(everyDayGoals.get(everyDayGoals.size() - 1).getDateStr(), "yyyy-MM-dd").getTime(), rangeEnd);
                                if (days > 0) {
                                    Calendar calendar1 = Calendar.getInstance();
                                    // Starts at the last goal's own date and moves forward one day
                                    // before creating each entry, so that date is not added twice.
                                    calendar1.setTimeInMillis(DateUtil.parseDate(everyDayGoals.get(everyDayGoals.size() - 1).getDateStr(), "yyyy-MM-dd").getTime());
                                    EveryDayGoal addGoal;
                                    for (int i = 0; i < days; i++) {
                                        calendar1.add(Calendar.DATE, 1);
                                        addGoal = new EveryDayGoal();
                                        addGoal.setModifyDate(calendar1.getTimeInMillis());
                                        addGoal.setDateStr(DateUtil.formatMillis(calendar1.getTimeInMillis(), "yyyy-MM-dd"));
                                        // By this point the last element is the entry just added,
                                        // which carries the same values, so every filled day
                                        // repeats the latest stored goal.
                                        addGoal.setGoal(everyDayGoals.get(everyDayGoals.size() - 1).getGoal());
                                        addGoal.setGoalFloz(everyDayGoals.get(everyDayGoals.size() - 1).getGoalFloz());
                                        everyDayGoals.add(addGoal);
                                    }
                                }
                            }
                            // Sums the goal of every entry, stored and filled. Days lying between
                            // two stored goals are not filled and add nothing. For example, if a
                            // single stored goal of 2000 is filled out to seven entries, the
                            // target is 14000.
                            if (everyDayGoals != null && everyDayGoals.size() > 0) {

                                for (int i = 0; i < everyDayGoals.size(); i++) {
                                    recommendAmount += everyDayGoals.get(i).getGoal();
                                }

                            }
                            // RemindCalculator.getPercent turns the week's total and the summed
                            // goals into the percentage shown in the legend.
                            int percent= RemindCalculator.getPercent(amount, recommendAmount);
                            legend.setGoalPercent(percent);
                        }
                        else{
                            // No goal is stored for the week, so the target is the daily-goal
                            // preference times seven: 2000 × 7 = 14000 ml when the preference is
                            // unset.
                            int percent= RemindCalculator.getPercent(amount,
                                    PreferenceHelper.getInt(context,context.getResources().getString(R.string.preference_dailygoal),
                                            2000)*7);
                            legend.setGoalPercent(percent);
                        }
                    }
                    else{
                        // The same fallback target applies when the goal DAO is missing.
                        int percent= RemindCalculator.getPercent(amount,
                                PreferenceHelper.getInt(context,context.getResources().getString(R.string.preference_dailygoal),
                                        2000)*7);
                        legend.setGoalPercent(percent);
                    }


                } else {
                    // With no records in the week, every legend value is zero and no goal query
                    // runs.
                    legend.setDailyMl(0);
                    legend.setDailyDrinks(0);
                    legend.setGoalPercent(0);
                }

            }
        }
        // Posted synchronously on the calling thread through the default EventBus.
        EventBus.getDefault().post(legend);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed page is no longer the one the tabs refresh, nor kept with its views.
        if (instance == this) {
            instance = null;
        }
    }



    /**
     * Builds a single line from the given points over seven weekday positions 0 to 6 and a Y axis
     * with percent labels, using the display flags held in the fields below. Each call replaces
     * chartData and the data in the view.
     */
    private void drawChart(final List<PointValue> chartDataPoints) {

        List<Line> lines = new ArrayList<Line>();
        List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
        AxisValue axisValue;
        // Fixed at seven positions, one per weekday, matching the 0 to 6 horizontal range set by
        // resetViewport.
        for (int i = 0; i < 7; ++i) {
            String weekdayName = ChartDataHelper.weekdayName(i);
            axisValue = new AxisValue(i);
            axisValue.setLabel(weekdayName);
            mAxisXValues.add(axisValue);
        }

        List<AxisValue> mAxisYValues = ChartDataHelper.buildPercentLabels();

        List<PointValue> pointValues = new ArrayList<PointValue>();
        // Copies the references into a new list, so the line does not hold the caller's list.
        pointValues.addAll(chartDataPoints);


        Line line = new Line();
        line.setValues(pointValues);
        line.setPointRadius(3);
        line.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        line.setShape(pointShape);
        line.setHasPoints(pointsEnabled);
        line.setHasLines(linesEnabled);
        line.setFilled(filledArea);
        line.setHasLabels(labelsEnabled);
        line.setCubic(smoothCurve);
        line.setStrokeWidth(2);
        line.setFormatter(new SimpleLineChartValueFormatter(2));


        line.setCubic(smoothCurve);

        line.setHasLabelsOnlyForSelected(selectedPointsOnly);

        // coloredArea starts true and resetChartSettings sets it back to true, so the point colour
        // and area transparency are applied on every draw.
        if (coloredArea) {
            line.setPointColor(getContext().getResources().getColor(R.color.colorPrimary));
            line.setAreaTransparency(getContext().getResources().getColor(R.color.chartAreaFill));
        }


        lines.add(line);

        chartData = new LineChartData(lines);

        chartData.setBaseValue(Float.NEGATIVE_INFINITY);

        Axis axisX = new Axis();    // X axis
        axisX.setValues(mAxisXValues);
        axisX.setTextColor(getContext().getResources().getColor(R.color.chartAxisText));
        axisX.setLineColor(getContext().getResources().getColor(R.color.chartAxisLine));
        axisX.setMaxLabelChars(getContext().getResources().getColor(R.color.chartAxisName));

        axisX.setTextSize(8);
        axisX.setHasLines(true);
        axisX.setHasSeparationLine(true);
        chartData.setAxisXBottom(axisX);

        Axis axisY = new Axis();    // Y axis
        axisY.setTextColor(getContext().getResources().getColor(R.color.chartAxisText));
        axisY.setLineColor(getContext().getResources().getColor(R.color.chartAxisLine));
        axisY.setHasLines(true);
        axisY.setTextSize(8);
        axisY.setValues(mAxisYValues);
        axisY.setHasSeparationLine(true);
        chartData.setAxisYLeft(axisY);


        // Zoom is disabled so the fixed range set by resetViewport stays the visible range.
        chartView.setZoomEnabled(false);
        chartView.setLineChartData(chartData);
        chartView.setMaxZoom(0);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Display flags read by drawChart; resetChartSettings restores these same starting values.
     */
    private boolean pointsEnabled = true;
    private boolean linesEnabled = true;
    private boolean labelsEnabled = false;
    private boolean smoothCurve = false;

    private ValueShape pointShape = ValueShape.CIRCLE;

    private boolean filledArea = false;
    private boolean selectedPointsOnly = false;
    private boolean coloredArea = true;


    /**
     * Restores the flags to their starting values and pins the viewport. The flags only take
     * effect on the next drawChart call, which in onClick comes before this call.
     */
    private void resetChartSettings() {

        pointsEnabled = true;
        linesEnabled = true;
        labelsEnabled = false;
        smoothCurve = false;
        filledArea = false;

        selectedPointsOnly = false;

        coloredArea = true;

        resetViewport();
    }

    /**
     * A range of 0 to 100 fits the percent axis, and 0 to 6 fits the seven weekday positions that
     * drawChart places.
     */
    private void resetViewport() {
        // Pins both the maximum and the current viewport to the same fixed range
        final Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = 6;
        chartView.setMaximumViewport(v);

        chartView.setCurrentViewport(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentlayout2, container, false);
        // The page on show is the instance that the report's tabs refresh.
        instance = this;

        // Each new view starts at the current week, whatever week was on show before.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        bindViews(view);

        // resetViewport runs after drawChart so that the fixed range is applied to the data just
        // set.
        drawChart(ChartDataHelper.weeklyChartData(getContext(), calendar));

        resetViewport();

        // Posts the current week's summary as soon as the view exists.
        loadRecords(calendar, getContext());

        // With attachToRoot false the inflated view normally has no parent; the check detaches it
        // if it has one before returning it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
          parent.removeView(view);
        }
        return view;
    }

    private void bindViews(View view) {
        prevIcon=view.findViewById(R.id.prev_icon);
        rangeLabel=view.findViewById(R.id.range_label);
        nextIcon=view.findViewById(R.id.next_icon);
        chartView=view.findViewById(R.id.record_line_chart);
        prevButton=view.findViewById(R.id.prev_button);
        nextButton=view.findViewById(R.id.next_button);

        // Shows the week bounds as MM/dd-MM/dd, taken from the same DateUtil calls that
        // loadRecords uses.
        rangeLabel.setText(DateUtil.formatMillis(DateUtil.startOfWeek(calendar.getTime()), "MM/dd") + "-" + DateUtil.formatMillis(DateUtil.endOfWeek(
                calendar.getTime()), "MM/dd"));

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // In right-to-left locales the two glyphs are swapped so each arrow matches the mirrored
        // layout.
        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())==View.LAYOUT_DIRECTION_RTL){
            prevIcon.setText("{WD_ICON_NEXT}");
            nextIcon.setText("{WD_ICON_BACK_ARROWS}");
        }
        else {
            prevIcon.setText("{WD_ICON_BACK_ARROWS}");
            nextIcon.setText("{WD_ICON_NEXT}");
        }



    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev_button:
                // Going back has no lower limit; the calendar keeps its time of day and only the
                // week changes.
                this.calendar.add(Calendar.DATE, -7);
                rangeLabel.setText(DateUtil.formatMillis(DateUtil.startOfWeek(calendar.getTime()), "MM/dd") + "-" + DateUtil.formatMillis(DateUtil.endOfWeek(
                        calendar.getTime()), "MM/dd"));

                // After moving back, the next arrow turns the primary colour when the shown week
                // differs from the current one by year or by week of year, and light grey
                // otherwise.
                if (this.calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ||
                        this.calendar.get(Calendar.WEEK_OF_YEAR) != Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) ){
                    nextIcon.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
                else{
                    nextIcon.setTextColor(getContext().getResources().getColor(R.color.lightGrey));
                }
                break;
            case R.id.next_button:
                // Only move forward while the shown week is not the current one
                if (this.calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ||
                        this.calendar.get(Calendar.WEEK_OF_YEAR) != Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) ){

                    this.calendar.add(Calendar.DATE,7);
                    rangeLabel.setText(DateUtil.formatMillis(DateUtil.startOfWeek(calendar.getTime()), "MM/dd") + "-" + DateUtil.formatMillis(DateUtil.endOfWeek(
                            calendar.getTime()), "MM/dd"));

                }
                // Recolours after any move: reaching the current week greys the next arrow, and it
                // stays grey while further clicks change nothing.
                if (this.calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ||
                        this.calendar.get(Calendar.WEEK_OF_YEAR) != Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) ){
                    nextIcon.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
                else{
                    nextIcon.setTextColor(getContext().getResources().getColor(R.color.lightGrey));
                }



                break;
            default:
                // Clicks from any other view return before anything is redrawn or reloaded.
                return;
        }

        // Redraws the chart for the week now held in calendar, restores the flags and the
        // viewport, then posts that week's summary.
        drawChart(ChartDataHelper.weeklyChartData(getContext(), calendar));
        resetChartSettings();

        loadRecords(calendar,getContext());

    }

}
