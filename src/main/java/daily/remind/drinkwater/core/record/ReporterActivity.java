/*
 * Shows a month calendar of water intake with the chosen day's total, goal, progress bar and
 * record list, plus an ad slot. onCreate binds the views and builds the list adapter over
 * dayRecords. loadRecords then reads every record into allRecords, and refreshDayStats filters
 * them to selectedDate. setupHeader builds the calendar after that, so markCalendarDays sees the
 * loaded records. A day tap, a return from the add screen, or an EventHome with amount 6 goes back
 * through loadRecords or refreshDayStats. showBestAd shows the first ready ad from a chain of
 * loaders, and onDestroy clears every listener and callback this class sets on those loaders.
 */
package daily.remind.drinkwater.core.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.AdmobNativeAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.UnifiedAdCallback;
import daily.remind.luckad.facebook.NativeAdCallback;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.NativeBannerManager;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import app.util.StringUtil;

import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The lint suppression covers the many setText calls that build text by joining numbers with
 * resource strings.
 */
@SuppressLint("SetTextI18n")
public class ReporterActivity extends BaseActivity implements DrinkRecordsAdapter.OnAddClickListener {

    private MonthPager monthPager;
    private IconicsTextView previousButton;
    private IconicsTextView nextButton;
    /**
     * Panel holding the day's totals; a swipe on touchArea, a list scroll, the back key and the
     * title back button all show or hide it.
     */
    private LinearLayout drinkPanel;
    private LinearLayout touchArea;
    private LinearLayout adContainer;
    private TextView titleText;
    private ProgressBar progressBar;
    // current visible calendar page (offset), used by previous/next buttons
    private int currentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * Created in setupCalendar, so it is null until setupHeader has run; markCalendarDays and the
     * page listener read it.
     */
    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener monthListener;
    /**
     * Replaced with the adapter's pager views on each page change and indexed by page position
     * modulo its size.
     */
    private ArrayList<Calendar> calendars = new ArrayList<>();
    private TextView statusText;
    private TextView valueText;
    private TextView unitText;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    /**
     * Tag of the loader whose ad showBestAd put on screen, passed to setNativeAdClickListener to
     * pick the loader that gets the click listener.
     */
    private String adSource;
    /**
     * Read in onCreate from the unit_set preference with default 1; 1 shows millilitres and any
     * other value shows fluid ounces.
     */
    private int unitMode = 1;
    /**
     * Selected day's intake in millilitres and fluid ounces, each record weighted by its drink
     * type's water ratio; reset at the start of every refreshDayStats.
     */
    int totalMl = 0;
    int totalFloz = 0;
    RecyclerView recordList;
    /**
     * Day whose records and totals are shown; loadRecords and setupHeader reset it to a new
     * CalendarDate, a day tap sets it, and a page change moves it to the page's seed date without
     * recomputing the totals.
     */
    private CalendarDate selectedDate;
    /**
     * The list instance given to DrinkRecordsAdapter in onCreate; refreshDayStats clears and
     * refills it in place instead of replacing it, so the adapter's list stays the one being
     * changed.
     */
    private ArrayList<DrinkRecords> dayRecords;
    private DrinkRecordsAdapter recordAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Every record from the database, filled by loadRecords; the only source for refreshDayStats
     * and markCalendarDays.
     */
    private ArrayList<DrinkRecords> allRecords;

    {
        // Built in an instance initializer, so the list already exists when onCreate calls
        // loadRecords and it can be cleared without a null check.
        allRecords = new ArrayList<>();
    }

    /**
     * Wires the two gestures that change drinkPanel: scrolling the record list and a vertical
     * swipe on touchArea.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling toward the end of the list by more than 25 pixels in one callback
                // hides the panel; scrolling back never shows it again, only a swipe, the back key
                // or the title back button do.
                if (dy > 25 && drinkPanel.getVisibility() == View.VISIBLE) {
                    drinkPanel.setVisibility(View.GONE);
                }
            }
        });
        // Swiping down on the touch area shows the drink panel, swiping up hides it.
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        moveY = downY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = motionEvent.getX();
                        moveY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A vertical move of more than 20 pixels counts as a swipe. Down opens the
                        // panel and up closes it; smaller moves and taps change nothing. moveY
                        // starts at the down point, so a tap with no move events moves nothing.
                        if (moveY - downY > 0 && Math.abs(moveY - downY) > 20L) {
                            // Only a GONE panel is opened; for any other state it returns true at
                            // once, the same result the break gives.
                            if (drinkPanel.getVisibility() != View.GONE) return true;
                            drinkPanel.setVisibility(View.VISIBLE);
                        } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 20L) {
                            // Only a VISIBLE panel is closed, so an INVISIBLE panel stays as it
                            // is.
                            if (drinkPanel.getVisibility() != View.VISIBLE) return true;
                            drinkPanel.setVisibility(View.GONE);
                        }
                        break;
                }
                // Every event is consumed, which is what keeps MOVE and UP events coming after
                // DOWN; returning false on DOWN would stop the rest of the gesture from reaching
                // this listener.
                return true;
            }
        });
    }

    /**
     * Rebuilds the selected day from allRecords. Each record whose drink time falls on
     * selectedDate is copied into a new DrinkRecords, its capacity times the water ratio is added
     * to the totals, and the goal becomes the goal stored on the last matching record in list
     * order. Needs selectedDate, dayRecords, recordAdapter and the bound views, so it cannot run
     * before onCreate has set them.
     */
    private void refreshDayStats() {
        ArrayList<DrinkRecords> drinkRecords = new ArrayList<>();
        // Defaults kept when the day has no records and no goal is found for it elsewhere.
        int goal = 2000;
        int goalFloz = 68;
        totalMl = 0;
        totalFloz = 0;
        if (allRecords != null && allRecords.size() > 0) {
            for (int i = 0; i < allRecords.size(); i++) {
                if (DateUtil.isSameDay(allRecords.get(i).getDrinkTime(), selectedDate.getYear(), selectedDate.getMonth(),
                        selectedDate.getDay())) {
                    // dayRecords gets new objects with the same fields, not the instances held in
                    // allRecords.
                    DrinkRecords d = new DrinkRecords();
                    d.setId(allRecords.get(i).getId());
                    d.setRecordId(allRecords.get(i).getRecordId());
                    d.setCapacity(allRecords.get(i).getCapacity());
                    d.setCapacityFloz(allRecords.get(i).getCapacityFloz());
                    d.setDateStr(allRecords.get(i).getDateStr());
                    d.setDrinkTime(allRecords.get(i).getDrinkTime());
                    d.setGoal(allRecords.get(i).getGoal());
                    d.setGoalFloz(allRecords.get(i).getGoalFloz());
                    d.setWaterType(allRecords.get(i).getWaterType());
                    goal = d.getGoal();
                    goalFloz = d.getGoalFloz();
                    // The cast truncates each record on its own; with a ratio of 0.5, a 333 ml
                    // record adds 166 (333 × 0.5 = 166.5).
                    totalMl += (int) (d.getCapacity() * DrinkTypePicker.getWaterRatio(d.getWaterType()));
                    totalFloz += (int) (d.getCapacityFloz() * DrinkTypePicker.getWaterRatio(d.getWaterType()));
                    drinkRecords.add(d);
                }
            }
        }
        // Lists of zero or one record are left as they are.
        if (drinkRecords.size() > 1) {
            // Today's records are listed newest first, other days oldest first.
            Collections.sort(drinkRecords, DateUtil.isSameDay(System.currentTimeMillis(), selectedDate.getYear(),
                    selectedDate.getMonth(), selectedDate.getDay()) ? new Comparator<DrinkRecords>() {
                public int compare(DrinkRecords first, DrinkRecords second) {
                    if (first.getDrinkTime() < second.getDrinkTime()) {
                        return +1;
                    }

                    return -1;
                }
            } : new Comparator<DrinkRecords>() {
                public int compare(DrinkRecords first, DrinkRecords second) {
                    if (first.getDrinkTime() > second.getDrinkTime()) {
                        return +1;
                    }
                    return -1;
                }
            });
        }
        // With no records on the day, today's goal comes from the current goal preferences, while
        // any other day uses its stored EveryDayGoal and keeps the 2000/68 defaults when none
        // exists.
        if (drinkRecords.size() == 0) {
            if (DateUtil.isSameDay(System.currentTimeMillis(), selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay())) {
                goal = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.key_goal_ml), 2000);
                goalFloz = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.key_goal_floz), 68);
            } else {
                java.util.Calendar c = java.util.Calendar.getInstance();
                // java.util.Calendar months start at 0 while CalendarDate months start at 1, so
                // month 3 becomes index 2; the hour and minute stay at the current time because
                // only year, month and day are set.
                c.set(selectedDate.getYear(), selectedDate.getMonth() - 1, selectedDate.getDay());
                EveryDayGoal everyDayGoal = ChartDataHelper.loadDayGoal(c.getTimeInMillis(), getContext());
                if (everyDayGoal != null) {
                    goal = everyDayGoal.getGoal();
                    goalFloz = everyDayGoal.getGoalFloz();
                }
            }
        }
        // Refilled in place so the adapter's list reflects the new day before refresh is called.
        dayRecords.clear();
        dayRecords.addAll(drinkRecords);
        if (unitMode == 1) {
            // In right-to-left locales the unit string comes before the goal number; otherwise it
            // follows it.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                unitText.setText(getContext().getResources().getString(R.string.millilitre) + goal);
            } else {
                unitText.setText(goal + getContext().getResources().getString(R.string.millilitre));
            }
            valueText.setText(totalMl + "");
            progressBar.setProgress(RemindCalculator.getPercent(totalMl, goal));
            statusText.setText(RemindCalculator.formatPercent(totalMl, goal));
        } else {
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                unitText.setText(getContext().getResources().getString(R.string.fluid_ounces) + goalFloz);
            } else {
                unitText.setText(goalFloz + getContext().getResources().getString(R.string.fluid_ounces));
            }
            valueText.setText(totalFloz + "");
            progressBar.setProgress(RemindCalculator.getPercent(totalMl, goal));
            statusText.setText(RemindCalculator.formatPercent(totalFloz, goalFloz));
        }
        recordAdapter.refresh();
    }

    /**
     * Puts view into adContainer as its only child and sends the analytics event when one is
     * given. It does nothing once the activity is finishing. The view is first removed from any
     * old parent, because Android's addView throws if the child already has one.
     */
    private void showAdView(View view, String event) {
        if (isFinishing()) return;
        adContainer.setVisibility(View.VISIBLE);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        adContainer.removeAllViews();
        adContainer.addView(view);
        if (!StringUtil.isEmpty(event)) {
            AnalyticsEvents.sendEvent(getContext(), event);
        }
    }

    /**
     * The adapter gets the new date before refreshDayStats ends by calling its refresh.
     */
    private void onDateSelected(CalendarDate date) {
        selectedDate = date;
        recordAdapter.setSelectedDate(selectedDate);
        refreshDayStats();
    }

    /**
     * Order matters: the month listener must exist before the adapter is built because the
     * constructor takes it, and marking and pager setup both need the adapter.
     */
    private void setupCalendar(MonthPager mp, TextView tv, IconicsTextView ntb) {
        setupMonthListener(mp, ntb);
        CustomDayView customDayView = new CustomDayView(getContext(), R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(getContext(), monthListener, CalendarAttr.WeekArrayType.Monday, customDayView);
        calendarAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChanged() {
            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType currentType) {

            }
        });
        markCalendarDays();
        setupPager(mp, tv, ntb);
    }

    /**
     * Tapping a date greys the next button when that date is in the current month, then hands the
     * date to onDateSelected. A tap on a day of another month forwards the position to the pager
     * so it moves to that month. MONTH + 1 converts the zero-based java.util.Calendar month to the
     * calendar library's 1-based month.
     */
    private void setupMonthListener(MonthPager mp, IconicsTextView ntb) {
        monthListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate calendarDate) {
                if (calendarDate.getYear() == java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) &&
                        calendarDate.getMonth() == java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1) {
                    ntb.setTextColor(getContext().getResources().getColor(R.color.disableIcon));
                } else {
                    ntb.setTextColor(getContext().getResources().getColor(R.color.black));
                }
                ReporterActivity.this.onDateSelected(calendarDate);
            }

            @Override
            public void onSelectOtherMonth(int position) {
                mp.selectOtherMonth(position);
            }
        };
    }

    private void setupPager(MonthPager mp, TextView tv, IconicsTextView ntb) {
        mp.setAdapter(calendarAdapter);
        // Starts on the same index currentPage begins with, so the previous and next buttons step
        // from the shown page.
        mp.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        mp.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by their distance from the centre: 1 when centred, about 0.71 when
                // half off (square root of 0.5), 0 when fully off.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        mp.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes so the next button press moves one page
                // from the page now shown.
                currentPage = position;
                calendars = calendarAdapter.getPagers();
                // The adapter reuses a small set of pager views, so the position is folded onto
                // them; with 3 views, position 500 maps to index 2.
                if (calendars.get(position % calendars.size()) != null) {
                    selectedDate = calendars.get(position % calendars.size()).getSeedDate();
                }
                // The month is written without zero padding here, unlike the yyyy-MM text set when
                // the pager is first built.
                tv.setText(selectedDate.getYear() + "-" + selectedDate.getMonth());
                if (selectedDate.getYear() == java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) &&
                        selectedDate.getMonth() == java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1) {
                    ntb.setTextColor(getContext().getResources().getColor(R.color.disableIcon));
                } else {
                    ntb.setTextColor(getContext().getResources().getColor(R.color.black));
                }
            }
        });
        tv.setText(DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM"));
    }

    /**
     * Resets selectedDate to today and fixes the calendar height at 204 dp converted to pixels. In
     * right-to-left locales the two arrow icon names are swapped between the buttons.
     */
    private void setupHeader() {
        selectedDate = new CalendarDate();
        monthPager.setViewHeight(AdUtils.dpToPx(getContext(), 204));
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            previousButton.setText("{WD_ICON_NEXT}");
            nextButton.setText("{WD_ICON_BACK_ARROWS}");
        } else {
            previousButton.setText("{WD_ICON_BACK_ARROWS}");
            nextButton.setText("{WD_ICON_NEXT}");
        }
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always steps one page back; onPageSelected then sets currentPage again from the
                // page that was reached.
                monthPager.setCurrentItem(--currentPage);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does nothing while selectedDate is in the current month, so paging never
                // goes beyond this month.
                if (selectedDate.getYear() == java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) &&
                        selectedDate.getMonth() == java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1) {
                    return;
                }
                monthPager.setCurrentItem(++currentPage);
            }
        });
        // The title text and next button are passed on so page changes can update the title and
        // grey the button.
        setupCalendar(monthPager, titleText, nextButton);
    }

    private void loadRecords() {
        // Resets the view to today and reloads every record. Any exception in the load is
        // swallowed, leaving allRecords as far as it was filled and the totals unchanged.
        try {
            selectedDate = new CalendarDate();
            recordAdapter.setSelectedDate(selectedDate);
            allRecords.clear();
            DaoSession daoSession = ((App) BaseApplication.getInstance()).getDaoSession();
            if (daoSession != null) {
                // Clears the session's cached entities before querying, so the list returns rows
                // as stored now.
                daoSession.clear();
                DrinkRecordsDao recordsDao = daoSession.getDrinkRecordsDao();
                if (recordsDao != null) {
                    // onCreate has already created it; this guard keeps refreshDayStats from
                    // failing if the list is missing.
                    if (dayRecords == null) {
                        dayRecords = new ArrayList<>();
                    }
                    // Loads every row with no filter; filtering by day happens later in
                    // refreshDayStats.
                    ArrayList drinkRecords = (ArrayList) recordsDao.queryBuilder().list();
                    if (drinkRecords != null && drinkRecords.size() > 0) {
                        allRecords.addAll(drinkRecords);
                    }
                }
                // Runs only when a DaoSession exists, so without one the screen keeps its previous
                // totals.
                refreshDayStats();
            }
        } catch (Exception ignored) {

        }
    }

    // Marks each day "1" when its intake reached the goal, otherwise "0".
    private void markCalendarDays() {
        Map<String, ArrayList<DrinkRecords>> drinkRecordsMap = new HashMap<>();
        if (allRecords != null && allRecords.size() > 0) {
            for (int i = 0; i < allRecords.size(); i++) {
                // Groups by day with the month and day unpadded, and these keys are what
                // setMarkData receives.
                String date = DateUtil.formatMillis(allRecords.get(i).getDrinkTime(), "yyyy-M-d");
                if (drinkRecordsMap.containsKey(date)) {
                    drinkRecordsMap.get(date).add(allRecords.get(i));
                } else {
                    ArrayList<DrinkRecords> tmp = new ArrayList<>();
                    tmp.add(allRecords.get(i));
                    drinkRecordsMap.put(date, tmp);
                }
            }
        }
        HashMap<String, String> stringMap = new HashMap<>();
        for (Map.Entry entry : drinkRecordsMap.entrySet()) {
            ArrayList<DrinkRecords> drinkRecords = (ArrayList) entry.getValue();
            if (drinkRecords != null && drinkRecords.size() > 0) {
                // The day's goal is taken from its first record in list order.
                int goalMl = drinkRecords.get(0).getGoal();
                int capacity = 0;
                for (int i = 0; i < drinkRecords.size(); i++) {
                    // Here the cast truncates the running sum after each record: 0 + 150 × 0.5
                    // gives 75, then 75 + 101 × 0.5 = 125.5 gives 125.
                    capacity = (int) (capacity + drinkRecords.get(i).getCapacity() * DrinkTypePicker.getWaterRatio(drinkRecords.get(i).getWaterType()));
                }
                // Reaching the goal exactly counts: 2000 of 2000 gives "1".
                stringMap.put((String) entry.getKey(), (capacity < goalMl) ? "0" : "1");
            }
        }
        // Only days with at least one record get a mark.
        calendarAdapter.setMarkData(stringMap);
    }

    /**
     * Registers a listener that sends a click event. The tag "AdmobDataRmdSet" puts it on
     * AdmobNativeAdLoader, and any other tag puts it on DrinkResultAdLoader. Any throwable,
     * including one from a null tag, is caught and printed.
     */
    public void setNativeAdClickListener(final Context context, final String tag) {
        try {
            NativeAdListener2 nativeAdDetailListener = new NativeAdListener2() {
                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdClicked() {
                    AnalyticsEvents.sendEvent(context, "AD_V1_Date_adclick");
                }

                @Override
                public void onAdLoaded() {
                }
            };
            if (tag.equals("AdmobDataRmdSet")) {
                AdmobNativeAdLoader.getInstance(context).setListener(nativeAdDetailListener);
            } else {
                DrinkResultAdLoader.getInstance(context).setAdListener(nativeAdDetailListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a callback that logs clicks, on NativeBannerManager for the tag
     * "FBNativeBannerAdHome" and on NativeAdManager for any other tag. When showAd is true, the
     * next load also takes NativeBannerManager's next ad and shows it in adContainer.
     */
    public void loadNativeBannerAd(final Context context, final boolean showAd, String tag) {
        try {
            NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                @Override
                public void onAdError() {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, "AD_V1_Date_FBclick");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // With showAd false, the callback only logs clicks; showBestAd uses that form
                    // after it has already shown an ad.
                    if (showAd) {
                        try {
                            View adView = LayoutInflater.from(context).inflate(R.layout.home_native_banner_ad, null);
                            NativeBannerAd nativeBannerAd = NativeBannerManager.getInstance(context).getNextAd();
                            if (nativeBannerAd != null) {
                                NativeBannerManager.getInstance(context).inflateAd(nativeBannerAd, adView, context);
                                showAdView(adView, "AD_V1_Date_FBad_no_yes");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            if (tag.equals("FBNativeBannerAdHome")) {
                NativeBannerManager.getInstance(context).setListener(nativeAdCallback);
            } else {
                NativeAdManager.getInstance(context).setListener(nativeAdCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddClick() {
        // Opens the add screen with request code 2001.
        startActivityForResult(new Intent(getContext(), DrinkActivity.class), 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code, including a cancelled add screen.
        loadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporter);
        setTitle(getResources().getString(R.string.reports));
        EventBus.getDefault().register(this);
        recordList = findViewById(R.id.records_list);
        monthPager = findViewById(R.id.calendar_pager);
        previousButton = findViewById(R.id.button_pre);
        nextButton = findViewById(R.id.button_next);
        titleText = findViewById(R.id.date_text);
        drinkPanel = findViewById(R.id.drink_panel);
        adContainer = findViewById(R.id.ad_container);
        statusText = findViewById(R.id.status_text);
        valueText = findViewById(R.id.value_text);
        unitText = findViewById(R.id.unit_text);
        progressBar = findViewById(R.id.progress_bar);
        touchArea = findViewById(R.id.touch_area);

        // The list's size does not depend on its content, so item changes skip a layout pass of
        // the list itself.
        recordList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);

        dayRecords = new ArrayList<>();
        recordAdapter = new DrinkRecordsAdapter(this, dayRecords, this);
        recordList.setAdapter(recordAdapter);
        AnalyticsEvents.sendEvent(getContext(), "v1_date_page");
        unitMode = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.unit_set), 1);
        // When isBillingSupported is false and NativeBannerManager already holds a next ad,
        // another banner load is started early.
        if (!PrefsHelper.isBillingSupported(getContext())) {
            if (NativeBannerManager.getInstance(getContext()).getNextAd() != null) {
                NativeBannerManager.getInstance(getContext()).loadAd();
            }
        }
        // Order matters: the listeners need recordList, loadRecords needs recordAdapter and the
        // views, and setupHeader runs after loadRecords so the calendar marks see the loaded
        // records.
        setupListeners();
        loadRecords();
        setupHeader();
        showBestAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callbacks registered on the ad loaders refer to this activity; setting them to null
        // stops the loaders from calling into it after it is destroyed.
        EventBus.getDefault().unregister(this);
        AdmobNativeAdLoader.getInstance(getContext()).setListener(null);
        AdmobNativeAdLoader.getInstance(getContext()).setCallback(null);
        DrinkResultAdLoader.getInstance(getContext()).setAdListener(null);
        NativeBannerManager.getInstance(getContext()).setListener(null);
        NativeAdManager.getInstance(getContext()).setListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back with the panel hidden reopens the panel instead of leaving, so a second back press
        // is needed to close the screen.
        if (keyCode != KeyEvent.KEYCODE_BACK || drinkPanel.getVisibility() != View.GONE) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        drinkPanel.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onTitleBackClick(View view) {
        // The title back button follows the same rule: it shows a hidden panel first and finishes
        // only when the panel is already showing.
        if (drinkPanel.getVisibility() == View.GONE) {
            drinkPanel.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Returns the activity for use inside anonymous callbacks, where this refers to the callback
     * object.
     */
    protected Activity getHostActivity() {
        return this;
    }

    @Subscribe
    public void updateInfo(EventHome event) {
        // Only an EventHome with amount 6 reloads the records; null events and other amounts are
        // ignored.
        if (null != event && event.getAmount() == 6) {
            loadRecords();
        }
    }

    /**
     * Prepares AdmobNativeAdLoader before showBestAd starts a load. When an ad is ready it is
     * shown with its own event. When loading fails and hasSocialAppInstalled is true, a banner
     * callback with showAd true is registered and a banner load is started, so that banner appears
     * when it arrives. A click listener is also set for the Admob ad.
     */
    public void loadFallbackAds() {
        try {
            final UnifiedAdCallback nativeAdCallback = new UnifiedAdCallback() {
                @Override
                public void onAdReady() {
                    try {
                        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.home_banner_ad, null);
                        // A null next ad throws here and is caught below, so nothing is shown.
                        com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = AdmobNativeAdLoader.getInstance(getContext()).getNextAd().getNativeAd();
                        AdmobNativeAdLoader.getInstance(getContext()).inflateBannerAd(nativeAd, unifiedNativeAdView);
                        showAdView(unifiedNativeAdView, "AD_V1_Date_ad_no_yes");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (!AdUtils.hasSocialAppInstalled(getContext())) return;
                    loadNativeBannerAd(getHostActivity(), true, "FBNativeBannerAdHome");
                    NativeBannerManager.getInstance(getContext()).loadAd();
                }
            };
            AdmobNativeAdLoader.getInstance(getContext()).setCallback(nativeAdCallback);
            NativeAdListener2 nativeAdDetailListener = new NativeAdListener2() {
                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdClicked() {
                    try {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Date_adclick");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {

                }
            };
            AdmobNativeAdLoader.getInstance(getContext()).setListener(nativeAdDetailListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when isBillingSupported is true. Otherwise it shows the first ready ad in
     * this order: AdmobNativeAdLoader, DrinkResultAdLoader, then, only when hasSocialAppInstalled,
     * NativeBannerManager's current ad, its next ad and NativeAdManager's next ad. When nothing is
     * ready, loadFallbackAds sets callbacks so a later load is shown. Every branch then asks
     * AdmobNativeAdLoader to load more.
     */
    public void showBestAd() {
        if (PrefsHelper.isBillingSupported(getContext())) return;
        try {
            Context applicationContext = getContext().getApplicationContext();
            NativeAdItem nextAd = AdmobNativeAdLoader.getInstance(applicationContext).getNextAd();
            if (nextAd != null) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.home_banner_ad, null);
                com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = nextAd.getNativeAd();
                AdmobNativeAdLoader.getInstance(applicationContext).inflateBannerAd(nativeAd, unifiedNativeAdView);
                // Records which loader supplied the ad so the click listener is registered on that
                // same loader.
                adSource = "AdmobDataRmdSet";
                setNativeAdClickListener(applicationContext, adSource);
                showAdView(unifiedNativeAdView, "AD_V1_Date_adshow");
                AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
            } else {
                NativeAdItem nextBannerAd = DrinkResultAdLoader.getInstance(applicationContext).getNextAd();
                if (nextBannerAd != null) {
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.home_banner_ad, null);
                    com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = nextBannerAd.getNativeAd();
                    DrinkResultAdLoader.getInstance(applicationContext).inflateBannerAd(nativeAd, unifiedNativeAdView);
                    // Any tag other than "AdmobDataRmdSet" sends the listener to
                    // DrinkResultAdLoader, the loader this ad came from.
                    adSource = "AdmobAdDrinkResult";
                    setNativeAdClickListener(applicationContext, adSource);
                    showAdView(unifiedNativeAdView, "AD_V1_Date_adshow");
                    AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                } else if (AdUtils.hasSocialAppInstalled(getContext())) {
                    NativeBannerAd nativeBannerAd = NativeBannerManager.getInstance(getContext()).getCurrentAd();
                    // An ad that exists but has not finished loading falls through to the next
                    // source.
                    if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
                        View adView = LayoutInflater.from(getContext()).inflate(R.layout.home_native_banner_ad, null);
                        NativeBannerManager.getInstance(getContext()).inflateAd(nativeBannerAd, adView, getContext());
                        loadNativeBannerAd(getContext(), false, "FBNativeBannerAdHome");
                        showAdView(adView, "AD_V1_Date_FBshow");
                        AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                    } else {
                        nativeBannerAd = NativeBannerManager.getInstance(getContext()).getNextAd();
                        if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
                            View adView = LayoutInflater.from(getContext()).inflate(R.layout.home_native_banner_ad, null);
                            NativeBannerManager.getInstance(getContext()).inflateAd(nativeBannerAd, adView, getContext());
                            loadNativeBannerAd(getContext(), false, "FBNativeBannerAdHome");
                            showAdView(adView, "AD_V1_Date_FBshow");
                            AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                        } else {
                            NativeAd nativeAd = NativeAdManager.getInstance(getContext()).getNextAd();
                            if (nativeAd != null && nativeAd.isAdLoaded()) {
                                View adView = LayoutInflater.from(getContext()).inflate(R.layout.home_native_banner_ad, null);
                                NativeAdManager.getInstance(getContext()).inflateAd(nativeAd, adView, getContext());
                                // This tag routes the click callback to NativeAdManager, the
                                // manager that supplied this ad.
                                loadNativeBannerAd(getContext(), false, "FBNativeDataSet");
                                showAdView(adView, "AD_V1_Date_FBshow");
                                AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                            } else {
                                // No source had a ready ad, so callbacks are set to show whichever
                                // ad the following load produces.
                                loadFallbackAds();
                                AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                            }
                        }
                    }
                } else {
                    loadFallbackAds();
                    AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
