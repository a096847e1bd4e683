/*
 * Sets up the application in each of its processes: crash handler, icon fonts, the greenDAO
 * database with reminder preference defaults, and a receiver for reminder update and switch
 * broadcasts. The main process then may start reminders, initializes ads, registers a boot
 * receiver, fills unset preference defaults and connects billing, while other processes above
 * Android O install a handler hook. startReminder picks alarm schedulers with a runtime receiver
 * up to Android O, and a foreground service with a TIME_TICK receiver above it. The session built
 * in initDatabase is rebuilt on demand by getDaoSession when the first open failed.
 */
package daily.remind.drinkwater;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import app.analytics.AnalyticsEvents;
import app.util.DebugLog;
import app.util.StringUtil;
import app.util.TraceLog;

import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.command.ProcessChecker;
import daily.remind.drinkwater.core.remind.BootEventReceiver;
import daily.remind.drinkwater.core.remind.DrinkBroadcast;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.remind.rwservice.AlarmForegroundService;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.ReminderAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.TimeTickReceiver;
import daily.remind.drinkwater.core.subscription.BillingManager;
import daily.remind.drinkwater.db.DaoMaster;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DatabaseHelper;
import daily.remind.drinkwater.db.DrinkRecordManager;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.utils.DrinkWater;
import daily.remind.drinkwater.utils.HandlerHook;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.mikepenz.iconics.Iconics;

public class App extends BaseApplication implements Configuration.Provider {

    /**
     * Public profile values kept on the application object; nothing in this class reads or writes
     * them.
     */
    public int age;
    public float weightKg;
    public int gender;
    public float weightLbs;
    public Calendar startTime;
    public Calendar endTime;
    public int unitType;
    public int activityLevel;


    /**
     * greenDAO handles; db, daoMaster and daoSession stay null when initDatabase cannot open the
     * database, and getDaoSession fills them on a later call.
     */
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper dbHelper;


    /**
     * Non-null once registered, so registerDrinkReceiver adds at most one DrinkBroadcast in this
     * process.
     */
    private DrinkBroadcast drinkBroadcast;

    @Override
    public void onCreate() {
        super.onCreate();

        // The crash handler is registered before library, database and receiver setup run.
        setupCrashHandler();

        initLibraries();
        initDatabase();

        // Called before the main-process check, so the update receiver is registered in every
        // process of the app.
        registerUpdateReceiver();

        AnalyticsEvents.enabled = false;
        DebugLog.debugEnabled = false;
        TraceLog.setEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            // Every process other than the :reminder one uses its own name as WebView data
            // directory suffix; from Android P, processes of one app may not share a WebView data
            // directory, and the suffix must be set before WebView is first used in that process.
            if (!"daily.remind.drinkwater:reminder".equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }

        if (ProcessChecker.isMainProcess(BaseApplication.getAppContext())) {
            // check is first run
            if(PreferenceHelper.getBoolean(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.first_run), false)) {
                startReminder();
            }

            initAds();

            // register receiver to handle boot event
            registerBootReceiver();

            initDefaults();

            BillingManager.getInstance(BaseApplication.getAppContext()).connectBilling();
        } else {
            // Processes other than the main one get only the handler hook, and only above Android
            // O.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                HandlerHook.installHandlerCallback();
            }
        }
    }

    private void initAds() {
        // Initializes the Audience Network SDK and records an app activation with Facebook App
        // Events.
        AudienceNetworkAds.initialize(BaseApplication.getAppContext());
        AudienceNetworkAds.isInAdsProcess(BaseApplication.getAppContext());
        AppEventsLogger.activateApp(this);
    }

    private void setupCrashHandler() {
        try {
            // The existing default handler is captured and handed to CrashHandler with the
            // application context; any Throwable here is swallowed so startup goes on without it.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            final Context context = getApplicationContext();
            final CrashHandler crashHandler = new CrashHandler(context, defaultHandler);
            crashHandler.register();
        } catch (Throwable e) {
            // suppress crash caused by crash handler
        }
    }

    private void initDatabase() {
        dbHelper = new DatabaseHelper(getBaseContext(), "drinkwater_db", null);

        try {
            // If the database cannot be opened, db stays null and no session is built;
            // getDaoSession tries again.
            db = dbHelper.getWritableDatabase();
        } catch(SQLiteCantOpenDatabaseException e) {

        }
        if (db != null) {
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession(IdentityScopeType.None);
        }

        // Above Android O only: when no reminder list is stored, the preset list is saved as JSON
        // and the reminder type defaults to interval; when a list already exists but the type is
        // unset, it defaults to timing. E.g. a fresh install on a newer device ends with a preset
        // list and type interval.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (StringUtil.isEmpty(PreferenceHelper.getString(BaseApplication.getAppContext(), "remind_time_json", ""))) {
                String json = new Gson().toJson(RemindCalculator.createPresetRemindList(BaseApplication.getAppContext()));

                PreferenceHelper.putString(BaseApplication.getAppContext(), "remind_time_json", json);
                if (StringUtil.isEmpty(PreferenceHelper.getString(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_type), ""))) {
                    PreferenceHelper.putString(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_type), "interval");
                }
            } else {
                if (StringUtil.isEmpty(PreferenceHelper.getString(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_type), ""))) {
                    PreferenceHelper.putString(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_type), "timing");
                }
            }
        }
        // upgrade an existing database whose version is not 5
        try {
            // Version 0 and version 5 skip the upgrade; e.g. version 3 calls onUpgrade(db, 3, 5)
            // directly on the open database, and any exception is swallowed.
            int version = dbHelper.getReadableDatabase().getVersion();
            if (version > 0 && version != 5)
                dbHelper.onUpgrade(db, version, 5);

        } catch (Exception e) {

        }
    }

    private void initLibraries() {

        // Any Throwable from icon library setup is swallowed so the app still launches.
        try {
            Iconics.init(this.getApplicationContext());

            Iconics.registerFont(new DrinkWater());
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the cached session, otherwise replaces dbHelper and retries the open; a
     * SQLiteCantOpenDatabaseException gives null, and this retry skips the preference and version
     * steps of initDatabase.
     */
    public DaoSession getDaoSession() {
        if (daoSession != null) {
            return daoSession;
        }
        dbHelper = new DatabaseHelper(getBaseContext(), "drinkwater_db", null);
        try {
            db = dbHelper.getWritableDatabase();
        } catch(SQLiteCantOpenDatabaseException e) {
            return null;
        }
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession(IdentityScopeType.None);
        return daoSession;
    }

    private void registerBootReceiver() {
        // A new BootEventReceiver is registered at runtime for shutdown, boot and the vendor
        // quick-boot actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");

        BootEventReceiver bootReceiver = new BootEventReceiver();
        registerReceiver(bootReceiver, intentFilter);
    }

    private void registerDrinkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("daily.remind.drinkwater.drink");
        filter.addAction("daily.remind.drinkwater.interval");

        // The filter is rebuilt on each call but registered only the first time.
        if (drinkBroadcast == null) {
            drinkBroadcast = new DrinkBroadcast();
            registerReceiver(drinkBroadcast, filter);
        }

    }

    // listen for broadcasts that update or switch the reminder
    private void registerUpdateReceiver() {
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.remind.update");
        updateFilter.addAction("com.remind.switch.remind");

        BroadcastReceiver updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only these two actions, so getAction is non-null here.
                if(intent.getAction().equals("com.remind.update")) {
                    AlarmForegroundService.loadReminders(context);
                } else if (intent.getAction().equals("com.remind.switch.remind")) {
                    AlarmForegroundService.switchRemind(context);
                }
            }
        };
        registerReceiver(updateReceiver, updateFilter);
    }

    public void startReminder() {
        // Nothing starts if the reminder status preference is off; it defaults to on, and the
        // reminder type defaults to interval.
        if (PreferenceHelper.getBoolean(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_status), true)) {

            if (PreferenceHelper.getString(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_type), "interval").equals("timing")) {
                // Up to Android O reminders run on scheduled alarms delivered to DrinkBroadcast;
                // above O a foreground service runs with a receiver for TIME_TICK, which the
                // system sends each minute and only to receivers registered at runtime.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    registerDrinkReceiver();

                    DrinkAlarmScheduler.getInstance(BaseApplication.getAppContext()).scheduleAllAlarms();
                } else {
                    startForegroundService(new Intent(BaseApplication.getAppContext(), AlarmForegroundService.class));

                    TimeTickReceiver ttr = new TimeTickReceiver();
                    IntentFilter tickFilter = new IntentFilter("android.intent.action.TIME_TICK");
                    registerReceiver(ttr, tickFilter);
                }
            } else {
                // init daily reminder
                RemindCalculator.initRemindTimesIfEmpty(BaseApplication.getAppContext());

                // Any type other than timing lands here; before the alarm is resumed the snooze
                // time is reset to 0 and an existing daily alarm is cancelled.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    PreferenceHelper.putLong(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_reminder_snooze_time), 0L);
                    // cancel broadcasts if exists
                    ReminderAlarmScheduler.getInstance(BaseApplication.getAppContext()).cancelDailyAlarm(BaseApplication.getAppContext());

                    registerDrinkReceiver();

                    ReminderAlarmScheduler.getInstance(BaseApplication.getAppContext()).resumeAlarm();
                } else {
                    startForegroundService(new Intent(BaseApplication.getAppContext(), AlarmForegroundService.class));

                    TimeTickReceiver ttr = new TimeTickReceiver();
                    IntentFilter tickFilter = new IntentFilter("android.intent.action.TIME_TICK");
                    registerReceiver(ttr, tickFilter);
                }
            }
        }
    }

    // WorkManager starts on demand with this configuration (EveryDayGoalWorker).
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context, so it follows super.attachBaseContext, and runs
        // before classes from secondary dex files load.
        super.attachBaseContext(base);
        //初始化分包
        MultiDex.install(this);
    }

    /**
     * 获取进程名
     */
    public String getProcessName(Context context) {
        // Returns null for a null context, below Android P, or when no running process matches
        // this pid.
        if (context == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    private void initDefaults() {
        // init app mode
        int appMode = PreferenceHelper.getInt(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_mode), -1);
        if (appMode == -1) {
            boolean isCelcius = PreferenceHelper.getBoolean(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_temperature_unit), true);
            if (isCelcius) {
                PreferenceHelper.putInt(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_mode), 1);
            } else {
                PreferenceHelper.putInt(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_mode), 0);
            }
        }

        int mainTab = PreferenceHelper.getInt(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_main_tab), -1);
        if (mainTab == -1) {
            // The main tab defaults to 2 when any drink record exists, and to 1 when the list is
            // null or empty.
            ArrayList<DrinkRecords> records = DrinkRecordManager.loadDrinkRecords();
            if (records != null && records.size() > 0) {
                PreferenceHelper.putInt(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_main_tab), 2);
            } else {
                PreferenceHelper.putInt(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.key_main_tab), 1);
            }
        }
    }
}
