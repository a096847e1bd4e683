/*
 * Shows one calendar year of drinking records as a line chart over twelve months, and posts a
 * yearly summary of that year on the EventBus. onCreateView binds the views, starts on the current
 * year, draws the chart from ChartDataHelper's yearly points and then pins the viewport. The prev
 * and next containers move the shared currentCalendar by a year and redraw both the chart and the
 * summary. loadYearSummary reads records and daily goals through the app's DaoSession and ends by
 * posting a DrinkCycle on every call. A static instance lets other code reach the fragment on show
 * and call refresh, which needs only a Context and so works before any view exists.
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

import app.util.DateUtil;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.db.EveryDayGoalDao;
import daily.remind.drinkwater.core.remind.RemindCalculator;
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

/**
 * Handles its own clicks: bindViews registers it on the two button containers, and onClick tells
 * them apart by view id.
 */
public class YearChartFragment extends Fragment implements View.OnClickListener {
    private LinearLayout prevContainer;
    private LinearLayout nextContainer;
    private IconicsTextView prevButton;
    private IconicsTextView nextButton;
    private LineChartView chartView;
    private TextView yearText;
    /**
     * The year on show. onClick moves it by whole years, and every redraw and summary reads it, so
     * it must be set before bindViews formats it into yearText.
     */
    private Calendar currentCalendar;
    /**
     * Rebuilt on each showChart call and handed to chartView.
     */
    private LineChartData chartData;

    /**
     * Style flags read only by showChart. resetChartOptions restores these same defaults, so a
     * change made between draws lasts only until the next reset.
     */
    private boolean showPoints = true;
    private boolean showLines = true;
    private boolean isCubic = false;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean hasLabelsOnlySelected = false;
    private boolean hasGradient = true;
    private ValueShape pointShape = ValueShape.CIRCLE;

    /**
     * Set by onCreateView to the fragment being shown and cleared by onDestroy; getInstance
     * creates a fresh, unshown fragment when it is null.
     */
    private static YearChartFragment instance;

    /**
     * Builds a DrinkCycle for the calendar's year: average millilitres and drinks per day, and the
     * total drunk as a percent of the year's goal. The divisions are integer, so fractions drop:
     * 2000 drinks over 365 days give 5 per day. When the session or the records DAO is null, the
     * DrinkCycle is posted as constructed, with no field set.
     */
    private void loadYearSummary(final Calendar calendar, final Context context) {

        DrinkCycle summary=new DrinkCycle();
        /* 1.计算某一年内的数量 饮水却大水量 均值 */
        final DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        if (daoSession != null) {
            /* 查询一年的总饮水概要 */
            final long startTime = DateUtil.startOfYear(calendar
                    .getTime());
            final long endTime = DateUtil.endOfYear(calendar.getTime());
            final AbstractDao recordsDao = daoSession.getDrinkRecordsDao();
            if (recordsDao != null) {
                final QueryBuilder qb = recordsDao.queryBuilder();
                // The window is half-open, so a drink at exactly endTime falls outside it.
                qb.where(DrinkRecordsDao.Properties.Drink_time.ge(startTime),
                        DrinkRecordsDao.Properties.Drink_time.lt(endTime));
                final ArrayList<DrinkRecords> records = (ArrayList<DrinkRecords>) qb
                        .list();
                if ((records != null) && (records.size() > 0)) {
                    final int drinkSize = records.size();
                    int totalVolume = 0;
                    for (int i = 0; i < records.size(); i++) {
                        totalVolume += records.get(i).getCapacity();
                    }

                    // Gregorian leap rule: 2024 and 2000 give 366, while 1900 and 2023 give 365.
                    // Averages are taken over the whole year, so in the current year the days
                    // still to come count too; 730000 ml in a common year gives 2000 ml per day.
                    final int daysOfYear;
                    if (( calendar.get(Calendar.YEAR) % 4 == 0 &&
                            calendar.get(Calendar.YEAR) % 100 != 0 ) || calendar.get(Calendar.YEAR) %400 ==0) {
                        daysOfYear = 366;
                    } else {
                        daysOfYear = 365;
                    }
                    summary.setDailyMl(totalVolume / daysOfYear);
                    summary.setDailyDrinks(drinkSize / daysOfYear);

                    // Goal total for the year in millilitres. It stays 0 only until one of the
                    // three branches below sets it.
                    int recommendedVolume = 0;
                    if (daoSession.getEveryDayGoalDao() != null) {
                        final QueryBuilder goalQuery = daoSession
                                .getEveryDayGoalDao().queryBuilder();
                        // Because DateStr uses zero-padded yyyy-MM-dd, comparing it as text orders
                        // it like the dates. The upper bound is exclusive, so the goal stored for
                        // the end date itself is not read.
                        goalQuery.where(
                                EveryDayGoalDao.Properties.DateStr.ge(DateUtil.formatMillis(startTime, "yyyy-MM-dd")),
                                EveryDayGoalDao.Properties.DateStr.lt(DateUtil.formatMillis(endTime,"yyyy-MM-dd")));

                        final ArrayList<EveryDayGoal> recommendedData = (ArrayList<EveryDayGoal>) goalQuery
                                .list();
                        if ((recommendedData != null)
                                && (recommendedData.size() > 0)) {
                            // Sorts goals by parsed date, ascending; entries with equal dates
                            // compare as equal.
                            Collections.sort(recommendedData,
                                    new Comparator<EveryDayGoal>() {
                                        @Override
                                        public int compare(
                                                final EveryDayGoal o1,
                                                final EveryDayGoal o2) {
                                            return Long.compare(DateUtil.parseDate((o1).getDateStr(), "yyyy-MM-dd").getTime(), DateUtil
                                                    .parseDate((o2).getDateStr(), "yyyy-MM-dd")
                                                    .getTime());
                                        }
                                    });
                            // 补全第一天和最后一天的数据
                            if (!DateUtil.formatMillis(startTime,"yyyy-MM-dd").equals(recommendedData.get(0)
                                    .getDateStr())) {
                                // Padding happens when the first stored goal is after the start
                                // of the year. It then adds an entry dated the start of the year
                                // plus one entry for each following day before the first stored
                                // goal, all copying the first stored goal and unit.
                                final int differentDays = DateUtil.daysBetween(startTime,DateUtil
                                        .parseDate(recommendedData.get(0).getDateStr(), "yyyy-MM-dd")
                                        .getTime());
                                // With differentDays of 3, the start date is added here and the
                                // loop adds two more days, three entries in all. Each is appended
                                // after the stored goals.
                                if (differentDays > 0) {
                                    final Calendar calendarAdd = Calendar
                                            .getInstance();
                                    calendarAdd.setTimeInMillis(startTime);
                                    final EveryDayGoal everyDayGoal = new EveryDayGoal();
                                    everyDayGoal.setModifyDate(calendarAdd
                                            .getTimeInMillis());
                                    everyDayGoal.setDateStr(DateUtil.formatMillis(calendarAdd.getTimeInMillis(), "yyyy-MM-dd"));
                                    everyDayGoal.setGoal(recommendedData.get(0)
                                            .getGoal());
                                    everyDayGoal.setGoalFloz(recommendedData.get(0)
                                            .getGoalFloz());
                                    recommendedData.add(everyDayGoal);
                                    for (int i = 1; i < differentDays; i++) {
                                        calendarAdd
                                                .add(Calendar.DAY_OF_MONTH, 1);
                                        EveryDayGoal everyDayGoalAdd = new EveryDayGoal();
                                        everyDayGoalAdd
                                                .setModifyDate(calendarAdd
                                                        .getTimeInMillis());
                                        everyDayGoalAdd.setDateStr(DateUtil.formatMillis(calendarAdd.getTimeInMillis(), "yyyy-MM-dd"));
                                        everyDayGoalAdd
                                                .setGoal(recommendedData.get(0)
                                                        .getGoal());
                                        everyDayGoalAdd
                                                .setGoalFloz(recommendedData.get(0)
                                                        .getGoalFloz());
                                        recommendedData.add(everyDayGoalAdd);
                                    }
                                }
                            }

                            // The padded head entries were appended at the end, so sorting again
                            // moves them first. The tail check below relies on the last element
                            // being the latest date.
                            Collections.sort(recommendedData,
                                    new Comparator<EveryDayGoal>() {
                                        @Override
                                        public int compare(
                                                final EveryDayGoal o1,
                                                final EveryDayGoal o2) {
                                            return Long.compare(DateUtil.parseDate((o1).getDateStr(), "yyyy-MM-dd")
                                                    .getTime(), DateUtil
                                                    .parseDate((o2).getDateStr(), "yyyy-MM-dd")
                                                    .getTime());
                                        }
                                    });

                            // The tail is padded the same way, forward from the last stored date
                            // up to 31 December: endTime is 1 January of the next year, so that is
                            // differentDays - 1 days. Inside the loop, get(size - 1) returns the
                            // entry just added, but it carries the same goal and unit, so every
                            // padded day repeats the last stored goal.
                            if (!DateUtil.formatMillis(endTime,"yyyy-MM-dd").equals(
                                    recommendedData.get(
                                            recommendedData.size() - 1).getDateStr())) {
                                final int differentDays = DateUtil.daysBetween(DateUtil
                                        .parseDate(recommendedData.get(
                                                recommendedData.size() - 1).getDateStr(), "yyyy-MM-dd")
                                        .getTime(),endTime);
                                // A differentDays of 1 means the last date is already 31 December,
                                // so nothing is added. With 4, the loop adds the three days after
                                // the last date.
                                if (differentDays > 1) {
                                    final Calendar calendarAdd = Calendar
                                            .getInstance();
                                    calendarAdd
                                            .setTimeInMillis(DateUtil
                                                    .parseDate(recommendedData
                                                                    .get(recommendedData
                                                                            .size() - 1)
                                                                    .getDateStr(), "yyyy-MM-dd")
                                                    .getTime());
                                    for (int i = 1; i < differentDays; i++) {
                                        calendarAdd
                                                .add(Calendar.DAY_OF_MONTH, 1);
                                        final EveryDayGoal everyDayGoal = new EveryDayGoal();
                                        everyDayGoal
                                                .setModifyDate(calendarAdd
                                                        .getTimeInMillis());
                                        everyDayGoal.setDateStr(DateUtil.formatMillis(calendarAdd.getTimeInMillis(), "yyyy-MM-dd"));
                                        everyDayGoal
                                                .setGoal(recommendedData
                                                        .get(recommendedData
                                                                .size() - 1)
                                                        .getGoal());
                                        everyDayGoal
                                                .setGoalFloz(recommendedData
                                                        .get(recommendedData
                                                                .size() - 1)
                                                        .getGoalFloz());
                                        recommendedData.add(everyDayGoal);
                                    }
                                }
                            }

                            // Sums getGoal over every entry, stored or padded. getGoalFloz is
                            // copied onto the padded entries but is not summed here.
                            int volumeInMill = 0;
                            if ((recommendedData != null)
                                    && (recommendedData.size() > 0)) {
                                for (EveryDayGoal everyDayGoal : recommendedData) {
                                    volumeInMill += everyDayGoal.getGoal();
                                }
                            }
                            recommendedVolume = volumeInMill;
                        } else {
                            // With no stored goals for the year, the preference goal (2000 when
                            // unset) is taken for every day. A common year without a setting gives
                            // 2000 times 365, which is 730000.
                            recommendedVolume = PreferenceHelper.getInt(
                                    context,
                                    context.getResources().getString(
                                            R.string.key_chart_daily_goal),
                                    2000)
                                    * daysOfYear;
                        }
                    } else {
                        // Same fallback when the session has no goal DAO.
                        recommendedVolume = PreferenceHelper.getInt(
                                context,
                                context.getResources().getString(
                                        R.string.key_chart_daily_goal),
                                2000)
                                * daysOfYear;
                    }

                    // getPercent receives the year's total drunk and the year's goal total, not
                    // the daily averages.
                    summary.setGoalPercent(RemindCalculator.getPercent(totalVolume,
                            recommendedVolume));
                } else {

                    // A year with no records reports zero for all three values, and the goal table
                    // is not read.
                    summary.setDailyMl(0);
                    summary.setDailyDrinks(0);
                    summary.setGoalPercent(0);
                }
            }

        }
        // Posted on every call, also when no DAO was available, so listeners get a summary for
        // each year asked for.
        EventBus.getDefault().post(summary);
    }

    /**
     * Draws one line from the given points against twelve month positions, 0 to 11, with fixed
     * percent labels on the y axis. It needs bindViews to have set chartView, and a Context from
     * getContext, so it only runs while the fragment is attached. It does not set the viewport;
     * callers follow it with resetChartOptions.
     */
    private void showChart(final List<PointValue> values) {

        final List<Line> lines = new ArrayList<>();

        final List<AxisValue> axisValues = new ArrayList<>();

        // one x-axis label per month
        for (int i = 0; i <12; i++) {
            String label = ChartDataHelper.monthNumberLabel(i);
            AxisValue axisValue = new AxisValue(i);
            axisValue.setLabel(label);
            axisValues.add(axisValue);
        }

        final List<AxisValue> yAxisValues = ChartDataHelper.buildPercentLabels();

        final List<PointValue> yValues = new ArrayList<>();
        // The points are copied into the line's own list, so the caller's list is not handed to
        // the chart.
        yValues.addAll(values);
        final Line line = new Line();
        line.setValues(yValues);
        line.setPointRadius(3);
        line.setColor(getContext().getResources().getColor(R.color.dw_theme_blue));
        line.setShape(pointShape);
        line.setHasPoints(showPoints);
        line.setHasLines(showLines);
        line.setHasLabels(hasLabels);
        line.setCubic(isCubic);
        line.setFilled(isFilled);
        line.setStrokeWidth(2);
        // Point labels, when enabled, show two decimal digits.
        line.setFormatter(new SimpleLineChartValueFormatter(2));
        line.setFilled(isFilled);
        line.setHasLabelsOnlyForSelected(hasLabelsOnlySelected);
        if (hasGradient) {
            line.setPointColor(getContext().getResources().getColor(R.color.dw_theme_blue));
            line.setAreaTransparency(getContext().getResources().getColor(R.color.dw_white_text));
        }
        lines.add(line);

        chartData = new LineChartData(lines);
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);

        final Axis axisX = new Axis();
        axisX.setValues(axisValues);
        axisX.setTextColor(getContext().getResources().getColor(R.color.chart_axis_text));
        axisX.setLineColor(getContext().getResources().getColor(R.color.chart_axis_line));
        axisX.setMaxLabelChars(getContext().getResources().getColor(R.color.chart_axis_name));
        axisX.setTextSize(8);
        axisX.setHasLines(true);
        axisX.setHasSeparationLine(true);

        chartData.setAxisXBottom(axisX);
        final Axis axisY = new Axis();
        axisY.setTextColor(getContext().getResources().getColor(R.color.chart_axis_text));
        axisY.setLineColor(getContext().getResources().getColor(R.color.chart_axis_line));
        axisY.setHasLines(true);
        axisY.setTextSize(8);
        axisY.setValues(yAxisValues);
        axisY.setHasSeparationLine(true);
        chartData.setAxisYLeft(axisY);

        // Zoom is off and the maximum zoom is 0, so the user cannot zoom away from the range set
        // by resetViewport.
        chartView.setZoomEnabled(false);

        chartView.setLineChartData(chartData);
        chartView.setMaxZoom(0);
    }

    /**
     * Looks up the views, shows the year of currentCalendar and picks the arrow glyphs. In
     * right-to-left locales the two glyphs swap, so the previous-year button shows the next icon
     * and the other way round. Clicks go to the larger containers, which onClick matches by id.
     */
    private void bindViews(View view) {
        prevButton = view.findViewById(R.id.prev_button);
        yearText = view.findViewById(R.id.year_text);
        nextButton = view.findViewById(R.id.next_button);
        chartView = view.findViewById(R.id.chart);
        prevContainer = view.findViewById(R.id.prev_button_container);
        nextContainer = view.findViewById(R.id.next_button_container);
        yearText.setText(DateUtil.formatMillis(currentCalendar.getTimeInMillis(),
                "yyyy"));
        if  (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())==View.LAYOUT_DIRECTION_RTL){
            prevButton.setText("{WD_ICON_NEXT}");
            nextButton.setText("{WD_ICON_BACK_ARROWS}");
        }else {
            prevButton.setText("{WD_ICON_BACK_ARROWS}");
            nextButton.setText("{WD_ICON_NEXT}");
        }
        prevContainer.setOnClickListener(this);
        nextContainer.setOnClickListener(this);
    }

    /**
     * Returns the fragment on show if there is one. Otherwise it creates and keeps a new one,
     * which has no views until it is attached.
     */
    public static YearChartFragment getInstance() {
        if (instance == null) {
            instance = new YearChartFragment();
        }
        return instance;
    }

    /**
     * Restores the style defaults, which showChart reads on its next call, and then pins the
     * viewport of the chart as it is now.
     */
    private void resetChartOptions() {

        showPoints = true;
        showLines = true;
        isCubic = false;
        isFilled = false;
        hasLabels = false;
        hasLabelsOnlySelected = false;
        hasGradient = true;
        resetViewport();

    }

    /**
     * Copies the chart's maximum viewport but fixes it to 0..100 vertically and to the twelve
     * month positions 0..11 horizontally. It then shows that whole range as the current viewport.
     */
    private void resetViewport() {
        // Reset viewport height range to (0,100)
        final Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = 11;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_year_chart, container, false);
        // The page on show is the instance that the report's tabs refresh.
        instance = this;
        // Each creation starts on the current year, so a year chosen earlier is dropped when the
        // view is rebuilt.
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        bindViews(view);
        // The viewport is set after the data, so the fixed range replaces whatever the chart
        // computed from these points. resetChartOptions already calls resetViewport, so the next
        // call repeats it.
        showChart(ChartDataHelper.yearlyChartData(getContext(), currentCalendar));
        resetChartOptions();
        resetViewport();

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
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
     * Reloads only the summary, not the chart. A calendar is created when none exists, as for a
     * fragment from getInstance that was never shown. The given Context is used instead of
     * getContext, so this works before attachment.
     */
    public void refresh(final Context context) {
        if (currentCalendar == null) {
            currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        loadYearSummary(currentCalendar, context);
    }

    @Override
    public void onClick(final View v) {
        // Each branch moves the year, updates the label and colours the next button. It gets the
        // disabled colour when isSameYear holds for the shown year, and the theme colour
        // otherwise.
        switch (v.getId()) {
            case R.id.prev_button_container:
                currentCalendar.add(Calendar.YEAR, -1);
                yearText.setText(DateUtil.formatMillis(currentCalendar.getTimeInMillis(), "yyyy"));
                if (DateUtil.isSameYear(currentCalendar.getTimeInMillis())) {
                    nextButton.setTextColor(getContext().getResources().getColor(R.color.dw_nav_disabled));
                } else {
                    nextButton.setTextColor(getContext().getResources().getColor(R.color.dw_theme_blue));
                }
                break;
            case R.id.next_button_container:
                // Next stops at the year that isSameYear accepts; a tap there only recolours the
                // button.
                if (!DateUtil.isSameYear(currentCalendar.getTimeInMillis())) {
                    currentCalendar.add(Calendar.YEAR, 1);
                    yearText.setText(DateUtil.formatMillis(currentCalendar.getTimeInMillis(), "yyyy"));
                }
                if (DateUtil.isSameYear(currentCalendar.getTimeInMillis())) {
                    nextButton.setTextColor(getContext().getResources().getColor(R.color.dw_nav_disabled));
                } else {
                    nextButton.setTextColor(getContext().getResources().getColor(R.color.dw_theme_blue));
                }
                break;
            // Other ids return before the redraw below.
            default:
                return;
        }
        // Redraws with the new year, pins the viewport through resetChartOptions, then posts that
        // year's summary.
        showChart(ChartDataHelper.yearlyChartData(getContext(),currentCalendar));
        resetChartOptions();
        loadYearSummary(currentCalendar,getContext());

    }

}
