/*
 * Lists the reminder slots and lets a tap switch a slot on or off. The list comes from the stored
 * reminder times, or from a preset list when none are stored. Each toggle updates the alarms,
 * posts the list through EventBus and writes the whole list back to the database. The count of
 * enabled slots is kept between taps so the screen can tell when all eight become enabled or stop
 * being so.
 */
package daily.remind.drinkwater.core.remind;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.PreferenceHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import com.google.gson.Gson;
import app.analytics.AnalyticsEvents;

import java.util.ArrayList;

public class TimingRemindersActivity extends BaseActivity {
    private ListView listView;
    private ReminderListAdapter adapter;
    /**
     * Backs the adapter, so status changes appear after notifyDataSetChanged; the same list object
     * is posted and saved on each tap.
     */
    private ArrayList<DrinkRecord> reminders;

    /**
     * Enabled slots as counted in onCreate and after each toggle, so the first toggle sets the
     * "changed" flag correctly.
     */
    private int enabledCount = 0;

    /**
     * Set whenever the enabled count moves to or away from eight.
     */
    private boolean allSlotsChanged;

    /**
     * Logs which of the first eight slots was switched off; positions past 7 send nothing.
     */
    private void trackSlotToggled(int index) {
        switch (index) {
            case 0:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_1stoff");
                break;
            case 1:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_2ndoff");
                break;
            case 2:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_3rdoff");
                break;
            case 3:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_4thoff");
                break;
            case 4:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_5thoff");
                break;
            case 5:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_6thoff");
                break;
            case 6:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_7thoff");
                break;
            case 7:
                AnalyticsEvents.sendEvent(getAppContext(), "v8_settings_water_8thoff");
                break;
        }
    }

    /**
     * Replaces the table's contents with the in-memory list: all rows are deleted, then every slot
     * is inserted in one transaction. A missing list, session or DAO skips the write.
     */
    private void persistReminders() {
        if (reminders != null) {
            DaoSession session = ((App) BaseApplication.getInstance()).getDaoSession();
            if (session != null) {
                AbstractDao dao = session.getReminderTimeDao();
                if (dao != null) {
                    dao.deleteAll();
                    dao.insertInTx(reminders);
                }
            }
        }
    }

    private void setupItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (reminders == null || reminders.size() <= 0) {
                    return;
                }
                // the footer hint row reports a position past the list
                if (position >= reminders.size()) {
                    return;
                }
                if (reminders.get(position) == null) {
                    return;
                }
                boolean oldStatus = reminders.get(position).getOn() == 1;
                // Switching a slot off logs it; switching it on also sets the slot's reset time to
                // now.
                if (oldStatus) {
                    trackSlotToggled(position);
                    reminders.get(position).setOn(0);
                    // Up to API 26, each slot's alarm is cancelled or set directly; later versions
                    // hand the whole enabled set to broadcastReminderUpdate. The status changes
                    // before that call, so the set includes this tap.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                        DrinkAlarmScheduler.getInstance(getAppContext()).cancelRecord(reminders.get(position));
                    } else {
                        broadcastReminderUpdate();
                    }
                } else {
                    reminders.get(position).setOn(1);
                    reminders.get(position).setResetTime(System.currentTimeMillis());
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                        DrinkAlarmScheduler.getInstance(getAppContext()).scheduleRecord(reminders.get(position));
                    } else {
                        broadcastReminderUpdate();
                    }
                }
                adapter.notifyDataSetChanged();
                int enabledNow = 0;
                for (int m = 0; m < reminders.size(); m++) {
                    if (reminders.get(m).getOn() == 1) {
                        enabledNow++;
                    }
                }
                // Example: with 7 slots on before, turning on the eighth compares 8 against 7 and
                // stores true under the changed key. Turning one off again compares 7 against 8
                // and stores false. Counts that stay below 8 write nothing.
                if (enabledNow == 8 && enabledCount != 8) {
                    allSlotsChanged = true;

                    PreferenceHelper.putBoolean(getAppContext(), TimingRemindersActivity.this.getResources().getString(R.string.key_remind_is_changed), true);
                } else if (enabledNow != 8 && enabledCount == 8) {
                    allSlotsChanged = true;

                    PreferenceHelper.putBoolean(getAppContext(), TimingRemindersActivity.this.getResources().getString(R.string.key_remind_is_changed), false);
                }
                enabledCount = enabledNow;
                // Two EventHome posts share the same list, one with amount 3 and one with amount
                // 1.
                EventHome eventHome = new EventHome();
                eventHome.setAmount(3);
                eventHome.setSoundEnabled(true);
                eventHome.setItems(reminders);
                EventBus.getDefault().post(eventHome);
                EventHome eventDockHome = new EventHome();
                eventDockHome.setAmount(1);
                eventDockHome.setSoundEnabled(true);
                eventDockHome.setItems(reminders);
                EventBus.getDefault().post(eventDockHome);
                // Saved last, after the alarms and listeners have the new status.
                persistReminders();
            }
        });
    }

    /**
     * Stores the enabled slots as a JSON array under the reminder_date key, or an empty string
     * when none are on, then sends the com.remind.update broadcast.
     */
    private void broadcastReminderUpdate() {
        Gson gson = new Gson();
        ArrayList<DrinkRecord> enabledReminders = new ArrayList<>();
        if (reminders != null && reminders.size() > 0) {
            for (int m = 0; m < reminders.size(); m++) {
                if (reminders.get(m).getOn() == 1) {
                    enabledReminders.add(reminders.get(m));
                }
            }
        }
        if (enabledReminders.size() > 0) {
            PreferenceHelper.putString(getAppContext(), getAppContext().getResources().getString(R.string.reminder_date), gson.toJson(enabledReminders));
        } else {
            PreferenceHelper.putString(getAppContext(), getAppContext().getResources().getString(R.string.reminder_date), "");
        }
        Intent intent = new Intent("com.remind.update");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_reminders);
        setTitle(getResources().getString(R.string.timing_reminders_text));
        listView = (ListView) findViewById(R.id.listview);
        reminders = new ArrayList<>();

        // The preset list is used only when no stored times exist.
        reminders.addAll(RemindCalculator.getAllRemindTimes());

        if (reminders.size() == 0) {
            reminders.addAll(RemindCalculator.createPresetRemindList(getAppContext()));
        }

        adapter = new ReminderListAdapter(getAppContext(), reminders);
        listView.setAdapter(adapter);

        int inHoursCount = 0;
        for (int m = 0; m < reminders.size(); m++) {
            if (reminders.get(m).getOn() == 1) {
                enabledCount++;
            }
            // inHoursCount counts the slots inside the remind hours, for the hint below, not the
            // status field that enabledCount and the click handler read.
            if (RemindCalculator.isWithinRemindHours(getAppContext(), reminders.get(m).getTimestamp())) {
                inHoursCount++;
            }
        }
        // When no slot falls inside the remind hours, a plain text footer shows the hint; its
        // padding of 50 is in pixels.
        if (inHoursCount == 0) {
            TextView emptyHint = new TextView(getAppContext());
            emptyHint.setText(getAppContext().getResources().getString(R.string.date_no_enable));
            emptyHint.setTextSize(16.0f);
            emptyHint.setTextColor(getAppContext().getResources().getColor(R.color.base_blue));
            emptyHint.setPadding(50, 50, 50, 50);
            listView.addFooterView(emptyHint);
        }
        setupItemClickListener();

    }
}
