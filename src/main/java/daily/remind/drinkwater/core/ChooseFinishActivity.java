/*
 * Plays the closing animation after the user's details are entered, computes a daily water goal
 * from weight, age and activity level, shows it, then opens the next screen. onCreate binds the
 * views, starts the first animations, fills old records through RemindCalculator and computes the
 * goals. One Timer drives the sequence through DelayedMessageTask and the handler: message 1 fills
 * the wave, and the wave listener then starts playFinishSequence. That animation chain ends in
 * showFinalHint, which queues message 2, and message 2 queues message 3. Message 3 starts
 * SubActivity or Profile2Activity with the goals as extras and finishes.
 */
package daily.remind.drinkwater.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmetra.TxBubbleLayout;
import com.ixmetra.WaveView;
import com.ixmetra.WaveViewProfile;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.core.subscription.SubActivity;
import daily.remind.drinkwater.utils.UnitConverter;

import app.analytics.AnalyticsEvents;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置完成页面
 */
public class ChooseFinishActivity extends BaseActivity {
    /**
     * Handles the three steps of the closing sequence by message code: 1 fills the wave, 2 hides
     * the wave and bubbles and queues step 3, 3 leaves the screen. DelayedMessageTask calls
     * handleMessage directly on the Timer's background thread instead of posting to this Handler's
     * queue, so each branch wraps its view work in runOnUiThread.
     */
    Handler handler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.what == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Raising the wave to 100 is what lets the progress listener set in
                        // startAnimations see the full value and start playFinishSequence.
                        waveView.setProgress(100L, true);
                    }
                });
            } else if (msg.what == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waveView.setVisibility(View.GONE);
                        bubbleLayout.setVisibility(View.GONE);
                        // Uses the Timer created in startAnimations, so step 3 runs one second
                        // after the wave and bubbles disappear.
                        timer.schedule(new DelayedMessageTask(handler, 3), 1000);
                    }
                });
            } else if (msg.what == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The next screen opens only while this window has focus. Without focus,
                        // for example when another window covers it, nothing is started but the
                        // activity still finishes below.
                        if (ChooseFinishActivity.this.hasWindowFocus()) {
                            Intent intent = new Intent();
                            if (!PrefsHelper.isBillingSupported(getContext())) {
                                intent.putExtra("from", ChooseFinishActivity.class.getSimpleName());
                                intent.setClass(ChooseFinishActivity.this, SubActivity.class);
                            } else {
                                intent.setClass(ChooseFinishActivity.this, Profile2Activity.class);
                            }
                            // Both targets get the goals written by showGoalValues. onCreate
                            // computes them before any timer message can arrive, since message 1
                            // alone waits 1500 ms.
                            intent.putExtra("goalMl", goalMl);
                            intent.putExtra("goalFloz", goalFloz);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }
        }
    };
    private WaveViewProfile waveView;
    private TxBubbleLayout bubbleLayout;
    /**
     * Created in startAnimations. Messages 1, 2 and 3 are all scheduled on it, so they run one at
     * a time on its single background thread.
     */
    private Timer timer;
    private TextView titleText, unitText, unitLabel, valueText;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView titleTextView;
    private LinearLayout contentLayout;
    /**
     * Stays null until animateIcon runs, which is why stopAnimations checks it before cancelling.
     */
    private AnimatorSet iconAnimatorSet;
    private ValueAnimator progressAnimator;
    /**
     * goalMl and goalFloz are written only in showGoalValues and read only when message 3 builds
     * the intent.
     */
    private int goalMl;
    private int goalFloz;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427356);
        // 绑定ui
        bindViews();
        // 启动动画
        startAnimations();
        // 补全旧记录未填充的floz饮水量和floz目标
        RemindCalculator.fillMissingRecordTimes();
        RemindCalculator.fillMissingRecordDates();

        // Runs after startAnimations has begun, but its values are needed only by message 3,
        // seconds later.
        showGoalValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimations();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on this screen until message 3 finishes it. Every
        // other key returns false, so it is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //不允许返回
            return true;
        }
        return false;
    }

    private void stopAnimations() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (waveView != null) {
            waveView.stopAnimation();
        }
        if (bubbleLayout != null) {
            bubbleLayout.stopAnimation();
        }

        // isStarted is already true during the 1000 ms start delay, so a set that is still waiting
        // is cancelled as well.
        if (iconAnimatorSet != null && iconAnimatorSet.isStarted()) {
            iconAnimatorSet.cancel();
        }
    }

    private void bindViews() {
        FrameLayout backgroundLayout = (FrameLayout) findViewById(2131230936);
        waveView = (WaveViewProfile) findViewById(2131231467);
        contentLayout = (LinearLayout) findViewById(2131231042);
        titleTextView = (TextView) findViewById(2131231342);
        unitText = (TextView) findViewById(2131231439);
        unitLabel = (TextView) findViewById(2131231341);
        iconView = (ImageView) findViewById(2131230996);
        progressBar = (ProgressBar) findViewById(2131231162);
        RelativeLayout topLayout = (RelativeLayout) findViewById(2131231027);
        TextView hintText = (TextView) findViewById(2131231375);
        RelativeLayout waterAmountLayout = (RelativeLayout) findViewById(2131231222);
        valueText = (TextView) findViewById(2131231372);
        bubbleLayout = (TxBubbleLayout) findViewById(2131231298);
        titleText = (TextView) findViewById(2131231374);

        // The icon choice depends on gender being zero. The same condition picks the matching
        // drawable for unitLabel when the icon animation ends.
        if (((App) BaseApplication.getInstance()).gender == 0) {
            iconView.setImageResource(2131492961);
        } else {
            iconView.setImageResource(2131492963);
        }
    }

    private void showGoalValues() {
        double weight = ((App) BaseApplication.getInstance()).weightLbs;
        int scale = 0;
        int activityOffset = 0;

        // The activity level shifts the fl oz goal after scaling: 1 subtracts 4, 2 adds nothing, 3
        // adds 17, 4 adds 34, and any other value adds nothing. Example: the 84.32 case worked
        // below with level 4 becomes 84.32 + 34 = 118.32, which rounds to 118.
        switch (((App) BaseApplication.getInstance()).activityLevel) {
            case 1:
                activityOffset = -4;
                break;
            case 2:
                activityOffset = 0;
                break;
            case 3:
                activityOffset = 17;
                break;
            case 4:
                activityOffset = 34;
                break;
            default:
                activityOffset = 0;
                break;
        }

        // Both bounds are inclusive. Age 29 gives scale 40, ages 30 through 55 give 35, and 56 and
        // above give 30. Zero or negative ages fall to the else branch and also get 40.
        if (((App)BaseApplication.getInstance()).age >= 30 && ((App) BaseApplication.getInstance()).age <= 55) {
            scale = 35;
        } else if (((App) BaseApplication.getInstance()).age > 55) {
            scale = 30;
        } else {
            scale = 40;
        }

        // Goal in fl oz: weight / 2.2, times scale, / 28.3, plus the interval offset, then rounded
        // half-up to a whole number. The two divisions keep 6 decimals and round down. Example:
        // weight 150, age 40 (scale 35), activityLevel 2 (offset 0): 150/2.2 = 68.181818,
        // times 35 = 2386.36363, /28.3 = 84.32, so the result is 84.
        int floz = new BigDecimal(weight).divide(new BigDecimal(2.2), 6, BigDecimal.ROUND_DOWN)
                .multiply(new BigDecimal(scale))
                .divide(new BigDecimal(28.3), 6, BigDecimal.ROUND_DOWN)
                .add(new BigDecimal(activityOffset))
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        // This exact combination (age 30, weight exactly 143.3f, offset 0) returns fixed
        // values of 80 fl oz and 2300 ml instead of the formula result. The float comparison
        // matches only that exact stored value.
        if (((App) BaseApplication.getInstance()).age == 30 && ((App) BaseApplication.getInstance()).weightLbs == 143.3f && activityOffset == 0) {
            goalFloz = 80;
            goalMl = 2300;
        } else {
            goalFloz = floz;
            // The ml goal comes from the already rounded fl oz value, not from the unrounded
            // amount.
            goalMl = UnitConverter.ozToMl(floz);
        }

        // unitType selects which unit is displayed: 1 shows ml, anything else shows fl oz.
        // The water event is always sent in ml.
        if (((App) BaseApplication.getInstance()).unitType == 1) {
            valueText.setText(String.valueOf(goalMl));
            unitText.setText(getContext().getResources().getString(2131689594));
            AnalyticsEvents.sendEvent(getContext(), "v1_unit_kg_ml");
        } else {
            valueText.setText(String.valueOf(goalFloz));
            unitText.setText(getContext().getResources().getString(2131689852));
            AnalyticsEvents.sendEvent(getContext(), "v1_unit_lbs_floz");
        }
        AnalyticsEvents.sendWaterEvent(getContext(), goalMl);
        // Age and activity level are sent as stored on App, not as the scale or offset derived
        // above.
        AnalyticsEvents.sendAgeEvent(getContext(), ((App) BaseApplication.getInstance()).age);
        AnalyticsEvents.sendActivityLevelEvent(getContext(), ((App) BaseApplication.getInstance()).activityLevel);
    }

    private void startAnimations() {
        timer = new Timer();
        // 设置动画
        titleTextView.setAlpha(0f);
        titleTextView.animate().translationY(-50)
                .alpha(1f)
                .start();

        iconView.animate().translationY(-50)
                .alpha(1f)
                .start();

        // The wave starts at 25 of 100 with progress speed. Message 1 raises it to 100 after 1500
        // ms.
        waveView.init();
        // max value
        waveView.setMax(100);
        // shape
        waveView.setMode("rect");
        // 水波的快慢
        waveView.setSpeed(WaveView.SPEED_PROGRESS);
        waveView.setProgress(25, false);
        waveView.setProgressListener(new WaveViewProfile.OnProgressListener() {
            @Override
            public void onProgress(boolean success, long progress, long maxValue) {
                // The finish starts only at the full value. The view is recolored, re-initialized
                // back to 25 with idle speed, and then playFinishSequence runs the closing
                // animations.
                if (progress == 100) {
                    titleTextView.setTextColor(getContext().getResources().getColor(2131034408));
                    waveView.setbgColor(getContext().getResources().getColor(2131034279));
                    waveView.setWave2Color(getContext().getResources().getColor(2131034279));
                    waveView.setWaveColor(getContext().getResources().getColor(2131034407));
                    // init
                    waveView.init();
                    // max value
                    waveView.setMax(100);
                    // shape
                    waveView.setMode("rect");
                    // 水波的快慢
                    waveView.setSpeed(WaveView.SPEED_IDLE);
                    waveView.setProgress(25, false);
                    playFinishSequence();
                }
            }
        });
        timer.schedule(new DelayedMessageTask(handler, 1), 1500);
        progressBar.setProgress(0);
        // The progress bar runs from 0 to 100 over 2000 ms, independently of the wave, and hides
        // itself when the animator ends.
        progressAnimator = ValueAnimator.ofInt(0, 100)
                .setDuration(2000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(value);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressBar.setVisibility(View.GONE);
            }
        });
        progressAnimator.start();
    }

    private void animateIcon() {
        // Shrinks the icon from full size to 30 percent while moving it 100 dp left and 180 dp up.
        // All three run together for 1000 ms after a 1000 ms delay, with dp converted to pixels by
        // UnitConverter.dpToPx.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0.3f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        });

        ValueAnimator tlAnimator = ValueAnimator.ofFloat(0, -UnitConverter.dpToPx(getContext(), 100));
        tlAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                iconView.setTranslationX(value);
            }
        });

        ValueAnimator tyAnimator = ValueAnimator.ofFloat(0, -UnitConverter.dpToPx(getContext(), 180));
        tyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                iconView.setTranslationY(value);
            }
        });
        iconAnimatorSet = new AnimatorSet();
        iconAnimatorSet.playTogether(scaleAnimator, tlAnimator, tyAnimator);
        iconAnimatorSet.setDuration(1000);
        iconAnimatorSet.setStartDelay(1000);

        iconAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon is hidden and its gender-matched counterpart is put on the left of
                // unitLabel instead. setBounds is required because setCompoundDrawables, unlike
                // the WithIntrinsicBounds variant, does not size the drawable itself.
                iconView.setVisibility(View.GONE);

                Drawable drawable;
                if (((App) BaseApplication.getInstance()).gender == 0) {
                    drawable = getContext().getResources().getDrawable(2131492864);
                } else {
                    drawable = getContext().getResources().getDrawable(2131492865);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                unitLabel.setCompoundDrawables(drawable, null, null, null);
                unitLabel.setCompoundDrawablePadding(UnitConverter.dpToPx(getContext(), 8));

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        iconAnimatorSet.start();
    }

    private void playFinishSequence() {
        // Timing from the moment this runs: the title fade and the icon move both run from 1000 to
        // 2000 ms, and the unit label fades in after the title ends. The content layout moves up
        // 50 dp from 1800 to 2800 ms, and its end calls showFinalHint, so messages 2 and 3 follow
        // about one and two seconds later.
        fadeOutAndRise(titleTextView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleTextView.setVisibility(View.GONE);
                fadeInUnitLabel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animateIcon();
        // 布局上移
        contentLayout.animate().translationY(-UnitConverter.dpToPx(getContext(), 50))
                .setDuration(1000)
                .setStartDelay(1800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The content layout is made visible only when its move begins, 1800 ms
                        // after playFinishSequence starts.
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showFinalHint();
                    }
                })
                .start();
    }

    /**
     * Fades the view from opaque to transparent while lifting it 100 dp, over 1000 ms after a 1000
     * ms delay. A null listener is allowed and is simply not attached.
     */
    private void fadeOutAndRise(final View view, Animator.AnimatorListener listener) {

        ValueAnimator alp = ValueAnimator.ofFloat(1.0f, 0.0f);
        alp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        ValueAnimator ani = ValueAnimator.ofFloat(0, -UnitConverter.dpToPx(getContext(), 100));
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setTranslationY(value);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alp, ani);
        set.setDuration(1000);
        set.setStartDelay(1000);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    private void fadeInUnitLabel() {
        // The label becomes visible at zero alpha, then its alpha rises to 1 over 1000 ms with no
        // start delay.
        unitLabel.setVisibility(View.VISIBLE);
        unitLabel.setAlpha(0f);
        ValueAnimator alp = ValueAnimator.ofFloat(0, 1.0f);
        alp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                unitLabel.setAlpha(value);
            }
        });
        ValueAnimator ani = ValueAnimator.ofFloat(0, -UnitConverter.dpToPx(getContext(), 20));
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                unitLabel.setTranslationX(value);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alp);
        set.setDuration(1000);
        set.start();
    }

    private void showFinalHint() {
        // The wave and bubbles stop before titleText is shown. Message 2 then hides both views one
        // second later.
        if (waveView != null) {
            waveView.stopAnimation();
        }
        if (bubbleLayout != null) {
            bubbleLayout.stopAnimation();
        }
        //显示文字
        titleText.setVisibility(View.VISIBLE);
        //delay
        timer.schedule(new DelayedMessageTask(handler, 2), 1000);
    }

    /**
     * Carries a message code for the Timer. run builds a fresh Message and calls handleMessage
     * directly, so the handler code runs on the Timer thread and the Handler's queue is never
     * used.
     */
    private class DelayedMessageTask extends TimerTask {
        private Handler handler;
        private int what;

        public DelayedMessageTask(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = what;
            handler.handleMessage(message);
        }
    }
}
