/*
 * Shows one month of water intake as a percent line chart, with buttons to step back and forward
 * by month, and posts that month's totals as a DrinkCycle on the default EventBus. onCreateView
 * binds the views, sets currentMonth to now, draws the chart from ChartDataHelper.monthlyChartData
 * and then fixes the viewport. Each click moves currentMonth, redraws, restores the style flags
 * and viewport, and posts fresh statistics. refreshStatistics lets other code post statistics for
 * the month on show. A static instance field holds the page on show; onCreateView sets it and
 * onDestroy clears it. currentMonth must be set and chartView bound before drawChart or
 * resetViewport runs.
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
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.db.EveryDayGoalDao;
import daily.remind.drinkwater.entity.DrinkCycle;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.utils.PreferenceHelper;

import app.util.DateUtil;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the two month buttons; onClick ignores any other view.
 */
public class MonthReportFragment extends Fragment implements View.OnClickListener {
    private LinearLayout prevMonthButton, nextMonthButton;

    private IconicsTextView leftArrow;
    private TextView titleText;
    private IconicsTextView rightArrow;
    private LineChartView chartView;
    private LineChartData chartData;

    /**
     * Style flags that drawChart reads when it builds the line; resetSettings puts them back to
     * these starting values.
     */
    private boolean hasLabels = false;
    private boolean hasLabelsOnlyForSelected = false;
    private boolean hasLines = true;
    private boolean hasPoints = false;
    private boolean useGradientColors = true;
    private ValueShape pointShape = ValueShape.CIRCLE;
    private boolean isFilled = false;

    private boolean isSmooth = false;

    /**
     * Only its year and month are read. Calendar clamps the day when months are added, so March 31
     * minus one month gives the last day of February. That still names the month wanted.
     */
    private Calendar currentMonth;

    /**
     * Static, so the chosen month and views outlive a single screen for as long as this reference
     * is kept.
     */
    private static MonthReportFragment instance;


    /**
     * Computes this month's average intake per day, average records per day and percent of goal. It
     * publishes them as a DrinkCycle on the event bus, not straight to views.
     */
    private void postMonthStatistics(Calendar monthOfYear,Context context) {
        // Posted at the end whatever happens; if the session or the records DAO is null, it goes
        // out as constructed, with no fields set.
        DrinkCycle cycle = new DrinkCycle();

        App application = (App) context.getApplicationContext();
        DaoSession mDaoSession = application.getDaoSession();
        if (null !=mDaoSession) {
            long start = DateUtil.startOfMonth(monthOfYear.getTime());
            long end = DateUtil.endOfMonth(monthOfYear.getTime());
            AbstractDao recordsDao = mDaoSession.getDrinkRecordsDao();
            if (null != recordsDao){

                QueryBuilder build = recordsDao.queryBuilder();
                // The range is bounded by start of month and end of month. Records on both
                // boundaries come back only if the builder's comparisons ge and lt include their
                // endpoints.
                ArrayList<DrinkRecords> drinkRecordsList = (ArrayList<DrinkRecords>) build.where(
                        DrinkRecordsDao.Properties.Drink_time.ge(start),
                        DrinkRecordsDao.Properties.Drink_time.lt(end)
                ).list();
                // With no records in the month, intake, record count and percent are all posted as
                // zero, and no goal queries run.
                if (null != drinkRecordsList && drinkRecordsList.size()>0) {
                    // Plain int total of every record's capacity in the month.
                    int allCapacity = 0;
                    for (int i = 0; i < drinkRecordsList.size(); i++) {
                        allCapacity = allCapacity+drinkRecordsList.get(i).getCapacity();
                    }

                    // Integer division truncates: 45000 ml over a 31-day month gives 1451, not
                    // 1451.6. The divisor is the month's full day count, not the days that have
                    // records.
                    cycle.setDailyMl(allCapacity/DateUtil.daysInMonth(monthOfYear.get(Calendar.YEAR),monthOfYear.get(Calendar.MONTH)));
                    cycle.setDailyDrinks(drinkRecordsList.size()/DateUtil.daysInMonth(monthOfYear.get(Calendar.YEAR),monthOfYear.get(Calendar.MONTH)));

                    AbstractDao mEveryDayGoalDao = mDaoSession.getEveryDayGoalDao();
                    int goal= 0;
                    if (null != mEveryDayGoalDao){
                        QueryBuilder goalBuild = mEveryDayGoalDao.queryBuilder();
                        // Goals are keyed by "yyyy-MM-dd" strings. That fixed-width form sorts as
                        // text in date order, so ge and lt pick the month's days up to, but not
                        // including, the day end formats to.
                        goalBuild.where(EveryDayGoalDao.Properties.DateStr.ge(DateUtil.formatMillis(start,"yyyy-MM-dd")),
                                EveryDayGoalDao.Properties.DateStr.lt(DateUtil.formatMillis(end,"yyyy-MM-dd")));

                        ArrayList<EveryDayGoal> mEveryDayGoalList = (ArrayList<EveryDayGoal>) goalBuild.list();
                        if (null != mEveryDayGoalList&& mEveryDayGoalList.size()>0) {
                            // The two branches fill different ends of the month. When
                            // DateUtil.isInMonth holds, days after the newest stored goal are
                            // filled. Otherwise, days before the oldest stored goal are filled,
                            // from the first of the month.
                            if(DateUtil.isInMonth(monthOfYear.get(Calendar.YEAR),monthOfYear.get(Calendar.MONTH))){
                                // Sorts newest date first, so index 0 is the latest stored goal.
                                Collections.sort(mEveryDayGoalList, new Comparator<EveryDayGoal> () {
                                    public int compare(EveryDayGoal o1, EveryDayGoal o2) {
                                        if (DateUtil.parseDate(o1.getDateStr(),"yyyy-MM-dd").getTime() < DateUtil.parseDate(o2.getDateStr(),"yyyy-MM-dd").getTime()) {
                                            return 1;
                                        }
                                        return -1;
                                    }
                                });
                                EveryDayGoal everyDayGoalFirst = mEveryDayGoalList.get(0);
                                // This is the gap from the latest stored goal to the end of the
                                // month. The days in that gap are filled with copies of that goal,
                                // which lets the sum below cover the whole month. end is the first
                                // of the next month, so the gap holds fDate - 1 days.
                                int fDate = DateUtil.daysBetween(DateUtil.parseDate(everyDayGoalFirst.getDateStr(),"yyyy-MM-dd").getTime(),end);
                                // Example: with the latest goal on the 28th of a 30-day month and
                                // fDate of 3, the loop runs for i = 1 and 2 and adds the 29th and
                                // 30th.
                                if(fDate>1){
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(DateUtil.parseDate(everyDayGoalFirst.getDateStr(),"yyyy-MM-dd").getTime());
                                    // cal is moved on before each copy, so the first copy is the
                                    // day after the stored goal, not the stored day again.
                                    for (int i =1; i<fDate;i++) {
                                        EveryDayGoal everyDayGoal = new EveryDayGoal();
                                        cal.add(Calendar.DATE, +1);
                                        everyDayGoal.setModifyDate(cal.getTimeInMillis());
                                        everyDayGoal.setDateStr(DateUtil.formatMillis(cal.getTimeInMillis(), "yyyy-MM-dd"));
                                        everyDayGoal.setGoal(everyDayGoalFirst.getGoal());
                                        everyDayGoal.setGoalFloz(everyDayGoalFirst.getGoalFloz());
                                        // Copies go on the end of the list after sorting. That is
                                        // enough, since the list is only summed from here on.
                                        mEveryDayGoalList.add(everyDayGoal);
                                    }
                                }
                            }else {
                                // Sorts oldest date first, so index 0 is the earliest stored goal
                                // in the month.
                                Collections.sort(mEveryDayGoalList, new Comparator<EveryDayGoal> () {
                                    public int compare(EveryDayGoal o1, EveryDayGoal o2) {
                                        if (DateUtil.parseDate(o1.getDateStr(),"yyyy-MM-dd").getTime() < DateUtil.parseDate(o2.getDateStr(),"yyyy-MM-dd").getTime()) {
                                            return -1;
                                        }
                                        return 1;
                                    }
                                });

                                String firstDate = DateUtil.formatMillis(start, "yyyy-MM-dd");
                                // When a goal is already stored for the first of the month,
                                // nothing is filled in.
                                if(!firstDate.equals(mEveryDayGoalList.get(0).getDateStr())){
                                    // Example: with the earliest goal on the 4th, fDate is 3, and
                                    // the loop adds the 1st, 2nd and 3rd with that goal's values.
                                    int fDate = DateUtil.daysBetween(start ,DateUtil.parseDate(mEveryDayGoalList.get(0).getDateStr(),"yyyy-MM-dd").getTime());
                                    // A gap of one day is filled too, so a month whose first
                                    // stored goal is on the 2nd gets an entry for the 1st.
                                    if(fDate>0){
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTimeInMillis(start);
                                        for (int i =0; i<fDate;i++) {
                                            EveryDayGoal everyDayGoal = new EveryDayGoal();
                                            // cal starts at start and moves only after each copy,
                                            // so the first copy is the first of the month itself.
                                            everyDayGoal.setModifyDate(cal.getTimeInMillis());
                                            everyDayGoal.setDateStr(DateUtil.formatMillis(cal.getTimeInMillis(), "yyyy-MM-dd"));
                                            everyDayGoal.setGoal(mEveryDayGoalList.get(0).getGoal());
                                            everyDayGoal.setGoalFloz(mEveryDayGoalList.get(0).getGoalFloz());
                                            mEveryDayGoalList.add(everyDayGoal);
                                            cal.add(Calendar.DATE, +1);
                                        }
                                    }
                                }
                            }
                            if(null != mEveryDayGoalList){

                                // Sums one goal per list entry. Only the ends of the month are
                                // filled, so a day between two stored goals with no entry of its
                                // own adds nothing.
                                for (int i = 0; i < mEveryDayGoalList.size(); i++) {
                                    goal = goal + mEveryDayGoalList.get(i).getGoal();
                                }
                            }
                            // goal now goes from the summed goal to RemindCalculator.getPercent of
                            // intake against that sum. The variable holds the percent from here
                            // on.
                            goal = RemindCalculator.getPercent(allCapacity,goal);
                        }else {
                            // With no stored goals in the month, the preference's daily goal, 2000
                            // if unset, is taken for every day. A 31-day month is measured against
                            // 62000.
                            int dailyGoal = PreferenceHelper.getInt(context, context.getResources().getString(R.string.key_chart_daily_goal), 2000);
                            goal = RemindCalculator.getPercent(allCapacity,dailyGoal*DateUtil.daysInMonth(monthOfYear.get(Calendar.YEAR),monthOfYear.get(Calendar.MONTH)));
                        }

                    }else {
                        // The same fallback applies when the goal DAO is null.
                        int dailyGoal = PreferenceHelper.getInt(context, context.getResources().getString(R.string.key_chart_daily_goal), 2000);
                        goal = RemindCalculator.getPercent(allCapacity,dailyGoal*DateUtil.daysInMonth(monthOfYear.get(Calendar.YEAR),monthOfYear.get(Calendar.MONTH)));
                    }

                    // The percent of the month's goal reached.
                    cycle.setGoalPercent(goal);

                } else {
                    cycle.setDailyDrinks(0);
                    cycle.setGoalPercent(0);
                    cycle.setDailyMl(0);
                }
            }

        }
        // Subscribers elsewhere receive the cycle. This method never touches the views, so it can
        // run with only a Context.
        org.greenrobot.eventbus.EventBus.getDefault().post(cycle);

    }


    /**
     * Replaces chartData with a single line built from points and the current style flags, and
     * sets it on chartView. It needs currentMonth set and chartView bound.
     */
    private void drawChart( List<PointValue> points) {

        List<Line> lines = new ArrayList<Line>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        // One x-axis label per day: positions 0 to days-1 carry labels "1" to the day count, so a
        // 30-day month gets "1" to "30" at 0 to 29.
        int daysInMonth = DateUtil.daysInMonth(currentMonth.get(Calendar.YEAR),currentMonth.get(Calendar.MONTH))   ;
        for (int i = 0; i < daysInMonth; ++i) {
            String date = String.valueOf(i+1);
            AxisValue axisValue = new AxisValue(i);
            axisValue.setLabel(date);
            axisValues.add(axisValue);
        }

        List<AxisValue> yAxisValues = ChartDataHelper.buildPercentLabels();

        // Copied into a new list, so the Line does not hold the caller's list object.
        List<PointValue> list = new ArrayList<PointValue>();
        list.addAll(points);
        Line line = new Line();
        line.setValues(list);
        line.setPointRadius(3);
        line.setColor(getContext().getResources().getColor(R.color.dw_theme_blue));
        line.setShape(pointShape);
        line.setHasLines(hasLines);


        line.setHasPoints(hasPoints);
        line.setFilled(isFilled);
        line.setHasLabels(hasLabels);
        line.setCubic(isSmooth);
        line.setStrokeWidth(2);

        line.setFormatter(new SimpleLineChartValueFormatter(2));
        // The line's cubic setting is set a second time, to the same isSmooth value.
        line.setCubic(isSmooth);
        line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);

        if (useGradientColors) {
            line.setPointColor(getContext().getResources().getColor(R.color.dw_theme_blue));
            line.setAreaTransparency(getContext().getResources().getColor(R.color.dw_white_text));
        }

        lines.add(line);
        chartData = new LineChartData(lines);
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        Axis axisX = new Axis();
        axisX.setValues(axisValues);
        axisX.setTextColor(getContext().getResources().getColor(R.color.chart_axis_text));
        axisX.setLineColor(getContext().getResources().getColor(R.color.chart_axis_line));
        axisX.setMaxLabelChars(getContext().getResources().getColor(R.color.chart_axis_name));
        axisX.setTextSize(8);
        axisX.setHasLines(true);
        axisX.setHasSeparationLine(true);
        chartData.setAxisXBottom(axisX);

        Axis axisY = new Axis();
        axisY.setTextColor(getContext().getResources().getColor(R.color.chart_axis_text));
        axisY.setLineColor(getContext().getResources().getColor(R.color.chart_axis_line));
        axisY.setHasLines(true);
        axisY.setTextSize(8);
        axisY.setValues(yAxisValues);
        axisY.setHasSeparationLine(true);
        chartData.setAxisYLeft(axisY);
        // Zoom is off, so the window set later by resetViewport is the only one the user sees.
        chartView.setZoomEnabled(false);
        chartView.setLineChartData(chartData);
        chartView.setMaxZoom(0f);

    }




    /**
     * Looks up the views by id and sets the title to the current month as "M/yyyy". It also sets
     * the arrow icons and registers this fragment for both month buttons.
     */
    private void bindViews(View view) {
        leftArrow = view.findViewById(R.id.leftArrow);
        titleText = view.findViewById(R.id.titleText);
        rightArrow = view.findViewById(R.id.rightArrow);
        chartView = view.findViewById(R.id.chart_top);


        prevMonthButton = view.findViewById(R.id.calendar_prev_button);
        nextMonthButton = view.findViewById(R.id.calendar_next_button);

        titleText.setText(DateUtil.formatDateWithPattern(new Date(System.currentTimeMillis()),"M")+"/"+ DateUtil.formatDateWithPattern(new Date(System.currentTimeMillis()),"yyyy"));


        // In right-to-left locales the two icons are swapped, so each arrow points outward on its
        // mirrored side. The click listeners stay on the prev and next buttons.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())==View.LAYOUT_DIRECTION_RTL){
            leftArrow.setText("{WD_ICON_NEXT}");
            rightArrow.setText("{WD_ICON_BACK_ARROWS}");
        }else{
            leftArrow.setText("{WD_ICON_BACK_ARROWS}");
            rightArrow.setText("{WD_ICON_NEXT}");
        }

        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    /**
     * Returns one shared instance: the page on show until it is destroyed, or else a new one. Its
     * fields, including currentMonth, persist as long as that instance is kept.
     */
    public static MonthReportFragment getInstance() {

        // A new instance made here has no views until the fragment manager creates them. Until
        // then, refreshStatistics is the only entry point that does not rely on views.
        if (instance==null){
            instance = new MonthReportFragment();
        }
        return instance;
    }

    /**
     * Only the flags are reset here; they take effect at the next drawChart. The viewport is
     * reapplied at once.
     */
    private void resetSettings(){
        hasLines = true;
        hasPoints = false;
        hasLabels = false;
        isSmooth = false;
        isFilled = false;
        hasLabelsOnlyForSelected = false;
        useGradientColors = true;
        resetViewport();
    }

    /**
     * The window is fixed at 0 to 100 on y, which suits the percent labels, and at 0 to the day
     * count on x. A 31-day month runs to 31, one past the last label at 30. It should run after
     * setLineChartData, as both callers do, so the new data does not replace this window.
     */
    private void resetViewport() {

        final int chartWidth = DateUtil.daysInMonth(currentMonth.get(Calendar.YEAR),currentMonth.get(Calendar.MONTH));
        // Starts from a copy of the maximum viewport, then all four sides are overwritten.
        final Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = chartWidth;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_month_report, container, false);
        // The page on show is the instance that the report's tabs refresh.
        instance = this;
        bindViews(rootView);

        PreferenceHelper.getInt(getContext(),getContext().getResources().getString(R.string.key_unit_mode),1);
        // Every view creation starts at today's month again, even when the same instance is reused
        // with an older month chosen.
        currentMonth = Calendar.getInstance();
        currentMonth.setTimeInMillis(System.currentTimeMillis());
        drawChart(ChartDataHelper.monthlyChartData(getContext(),currentMonth));
        resetViewport();
        // The returned view must have no parent, because the fragment manager adds it to the
        // container itself.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
     * This can be called before onCreateView ever ran, so currentMonth may be null and then starts
     * at now. It uses the passed Context rather than this fragment's own.
     */
    public void refreshStatistics( Context context) {
        if (null == currentMonth){
            currentMonth = Calendar.getInstance();
            currentMonth.setTimeInMillis(System.currentTimeMillis());
        }
        postMonthStatistics(currentMonth,context);
    }

    @Override
    public void onClick(View v) {
        // Both buttons redraw and post statistics after the switch; the default case returns
        // before that.
        switch (v.getId()) {
            case R.id.calendar_prev_button:
                // There is no lower bound, so stepping back can go on without limit.
                currentMonth.add(Calendar.MONTH, -1);
                titleText.setText(DateUtil.formatDateWithPattern(currentMonth.getTime(),"M")+"/"+ DateUtil.formatDateWithPattern(currentMonth.getTime(),"yyyy"));

                // The right arrow is greyed when the month on show is the current calendar month,
                // and is blue otherwise.
                if (currentMonth.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && currentMonth.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                    rightArrow.setTextColor(getContext().getResources().getColor(R.color.dw_nav_disabled));
                } else {
                    rightArrow.setTextColor(getContext().getResources().getColor(R.color.dw_theme_blue));
                }
                break;
            case R.id.calendar_next_button:

                // At the current month, the next button leaves currentMonth as it is, so the chart
                // never moves past today's month. It still redraws and posts below.
                if (currentMonth.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && currentMonth.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {

                } else {
                    currentMonth.add(Calendar.MONTH,1);
                    titleText.setText(DateUtil.formatDateWithPattern(currentMonth.getTime(),"M")+"/"+ DateUtil.formatDateWithPattern(currentMonth.getTime(),"yyyy"));

                }

                if (currentMonth.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && currentMonth.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                    rightArrow.setTextColor(getContext().getResources().getColor(R.color.dw_nav_disabled));
                } else {
                    rightArrow.setTextColor(getContext().getResources().getColor(R.color.dw_theme_blue));
                }

                break;
            default:
                // Clicks from any other view change nothing and skip the redraw.
                return;

        }
        // drawChart runs first, so that resetSettings, through resetViewport, can set the window
        // for the new month's day count on the new data. The statistics are then posted for that
        // same month.
        drawChart(ChartDataHelper.monthlyChartData(getContext(),currentMonth));
        resetSettings();
        postMonthStatistics(currentMonth,getContext());
    }
}
