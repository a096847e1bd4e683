/*
 * Shows a step-by-step overlay guide in one of two modes chosen by the "from" extra. The "home"
 * mode walks three home-screen layouts and ends on the last drink or the daily goal; any other
 * value walks three guide layouts with a step counter. onCreate binds views, registers with
 * EventBus and copies the extras into fields before refreshLayout picks the panel, so bindViews
 * must run first. The Next button moves forward one step, and in guide mode the back key moves
 * backward. Finishing either last step stores a preference flag and closes the activity. The hasAd
 * flag comes from the "ad" extra or a DrinkCount event with count 0, and adds padding to the
 * layouts.
 */
package daily.remind.drinkwater;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.DateUtil;
import app.util.StringUtil;

import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.entity.DrinkCount;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.UnitConverter;

import com.mikepenz.iconics.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OperationGuideActivity extends Activity {

    private LinearLayout homeLayout, homeSecondLayout, homeThirdLayout, homePanel;
    private LinearLayout guidePanel, guideFirstLayout, guideSecondLayout, guideThirdLayout;
    private LinearLayout nextButton;
    private FrameLayout guideFrame;
    private TextView stepTitle, stepTitleNext, statusText, valueText, amountText, unitText, timeText;
    private TextView adText;
    /**
     * hasRecord, unitType, capacity, capacityFloz, goal, goalFloz and drinkTime are filled only in
     * home mode from the extras; updateAmountText reads them when the third home step appears.
     */
    private boolean hasRecord;
    private int unitType, capacity, capacityFloz;
    private int goal, goalFloz;
    private long drinkTime;

    /**
     * Stays "home" when the activity starts without extras; any other value selects the guide
     * branch in refreshLayout, onKeyDown and the Next listener.
     */
    public String from = "home";
    /**
     * True adds padding for an ad area; it is read from the "ad" extra, and updateLayout only ever
     * sets it to true.
     */
    public boolean hasAd = false;
    /**
     * Every path of getRemindText assigns this before returning, so this initial value is never
     * what refreshLayout shows.
     */
    private String remindTime = "12:00";
    /**
     * Bottom padding, in dp, given to the visible layout when hasAd is true.
     */
    private int paddingDp = 10;

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_guide);
        bindViews();
        // Paired with the unregister in onDestroy, so updateLayout receives DrinkCount events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        // The keys, spelled "unityType", "capicity" and "capicityFloz", must match the sender
        // exactly; a missing int, long or boolean reads as 0 or false.
        if (bundle != null) {
            from = bundle.getString("from");
            hasAd = bundle.getBoolean("ad");
            if (from.equals("home")) {
                hasRecord = bundle.getBoolean("hasRecord");
                unitType = bundle.getInt("unityType");
                capacity = bundle.getInt("capicity");
                capacityFloz = bundle.getInt("capicityFloz");
                goal = bundle.getInt("goal");
                goalFloz = bundle.getInt("goalFloz");
                drinkTime = bundle.getLong("drinkTime");
            }
        }
        // Needs both the bound views and the from/hasAd values read above.
        refreshLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home mode gives the back key default handling. Guide mode consumes it and steps back one
        // layout, the reverse of the Next listener.
        if (from.equals("home")) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (guideThirdLayout.isShown()) {
                    guideThirdLayout.setVisibility(View.GONE);
                    guideSecondLayout.setVisibility(View.VISIBLE);
                    // Reapplies the padding that Next gave this step when it was first shown, and
                    // takes back the frame padding that the third step added.
                    if (hasAd) {
                        guideSecondLayout.setPadding(0, Utils.convertDpToPx(getAppContext(), 130.0F), 0, 0);
                        guideFrame.setPadding(0, 0, 0, 0);
                    }
                } else if (guideSecondLayout.isShown()) {
                    guideFirstLayout.setVisibility(View.VISIBLE);
                    guideSecondLayout.setVisibility(View.GONE);
                    if (hasAd) {
                        guideFirstLayout.setPadding(0, 0, 0, Utils.convertDpToPx(getAppContext(), paddingDp));
                    }
                } else if (guideFirstLayout.isShown()) {
                    // Back on the first guide step closes the activity without storing the
                    // start-guide flag that Next sets on the last step.
                    finish();
                }
                return true;
            }
            // In guide mode, keys other than back are reported as unhandled and are not passed to
            // the superclass.
            return false;
        }
    }

    private void refreshLayout() {
        // Home mode shows the home panel on its first layout with the next reminder text; guide
        // mode shows the guide panel on step 1 with the suffix "(1/3)".
        if(from.equals("home")) {
            homePanel.setVisibility(View.VISIBLE);
            guidePanel.setVisibility(View.GONE);
            String value = getRemindText();
            homeLayout.setVisibility(View.VISIBLE);
            if (hasAd) {
                homeLayout.setPadding(0, 0, 0, Utils.convertDpToPx(getAppContext(), paddingDp));
            }
            // getRemindText returns the marker "choose" or "turnon" instead of a time; each maps
            // to a status message, and anything else, such as "7:30", is shown as the time.
            if (value.equals("choose")) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getAppContext().getResources().getString(R.string.titleChooseNotify));
                valueText.setVisibility(View.GONE);
            } else if (value.equals("turnon")) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getAppContext().getResources().getString(R.string.titleNotiforation));
                valueText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.GONE);
                valueText.setVisibility(View.VISIBLE);
                valueText.setText(value);
            }
        }
        else {
            homePanel.setVisibility(View.GONE);
            guidePanel.setVisibility(View.VISIBLE);
            guideFirstLayout.setVisibility(View.VISIBLE);
            stepTitle.setText(getAppContext().getResources().getString(R.string.text_step)+"(1/3)");
            if (hasAd) {
                guideFirstLayout.setPadding(0, 0, 0, Utils.convertDpToPx(getAppContext(), paddingDp));
            }
        }
    }

    // Returns the next reminder time as "H:mm", or "choose"/"turnon" when none can be shown.
    private String getRemindText() {
        // The defaults passed are mode "interval", an interval of 60 and reminders enabled.
        String mode = PreferenceHelper.getString(getAppContext(), getAppContext().getResources().getString(R.string.pref_remind_type_key), "interval");
        int interval = PreferenceHelper.getInt(getAppContext(), getAppContext().getResources().getString(R.string.pref_remind_interval_key), 60);
        ArrayList<DrinkRecord> _list;
        if(PreferenceHelper.getBoolean(getAppContext(), getResources().getString(R.string.pref_remindenable_key), true)) {
            // Interval mode uses the stored JSON list of DrinkRecord when present, else computes
            // one from the interval; every other mode takes the enabled reminder times.
            if(mode.equals("interval")) {
                String json = PreferenceHelper.getString(getAppContext(), getAppContext().getResources().getString(R.string.pre_remind_time_list), "");
                if (!StringUtil.isEmpty(json)) {
                    _list = new Gson().fromJson(json, new TypeToken<ArrayList<DrinkRecord>>() {}.getType());
                } else {
                    _list = RemindCalculator.loadRemindTimes(getAppContext(), interval);
                }
            }else {
                _list = RemindCalculator.getEnabledRemindTimes();
            }
            // Timing mode probes getNextDisplayTime with 0 and shows its result for 1 only if the
            // probe is non-empty; an empty probe gives "choose". Every mode other than "timing",
            // including "interval", goes to the wake-time logic below.
            if(!StringUtil.isEmpty(mode) && mode.equals("timing")){
                if (!StringUtil.isEmpty(RemindCalculator.getNextDisplayTime(getAppContext(), _list, 0))) {
                    remindTime = RemindCalculator.getNextDisplayTime(getAppContext(), _list, 1);
                }else {
                    remindTime = "choose";
                }
            } else {
                boolean useWakeTime = false;
                long currentTime = 0;
                // Above API 26, the enabled-mode check or an empty list selects the wake time;
                // otherwise the time computed from the list and interval is returned at once. At
                // API 26 and below, the stored schedule time is used unless the enabled-mode check
                // passes or that time falls outside the remind hours.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    if (RemindCalculator.isRemindEnabledMode(getAppContext())) {
                        useWakeTime = true;
                    } else {
                        if (_list.size() == 0) {
                            useWakeTime = true;
                        } else {
                            remindTime = RemindCalculator.getNextRemindTimeText(getAppContext(), _list, interval);
                            return remindTime;
                        }
                    }
                } else {
                    currentTime = PreferenceHelper.getLong(getAppContext(), getAppContext().getResources().getString(R.string.pref_succ_schedule_time_key),0);
                    if (RemindCalculator.isRemindEnabledMode(getAppContext())) {
                        useWakeTime = true;
                    } else {
                        if (!RemindCalculator.isWithinRemindHours(getAppContext(), currentTime)) {
                            useWakeTime = true;
                        }
                    }
                }

                // The wake time is today's date with the configured hour and minute and zero
                // seconds, formatted "H:mm" without a leading zero: hour 7, minute 5 gives "7:05".
                if (useWakeTime) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(getAppContext()));
                    c.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(getAppContext()));
                    c.set(Calendar.SECOND, 0);
                    remindTime = DateUtil.formatMillis(c.getTimeInMillis(), "H:mm");
                }else {
                    // Reached only from the API 26-and-below path. The other path either returns
                    // early or sets useWakeTime, so currentTime here is always the stored schedule time
                    // (0 if never stored).
                    remindTime = DateUtil.formatMillis(currentTime, "H:mm");
                }
            }
        }
        else{
            remindTime = "turnon";
        }
        return remindTime;
    }

    /**
     * Finds every view of activity_operation_guide and attaches the Next listener; refreshLayout
     * reads these fields right after.
     */
    private void bindViews() {
        homeLayout = (LinearLayout)findViewById(R.id.home_layout);
        homeSecondLayout = (LinearLayout)findViewById(R.id.home_second_layout);
        adText = (TextView)findViewById(R.id.ad_text);
        homeThirdLayout = (LinearLayout)findViewById(R.id.home_third_layout);
        guideFrame = (FrameLayout)findViewById(R.id.guide_frame);
        homePanel = (LinearLayout)findViewById(R.id.home_panel);
        guidePanel = (LinearLayout)findViewById(R.id.guide_panel);
        guideFirstLayout = (LinearLayout)findViewById(R.id.guide_first_layout);
        guideSecondLayout = (LinearLayout)findViewById(R.id.guide_second_layout);
        guideThirdLayout = (LinearLayout)findViewById(R.id.guide_third_layout);
        stepTitle = (TextView)findViewById(R.id.step_title);
        stepTitleNext = (TextView)findViewById(R.id.step_title_next);
        amountText = (TextView)findViewById(R.id.amount_text);
        unitText = (TextView)findViewById(R.id.unit_text);
        timeText = (TextView)findViewById(R.id.time_text);
        statusText = (TextView)findViewById(R.id.status_text);
        valueText = (TextView)findViewById(R.id.value_text);
        nextButton = (LinearLayout)findViewById(R.id.next_layout);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click hides the visible step and shows the next; the first layout in the
                // if-chain for which isShown is true decides which step that is.
                if(from.equals("home")) {
                    if (homeLayout.isShown()) {
                        homeLayout.setVisibility(View.GONE);
                        homeSecondLayout.setVisibility(View.VISIBLE);
                        // In home mode with an ad, step 2 reveals adText rather than adding
                        // padding.
                        if (hasAd) {
                            adText.setVisibility(View.VISIBLE);
                        }
                    } else if (homeSecondLayout.isShown()) {
                        homeSecondLayout.setVisibility(View.GONE);
                        homeThirdLayout.setVisibility(View.VISIBLE);
                        updateAmountText();
                        if (hasAd) {
                            homeThirdLayout.setPadding(0, 0, 0, Utils.convertDpToPx(getAppContext(), paddingDp));
                        }
                    } else if (homeThirdLayout.isShown()) {
                        homeThirdLayout.setVisibility(View.GONE);
                        // Only this path records that the home guide was completed; leaving
                        // through the back key in home mode does not set the flag.
                        PreferenceHelper.putBoolean(getApplicationContext(),getApplicationContext().getResources().getString(R.string.ispref_first_homeguide), true);
                        finish();
                    }
                }
                else {
                    if (guideFirstLayout.isShown()) {
                        guideFirstLayout.setVisibility(View.GONE);
                        guideSecondLayout.setVisibility(View.VISIBLE);
                        // Step 2 shows its counter on stepTitleNext, not on the stepTitle used for
                        // step 1.
                        stepTitleNext.setText(getAppContext().getResources().getString(R.string.text_step)+"(2/3)");
                        if (hasAd) {
                            // With an ad, step 2 gets 130 dp top padding, and step 3 clears its
                            // own padding while moving the whole frame down 180 dp; onKeyDown
                            // undoes both.
                            guideSecondLayout.setPadding(0, Utils.convertDpToPx(getAppContext(), 130.0F), 0, 0);
                        }
                    } else if (guideSecondLayout.isShown()) {
                        guideSecondLayout.setVisibility(View.GONE);
                        guideThirdLayout.setVisibility(View.VISIBLE);
                        if (hasAd) {
                            guideThirdLayout.setPadding(0, 0, 0, 0);
                            guideFrame.setPadding(0, Utils.convertDpToPx(getAppContext(), 180.0F), 0, 0);
                        }
                    } else if (guideThirdLayout.isShown()) {
                        guideThirdLayout.setVisibility(View.GONE);
                        PreferenceHelper.putBoolean(getApplicationContext(),getApplicationContext().getResources().getString(R.string.ispref_first_startguide), true);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Runs only when the third home step becomes visible, so it reflects the extras read in
     * onCreate.
     */
    private void updateAmountText() {
        // With a record, shows the last drink amount with its unit and time. Without one, shows
        // the goal, and the goal label replaces the time. Only unitType 1 selects millilitres;
        // any other value, including 0 from a missing extra, selects fl oz.
        if (hasRecord) {
            if (unitType == 1) {
                amountText.setText(String.valueOf(capacity));
                unitText.setVisibility(View.VISIBLE);
                unitText.setText(getAppContext().getResources().getString(R.string.text_ml));
            } else {
                amountText.setText(String.valueOf(capacityFloz));
                unitText.setVisibility(View.VISIBLE);
                unitText.setText(getAppContext().getResources().getString(R.string.text_oz));
            }
            timeText.setText(DateUtil.formatMillis(drinkTime, "H:mm"));
        }
        else {
            if (unitType == 1) {
                amountText.setText(String.valueOf(goal));
                unitText.setVisibility(View.GONE);
                timeText.setText(getAppContext().getResources().getString(R.string.goal_text_ml));
            } else {
                amountText.setText(String.valueOf(goalFloz));
                unitText.setVisibility(View.GONE);
                timeText.setText(getAppContext().getResources().getString(R.string.goal_text_oz));
            }
        }
    }

    /**
     * Only a count of 0 has an effect: hasAd turns on and the current mode's three layouts get 10
     * dp bottom padding, plus a 50 dp top padding on the frame in guide mode. Next later replaces
     * this padding for guide steps 2 and 3.
     */
    @Subscribe
    public void updateLayout(DrinkCount drinkCount) {
        if(drinkCount.getCount()==0) {
            hasAd = true;
            if (from.equals("home")) {
                homeLayout.setPadding(0, 0, 0, UnitConverter.dpToPx(getAppContext(), paddingDp));
                homeSecondLayout.setPadding(0, 0, 0, UnitConverter.dpToPx(getAppContext(), paddingDp));
                homeThirdLayout.setPadding(0, 0, 0, UnitConverter.dpToPx(getAppContext(), paddingDp));
            } else {
                guideFirstLayout.setPadding(0, 0, 0, UnitConverter.dpToPx(getAppContext(), paddingDp));
                guideSecondLayout.setPadding(0, 0, 0, UnitConverter.dpToPx(getAppContext(), paddingDp));
                guideThirdLayout.setPadding(0, 0, 0, UnitConverter.dpToPx(getAppContext(), paddingDp));
                guideFrame.setPadding(0, Utils.convertDpToPx(getAppContext(), 50.0F), 0, 0);
            }
        }
    }
}
