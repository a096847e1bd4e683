/*
 * Static helpers that turn stored drink records and daily goals into data for hellocharts charts.
 * loadDayGoal reads or creates the goal row for one date. It also fills date gaps in the goal
 * table by copying the earlier row's goals forward. The weekly, monthly and yearly methods each
 * query DrinkRecords between two timestamps through the application's DaoSession. Weekly and
 * monthly sum each date's intake as a percent of that date's goal, while yearly reads per-month
 * YearRecordData rows. Each then emits one PointValue per slot, using 0 where a slot has no data,
 * and sorts the list by x. The class keeps no state of its own, so calls can come in any order.
 */
package daily.remind.drinkwater.core.record;

import android.content.Context;
import android.os.Build;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.db.EveryDayGoalDao;
import daily.remind.drinkwater.db.YearRecordData;
import daily.remind.drinkwater.db.YearRecordDataDao;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.PreferenceHelper;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import app.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * All members are static; the class holds no fields, and every database access goes through the
 * DaoSession owned by the App instance.
 */
public class ChartDataHelper {

    /**
     * Looks up the EveryDayGoal row whose DateStr matches the "yyyy-MM-dd" form of time. If none
     * exists, a row may be inserted and the stored goals tidied as a side effect.
     */
    public static EveryDayGoal loadDayGoal(long time, Context context) {
        EveryDayGoal everyDayGoal = null;

        DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
        if (daoSession != null) {
            AbstractDao goalDao = daoSession.getEveryDayGoalDao();
            if (goalDao != null) {
                QueryBuilder<EveryDayGoal> queryBuilder = goalDao.queryBuilder();
                // Matching is on the formatted date string, not the millisecond value, so any time
                // within the same calendar day finds the same row.
                queryBuilder.where(EveryDayGoalDao.Properties.DateStr.eq(DateUtil.formatMillis(time, "yyyy-MM-dd")));
                List<EveryDayGoal> everyDayGoalList = queryBuilder.list();
                // If several rows share a date string, the first one the query returns is used.
                if (everyDayGoalList != null && everyDayGoalList.size() > 0) {
                    EveryDayGoal tmp = everyDayGoalList.get(0);
                    if (tmp != null) {
                        everyDayGoal = tmp;
                    }
                } else {
                    // Only when DateUtil.isSameDate(time) holds is a new row created, so a lookup
                    // for another date without a row leaves the table unchanged.
                    if (DateUtil.isSameDate(time)) {
                        // Falls back to 2000 and 68 when the preferences hold no recommended
                        // volume under these keys.
                        int goalOld = PreferenceHelper.getInt(context, context.getResources().
                                getString(R.string.recommend_drink_volume), 2000);

                        int goalOldFlO = PreferenceHelper.getInt(context, context.getResources().
                                getString(R.string.recommend_drink_volume_floz), 68);

                        everyDayGoal = new EveryDayGoal();
                        everyDayGoal.setGoal(goalOld);
                        everyDayGoal.setGoalFloz(goalOldFlO);
                        everyDayGoal.setModifyDate(time);
                        everyDayGoal.setDateStr(DateUtil.formatMillis(time, "yyyy-MM-dd"));//2015-01-01
                        // After this insert the new row is part of the table that the gap-filling
                        // below reads back.
                        goalDao.insert(everyDayGoal);
                    }

                    // Reads every goal row, not just recent ones, so the later sort and trimming
                    // work on the whole table.
                    List<EveryDayGoal> everyDayGoals = goalDao.queryBuilder().list();
                    if (everyDayGoals.size() > 1) {
                        Collections.sort(everyDayGoals, new Comparator<EveryDayGoal>() {
                            @Override
                            public int compare(EveryDayGoal o1, EveryDayGoal o2) {
                                // Rows are ordered by their parsed date string ascending, so the
                                // last element is the latest date and the one before it is the
                                // next latest.
                                long lhs = DateUtil.parseDate(o1.getDateStr(), "yyyy-MM-dd").getTime();
                                long rhs = DateUtil.parseDate(o2.getDateStr(), "yyyy-MM-dd").getTime();

                                return (lhs > rhs ? 1 : -1);
                            }
                        });

                        // Deletes at most one row per call, the oldest by date, once the table
                        // holds more than 366 rows.
                        if (everyDayGoals.size() > 366) {
                            goalDao.delete(everyDayGoals.get(0));
                        }

                        long last = DateUtil.parseDate(everyDayGoals.get(everyDayGoals.size() - 1).getDateStr(), "yyyy-MM-dd").getTime();//选中的最后一天
                        long now = DateUtil.parseDate(everyDayGoals.get(everyDayGoals.size() - 2).getDateStr(), "yyyy-MM-dd").getTime();//本次上一天的时间
                        // Measures the gap between the two latest dated rows. Gap filling only
                        // runs when daysBetween reports more than one day between them.
                        int daysBetween = DateUtil.daysBetween(now, last);
                        if (daysBetween > 1) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(now);
                            int goal = everyDayGoals.get(everyDayGoals.size() - 2).getGoal();
                            int goalFloz = everyDayGoals.get(everyDayGoals.size() - 2).getGoalFloz();
                            // Inserts one row for each day strictly between the two dates, copying
                            // the earlier row's goal and floz goal. For example, 2015-01-01
                            // followed by 2015-01-04 gives daysBetween 3. The loop then runs j = 1
                            // and 2, inserting 2015-01-02 and 2015-01-03.
                            for (int j = 1; j < daysBetween; j++) {
                                // If an insert throws, the loop stops and the remaining days stay
                                // unfilled; no exception leaves the method.
                                try {
                                    calendar.add(Calendar.DATE, 1);
                                    EveryDayGoal e1 = new EveryDayGoal();
                                    e1.setGoal(goal);
                                    e1.setGoalFloz(goalFloz);
                                    e1.setModifyDate(calendar.getTimeInMillis());
                                    e1.setDateStr(DateUtil.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd"));//2015-01-01
                                    goalDao.insert(e1);
                                } catch (Exception e) {
                                    //异常就返回
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (everyDayGoal == null) {
            int goalDefault = PreferenceHelper.getInt(context, context.getResources().
                    getString(R.string.recommend_drink_volume), 2000);
            int goalDefaultFloz = PreferenceHelper.getInt(context, context.getResources().
                    getString(R.string.recommend_drink_volume_floz), 68);
            EveryDayGoal defaultGoal = new EveryDayGoal();
            defaultGoal.setGoal(goalDefault);
            defaultGoal.setGoalFloz(goalDefaultFloz);
        }
        // Returns the matched row or the row inserted for today; in any other case the result is
        // null.
        return everyDayGoal;
    }


    /**
     * Maps 0 to 6 onto "Sun" through "Sat", in the 0-is-Sunday order. Any other value gives an
     * empty string.
     */
    public static String weekdayName(int day) {
        String dayName = "";
        switch (day) {
            case 0:
                dayName = "Sun";
                break;
            case 1:
                dayName = "Mon";
                break;
            case 2:
                dayName = "Tues";
                break;
            case 3:
                dayName = "Wed";
                break;
            case 4:
                dayName = "Thur";
                break;
            case 5:
                dayName = "Fri";
                break;
            case 6:
                dayName = "Sat";
                break;

        }
        return dayName;
    }

    /**
     * Build labels with 0%, 25%, 50%, 75%, 100%
     */
    public static List<AxisValue> buildPercentLabels() {
        // Each AxisValue gets its list position as constructor value, then setValue overwrites it
        // with 0, 25, 50, 75 or 100. The label therefore sits at that y value on a 0 to 100
        // percent axis.
        List<AxisValue> axisLabels = new ArrayList<>();

        AxisValue axisValue = new AxisValue(0);
        axisValue.setValue(0);
        axisValue.setLabel("0%");
        axisLabels.add(axisValue);

        AxisValue axisValue1 = new AxisValue(1);
        axisValue1.setValue(25);
        axisValue1.setLabel("25%");
        axisLabels.add(axisValue1);

        AxisValue axisValue2 = new AxisValue(2);
        axisValue2.setValue(50);
        axisValue2.setLabel("50%");
        axisLabels.add(axisValue2);

        AxisValue axisValue3 = new AxisValue(3);
        axisValue3.setValue(75);
        axisValue3.setLabel("75%");
        axisLabels.add(axisValue3);

        AxisValue axisValue4 = new AxisValue(4);
        axisValue4.setValue(100);
        axisValue4.setLabel("100%");
        axisLabels.add(axisValue4);

        return axisLabels;
    }


    /**
     * Builds one point per day of selectedMonth, with x as the zero-based day of month and y as
     * that day's percent of goal. An empty list is returned when the month has no records, rather
     * than a row of zeros.
     */
    public static List<PointValue> monthlyChartData(Context context, Calendar selectedMonth) {
        List<PointValue> values = new ArrayList<>();
        List<DayEntry> tmpDayEntries = new ArrayList<>();

        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        if (daoSession != null) {
            AbstractDao drinkRecordsDao = daoSession.getDrinkRecordsDao();
            if (drinkRecordsDao != null) {
                // start and end bound the query inclusively through ge and le on Drink_time.
                long start = DateUtil.startOfMonth(selectedMonth.getTime());
                long end = DateUtil.endOfMonth(selectedMonth.getTime());
                QueryBuilder<DrinkRecords> queryBuilder = drinkRecordsDao.queryBuilder();
                queryBuilder.where(DrinkRecordsDao.Properties.Drink_time.ge(start),
                        DrinkRecordsDao.Properties.Drink_time.le(end));
                List<DrinkRecords> drinkRecordsList = queryBuilder.list();

                if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                    // Groups records by their DateStr, so each map entry holds all drinks logged
                    // on one calendar day.
                    Map<String, List<DrinkRecords>> map = new HashMap<>();
                    for (int j = 0; j < drinkRecordsList.size(); j++) {
                        if (map.containsKey(drinkRecordsList.get(j).getDateStr())) {
                            map.get(drinkRecordsList.get(j).getDateStr()).add(drinkRecordsList.get(j));
                        } else {
                            List<DrinkRecords> drinkRecordses = new ArrayList<>();
                            drinkRecordses.add(drinkRecordsList.get(j));
                            map.put(drinkRecordsList.get(j).getDateStr(), drinkRecordses);
                        }
                    }

                    // These are reused across map entries and reset for each day before summing.
                    int total, totalDrink;
                    for (Map.Entry<String, List<DrinkRecords>> entry : map.entrySet()) {

                        List<DrinkRecords> d = entry.getValue();

                        if (d != null && d.size() > 0) {
                            // The goal is taken from the last record in the group as the query
                            // returned them, not from loadDayGoal.
                            total = d.get(d.size() - 1).getGoal();
                            totalDrink = 0;
                            for (int j = 0; j < d.size(); j++) {
                                // Each drink counts as its capacity scaled by the ratio for its
                                // water type. Any fractional part of the product is dropped,
                                // because the compound assignment stores into an int.
                                totalDrink += d.get(j).getCapacity() * DrinkTypePicker.getWaterRatio(d.get(j).getWaterType());
                            }
                        } else {
                            total = 1;
                            totalDrink = 0;
                        }
                        // Parses the "yyyy-MM-dd" key and formats it with pattern "d" to get the
                        // day of month. For example, "2015-01-05" gives 5, which becomes slot and
                        // x 4.
                        int day = Integer.valueOf(DateUtil.formatDateWithPattern(DateUtil.parseDate(entry.getKey(), "yyyy-MM-dd"), "d"));

                        // Slots and x positions count from 0, as the axis labels day 1 at x 0.
                        tmpDayEntries.add(new DayEntry(day - 1, RemindCalculator.getPercent(totalDrink, total), day - 1));
                    }

                    DayEntry dayEntry = null;
                    // Passes the Calendar.MONTH value unchanged, so daysInMonth receives the
                    // zero-based month along with the year.
                    int max = DateUtil.daysInMonth(selectedMonth.get(Calendar.YEAR), selectedMonth.get(Calendar.MONTH));
                    // For each slot 0 to max-1 the first matching entry is used and missing days
                    // get y 0. A 31-day month therefore always yields 31 points, with x from 0 to
                    // 30.
                    for (int i = 0; i < max; i++) {
                        dayEntry = null;
                        for (int j = 0; j < tmpDayEntries.size(); j++) {
                            if (i == (tmpDayEntries.get(j).getIndex())) {
                                dayEntry = tmpDayEntries.get(j);
                                break;
                            }
                        }
                        if (dayEntry != null) {
                            PointValue sliceValue = new PointValue(dayEntry.getPosition(), dayEntry.getPercent());
                            values.add(sliceValue);
                        } else {
                            // Placeholder days use the slot index as x, the same value a real
                            // entry for that day would carry.
                            PointValue sliceValue = new PointValue(i, 0);
                            values.add(sliceValue);
                        }
                    }

                    // Orders the points by their x value, largest first.
                    Collections.sort(values, new Comparator<PointValue>() {
                        @Override
                        public int compare(PointValue o1, PointValue o2) {
                            return (o1.getX() < o2.getX() ? 1 : -1);
                        }
                    });
                }
            }
        }
        return values;
    }


    /**
     * Turns a zero-based month index, as Calendar.MONTH gives, into its one-based number as a
     * string: 0 gives "1" and 11 gives "12". Values outside 0 to 11 give an empty string.
     */
    public static String monthNumberLabel(int month) {
        String number = "";
        switch (month) {
            case 0:
                number = "1";
                break;
            case 1:
                number = "2";
                break;
            case 2:
                number = "3";
                break;
            case 3:
                number = "4";
                break;
            case 4:
                number = "5";
                break;
            case 5:
                number = "6";
                break;
            case 6:
                number = "7";
                break;
            case 7:
                number = "8";
                break;
            case 8:
                number = "9";
                break;
            case 9:
                number = "10";
                break;
            case 10:
                number = "11";
                break;
            case 11:
                number = "12";
                break;
        }

        return number;
    }

    //星期
    public static List<PointValue> weeklyChartData(Context context, Calendar selectedMonth) {
        // Builds seven points for the week containing selectedMonth, with x from 0 to 6, and
        // returns an empty list when that week has no records.
        List<PointValue> values = new ArrayList<>();

        List<DayEntry> tmpDayEntries = new ArrayList<>();

        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        if (daoSession != null) {
            AbstractDao drinkRecordsDao = daoSession.getDrinkRecordsDao();
            if (drinkRecordsDao != null) {
                // The week bounds come from DateUtil and are compared inclusively against
                // Drink_time.
                long start = DateUtil.startOfWeek(selectedMonth.getTime());
                long end = DateUtil.endOfWeek(selectedMonth.getTime());
                QueryBuilder<DrinkRecords> queryBuilder = drinkRecordsDao.queryBuilder();
                queryBuilder.where(DrinkRecordsDao.Properties.Drink_time.ge(start),
                        DrinkRecordsDao.Properties.Drink_time.le(end));
                List<DrinkRecords> drinkRecordsList = queryBuilder.list();
                if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                    Map<String, List<DrinkRecords>> map = new HashMap<>();
                    // On API 24 and above the grouping uses streams with
                    // DrinkRecordMapper.INSTANCE as classifier. Older versions use the manual
                    // DateStr grouping below. The keys are then passed to DateUtil.weekdayOf
                    // either way.
                    if (Build.VERSION.SDK_INT >= 24) {
                        map = drinkRecordsList.stream().collect(Collectors.groupingBy(DrinkRecordMapper.INSTANCE));
                    } else {
                        for (int j = 0; j < drinkRecordsList.size(); j++) {
                            if (map.containsKey(drinkRecordsList.get(j).getDateStr())) {
                                map.get(drinkRecordsList.get(j).getDateStr()).add(drinkRecordsList.get(j));
                            } else {
                                List<DrinkRecords> drinkRecordses = new ArrayList<>();
                                drinkRecordses.add(drinkRecordsList.get(j));
                                map.put(drinkRecordsList.get(j).getDateStr(), drinkRecordses);
                            }
                        }
                    }

                    int total, totalDrink;
                    for (Map.Entry<String, List<DrinkRecords>> entry : map.entrySet()) {
                        List<DrinkRecords> d = entry.getValue();

                        if (d != null && d.size() > 0) {
                            total = d.get(d.size() - 1).getGoal();
                            totalDrink = 0;
                            for (int j = 0; j < d.size(); j++) {
                                totalDrink += d.get(j).getCapacity() * DrinkTypePicker.getWaterRatio(d.get(j).getWaterType());
                            }
                        } else {
                            total = 1;
                            totalDrink = 0;
                        }

                        // Slot and x are weekdayOf minus one. Days whose value falls outside 0 to
                        // 6 match no slot in the loop below, so they never reach the chart.
                        tmpDayEntries.add(new DayEntry(DateUtil.weekdayOf(entry.getKey()) - 1, RemindCalculator.getPercent(totalDrink, total), DateUtil.weekdayOf(entry.getKey()) - 1));
                    }

                    DayEntry dayEntry = null;
                    // If two dates map to the same slot, only the first one added to tmpDayEntries
                    // is used; map iteration order decides which that is.
                    for (int i = 0; i < 7; i++) {
                        dayEntry = null;
                        for (int j = 0; j < tmpDayEntries.size(); j++) {
                            if (i == (tmpDayEntries.get(j).getIndex())) {
                                dayEntry = tmpDayEntries.get(j);
                                break;
                            }
                        }
                        if (dayEntry != null) {
                            PointValue sliceValue = new PointValue(dayEntry.getPosition(), dayEntry.getPercent());
                            values.add(sliceValue);
                        } else {
                            PointValue sliceValue = new PointValue(i, 0);
                            values.add(sliceValue);
                        }
                    }

                    // As in the monthly chart, the largest x comes first.
                    Collections.sort(values, new Comparator<PointValue>() {
                        @Override
                        public int compare(PointValue o1, PointValue o2) {
                            return (o1.getX() < o2.getX() ? 1 : -1);//值大的排在前面
                        }
                    });
                }
            }
        }
        return values;
    }

    /**
     * Builds twelve monthly points for the year of selectedMonth. It uses the precomputed
     * YearRecordData rows, but only when at least one DrinkRecords row exists in that year;
     * otherwise it returns an empty list.
     */
    public static List<PointValue> yearlyChartData(Context context, Calendar selectedMonth) {
        List<PointValue> values = new ArrayList<>();
        List<DayEntry> tmpDayEntries = new ArrayList<>();

        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        if (daoSession != null) {
            AbstractDao drinkRecordsDao = daoSession.getDrinkRecordsDao();
            // The year bounds come from DateUtil and are compared inclusively against Drink_time.
            // The records are only checked for presence and are not summed.
            long start = DateUtil.startOfYear(selectedMonth.getTime());
            long end = DateUtil.endOfYear(selectedMonth.getTime());
            QueryBuilder<DrinkRecords> queryBuilder = drinkRecordsDao.queryBuilder();
            queryBuilder.where(DrinkRecordsDao.Properties.Drink_time.ge(start),
                    DrinkRecordsDao.Properties.Drink_time.le(end));
            List<DrinkRecords> drinkRecordsList = queryBuilder.list();


            if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                YearRecordDataDao yearRecordDataDao = daoSession.getYearRecordDataDao();
                QueryBuilder<YearRecordData> yd = yearRecordDataDao.queryBuilder();
                // Picks the per-month summary rows whose Year equals the calendar year of
                // selectedMonth.
                yd.where(YearRecordDataDao.Properties.Year.eq(selectedMonth.get(Calendar.YEAR)));
                List<YearRecordData> yearRecordDatas = yd.list();
                if (yearRecordDatas != null && yearRecordDatas.size() > 0) {
                    int total, totalDrink;
                    for (int i = 0; i < yearRecordDatas.size(); i++) {
                        // The month's goal starts from the stored sum. When the last goal change
                        // precedes the month's last day, each remaining day is added at the
                        // changed goal. For example, sumGoal 20000, modifyGoal 2000 and
                        // daysBetween 10 give a total of 40000. If sumCapicity is 30000, the
                        // percent is taken from 30000 out of 40000.
                        total = yearRecordDatas.get(i).getSumGoal();
                        long lastDay = DateUtil.lastDayOfMonthDate(yearRecordDatas.get(i).getYear(), yearRecordDatas.get(i).getMonth()).getTime();
                        if (yearRecordDatas.get(i).getModifyDate() < lastDay) {
                            total += DateUtil.daysBetween(yearRecordDatas.get(i).getModifyDate(), lastDay) * yearRecordDatas.get(i).getModifyGoal();
                        }
                        // The stored month value is used directly as slot and x, so only rows
                        // whose month lies in 0 to 11 are matched by the fill loop.
                        tmpDayEntries.add(new DayEntry(yearRecordDatas.get(i).getMonth(),
                                RemindCalculator.getPercent(yearRecordDatas.get(i).getSumCapicity(), total),
                                yearRecordDatas.get(i).getMonth()));
                    }
                }

                DayEntry dayEntry = null;
                // Produces exactly twelve points when this block runs, with months lacking a
                // summary row shown at y 0.
                for (int i = 0; i < 12; i++) {
                    dayEntry = null;
                    for (int j = 0; j < tmpDayEntries.size(); j++) {
                        if (i == (tmpDayEntries.get(j).getIndex())) {
                            dayEntry = tmpDayEntries.get(j);
                            break;
                        }
                    }
                    if (dayEntry != null) {
                        PointValue sliceValue = new PointValue(dayEntry.getPosition(), dayEntry.getPercent());
                        values.add(sliceValue);
                    } else {
                        PointValue sliceValue = new PointValue(i, 0);
                        values.add(sliceValue);
                    }
                }

                // Unlike the weekly and monthly charts, this sorts the smallest x first.
                Collections.sort(values, new Comparator<PointValue>() {
                    @Override
                    public int compare(PointValue o1, PointValue o2) {
                        // Points end up in x order 0 to 11.
                        return (o1.getX() < o2.getX() ? -1 : 1);//值小的排在前面
                    }
                });
            }
        }

        return values;
    }

}
