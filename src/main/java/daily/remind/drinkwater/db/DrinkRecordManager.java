/*
 * Keeps the drink statistics tables current through the application's DaoSession, using only
 * static methods. Each YearRecordData row written here holds a year, a zero-based month and a
 * running goal total that grows by the stored daily goal for every day elapsed since its modify
 * time. updateMonthGoal and addDrinkWithCapacity both bring that total up to now and then restamp
 * the modify time and goal, and addDrinkWithCapacity also adds the drink to the month's capacity.
 * When a month has no row yet, the first call creates one seeded from the start of the month, and
 * addDrinkWithCapacity may first carry the most recently modified row to its month end.
 * saveEveryDayGoal keeps per-day goal rows keyed by a yyyy-MM-dd string and fills skipped days,
 * while updateTodayRecords rewrites the goal on today's drink records.
 */
package daily.remind.drinkwater.db;

import android.content.Context;

import app.util.DateUtil;
import daily.remind.drinkwater.App;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.utils.UnitConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * 记录管理
 */
public class DrinkRecordManager {


    /**
     * 加载数据
     */
    public static ArrayList<DrinkRecords> loadDrinkRecords() {
        try {
            // loadAll returns a List; the cast expects an ArrayList, and if the list is another
            // type the ClassCastException is caught and null is returned, so callers must handle
            // null.
            ArrayList<DrinkRecords> records = (ArrayList<DrinkRecords>) ((App) BaseApplication.getInstance())
                    .getDaoSession().loadAll(DrinkRecords.class);
            if (records != null)
                return records;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached when the cast fails or loadAll gave null.
        return null;
    }

    /**
     * 更新当月目标记录
     */
    public static void updateMonthGoal(int goalMl) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // If the session or the DAO is missing, the call returns without writing anything, so the
        // month's totals miss this change.
        DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
        if (daoSession == null) {
            return;
        }
        AbstractDao<YearRecordData, Long> yearRecordDao = daoSession.getYearRecordDataDao();
        if (yearRecordDao == null) {
            return;
        }

        QueryBuilder<YearRecordData> queryBuilder = yearRecordDao.queryBuilder();
        // Calendar.MONTH is zero-based (January is 0), and each year/month query and insert here
        // uses that same value, so the Month column holds 0 to 11.
        queryBuilder.where(YearRecordDataDao.Properties.Year.eq(now.get(Calendar.YEAR)),
                YearRecordDataDao.Properties.Month.eq(now.get(Calendar.MONTH)));
        ArrayList<YearRecordData> recordDatas = (ArrayList<YearRecordData>) queryBuilder.list();
        // Only the first row found is used; the code expects at most one row per year and month.
        if (recordDatas != null && recordDatas.size() > 0) {
            //本月的记录存在
            YearRecordData dbRecord = recordDatas.get(0);
            int sumMl = dbRecord.getSumGoal();
            //获取距离上次修改记录的天数
            int deltaDay = DateUtil.daysBetween(dbRecord.getModifyDate(), now.getTimeInMillis());
            // When deltaDay is 0 the total keeps the goal already counted for the current day, so
            // a same-day change only affects the days that follow.
            if (deltaDay > 0) {
                // Example: sumGoal 10000, modifyGoal 2000 and deltaDay 3 give 10000 + 3 × 2000 =
                // 16000, after which the new goalMl becomes the rate for later days.
                sumMl = sumMl + deltaDay * dbRecord.getModifyGoal();
                dbRecord.setSumGoal(sumMl);
                // The ounce figure is recomputed from the millilitre total each time rather than
                // being added up separately.
                dbRecord.setSumGoalFloz(UnitConverter.mlToOz(sumMl));
            }

            dbRecord.setModifyGoal(goalMl);
            dbRecord.setModifyDate(now.getTimeInMillis());

            yearRecordDao.update(dbRecord);
        } else {
            //本月没有记录
            int sumMl = goalMl;
            long monthStartDay = DateUtil.startOfMonth(now.getTime());
            // At exactly the month's start no days have passed, and the sum stays a single day's
            // goal.
            if (now.getTimeInMillis() > monthStartDay) {
                //获取当前与月初间隔的天数
                int deltaDay = DateUtil.daysBetween(monthStartDay, now.getTimeInMillis());
                if (deltaDay > 0) {
                    // A new row counts the current day plus each day since the month began: sumMl
                    // = goalMl × (1 + deltaDay), so deltaDay 9 with goalMl 2000 gives 20000.
                    sumMl = sumMl + goalMl * deltaDay;
                }
            }
            YearRecordData recordData = new YearRecordData();
            recordData.setYear(now.get(Calendar.YEAR));
            recordData.setMonth(now.get(Calendar.MONTH));
            // Capacity starts at 0 because this path records a goal change, not a drink.
            recordData.setSumCapicity(0);
            recordData.setSumGoal(sumMl);
            recordData.setSumGoalFloz(UnitConverter.mlToOz(sumMl));
            recordData.setModifyGoal(goalMl);
            recordData.setModifyDate(now.getTimeInMillis());

            yearRecordDao.insert(recordData);

        }
    }

    /**
     * 添加一条饮水记录到当月总容量和当月目标
     */
    public static void addDrinkWithCapacity(int drinkMl, int goalMl) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
        if (daoSession == null) {
            return;
        }
        AbstractDao<YearRecordData, Long> yearRecordDao = daoSession.getYearRecordDataDao();
        if (yearRecordDao == null) {
            return;
        }

        QueryBuilder<YearRecordData> queryBuilder = yearRecordDao.queryBuilder();
        queryBuilder.where(YearRecordDataDao.Properties.Year.eq(now.get(Calendar.YEAR)),
                YearRecordDataDao.Properties.Month.eq(now.get(Calendar.MONTH)));
        ArrayList<YearRecordData> recordDatas = (ArrayList<YearRecordData>) queryBuilder.list();
        // The existing month row gets the drink added to its capacity and its goal total brought
        // up to now before it is saved.
        if (recordDatas != null && recordDatas.size() > 0) {
            //本月的记录存在
            YearRecordData dbRecord = recordDatas.get(0);
            //总目标
            int sumMl = dbRecord.getSumGoal();

            //总容量
            int sumCapacity = dbRecord.getSumCapicity() + drinkMl;

            //总目标计算时间变量
            long modifyDate = dbRecord.getModifyDate();

            //同步将本次容量存入当月总容量中
            dbRecord.setSumCapicity(sumCapacity);

            //获取距离上次修改记录的天数
            int deltaDay = DateUtil.daysBetween(modifyDate, now.getTimeInMillis());
            // Days are charged at the new goal, not at the stored modify goal as updateMonthGoal
            // does.
            if (deltaDay > 0) {
                // Example: sumGoal 30000, deltaDay 2 and goalMl 2500 give 30000 + 2 × 2500 =
                // 35000.
                sumMl = sumMl + deltaDay * goalMl;
            } else if (!DateUtil.isSameDate(dbRecord.getModifyDate())) {
                //这里表示比上次更新的时间晚了一天，那样也要加上一个自定义目标
                sumMl = sumMl + goalMl;
            }

            // Ounce fields are recomputed from the millilitre values so both units stay in step.
            dbRecord.setSumGoal(sumMl);
            dbRecord.setSumGoalFloz(UnitConverter.mlToOz(sumMl));

            // Restamping modifyDate to now makes the next call count days only from this moment;
            // without it the same days would be charged again.
            dbRecord.setModifyDate(now.getTimeInMillis());
            dbRecord.setModifyGoal(goalMl);
            dbRecord.setModifyGoalFloz(UnitConverter.mlToOz(goalMl));

            yearRecordDao.update(dbRecord);
        } else {
            //本月没有记录

            //查询数据库所有记录
            ArrayList<YearRecordData> allDatas = (ArrayList<YearRecordData>) yearRecordDao.queryBuilder().list();
            // No row exists for the current month, so the most recently modified earlier row is
            // first carried to the end of its own month before the new row is created.
            if (allDatas != null && allDatas.size() > 0) {
                // Once the table reaches 25000 rows, one row is deleted: the first in query order,
                // taken before the sort below.
                if (allDatas != null && allDatas.size() >= 25000) {
                    yearRecordDao.delete(allDatas.get(0));
                }

                // Sorts ascending by modifyDate, so the last element is the row modified most
                // recently.
                Collections.sort(allDatas, new Comparator<YearRecordData>() {
                    @Override
                    public int compare(YearRecordData v1, YearRecordData v2) {
                        if (v1.getModifyDate() > v2.getModifyDate()) {
                            return 1;
                        }
                        return -1;
                    }
                });

                YearRecordData lastData = allDatas.get(allDatas.size() - 1);
                // The row's own year and month are passed, so the month end belongs to that row
                // rather than to the current date.
                long monthEndDay = DateUtil.lastDayOfMonthDate(lastData.getYear(), lastData.getMonth()).getTime();
                //获取上次修改与该月月末间隔的天数
                int deltaDay = DateUtil.daysBetween(lastData.getModifyDate(), monthEndDay);
                // Example: modifyGoal 1500 and 6 days to month end add 9000; modifyDate then
                // becomes the month end, so a later pass finds no days left to add.
                if (deltaDay > 0) {
                    int sum = lastData.getSumGoal();
                    sum = sum + deltaDay * lastData.getModifyGoal();
                    lastData.setSumGoal(sum);
                    lastData.setSumGoalFloz(UnitConverter.mlToOz(sum));
                    lastData.setModifyDate(monthEndDay);
                    yearRecordDao.update(lastData);
                }
            }




            //计算当前目标总数，从月初开始计算
            int sumMl = goalMl;
            // Same seeding as updateMonthGoal's new-month branch: the current day plus every day
            // since the month began, all at goalMl.
            long monthStartDay = DateUtil.startOfMonth(now.getTime());
            if (now.getTimeInMillis() > monthStartDay) {
                //获取当前与月初间隔的天数
                int deltaDay = DateUtil.daysBetween(monthStartDay, now.getTimeInMillis());
                if (deltaDay > 0) {
                    sumMl = sumMl + goalMl * deltaDay;
                }
            }

            YearRecordData recordData = new YearRecordData();
            recordData.setYear(now.get(Calendar.YEAR));
            recordData.setMonth(now.get(Calendar.MONTH));
            // A new month starts with this call's drinkMl as its capacity sum.
            recordData.setSumCapicity(drinkMl);
            recordData.setSumGoal(sumMl);
            recordData.setSumGoalFloz(UnitConverter.mlToOz(sumMl));
            recordData.setModifyGoal(goalMl);
            recordData.setModifyGoalFloz(UnitConverter.mlToOz(goalMl));

            recordData.setModifyDate(now.getTimeInMillis());
            yearRecordDao.insert(recordData);

        }
    }

    /**
     * 保存每日目标
     */
    public static void saveEveryDayGoal(int goalMl, int goalFloz, Context context) {
        // A goal of zero or below is ignored and nothing is written.
        if (goalMl > 0) {
            // Uses the passed context's application object rather than
            // BaseApplication.getInstance(); either must be the App instance for the cast to
            // succeed.
            DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
            if (daoSession == null) {
                return;
            }
            AbstractDao<EveryDayGoal, Long> recordsDao = daoSession.getEveryDayGoalDao();
            if (recordsDao == null) {
                return;
            }

            QueryBuilder<EveryDayGoal> queryBuilder = recordsDao.queryBuilder();
            // Day rows are matched by date text in the yyyy-MM-dd pattern; the same pattern is
            // used to write, parse and fill dates below, so all of them must agree.
            queryBuilder.where(EveryDayGoalDao.Properties.DateStr.eq(DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")));

            ArrayList<EveryDayGoal> datas = (ArrayList<EveryDayGoal>) queryBuilder.list();
            if (datas != null && datas.size() > 0) {
                // Each of today's rows is deleted and then inserted again carrying the new goals
                // and a fresh modify time, rather than updated in place.
                for (int i = 0; i < datas.size(); i++) {
                    EveryDayGoal record = datas.get(i);
                    recordsDao.delete(record);
                    record.setGoal(goalMl);
                    record.setGoalFloz(goalFloz);
                    record.setModifyDate(System.currentTimeMillis());
                    recordsDao.insert(record);
                }
            } else {
                EveryDayGoal dayGoal = new EveryDayGoal();
                dayGoal.setGoal(goalMl);
                dayGoal.setGoalFloz(goalFloz);
                dayGoal.setModifyDate(System.currentTimeMillis());
                dayGoal.setDateStr(DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"));
                recordsDao.insert(dayGoal);
            }

            //查询所有的记录
            ArrayList<EveryDayGoal> allGoals = (ArrayList<EveryDayGoal>) recordsDao.queryBuilder().list();
            // At least two rows are needed to compare the newest date with the one before it.
            if (allGoals.size() > 1) {
                // Sorted ascending by parsed date, so the last two entries are the newest date and
                // the date recorded before it.
                Collections.sort(allGoals, new Comparator<EveryDayGoal>() {
                    @Override
                    public int compare(EveryDayGoal v1, EveryDayGoal v2) {
                        return Long.compare(DateUtil.parseDate(v1.getDateStr(), "yyyy-MM-dd").getTime(), DateUtil.parseDate(v2.getDateStr(), "yyyy-MM-dd").getTime());
                    }
                });

                int maxSize = 366;
                if (allGoals.size() > maxSize) {
                    // Trims only one row per call, so a table with many more than 366 rows shrinks
                    // slowly; the deleted row also stays in allGoals.
                    recordsDao.delete(allGoals.get(0));
                }

                long latestTime = DateUtil.parseDate(allGoals.get(allGoals.size() - 1).getDateStr(), "yyyy-MM-dd").getTime();
                long previousTime = DateUtil.parseDate(allGoals.get(allGoals.size() - 2).getDateStr(), "yyyy-MM-dd").getTime();
                // If days is 3 the loop runs for i = 1 and 2, inserting rows for the two dates
                // after previousTime, so the newest date itself is not duplicated.
                int days = DateUtil.daysBetween(previousTime, latestTime);
                if (days > 1) {
                    Calendar dis = Calendar.getInstance();
                    dis.setTimeInMillis(previousTime);
                    for (int i = 1; i < days; i++) {
                        dis.add(Calendar.DATE, 1);
                        // Filled days copy the goal of the earlier recorded day, not goalMl.
                        int goal = allGoals.get(allGoals.size() - 2).getGoal();
                        int previousGoalFloz = allGoals.get(allGoals.size() - 2).getGoalFloz();
                        EveryDayGoal dayGoal = new EveryDayGoal();
                        dayGoal.setGoal(goal);
                        dayGoal.setGoalFloz(previousGoalFloz);
                        // The filler's modify time is that day's time built from previousTime, not
                        // the current clock.
                        dayGoal.setModifyDate(dis.getTimeInMillis());
                        dayGoal.setDateStr(DateUtil.formatMillis(dis.getTimeInMillis(), "yyyy-MM-dd"));
                        recordsDao.insert(dayGoal);
                    }
                }
            }


        }
    }

    /**
     * 更新今天所有记录的目标
     */
    public static void updateTodayRecords(int goalMl, int goalFloz) {
        DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
        AbstractDao<DrinkRecords, Long> recordsDao = daoSession.getDrinkRecordsDao();
        if (recordsDao == null) {
            return;
        }

        QueryBuilder<DrinkRecords> queryBuilder = recordsDao.queryBuilder();
        // Today's records are matched on the same yyyy-MM-dd date text used for the goal rows.
        queryBuilder.where(DrinkRecordsDao.Properties.DateStr.eq(DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")));
        ArrayList<DrinkRecords> drinkRecords = (ArrayList<DrinkRecords>) queryBuilder.list();
        if (drinkRecords != null && drinkRecords.size() > 0) {
            for (int i = 0; i < drinkRecords.size(); i++) {
                drinkRecords.get(i).setGoal(goalMl);
                drinkRecords.get(i).setGoalFloz(goalFloz);
            }
            // updateInTx writes all changed records in one transaction, so today's records get the
            // new goal together or not at all.
            recordsDao.updateInTx(drinkRecords);
        }
    }
}
