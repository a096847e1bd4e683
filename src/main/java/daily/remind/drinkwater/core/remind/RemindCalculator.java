/*
 * Static helpers for a drinking-water reminder compute progress from intake and goal, build
 * reminder lists stepping from the stored wake time by 30 to 120 minutes, pick the next reminder
 * to schedule or show, and decide whether an alarm should notify. Only the hour and minute of the
 * stored wake and sleep times count; isOvernightSleep and isSameStartAndEnd pick the window rule
 * used by isWithinRemindHours and the step helpers. Interval lists are cached as JSON in
 * preferences, reminders and drink records come from the app's DAO session, and the
 * key_remind_skip and key_remind_can_disturb flags pick a mode many methods branch on.
 */
package daily.remind.drinkwater.core.remind;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import app.util.StringUtil;
import app.util.DateUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.TimeUtils;
import daily.remind.drinkwater.utils.UnitConverter;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds no state of its own: every method is static and reads or writes preferences, the database
 * or the clock, so results shift with the stored wake and sleep times and with the current time.
 */
public class RemindCalculator {
    /**
     * 进度转角度
     *
     * @param drinkSize 日常饮水量
     * @param goal      饮水目标
     */
    public static int getProgressAngle(int drinkSize, int goal) {
        // Maps the intake ratio onto 0 to 90 and truncates: 1000 of 2000 gives 0.5 * 90 = 45,
        // while 2500 of 2000 gives 112 and is capped to 90 below. A goal of 0 divides by 0.0 in
        // floating point instead of throwing, so a positive intake gives 90 and zero intake gives
        // 0; only the upper end is clamped, so a negative intake gives a negative angle.
        int angle = (int) (drinkSize * 1.0 / (goal * 1.0) * 90);

        return angle > 90 ? 90 : angle;
    }

    /**
     * 时分生成key
     */
    public static int toHourMinuteKey(long time) {
        try {
            if (time > 0) {
                Calendar nextCal = Calendar.getInstance();
                nextCal.setTimeInMillis(time);
                int hour = nextCal.get(Calendar.HOUR_OF_DAY);
                int minute = nextCal.get(Calendar.MINUTE);
                // Hour and minute are joined as text without zero padding, so 8:05 gives "8" + "5"
                // = 85 and 13:30 gives 1330; createPresetRemind builds its uniqueId the same way.
                // A time at or before the epoch returns 0, as does any exception.
                return Integer.valueOf(String.valueOf(hour) + String.valueOf(minute));
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 首次提醒判断 创建完成瞬间提醒调整 ，判断时间是否在 睡觉唤醒时间内 ，如果是隔天睡觉且不在提醒时段内则调整到唤醒时间
     *
     * @return 返回调整后的时间
     */
    public static long adjustRemindTime(Context context, long time) {
        // The candidate is first moved forward by key_remind_before_minutes, 60 minutes when
        // unset, so the window test below applies to the shifted time, not the one passed in.
        int remindBefore = PreferenceHelper.getInt(
                context,
                context.getResources().getString(R.string.key_remind_before_minutes),
                60);
        time += remindBefore * 60 * 1000;
        Calendar nextCal = Calendar.getInstance();
        nextCal.setTimeInMillis(time);
        // Only when sleep is later than wake on the clock and the shifted time falls outside the
        // remind hours is it moved; every other case just clears the seconds. Example with wake
        // 7:00 and sleep 22:00: a shifted 5:30 moves to 7:00 the same day, and 22:30 or 23:10
        // moves to 7:00 the next day.
        if (isOvernightSleep(context) && !isWithinRemindHours(context, time)) {
            if (nextCal.get(Calendar.HOUR_OF_DAY) <= getSleepHour(context)) {
                if (nextCal.get(Calendar.HOUR_OF_DAY) < getSleepHour(context)) {
                    // Before the sleep hour the wake time of the same day is used; seconds and
                    // milliseconds of the shifted time are kept on this path.
                    nextCal.set(Calendar.HOUR_OF_DAY, getWakeHour(context));
                    nextCal.set(Calendar.MINUTE, getWakeMinute(context));
                } else if (nextCal.get(Calendar.HOUR_OF_DAY) == getSleepHour(context) && nextCal.get(Calendar.MINUTE) > 0) {
                    nextCal.set(Calendar.HOUR_OF_DAY, getWakeHour(context));
                    nextCal.set(Calendar.MINUTE, getWakeMinute(context));
                    // Minutes past the sleep hour mean the wake time of the following day is used
                    // instead of the same day's.
                    nextCal.add(Calendar.DATE, 1);
                } else {
                    return time;
                }
            } else {
                nextCal.set(Calendar.HOUR_OF_DAY, getWakeHour(context));
                nextCal.set(Calendar.MINUTE, getWakeMinute(context));
                nextCal.add(Calendar.DATE, 1);
            }
        } else {
            //移除秒
            nextCal.set(Calendar.SECOND, 0);
        }

        time = nextCal.getTimeInMillis();

        return time;
    }

    /**
     * 下一次时间默认设置为叠加值，第二天超过睡觉时间返回-1，正好是睡觉时间返回-2
     */
    private static long getNextIntervalTime(Context context, long startTime, int interval) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar fiOne = Calendar.getInstance();
        // The step is added in int minutes and the seconds are cleared, while the milliseconds of
        // startTime carry over into the result.
        fiOne.setTimeInMillis(startTime + interval * 60 * 1000);
        fiOne.set(Calendar.SECOND, 0);
        // The day test compares the step's day of month with the clock, not with startTime, so
        // steps on today's date are always returned and only later dates are checked against the
        // sleep time. Example with wake and sleep both 7:00 and 60 minute steps from 7:00 today:
        // 23:00, then 0:00 through 6:00 of the next day come back as times, and 7:00 the next day
        // gives -2.
        if (now.get(Calendar.DATE) != fiOne.get(Calendar.DATE)) {
            //第二天
            if ((fiOne.get(Calendar.HOUR_OF_DAY) > getSleepHour(context))
                    || (fiOne.get(Calendar.HOUR_OF_DAY) == getSleepHour(context) && fiOne.get(Calendar.MINUTE) > getSleepMinute(context))) {
                return -1;
            } else if (fiOne.get(Calendar.HOUR_OF_DAY) == getSleepHour(context) && fiOne.get(Calendar.MINUTE) == getSleepMinute(context)) {
                return -2;
            }
        }

        return fiOne.getTimeInMillis();
    }

    /**
     * 当前提醒时间
     *
     * @param records 提醒记录
     * @return 返回下一次提醒时间
     */
    public static long getNextRemindTimeFromList(Context context, ArrayList<DrinkRecord> records) {
        long nextTime = 0;

        // In the mode where key_remind_skip is set and disturbing is off, the first record stamped
        // on a different day of the month than today is taken as it stands, whatever its time of
        // day; with no such record, today's wake hour and minute are used.
        if (isRemindEnabledMode(context)) {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            Calendar fiOne = Calendar.getInstance();
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    fiOne.setTimeInMillis(records.get(i).getTimestamp());
                    // Calendar.DATE is the day of the month, so a record from the same day number
                    // in another month counts as today and is passed over.
                    if (now.get(Calendar.DATE) != fiOne.get(Calendar.DATE)) {
                        nextTime = fiOne.getTimeInMillis();
                        break;
                    }
                }
            }

            if (nextTime == 0) {
                now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                now.set(Calendar.HOUR_OF_DAY, getWakeHour(context));
                now.set(Calendar.MINUTE, getWakeMinute(context));
                now.set(Calendar.SECOND, 0);
                nextTime = now.getTimeInMillis();
            }
        } else {
            //清理非提醒时间
            ArrayList<DrinkRecord> surplus = new ArrayList<>();
            // This branch reads records without a null check and filters the caller's list in
            // place: after the clear and addAll only entries inside the remind hours remain, and
            // that shortened list is what the caller holds afterwards.
            for (int i = 0; i < records.size(); i++) {
                if (isWithinRemindHours(context, records.get(i).getTimestamp())) {
                    surplus.add(records.get(i));
                }
            }
            records.clear();
            records.addAll(surplus);

            long currentTime = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentTime);

            ArrayList<DrinkRecord> lastRecords = new ArrayList<>();
            DrinkRecord lastRecord;
            int pos = 0;
            // When sleep is not later than wake, the nearest upcoming record is picked by hour
            // difference from now; flag = 30 means none found yet, since differences run from -23
            // to 23. Among records in the same later hour minutes are ignored and the first in
            // list order is kept, and a record in the current hour with a later minute is taken at
            // once, ending the search in list order.
            if (!isOvernightSleep(context)) {
                int flag = 30;
                for (int i = 0; i < records.size(); i++) {
                    Calendar fiOne = Calendar.getInstance();
                    fiOne.setTimeInMillis(records.get(i).getTimestamp());
                    int temp = fiOne.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
                    if (temp > 0) {
                        if (flag == 30 || flag > temp) {
                            flag = temp;
                            pos = i;
                        }
                    } else if (temp == 0) {
                        if (fiOne.get(Calendar.MINUTE) - now.get(Calendar.MINUTE) > 0) {
                            flag = temp;
                            pos = i;
                            break;
                        }
                    }
                }

                // Example of this fallback at 21:10 with records at 8:00, 9:00 and 20:30: the
                // differences are -13, -12 and -1, none positive, so the most negative wins and
                // 8:00 is chosen as the next reminder after midnight.
                if (flag == 30) {
                    //没有之后的提醒时，选取小时最早的提醒
                    for (int i = 0; i < records.size(); i++) {
                        Calendar fiOne = Calendar.getInstance();
                        fiOne.setTimeInMillis(records.get(i).getTimestamp());
                        int temp = fiOne.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
                        if (flag == 30 || flag > temp) {
                            pos = i;
                            flag = temp;
                        }
                    }
                }

                // pos starts at 0 and needs a record that survived the filter above; with none,
                // the stored wake timestamp is returned as in the branch below.
                if (records.size() == 0) {
                    return PreferenceHelper.getLong(
                            context,
                            context.getResources().getString(R.string.key_wake_time),
                            TimeUtils.getDefaultWakeTime());
                }
                lastRecord = records.get(pos);
            } else {
                // When sleep is later than wake, records whose hour and minute come strictly after
                // now are collected, sorted by full timestamp and the first is taken. Because the
                // whole timestamp is compared, a record stamped on an earlier date sorts ahead of
                // one stamped later even when its time of day is later.
                for (int i = 0; i < records.size(); i++) {
                    Calendar fiOne = Calendar.getInstance();
                    fiOne.setTimeInMillis(records.get(i).getTimestamp());
                    if ((fiOne.get(Calendar.HOUR_OF_DAY) > now.get(Calendar.HOUR_OF_DAY))
                            || (fiOne.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) && fiOne.get(Calendar.MINUTE) > now.get(Calendar.MINUTE))) {
                        lastRecords.add(records.get(i));
                    }
                }

                Collections.sort(lastRecords, new Comparator<DrinkRecord>() {
                    @Override
                    public int compare(DrinkRecord lhs, DrinkRecord rhs) {
                        if (lhs.getTimestamp() - rhs.getTimestamp() < 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });

                if (lastRecords.size() > 0) {
                    lastRecord = lastRecords.get(0);
                } else {
                    // No record remains after now, so the raw stored wake timestamp is returned,
                    // with whatever date it carries, or the TimeUtils default when the key is
                    // unset.
                    return PreferenceHelper.getLong(
                            context,
                            context.getResources().getString(R.string.key_wake_time),
                            TimeUtils.getDefaultWakeTime());
                }
            }

            nextTime = lastRecord.getTimestamp();
        }

        return nextTime;
    }

    /**
     * 默认 预设提醒
     */
    private static DrinkRecord createPresetRemind(int position) {
        // Positions 1 to 8 give today at 8:00, 9:00, 11:30, 13:30, 15:30, 17:30, 19:00 and 20:30,
        // switched on, with resetTime set to now and uniqueId made by joining hour and minute text
        // (8:00 gives 80, 11:30 gives 1130). Any other position returns a DrinkRecord with none of
        // these fields set. Milliseconds of the current time stay in each timestamp.
        DrinkRecord remindTime = new DrinkRecord();

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            switch (position) {
                case 1:
                    remindTime.setTimestr("8:00");
                    cal.set(Calendar.HOUR_OF_DAY, 8);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 2:
                    remindTime.setTimestr("9:00");
                    cal.set(Calendar.HOUR_OF_DAY, 9);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 3:
                    remindTime.setTimestr("11:30");
                    cal.set(Calendar.HOUR_OF_DAY, 11);
                    cal.set(Calendar.MINUTE, 30);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 4:
                    remindTime.setTimestr("13:30");
                    cal.set(Calendar.HOUR_OF_DAY, 13);
                    cal.set(Calendar.MINUTE, 30);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 5:
                    remindTime.setTimestr("15:30");
                    cal.set(Calendar.HOUR_OF_DAY, 15);
                    cal.set(Calendar.MINUTE, 30);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 6:
                    remindTime.setTimestr("17:30");
                    cal.set(Calendar.HOUR_OF_DAY, 17);
                    cal.set(Calendar.MINUTE, 30);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 7:
                    remindTime.setTimestr("19:00");
                    cal.set(Calendar.HOUR_OF_DAY, 19);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
                case 8:
                    remindTime.setTimestr("20:30");
                    cal.set(Calendar.HOUR_OF_DAY, 20);
                    cal.set(Calendar.MINUTE, 30);
                    cal.set(Calendar.SECOND, 0);
                    remindTime.setTimestamp(cal.getTimeInMillis());
                    remindTime.setUniqueId(Integer.valueOf(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE))));
                    remindTime.setOn(1);
                    remindTime.setResetTime(System.currentTimeMillis());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return remindTime;
    }

    /**
     * Returns the "H:mm" text of the next reminder. In the skip mode it is the first entry of the
     * stored list for times; otherwise records is filtered in place and an entry is chosen by the
     * same rules as getNextRemindTimeFromList, measured from the reference time set below.
     */
    public static String getNextRemindTimeText(Context context, ArrayList<DrinkRecord> records, int times) {
        String nextRemindText = "";

        DrinkRecord lastRecord;

        if (isRemindEnabledMode(context)) {
            ArrayList<DrinkRecord> currentDrinkingTimeList = loadRemindTimes(context, times);
            // loadRemindTimes gives an empty list for an interval other than 30, 45, 60, 90 or
            // 120, which ends here with the empty string.
            if (currentDrinkingTimeList != null && currentDrinkingTimeList.size() > 0) {
                lastRecord = currentDrinkingTimeList.get(0);
            } else {
                return nextRemindText;
            }
        } else {
            //清理非提醒时间
            ArrayList<DrinkRecord> surplus = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                if (isWithinRemindHours(context, records.get(i).getTimestamp())) {
                    surplus.add(records.get(i));
                }
            }
            records.clear();
            records.addAll(surplus);

            // If key_last_schedule_time lies within the last minute it becomes the reference time;
            // otherwise, including the unset default 0, the clock is used. Example: scheduled at
            // 10:00:30 and called at 10:01:10, the reference is 10:00:30, so an entry at 10:01
            // still counts as upcoming, while against the clock its minute would not be later.
            long currentTime = PreferenceHelper.getLong(context, context.getString(R.string.key_last_schedule_time), 0L);
            if (System.currentTimeMillis() - currentTime > 60 * 1000) {
                //过一分钟就重新按照当前时间算
                currentTime = System.currentTimeMillis();
            }
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentTime);

            ArrayList<DrinkRecord> lastRecords = new ArrayList<>();
            // Same hour-difference search and earliest-hour fallback as in
            // getNextRemindTimeFromList, but measured from the reference time above rather than
            // from the clock.
            if (!isOvernightSleep(context)) {
                int flag = 30;
                int pos = 0;
                for (int i = 0; i < records.size(); i++) {
                    Calendar fiOne = Calendar.getInstance();
                    fiOne.setTimeInMillis(records.get(i).getTimestamp());
                    int temp = fiOne.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
                    if (temp > 0) {
                        if (flag == 30 || flag > temp) {
                            flag = temp;
                            pos = i;
                        }
                    } else if (temp == 0) {
                        if (fiOne.get(Calendar.MINUTE) - now.get(Calendar.MINUTE) > 0) {
                            flag = temp;
                            pos = i;
                            break;
                        }
                    }
                }

                if (flag == 30) {
                    //没有之后的提醒时，选取小时最早的提醒
                    for (int i = 0; i < records.size(); i++) {
                        Calendar fiOne = Calendar.getInstance();
                        fiOne.setTimeInMillis(records.get(i).getTimestamp());
                        int temp = fiOne.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
                        if (flag == 30 || flag > temp) {
                            pos = i;
                            flag = temp;
                        }
                    }
                }

                // As in getNextRemindTimeFromList, pos starts at 0 and needs a record that
                // survived the filter; with none, the stored wake time is returned as below.
                if (records.size() == 0) {
                    return DateUtil.formatMillis(
                            PreferenceHelper.getLong(
                                    context,
                                    context.getResources().getString(R.string.key_wake_time),
                                    TimeUtils.getDefaultWakeTime()),
                            "H:mm");
                }
                lastRecord = records.get(pos);
            } else {
                // Same strictly-after filter and full-timestamp sort as in
                // getNextRemindTimeFromList, against the reference time.
                for (int i = 0; i < records.size(); i++) {
                    Calendar fiOne = Calendar.getInstance();
                    fiOne.setTimeInMillis(records.get(i).getTimestamp());
                    if ((fiOne.get(Calendar.HOUR_OF_DAY) > now.get(Calendar.HOUR_OF_DAY))
                            || (fiOne.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) && fiOne.get(Calendar.MINUTE) > now.get(Calendar.MINUTE))) {
                        lastRecords.add(records.get(i));
                    }
                }

                Collections.sort(lastRecords, new Comparator<DrinkRecord>() {
                    @Override
                    public int compare(DrinkRecord lhs, DrinkRecord rhs) {
                        if (lhs.getTimestamp() - rhs.getTimestamp() < 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });

                if (lastRecords.size() > 0) {
                    lastRecord = lastRecords.get(0);
                } else {
                    // The fallback text is the stored wake time formatted as "H:mm", for example
                    // 7:00.
                    return DateUtil.formatMillis(
                            PreferenceHelper.getLong(
                                    context,
                                    context.getResources().getString(R.string.key_wake_time),
                                    TimeUtils.getDefaultWakeTime()),
                            "H:mm");
                }
            }
        }

        // The chosen entry's stored timestr is returned unchanged, not reformatted from its
        // timestamp.
        return lastRecord.getTimestr();
    }

    /**
     * 读取指定间隔的提醒时间
     */
    public static ArrayList<DrinkRecord> loadRemindTimes(Context context, int drinkTimesDay) {
        // An interval outside the five cases leaves this empty list as the result.
        ArrayList<DrinkRecord> results = new ArrayList<>();

        Gson gson = new Gson();

        Type listType;

        switch (drinkTimesDay) {
            case 30:
                listType = new TypeToken<ArrayList<DrinkRecord>>() {
                }.getType();
                // The default JSON is rebuilt by buildRemindTimesJson on every call, even when the
                // key already holds a value, because Java evaluates the argument before
                // PreferenceHelper.getString runs. Gson returns null for an empty string, which
                // the check after the switch turns into an empty list.
                results = gson.fromJson(
                        PreferenceHelper.getString(
                                context,
                                context.getResources().getString(R.string.key_remind_times_30),
                                buildRemindTimesJson(context, 30)),
                        listType);
                break;
            // The remaining cases repeat the 30 minute pattern, each with its own interval key and
            // built default.
            case 45:
                listType = new TypeToken<ArrayList<DrinkRecord>>() {
                }.getType();
                results = gson.fromJson(
                        PreferenceHelper.getString(
                                context,
                                context.getResources().getString(R.string.key_remind_times_45),
                                buildRemindTimesJson(context, 45)),
                        listType);
                break;
            case 60:
                listType = new TypeToken<ArrayList<DrinkRecord>>() {
                }.getType();
                results = gson.fromJson(
                        PreferenceHelper.getString(
                                context,
                                context.getResources().getString(R.string.key_remind_times_60),
                                buildRemindTimesJson(context, 60)),
                        listType);
                break;
            case 90:
                listType = new TypeToken<ArrayList<DrinkRecord>>() {
                }.getType();
                results = gson.fromJson(
                        PreferenceHelper.getString(
                                context,
                                context.getResources().getString(R.string.key_remind_times_90),
                                buildRemindTimesJson(context, 90)),
                        listType);
                break;
            case 120:
                listType = new TypeToken<ArrayList<DrinkRecord>>() {
                }.getType();
                results = gson.fromJson(
                        PreferenceHelper.getString(
                                context,
                                context.getResources().getString(R.string.key_remind_times_120),
                                buildRemindTimesJson(context, 120)),
                        listType);
                break;
        }

        if (results == null) {
            results = new ArrayList<>();
        }

        return results;
    }

    /**
     * 默认 提醒时间
     */
    public static ArrayList<DrinkRecord> buildRemindTimes(Context context, int times, long businessTime) {
        // Unlike buildRemindTimesJson, the start itself is not added: the list holds only the
        // steps after businessTime, each with a timestamp and "H:mm" text and no other fields set.
        ArrayList<DrinkRecord> remindTimes = new ArrayList<>();

        Calendar businessCal = Calendar.getInstance();
        businessCal.setTimeInMillis(businessTime);

        long nextTime = businessTime;

        // Sleep later than wake: steps continue while getNextTimeIfInWindow keeps them on the
        // start's day and inside the window. Example with businessTime 20:00, wake 7:00, sleep
        // 22:00 and 60 minute steps: 21:00 and 22:00 are added, then 23:00 gives -1 and ends the
        // loop.
        if (isOvernightSleep(context)) {
            //隔天睡的睡眠勿扰
            while (nextTime != -1) {
                nextTime = getNextTimeIfInWindow(context, nextTime, times);
                if (nextTime != -1) {
                    DrinkRecord remindTime = new DrinkRecord();

                    remindTime.setTimestamp(nextTime);
                    remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                    remindTimes.add(remindTime);
                }
            }
        } else { //同一天睡的睡眠勿扰
            // Wake equal to sleep: steps run on through midnight until getNextIntervalTime reports
            // the sleep time on a later date with -2 or a step past it with -1.
            if (isSameStartAndEnd(context)) {
                while (nextTime != -1) {
                    long lastTime = nextTime;
                    nextTime = getNextIntervalTime(context, nextTime, times);
                    if (nextTime > 0) {
                        DrinkRecord remindTime = new DrinkRecord();

                        remindTime.setTimestamp(nextTime);
                        remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                        remindTimes.add(remindTime);
                    } else if (nextTime == -2) {
                        // -2 marks a step exactly on the sleep time on a later date: as in
                        // buildRemindTimesJson, that time is added as the last entry.
                        nextTime = lastTime + times * 60 * 1000;
                        DrinkRecord remindTime = new DrinkRecord();
                        remindTime.setTimestamp(nextTime);
                        remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                        remindTimes.add(remindTime);
                        nextTime = -1;
                    }
                }
            } else {
                // Sleep earlier than wake, so the window crosses midnight. Example with wake 7:00,
                // sleep 1:00 and 60 minute steps from 7:00 today: 8:00 through 23:00 and 0:00 are
                // added, and 1:00 the next day comes back as -2 and is added last.
                while (nextTime != -1) {
                    long lastTime = nextTime;
                    nextTime = getNextIntervalTimeSameDay(context, nextTime, times);
                    if (nextTime > 0) {
                        DrinkRecord remindTime = new DrinkRecord();

                        remindTime.setTimestamp(nextTime);
                        remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                        remindTimes.add(remindTime);
                    } else if (nextTime == -2) {
                        // -2 carries no time, so the sleep-time entry is rebuilt from the last
                        // real step plus one interval before -1 ends the loop.
                        nextTime = lastTime + times * 60 * 1000;
                        DrinkRecord remindTime = new DrinkRecord();
                        remindTime.setTimestamp(nextTime);
                        remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                        remindTimes.add(remindTime);
                        nextTime = -1;
                    }
                }
            }
        }

        return remindTimes;
    }

    /**
     * 补全未填充的floz饮水量
     */
    public static void fillMissingRecordTimes() {
        // Fills CapacityFloz from the ml capacity where it is 0. Every record is updated,
        // changed or not, and any exception is swallowed.
        try {
            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();
            ArrayList<DrinkRecords> drinkRecordsList = (ArrayList<DrinkRecords>) dao.queryBuilder().list();
            if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                for (int i = 0; i < drinkRecordsList.size(); i++) {
                    DrinkRecords record = drinkRecordsList.get(i);
                    if (record.getCapacityFloz() == 0) {
                        record.setCapacityFloz(UnitConverter.mlToOz(record.getCapacity()));
                    }
                    dao.update(record);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The record is inserted only when the DAO exists. Exceptions are swallowed.
     */
    public static void saveRecord(DrinkRecords record) {
        try {
            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();

            if (dao != null) {
                dao.insert(record);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The record is deleted only when the DAO exists. Exceptions are swallowed.
     */
    public static void deleteRecord(DrinkRecords record) {
        try {
            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();

            if (dao != null) {
                dao.delete(record);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 判断此次提醒是否有效
     *
     * @param fireTime  注册时的时间
     * @param eventTime 事件触发时间
     */
    public static boolean shouldSkipRemind(Context context, long fireTime, long eventTime) {
        // Starts true and is cleared by the tests below; true comes back only when fireTime is
        // less than a minute old or in the future, eventTime falls in a different calendar minute
        // from fireTime, the skip flags are not both set, and fireTime is inside the remind hours.
        boolean res = true;

        Calendar fireCal = Calendar.getInstance();
        fireCal.setTimeInMillis(fireTime);
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTimeInMillis(eventTime);

        // A fire time a minute or more old gives false. Example: fired at 10:00:00 and checked at
        // 10:01:00 is 60000 ms, which is not under a minute.
        if (System.currentTimeMillis() - fireTime >= 60 * 1000) {
            res = false;
        } else if ((eventCal.get(Calendar.HOUR_OF_DAY) == fireCal.get(Calendar.HOUR_OF_DAY))
                && (eventCal.get(Calendar.MINUTE) == fireCal.get(Calendar.MINUTE))
                && (eventCal.get(Calendar.DATE) == fireCal.get(Calendar.DATE))
                && (eventCal.get(Calendar.MONTH) == fireCal.get(Calendar.MONTH))
                && (eventCal.get(Calendar.YEAR) == fireCal.get(Calendar.YEAR))) {
            // An event received in the same minute as its fire time, compared down to the year,
            // also gives false.
            res = false;
        } else {
            boolean canDisturb = PreferenceHelper.getBoolean(
                    context,
                    context.getResources().getString(R.string.key_remind_can_disturb),
                    true);

            // Repeats the test in isRemindEnabledMode: skip set with disturbing off gives false.
            if (PreferenceHelper.getBoolean(
                    context,
                    context.getResources().getString(R.string.key_remind_skip),
                    false) && !canDisturb) {
                return false;
            }

            // The window test uses fireTime, not the current time or eventTime.
            if (!isWithinRemindHours(context, fireTime)) {
                return false;
            }
        }

        return res;
    }

    /**
     * 判断是否符合提醒条件
     */
    public static boolean shouldNotifyNow(Context context, long lastRemindTime, ArrayList<DrinkRecord> records) {
        // Returns true only when now falls on the hour and minute of an entry in records, now is
        // inside the remind hours, no reminder ran within the last minute, and that entry's
        // resetTime is not in this same minute today. Only the first entry matching the current
        // hour and minute is examined; the method returns from inside the loop.
        boolean res = false;

        // A caller-supplied lastRemindTime blocks any reminder within 60 seconds of it. Passing 0
        // reads key_last_remind_time instead, defaulting to now; then only a gap strictly between
        // 50 ms and 60 s blocks, so the unset default, normally well under 50 ms old, lets the
        // check continue. Example: a stored time 30 s ago returns false.
        if (lastRemindTime != 0) {
            if (System.currentTimeMillis() - lastRemindTime < 60 * 1000) {
                return res;
            }
        } else {
            //读取上一次提醒发生的时间
            lastRemindTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.key_last_remind_time), System.currentTimeMillis());
            long remindAgain = System.currentTimeMillis() - lastRemindTime;
            if (50 < remindAgain && remindAgain < 60 * 1000) {
                return res;
            }
        }

        // A null or empty list returns false.
        if (records != null && records.size() > 0) {
            // This window test uses the current time, not an entry's timestamp.
            if (!isWithinRemindHours(context, System.currentTimeMillis())) {
                return res;
            }

            for (int i = 0; i < records.size(); i++) {
                Calendar fireCal = Calendar.getInstance();
                fireCal.setTimeInMillis(records.get(i).getTimestamp());
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTimeInMillis(System.currentTimeMillis());

                // Only hour and minute are compared, so an entry stamped on any date matches at
                // that clock time every day.
                if (fireCal.get(Calendar.HOUR_OF_DAY) == nowCal.get(Calendar.HOUR_OF_DAY) && fireCal.get(Calendar.MINUTE) == nowCal.get(Calendar.MINUTE)) {

                    Calendar remindCal = Calendar.getInstance();
                    remindCal.setTimeInMillis(records.get(i).getResetTime());

                    // A resetTime in this exact minute, compared down to the year, marks the
                    // entry as already handled for this minute.
                    if (remindCal.get(Calendar.MINUTE) == nowCal.get(Calendar.MINUTE) &&
                            remindCal.get(Calendar.HOUR_OF_DAY) == nowCal.get(Calendar.HOUR_OF_DAY) &&
                            remindCal.get(Calendar.DATE) == nowCal.get(Calendar.DATE) &&
                            remindCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) &&
                            remindCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
                        return res;
                    }

                    boolean canDisturb = PreferenceHelper.getBoolean(
                            context,
                            context.getResources().getString(R.string.key_remind_can_disturb),
                            true);

                    boolean skip = PreferenceHelper.getBoolean(
                            context,
                            context.getResources().getString(R.string.key_remind_skip),
                            false);

                    // When DateUtil.isSameDate rejects lastRemindTime, the key_remind_skip flag is
                    // stored as false and ignored for this call.
                    if (!DateUtil.isSameDate(lastRemindTime)) {
                        PreferenceHelper.putBoolean(
                                context,
                                context.getResources().getString(R.string.key_remind_skip),
                                false);
                        skip = false;
                    }

                    // Same skip test as isRemindEnabledMode, applied after the possible reset
                    // above.
                    if (skip && !canDisturb) {
                        return res;
                    }

                    // The final reminder is the last entry by list position, not by time. For it,
                    // the key_pending_remind_list string is cleared and the list refresh broadcast
                    // is sent before returning true.
                    if (i == records.size() - 1) {
                        //全部提醒完毕的动作
                        PreferenceHelper.putString(
                                context,
                                context.getResources().getString(R.string.key_pending_remind_list),
                                "");

                        context.sendBroadcast(new Intent("com.home.list.refresh"));
                    }

                    return true;
                }
            }
        }

        return res;
    }

    /**
     * 获取第二天同一时刻
     */
    public static long getNextDayTime(long curTime) {
        // Adds one calendar day and clears the seconds, keeping the milliseconds. Example: 8:30:45
        // on the last day of a month becomes 8:30:00 on the first of the next month, since add
        // carries into the month.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curTime);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Same steps and the same -1 and -2 results as getNextIntervalTime; buildRemindTimes and
     * buildRemindTimesJson call it when sleep is earlier than wake on the clock.
     */
    private static long getNextIntervalTimeSameDay(Context context, long startTime, int interval) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar fiOne = Calendar.getInstance();
        fiOne.setTimeInMillis(startTime + interval * 60 * 1000);
        fiOne.set(Calendar.SECOND, 0);
        if (now.get(Calendar.DATE) != fiOne.get(Calendar.DATE)) {
            //第二天
            if ((fiOne.get(Calendar.HOUR_OF_DAY) > getSleepHour(context))
                    || (fiOne.get(Calendar.HOUR_OF_DAY) == getSleepHour(context) && fiOne.get(Calendar.MINUTE) > getSleepMinute(context))) {
                return -1;
            } else if (fiOne.get(Calendar.HOUR_OF_DAY) == getSleepHour(context) && fiOne.get(Calendar.MINUTE) == getSleepMinute(context)) {
                return -2;
            }
        }

        return fiOne.getTimeInMillis();
    }

    /**
     * 百分比格式化
     *
     * @param drinkSize 日饮入量
     * @param goal      目标
     * @return string
     */
    public static String formatPercent(int drinkSize, int goal) {
        // A goal of 0 or less leaves 0%, intake above the goal is capped at 100%, and negative
        // intake is not floored. The "0%" pattern multiplies by 100 and rounds half-even with the
        // default locale's symbols: 1234 of 2000 is 0.617, shown as 62%, and 1996 of 2000 shows
        // 100% where getPercent gives 99.
        double percent = 0;
        if (goal > 0) {
            percent = (drinkSize * 1.0) / (goal * 1.0);
        }
        if (percent > 1) {
            percent = 1;
        }

        return new DecimalFormat("0%").format(percent);
    }

    /**
     * 构建提醒时间
     */
    public static String buildRemindTimesJson(Context context, int times) {
        // Unlike buildRemindTimes, the first entry is today's wake time itself, and the result is
        // the list as Gson JSON; loadRemindTimes uses it as a default, and resetDefaultRemindTimes
        // and initRemindTimesIfEmpty store it under the per-interval keys.
        ArrayList<DrinkRecord> remindTimes = new ArrayList<>();

        int wakeHour = getWakeHour(context);
        int wakeMinute = getWakeMinute(context);

        Calendar wakeCal = Calendar.getInstance();
        wakeCal.setTimeInMillis(System.currentTimeMillis());
        wakeCal.set(Calendar.HOUR_OF_DAY, wakeHour);
        wakeCal.set(Calendar.MINUTE, wakeMinute);
        wakeCal.set(Calendar.SECOND, 0);
        long nextTime = wakeCal.getTimeInMillis();
        long lastTime = 0;

        // Example with wake 7:00, sleep 22:00 and 90 minute steps: 7:00, 8:30, 10:00, 11:30,
        // 13:00, 14:30, 16:00, 17:30, 19:00, 20:30 and 22:00 make eleven entries; the step to
        // 23:30 leaves the window and ends the loop.
        if (isOvernightSleep(context)) {
            //隔天睡的睡眠勿扰
            while (nextTime != -1) {
                DrinkRecord remindTime = new DrinkRecord();

                remindTime.setTimestamp(nextTime);
                remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                remindTimes.add(remindTime);

                nextTime = getNextTimeIfInWindow(context, nextTime, times);
            }
        } else {
            if (isSameStartAndEnd(context)) { //同一天睡的睡眠勿扰
                while (nextTime != -1) {
                    // lastTime holds the previous real entry, so lastTime plus one interval is the
                    // sleep time that -2 reported; it is added as the final entry.
                    if (nextTime == -2) {
                        lastTime = lastTime + times * 60 * 1000;
                        DrinkRecord remindTime = new DrinkRecord();

                        remindTime.setTimestamp(lastTime);
                        remindTime.setTimestr(DateUtil.formatMillis(lastTime, "H:mm"));
                        remindTimes.add(remindTime);

                        nextTime = -1;
                    } else {
                        DrinkRecord remindTime = new DrinkRecord();

                        remindTime.setTimestamp(nextTime);
                        remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                        remindTimes.add(remindTime);

                        lastTime = nextTime;
                        // Example with wake and sleep both 7:00 and 120 minute steps: 7:00 today
                        // through 5:00 tomorrow give twelve entries, and 7:00 tomorrow returns -2
                        // and is added as the thirteenth.
                        nextTime = getNextIntervalTime(context, nextTime, times);
                    }
                }
            } else {
                while (nextTime != -1) {
                    if (nextTime == -2) {
                        lastTime = lastTime + times * 60 * 1000;
                        DrinkRecord remindTime = new DrinkRecord();

                        remindTime.setTimestamp(lastTime);
                        remindTime.setTimestr(DateUtil.formatMillis(lastTime, "H:mm"));
                        remindTimes.add(remindTime);

                        nextTime = -1;
                    } else {
                        DrinkRecord remindTime = new DrinkRecord();

                        remindTime.setTimestamp(nextTime);
                        remindTime.setTimestr(DateUtil.formatMillis(nextTime, "H:mm"));
                        remindTimes.add(remindTime);

                        lastTime = nextTime;
                        // Same handling with getNextIntervalTimeSameDay, for a sleep time earlier
                        // than wake on the clock.
                        nextTime = getNextIntervalTimeSameDay(context, nextTime, times);
                    }
                }
            }
        }

        // Each entry sets only timestamp and timestr before serialization.
        if (remindTimes.size() > 0) {
            Gson gson = new Gson();
            return gson.toJson(remindTimes);
        } else {
            return "";
        }
    }

    /**
     * Returns the "H:mm" text of the next reminder to show, or an empty string when none
     * qualifies. Unlike getNextRemindTimeText, only entries switched on count, and once all of
     * them have passed for today it wraps to the first such entry in list order.
     */
    public static String getNextDisplayTime(Context context, ArrayList<DrinkRecord> records, int times) {
        String nextRemindText = "";

        // In the skip mode records and times are not read; the first switched-on database reminder
        // inside the remind hours is shown, in the order the query returns, not sorted by time.
        if (isRemindEnabledMode(context)) {
            ArrayList<DrinkRecord> arrayList = getEnabledRemindTimes();
            ArrayList<DrinkRecord> canDisturbTML = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                if (isWithinRemindHours(context, arrayList.get(i).getTimestamp())) {
                    canDisturbTML.add(arrayList.get(i));
                }
            }
            if (canDisturbTML.size() > 0) {
                nextRemindText = canDisturbTML.get(0).getTimestr();
            }
        } else {
            // With times equal to 1 and an empty list, the eight presets from
            // createPresetRemindList are added to the caller's list, which stays filled after the
            // call. records is read without a null check below.
            if (times == 1 && records != null && records.size() == 0) {
                records.addAll(createPresetRemindList(context));
            }

            ArrayList<DrinkRecord> canDisturbTML = new ArrayList<>();

            for (int i = 0; i < records.size(); i++) {
                if (isWithinRemindHours(context, records.get(i).getTimestamp())) {
                    if (records.get(i).getOn() == 1) {
                        canDisturbTML.add(records.get(i));
                    }
                }
            }

            // An unset key reads 0, which makes interval far larger than a minute, so the clock is
            // used as the reference in that case.
            long currentTime = PreferenceHelper.getLong(context, context.getString(R.string.key_last_schedule_time), 0L);
            long interval = System.currentTimeMillis() - currentTime;

            ArrayList<DrinkRecord> futureTimes = new ArrayList<>();
            //一分钟内有过提醒，则获取在上一次提醒之后的提醒时间，否则获取当前时间之后的提醒时间
            for (int i = 0; i < canDisturbTML.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                DrinkRecord fiOne = canDisturbTML.get(i);
                if (interval <= 60 * 1000) {
                    calendar.setTimeInMillis(fiOne.getTimestamp());
                    Calendar nowCal = Calendar.getInstance();
                    nowCal.setTimeInMillis(currentTime);
                    // Strictly later hour and minute are required, so an entry in the reference
                    // minute itself is not counted as upcoming.
                    if ((calendar.get(Calendar.HOUR_OF_DAY) > nowCal.get(Calendar.HOUR_OF_DAY))
                            || (calendar.get(Calendar.HOUR_OF_DAY) == nowCal.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) > nowCal.get(Calendar.MINUTE))) {
                        futureTimes.add(canDisturbTML.get(i));
                    }
                } else {
                    calendar.setTimeInMillis(fiOne.getTimestamp());
                    Calendar nowCal = Calendar.getInstance();
                    nowCal.setTimeInMillis(System.currentTimeMillis());
                    if ((calendar.get(Calendar.HOUR_OF_DAY) > nowCal.get(Calendar.HOUR_OF_DAY))
                            || (calendar.get(Calendar.HOUR_OF_DAY) == nowCal.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) > nowCal.get(Calendar.MINUTE))) {
                        futureTimes.add(canDisturbTML.get(i));
                    }
                }
            }
            // Sorted by full timestamp, so entries stamped on earlier dates come first regardless
            // of their time of day.
            Collections.sort(futureTimes, new Comparator<DrinkRecord>() {
                @Override
                public int compare(DrinkRecord o1, DrinkRecord o2) {
                    if (o1.getTimestamp() - o2.getTimestamp() < 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            // Both lists are written to the log as JSON at info level on every call in this mode.
            Log.i("alex-morgan", "getNextShowRemindTime: futureTimes=" + new Gson().toJson(futureTimes));
            Log.i("alex-morgan", "getNextShowRemindTime: canDisturbTML=" + new Gson().toJson(canDisturbTML));
            DrinkRecord nextTimeTemp = null;
            if (futureTimes.size() > 0) {
                nextTimeTemp = futureTimes.get(0);
            } else if (canDisturbTML.size() > 0) {
                nextTimeTemp = canDisturbTML.get(0);
            }
            if (nextTimeTemp != null) {
                nextRemindText = nextTimeTemp.getTimestr();
            } else {
                return nextRemindText;
            }
        }

        return nextRemindText;
    }

    /**
     * Builds the eight presets in position order 1 to 8, which is also time order from 8:00 to
     * 20:30.
     */
    public static ArrayList<DrinkRecord> createPresetRemindList(Context context) {
        ArrayList<DrinkRecord> drinkingTimes = new ArrayList<>();
        for (int i = 1; i < 9; i++) {
            drinkingTimes.add(createPresetRemind(i));
        }

        return drinkingTimes;
    }

    /**
     * 补全未填充的floz目标
     */
    public static void fillMissingRecordDates() {
        // Fills GoalFloz from the ml goal where it is 0. Every record is updated, changed
        // or not, and any exception is swallowed.
        try {
            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();
            ArrayList<DrinkRecords> drinkRecordsList = (ArrayList<DrinkRecords>) dao.queryBuilder().list();
            if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                for (int i = 0; i < drinkRecordsList.size(); i++) {
                    DrinkRecords record = drinkRecordsList.get(i);
                    if (record.getGoalFloz() == 0) {
                        record.setGoalFloz(UnitConverter.mlToOz(record.getGoal()));
                    }
                    dao.update(record);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Once the query returns 5 * 5000 = 25,000 rows or more, its first row is deleted
     * before record is inserted. At most one row is deleted per call.
     */
    public static void insertRecordWithLimit(DrinkRecords record) {
        try {
            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();
            if (dao != null) {
                if (dao.queryBuilder() != null && dao.queryBuilder().list() != null) {
                    // list() runs again here, so the table is loaded twice; which row counts as
                    // first depends on the query's default order, since none is set.
                    List list = dao.queryBuilder().list();
                    if (list != null && list.size() >= 5 * 5000 && list.get(0) != null) {
                        dao.delete(list.get(0));
                    }
                }

                // The insert happens whether or not a row was deleted.
                dao.insert(record);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 时间是否在起床到睡觉的提醒时段内
     */
    public static boolean isWithinRemindHours(Context context, long time) {
        // Only the hour and minute of time, wake and sleep are compared, so the date of time plays
        // no part.
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        Calendar wakeTime = Calendar.getInstance();
        wakeTime.setTimeInMillis(PreferenceHelper.getLong(
                context,
                context.getResources().getString(R.string.key_wake_time),
                TimeUtils.getDefaultWakeTime()));
        Calendar sleepTime = Calendar.getInstance();
        sleepTime.setTimeInMillis(PreferenceHelper.getLong(
                context,
                context.getResources().getString(R.string.key_sleep_time),
                TimeUtils.getDefaultSleepTime()));

        // Sleep later than wake: inside means wake through sleep, both ends inclusive; with wake
        // 7:30 and sleep 22:15, 7:29 is out, 7:30 and 22:15 are in, 22:16 is out. Wake equal to
        // sleep: every time is inside. Otherwise the window crosses midnight; with wake 7:00 and
        // sleep 1:30, 0:50 and 1:30 are in, 1:31 and 6:59 are out, 7:00 is in.
        return isOvernightSleep(context)
                ? (timeCal.get(Calendar.HOUR_OF_DAY) > wakeTime.get(Calendar.HOUR_OF_DAY)
                        && timeCal.get(Calendar.HOUR_OF_DAY) < sleepTime.get(Calendar.HOUR_OF_DAY))
                || (timeCal.get(Calendar.HOUR_OF_DAY) == wakeTime.get(Calendar.HOUR_OF_DAY) && timeCal.get(Calendar.MINUTE) >= wakeTime.get(Calendar.MINUTE))
                || (timeCal.get(Calendar.HOUR_OF_DAY) == sleepTime.get(Calendar.HOUR_OF_DAY) && timeCal.get(Calendar.MINUTE) <= sleepTime.get(Calendar.MINUTE))
                : isSameStartAndEnd(context)
                || (timeCal.get(Calendar.HOUR_OF_DAY) > wakeTime.get(Calendar.HOUR_OF_DAY) && timeCal.get(Calendar.HOUR_OF_DAY) <= 23)
                || (timeCal.get(Calendar.HOUR_OF_DAY) >= 0 && timeCal.get(Calendar.HOUR_OF_DAY) < sleepTime.get(Calendar.HOUR_OF_DAY))
                || (timeCal.get(Calendar.HOUR_OF_DAY) == sleepTime.get(Calendar.HOUR_OF_DAY) && timeCal.get(Calendar.MINUTE) <= sleepTime.get(Calendar.MINUTE))
                || (timeCal.get(Calendar.HOUR_OF_DAY) == wakeTime.get(Calendar.HOUR_OF_DAY) && timeCal.get(Calendar.MINUTE) >= wakeTime.get(Calendar.MINUTE));
    }

    /**
     * 提醒时间今天是否已过（只比较时分）
     */
    public static boolean isDone(Context context, long time) {
        // Compares only hour and minute with now, so the date of time is ignored and the current
        // minute already counts as done. Example at 14:20: 14:20 is done, 14:21 is not, and 15:00
        // of any earlier day is not.
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        return timeCal.get(Calendar.HOUR_OF_DAY) < nowCal.get(Calendar.HOUR_OF_DAY)
                || (timeCal.get(Calendar.HOUR_OF_DAY) == nowCal.get(Calendar.HOUR_OF_DAY) && timeCal.get(Calendar.MINUTE) <= nowCal.get(Calendar.MINUTE));
    }

    /**
     * 判断提醒是否应该再触发
     *
     * @param fireTime  提醒触发 发出广播时间
     * @param eventTime 广播事件触发接收到的时间
     */
    public static boolean shouldRemindAgain(Context context, long fireTime, long eventTime) {
        // True only when fireTime is less than a minute old or in the future, the skip flags are
        // not both set, and fireTime is inside the remind hours.
        boolean res = false;

        Calendar fireCal = Calendar.getInstance();
        fireCal.setTimeInMillis(fireTime);
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTimeInMillis(eventTime);

        if (System.currentTimeMillis() - fireTime < 60 * 1000) {
            boolean canDisturb = PreferenceHelper.getBoolean(
                    context,
                    context.getResources().getString(R.string.key_remind_can_disturb),
                    true);

            if (PreferenceHelper.getBoolean(
                    context,
                    context.getResources().getString(R.string.key_remind_skip),
                    false) && !canDisturb) {
                return res;
            }

            if (!isWithinRemindHours(context, fireTime)) {
                return res;
            }

            return true;
        }

        return res;
    }

    /**
     * 计算百分比
     *
     * @param drinkSize 喝水量
     * @param goal      总量
     * @return int
     */
    public static int getPercent(int drinkSize, int goal) {
        // Truncates rather than rounds: 1996 of 2000 gives 99, where formatPercent shows 100%. A
        // goal of 0 or less gives 0, and intake above the goal gives 100.
        double percent = 0;
        if (goal > 0) {
            percent = (drinkSize * 1.0) / (goal * 1.0);
        }
        if (percent > 1) {
            percent = 1;
        }
        return (int) (percent * 100);
    }

    /**
     * 获取入睡时间（小时）
     */
    public static int getSleepHour(Context context) {
        // Only an unset key, read as -1, falls back to 23; a stored value's hour is taken in the
        // default time zone.
        int defaultHour = 23;

        long sleepTime = PreferenceHelper.getLong(
                context,
                context.getResources().getString(R.string.key_sleep_time),
                -1);

        if (sleepTime == -1) {
            return defaultHour;
        } else {
            Calendar sleepCal = Calendar.getInstance();
            sleepCal.setTimeInMillis(sleepTime);
            return sleepCal.get(Calendar.HOUR_OF_DAY);
        }
    }

    /**
     * 窗口内返回下一次提醒时间，否则返回-1
     */
    private static long getNextTimeIfInWindow(Context context, long startTime, int interval) {
        // A step that leaves the start's day is outside the window; within the day hour and minute
        // are compared, and both window ends are inclusive. Example with wake 7:00 and sleep 22:00:
        // a step landing on 22:00 is returned, while 22:01 gives -1.
        long nextTime = -1;

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(startTime);
        Calendar fiOne = Calendar.getInstance();
        fiOne.setTimeInMillis(startTime + interval * 60 * 1000);
        fiOne.set(Calendar.SECOND, 0);

        if (fiOne.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && ((fiOne.get(Calendar.HOUR_OF_DAY) > getWakeHour(context) && fiOne.get(Calendar.HOUR_OF_DAY) < getSleepHour(context)) || (fiOne.get(Calendar.HOUR_OF_DAY) == getSleepHour(context) && fiOne.get(Calendar.MINUTE) <= getSleepMinute(context))
                || (fiOne.get(Calendar.HOUR_OF_DAY) == getWakeHour(context) && fiOne.get(Calendar.MINUTE) >= getWakeMinute(context)))) {
            nextTime = fiOne.getTimeInMillis();
        }

        return nextTime;
    }

    /**
     * 从数据库读取提醒闹钟
     */
    public static ArrayList<DrinkRecord> getAllRemindTimes() {
        // All reminder rows in query order, switched on or off; an empty list when the session or
        // DAO is missing or anything throws.
        ArrayList<DrinkRecord> results = new ArrayList<>();

        try {
            DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
            if (daoSession != null) {
                AbstractDao remindDao = daoSession.getReminderTimeDao();
                if (remindDao != null) {

                    //query all
                    QueryBuilder qb = remindDao.queryBuilder();
                    ArrayList<DrinkRecord> records = (ArrayList<DrinkRecord>) qb.list();

                    if (records != null && records.size() > 0) {
                        results.addAll(records);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * 获取今天的饮水记录，没有时返回null
     */
    public static ArrayList<DrinkRecords> getTodayRecords(long businessDayStartTime) {
        // Returns null, not an empty list, when nothing matches or anything throws. DateStr is
        // matched exactly, so todayStr must be formatted the way the stored DateStr was. The
        // format branch depends on the layout direction of the default locale.
        ArrayList<DrinkRecords> records = null;
        try {
            String todayStr = "";
            // Right-to-left locales format the date with DateUtil.formatDate and all others with
            // "yyyy-MM-dd"; updateTodayRecords makes the same choice, so both look for the same
            // DateStr.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                todayStr = DateUtil.formatDate(System.currentTimeMillis());
            } else {
                todayStr = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            }
            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();

            //query today
            QueryBuilder<DrinkRecords> qb = dao.queryBuilder();
            qb.where(DrinkRecordsDao.Properties.DateStr.eq(todayStr));
            ArrayList<DrinkRecords> drinkRecordsList = (ArrayList<DrinkRecords>) qb.list();
            if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                records = drinkRecordsList;
            }
        } catch (Exception e) {
        }

        return records;
    }

    /**
     * 进度值 0（圈） - 130（圈）
     *
     * @param drinkSize 日常饮水量
     * @param goal      饮水目标
     */
    public static int getShadeValue(int drinkSize, int goal) {
        // Turns the 0 to 90 angle into a falling value, 128 minus angle times 1.3 truncated: angle
        // 0 gives 128, and angle 45 gives 128 - 58 = 70, the cast dropping the half from about
        // 58.5.
        int angle = getProgressAngle(drinkSize, goal);

        return 128 - (int) (angle * 0.01 * 130);
    }

    /**
     * 获取入睡分钟
     */
    public static int getSleepMinute(Context context) {
        // Only an unset key falls back to minute 0; together with getSleepHour that makes 23:00.
        long sleepTime = PreferenceHelper.getLong(
                context,
                context.getResources().getString(R.string.key_sleep_time),
                -1);

        if (sleepTime == -1) {
            return 0;
        } else {
            Calendar sleepCal = Calendar.getInstance();
            sleepCal.setTimeInMillis(sleepTime);
            return sleepCal.get(Calendar.MINUTE);
        }
    }

    /**
     * 获取开启的提醒时间
     */
    public static ArrayList<DrinkRecord> getEnabledRemindTimes() {
        // Keeps only rows whose on field equals 1, in query order; an empty list when the session
        // or DAO is missing or anything throws.
        ArrayList<DrinkRecord> results = new ArrayList<>();
        try {
            DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
            if (daoSession != null) {
                AbstractDao remindDao = daoSession.getReminderTimeDao();
                if (remindDao != null) {

                    //query all
                    QueryBuilder qb = remindDao.queryBuilder();
                    ArrayList<DrinkRecord> records = (ArrayList<DrinkRecord>) qb.list();
                    if (records != null && records.size() > 0) {
                        for (int i = 0; i < records.size(); i++) {
                            if (records.get(i).getOn() == 1) {
                                results.add(records.get(i));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * 获取缓存的提醒时间集合
     */
    public static ArrayList<DrinkRecord> loadRemindTimesFromPrefs(Context context) {
        ArrayList<DrinkRecord> remindTimes = new ArrayList<>();

        try {
            // Reads a fixed key string rather than a resource key. A missing, empty or unparsable
            // value, or a null parse result, yields an empty list.
            String remindTimesJson = PreferenceHelper.getString(context, "remind_time_json", "");
            if (!StringUtil.isEmpty(remindTimesJson)) {
                Gson gson = new Gson();
                ArrayList<DrinkRecord> remindTimesTemp = gson.fromJson(remindTimesJson, new TypeToken<ArrayList<DrinkRecord>>() {
                }.getType());
                if (remindTimesTemp != null) {
                    remindTimes = remindTimesTemp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return remindTimes;
    }

    /**
     * 修改今日记录的目标
     *
     * @param goal
     * @param goalFloz
     */
    public static void updateTodayRecords(int goal, int goalFloz) {
        // Every row of today, matched by DateStr as in getTodayRecords, gets both goals
        // overwritten and updated; with no row nothing changes, and exceptions are swallowed.
        try {
            String todayStr = "";
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                todayStr = DateUtil.formatDate(System.currentTimeMillis());
            } else {
                todayStr = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            }

            AbstractDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();

            //query today
            QueryBuilder<DrinkRecords> qb = dao.queryBuilder();
            qb.where(DrinkRecordsDao.Properties.DateStr.eq(todayStr));
            ArrayList<DrinkRecords> drinkRecordsList = (ArrayList<DrinkRecords>) qb.list();
            if (drinkRecordsList != null && drinkRecordsList.size() > 0) {
                for (int i = 0; i < drinkRecordsList.size(); i++) {
                    DrinkRecords records = drinkRecordsList.get(i);
                    records.setGoal(goal);
                    records.setGoalFloz(goalFloz);
                    dao.update(records);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 取得起床时间（小时）
     */
    public static int getWakeHour(Context context) {
        // Only an unset key, read as -1, falls back to hour 7; together with getWakeMinute that
        // makes 7:00.
        int defaultHour = 7;

        long wakeTime = PreferenceHelper.getLong(
                context,
                context.getResources().getString(R.string.key_wake_time),
                -1);
        if (wakeTime == -1) {
            return defaultHour;
        } else {
            Calendar wakeCal = Calendar.getInstance();
            wakeCal.setTimeInMillis(wakeTime);
            return wakeCal.get(Calendar.HOUR_OF_DAY);
        }
    }

    /**
     * 取得起床分钟
     */
    public static int getWakeMinute(Context context) {

        int defaultMinute = 0;

        long wakeTime = PreferenceHelper.getLong(
                context,
                context.getResources().getString(R.string.key_wake_time),
                -1);

        if (wakeTime == -1) {
            return defaultMinute;
        } else {
            Calendar wakeCal = Calendar.getInstance();
            wakeCal.setTimeInMillis(wakeTime);
            return wakeCal.get(Calendar.MINUTE);
        }
    }

    /**
     * 判断返回当前提醒模式
     */
    public static boolean isRemindEnabledMode(Context context) {
        // True only when key_remind_skip is set and key_remind_can_disturb is false. With both
        // at their defaults it is false. shouldSkipRemind, shouldNotifyNow and shouldRemindAgain
        // repeat this test inline.
        boolean canDisturb = PreferenceHelper.getBoolean(context,
                context.getResources().getString(R.string.key_remind_can_disturb),
                true);

        return PreferenceHelper.getBoolean(
                context,
                context.getResources().getString(R.string.key_remind_skip),
                false) && !canDisturb;
    }

    /**
     * 隔次开关：计数为偶数时返回true，每次调用计数加一
     *
     * @return true 关闭到开 false 开到关
     */
    public static boolean toggleAlternateFlag(Context context) {
        // Stores the counter plus one on both paths and returns whether the value read was even.
        // Example: 0 returns true and stores 1; the next call reads 1, returns false and stores 2.
        int flagCount = PreferenceHelper.getInt(context, context.getResources().getString(R.string.key_alternate_flag_count), 0);
        if (flagCount % 2 == 0) {
            PreferenceHelper.putInt(context, context.getResources().getString(R.string.key_alternate_flag_count), flagCount + 1);
            return true;
        } else {
            PreferenceHelper.putInt(context, context.getResources().getString(R.string.key_alternate_flag_count), flagCount + 1);
            return false;
        }
    }

    /**
     * 保存默认提醒时间
     */
    public static void resetDefaultRemindTimes(Context context) {
        //间隔保存5种提醒时间
        PreferenceHelper.putString(
                context,
                context.getResources().getString(R.string.key_remind_times_30),
                buildRemindTimesJson(context, 30));

        // Each of the five keys is overwritten with a list rebuilt from the current wake and sleep
        // settings, replacing whatever was stored for that interval.
        PreferenceHelper.putString(
                context,
                context.getResources().getString(R.string.key_remind_times_45),
                buildRemindTimesJson(context, 45));
        PreferenceHelper.putString(
                context,
                context.getResources().getString(R.string.key_remind_times_60),
                buildRemindTimesJson(context, 60));

        PreferenceHelper.putString(
                context,
                context.getResources().getString(R.string.key_remind_times_90),
                buildRemindTimesJson(context, 90));

        PreferenceHelper.putString(
                context,
                context.getResources().getString(R.string.key_remind_times_120),
                buildRemindTimesJson(context, 120));
    }

    /**
     * 尚未保存的间隔提醒时间写入默认值
     */
    public static void initRemindTimesIfEmpty(Context context) {
        // Only keys that are missing or empty get a built list; stored lists stay as they are even
        // if wake or sleep times have changed since they were built.
        if (StringUtil.isEmpty(PreferenceHelper.getString(context, context.getResources().getString(R.string.key_remind_times_30), ""))) {
            PreferenceHelper.putString(
                    context,
                    context.getResources().getString(R.string.key_remind_times_30),
                    buildRemindTimesJson(context, 30));
        }
        if (StringUtil.isEmpty(PreferenceHelper.getString(context, context.getResources().getString(R.string.key_remind_times_45), ""))) {
            PreferenceHelper.putString(
                    context,
                    context.getResources().getString(R.string.key_remind_times_45),
                    buildRemindTimesJson(context, 45));
        }
        if (StringUtil.isEmpty(PreferenceHelper.getString(context, context.getResources().getString(R.string.key_remind_times_60), ""))) {
            PreferenceHelper.putString(
                    context,
                    context.getResources().getString(R.string.key_remind_times_60),
                    buildRemindTimesJson(context, 60));
        }
        if (StringUtil.isEmpty(PreferenceHelper.getString(context, context.getResources().getString(R.string.key_remind_times_90), ""))) {
            PreferenceHelper.putString(
                    context,
                    context.getResources().getString(R.string.key_remind_times_90),
                    buildRemindTimesJson(context, 90));
        }
        if (StringUtil.isEmpty(PreferenceHelper.getString(context, context.getResources().getString(R.string.key_remind_times_120), ""))) {
            PreferenceHelper.putString(
                    context,
                    context.getResources().getString(R.string.key_remind_times_120),
                    buildRemindTimesJson(context, 120));
        }
    }

    /**
     * 判断睡觉时间是否是隔天
     */
    public static boolean isOvernightSleep(Context context) {
        // Both keys default to -1, so with neither stored both calendars hold the same instant:
        // this returns false, isSameStartAndEnd returns true, and callers take the equal-times
        // path. True means sleep comes later than wake on the clock, e.g. wake 7:00 and sleep
        // 23:00; wake 7:00 and sleep 1:00 gives false.
        long sleepTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.key_sleep_time), -1);
        long wakeTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.key_wake_time), -1);

        Calendar sleepCal = Calendar.getInstance();
        sleepCal.setTimeInMillis(sleepTime);
        Calendar wakeCal = Calendar.getInstance();
        wakeCal.setTimeInMillis(wakeTime);

        return sleepCal.get(Calendar.HOUR_OF_DAY) > wakeCal.get(Calendar.HOUR_OF_DAY) || (sleepCal.get(Calendar.HOUR_OF_DAY) == wakeCal.get(Calendar.HOUR_OF_DAY) && sleepCal.get(Calendar.MINUTE) > wakeCal.get(Calendar.MINUTE));
    }

    /**
     * 判断起床睡眠是否是同一时间
     */
    public static boolean isSameStartAndEnd(Context context) {
        // Compares hour and minute only; with neither key stored both read -1 and this returns
        // true, which makes isWithinRemindHours accept every time.
        long sleepTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.key_sleep_time), -1);
        long wakeTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.key_wake_time), -1);

        Calendar sleepCal = Calendar.getInstance();
        sleepCal.setTimeInMillis(sleepTime);
        Calendar wakeCal = Calendar.getInstance();
        wakeCal.setTimeInMillis(wakeTime);

        return sleepCal.get(Calendar.HOUR_OF_DAY) == wakeCal.get(Calendar.HOUR_OF_DAY) && sleepCal.get(Calendar.MINUTE) == wakeCal.get(Calendar.MINUTE);
    }
}
