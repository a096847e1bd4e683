/*
 * Runs the final step of profile setup: a loading screen with animated logo and title, then the
 * result content, and on the finish button it saves the profile and opens the home screen. The
 * intro runs in order: the logo's scale-in ends, a Timer task fires one second later, and the
 * handler hides the loading layout and animates the ornament and summary. saveProfile reads the
 * shared App instance for gender, unit type, weight, activity level, age and reminder times, and
 * reads the goal amounts passed in the Intent. It writes these to preferences, stores the daily
 * and monthly goals, and starts the reminders.
 */
package daily.remind.drinkwater.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;
import daily.remind.drinkwater.App;
import daily.remind.drinkwater.HomeActivity;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DrinkRecordManager;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.SleepEventReporter;
import daily.remind.drinkwater.utils.TimeUtils;
import daily.remind.drinkwater.utils.UnitConverter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Profile2Activity extends BaseActivity implements View.OnClickListener {
    private LinearLayout loadingLayout;
    private ImageView logoImage;
    private TextView titleText;
    private FrameLayout contentFrame;
    private ImageView ornamentImage;
    private LinearLayout continueLayout;
    private TextView summaryText;
    private TextView finishButton;
    /**
     * Created in onCreate and used only by the logo animation's end listener to delay the switch
     * to the result content.
     */
    private Timer timer;
    /**
     * Daily goal amounts read from the launching Intent's "goalMl" and "goalFloz" extras; each
     * defaults to 0 when the extra is missing.
     */
    private int goalMl;
    private int goalFloz;

    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * thread's looper; ScheduleTask bypasses that looper by calling handleMessage directly.
     */
    Handler handler = new Handler() {

        // Reached on the Timer thread, because ScheduleTask calls this method directly instead of
        // sending the message. That is why the view changes are wrapped in runOnUiThread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is acted on, which is the code that startIntroAnimation schedules.
            if (msg != null && msg.what == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        contentFrame.setVisibility(View.VISIBLE);
                        animateResultViews();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_2_result);
        timer = new Timer();
        initViews();

        continueLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Views must be bound by initViews first, because the intro animation uses loadingLayout,
        // logoImage, titleText and finishButton.
        startIntroAnimation();
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        titleText = (TextView) findViewById(R.id.title_text);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        ornamentImage = (ImageView) findViewById(R.id.ornament_image);
        continueLayout = (LinearLayout) findViewById(R.id.continue_layout);
        finishButton = (TextView) findViewById(R.id.finish_btn);
        summaryText = (TextView) findViewById(R.id.result_summary_text);
        ImageView btnFinish = (ImageView) findViewById(R.id.btn_finish);
        // Read here so that saveProfile has the goals ready when the finish button is tapped.
        goalMl = getIntent().getIntExtra("goalMl", 0);
        goalFloz = getIntent().getIntExtra("goalFloz", 0);
    }

    private void saveProfile() {
        // Set on both branches below, so the event name sent is never null.
        String eventValue=null;
        // save gender
        if (((App)BaseApplication.getInstance()).gender == 1) {
            PreferenceHelper.putBoolean(getHostActivity(), getResources().getString(R.string.key_gender_male), false);
            eventValue = "v1_gender_female";
        } else {
            PreferenceHelper.putBoolean(getHostActivity(), getResources().getString(R.string.key_gender_male), true);
            eventValue = "v1_gender_male";
        }
        AnalyticsEvents.sendEvent(getHostActivity(), eventValue);

        // save reminder style
        if (((App)BaseApplication.getInstance()).unitType == 1) {
            PreferenceHelper.putInt(getHostActivity(), getResources().getString(R.string.key_style), 1);
        } else {
            PreferenceHelper.putInt(getHostActivity(), getResources().getString(R.string.key_style), 2);
        }
        PreferenceHelper.putBoolean(getHostActivity(), getResources().getString(R.string.key_reminder_switch),true);
        // save size
        PreferenceHelper.putFloat(getHostActivity(), getResources().getString(R.string.key_cup_size),
                Float.valueOf(UnitConverter.formatFloat(((App)BaseApplication.getInstance()).weightKg)));
        // save weight
        PreferenceHelper.putFloat(getHostActivity(), getResources().getString(R.string.key_weight),
                Float.valueOf(UnitConverter.formatFloat(((App)BaseApplication.getInstance()).weightLbs)));

        // save remind interval
        PreferenceHelper.putInt(getHostActivity(), getResources().getString(R.string.key_remind_interval),((App)BaseApplication.getInstance()).activityLevel);

        // save 推荐每日饮水量
        PreferenceHelper.putInt(getHostActivity(), getResources().getString(R.string.key_daily_goal), ((App)BaseApplication.getInstance()).age);

        // Both goal units are stored side by side so that either can be read without converting.
        PreferenceHelper.putInt(getHostActivity(), getResources().getString(R.string.key_daily_goal_ml), goalMl);
        PreferenceHelper.putInt(getHostActivity(), getResources().getString(R.string.key_daily_goal_floz), goalFloz);
        // When no wake time was chosen earlier, the default wake time is written back into App.
        // The stored start time and the wake event below then use the same Calendar.
        if (((App)BaseApplication.getInstance()).startTime == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(TimeUtils.getDefaultWakeTime());
            ((App)BaseApplication.getInstance()).startTime = calendar;
        }

        // save start time
        PreferenceHelper.putLong(getHostActivity(), getHostActivity().getResources().getString(R.string.key_remind_start_time), ((App)BaseApplication.getInstance()).startTime.getTimeInMillis());

        // The same fallback applies to the sleep end time, using the default sleep time.
        if (((App)BaseApplication.getInstance()).endTime == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(TimeUtils.getDefaultSleepTime());
            ((App)BaseApplication.getInstance()).endTime = calendar;
        }

        // save end time
        PreferenceHelper.putLong(getHostActivity(), getHostActivity().getResources().getString(R.string.key_remind_end_time), ((App)BaseApplication.getInstance()).endTime.getTimeInMillis());

        // The goal in ml is passed to updateMonthGoal as well as saveEveryDayGoal.
        DrinkRecordManager.updateMonthGoal(goalMl);
        // The goals are saved and today's records are updated before the reminder times are reset
        // and startReminder runs.
        DrinkRecordManager.saveEveryDayGoal(goalMl, goalFloz, getHostActivity());

        // 计算提醒间隔
        RemindCalculator.updateTodayRecords(goalMl, goalFloz);

        RemindCalculator.resetDefaultRemindTimes(getHostActivity());


        ((App)BaseApplication.getInstance()).startReminder();

        // By this point the fallback above has assigned startTime unless another thread cleared
        // it, so the wake event is logged with the stored time.
        if (((App)BaseApplication.getInstance()).startTime != null) {
            SleepEventReporter.logWakeUpEvent(getHostActivity(), ((App)BaseApplication.getInstance()).startTime);
        }

        if (((App)BaseApplication.getInstance()).endTime != null) {
            SleepEventReporter.logSleepEvent(getHostActivity(),((App)BaseApplication.getInstance()).endTime);
        }
    }

    /**
     * Makes the loading layout visible and starts the logo and title animations together, both
     * with no delay. The result content appears about 2.5 s later: 1500 ms of logo animation plus
     * the 1000 ms timer.
     */
    private void startIntroAnimation() {
        loadingLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.repeat_animation);
        // Attaches the repeat_animation resource to the finish button rather than calling
        // startAnimation on it.
        finishButton.setAnimation(anim);

        animateFadeScaleIn(logoImage, 0, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Fires 1000 ms after the logo's 1500 ms scale-in finishes; the value 1 must match
                // the what check in the handler.
                timer.schedule(new ScheduleTask(handler, 1), 1000);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        // The title has no listener, so only the logo's completion drives the switch to the result
        // content.
        animateFadeSlideIn(titleText, 0, null);
    }

    /**
     * Runs an alpha animation and a scale animation from 0 to 1 in one AnimatorSet lasting 1500
     * ms. Alpha and scale therefore reach 1 together, and the listener, if given, sees the whole
     * set's lifecycle.
     */
    private void animateFadeScaleIn(final View view, long delay, Animator.AnimatorListener listener) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float n = (float) animation.getAnimatedValue();
                view.setAlpha(n);
            }
        });

        // At scale 0 the view is invisible and grows uniformly on both axes, because setScaleX and
        // setScaleY receive the same value.
        float fromScale = 0;
        float interpolatedScale = 1;
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(fromScale, interpolatedScale);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float n = (float) animation.getAnimatedValue();
                view.setScaleX(n);
                view.setScaleY(n);
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(fadeAnim, scaleAnim);
        animSet.setDuration(1500);
        animSet.setStartDelay(delay);
        if (listener != null) {
            animSet.addListener(listener);
        }
        animSet.start();
    }

    /**
     * Fades the view in from 0 to 1 while moving its translationY from 100 dp down to 0, both over
     * 1500 ms, so the view slides up into its layout position.
     */
    private void animateFadeSlideIn(final View view, long delay, Animator.AnimatorListener listener) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float n = (float) animation.getAnimatedValue();
                view.setAlpha(n);
            }
        });

        // The start offset is converted from dp so the slide distance looks the same on any screen
        // density; for example, 100 dp at density 2.0 gives 200 px.
        float fromY = UnitConverter.dpToPx(getHostActivity(), 100);
        float interpolatedY = 0;
        ValueAnimator moveAnim = ValueAnimator.ofFloat(fromY, interpolatedY);
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float n = (float) animation.getAnimatedValue();
                view.setTranslationY(n);
            }
        });

        // Execute animations together
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(fadeAnim, moveAnim);
        animSet.setDuration(1500);
        animSet.setStartDelay(delay);
        if (listener != null) {
            animSet.addListener(listener);
        }
        animSet.start();
    }

    /**
     * Called from the handler after contentFrame becomes visible, so these views animate in on
     * screen rather than while hidden.
     */
    private void animateResultViews() {
        animateFadeScaleIn(ornamentImage, 0, null);

        animateFadeSlideIn(summaryText, 0, null);
    }

    /**
     * Carries a Handler and a message code to the Timer thread.
     */
    private class ScheduleTask extends TimerTask {
        private Handler handler;
        private int what;

        public ScheduleTask(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void run() {
            // Calls handleMessage directly with a new Message instead of using sendMessage. The
            // handler body therefore runs on the Timer thread, not through the main looper.
            Message message = new Message();
            message.what = what;
            handler.handleMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave before finishing. Other keys return false
        // without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_layout:
                break;
            // Saves first, then starts HomeActivity and finishes this screen, so the back stack
            // does not return here.
            case R.id.finish_btn:
                saveProfile();
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
