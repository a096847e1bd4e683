/*
 * Runs a one-hour limited-time subscription offer whose start time is stored in preferences as
 * "sp_key_half_sub_time". shouldStartTimedSub allows it only while that time is zero, and
 * initViews writes it once, so every later showing counts down from the same moment.
 * isWithinTimedWindow compares elapsed time with one hour and sets the "sp_key_half_sub_expired"
 * flag that HalfSubDialog.shouldShowHalfSub requires. A CountDownTimer drives the minute and
 * second labels. When it finishes it sets that flag and dismisses the dialog. onResume rebuilds
 * the timer from the stored start time, and onDestroyView cancels it. Prices are filled in the
 * same way as in HalfSubDialog, but from the default product.
 */
package daily.remind.drinkwater.core.subscription;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsEvents;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.util.CollectionUtils;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.utils.DigitsValidator;
import daily.remind.drinkwater.utils.NetworkUtils;
import daily.remind.drinkwater.utils.ToastUtil;
import daily.remind.drinkwater.widget.BaseDialogFragment;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.List;

public class TimedSubDialog
        extends BaseDialogFragment implements View.OnClickListener {

    /**
     * A start time of zero means initViews has never run, so once the dialog has been shown this
     * returns false for good.
     */
    public static boolean shouldStartTimedSub(Context context) {
        long halfSubTime = PrefsHelper.getInstance(context).getLong("sp_key_half_sub_time", 0);
        boolean drinkShowHalfSub = PrefsHelper.getInstance(context).getBoolean("drink_show_half_sub", false);
        
        // 启动限时订阅的条件：
        // 1. 未启动过（halfSubTime为0）且
        // 2. drink_show_half_sub为真 且
        // 3. 不是订阅用户
        return halfSubTime == 0
                && drinkShowHalfSub
                && !PrefsHelper.isBillingSupported(context);
    }

    /**
     * Returns true only while the offer started at most one hour ago and the flag is unset. For
     * example, a start 30 minutes ago gives 1,800,000 ≤ 3,600,000 and returns true. A start 61
     * minutes ago writes the flag and returns false. A start time of 0 gives a duration far over
     * an hour, so it returns false without writing the flag.
     */
    public static boolean isWithinTimedWindow(Context context) {
        long halfSubTime = PrefsHelper.getInstance(context).getLong("sp_key_half_sub_time", 0);
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - halfSubTime;
        long maxDuration = 60 * 60 * 1000; // 1小时（60分钟）
        // Requiring duration > 0 rejects a stored start time equal to or later than the current
        // clock.
        boolean isWithinDuration = duration > 0 && duration <= maxDuration;
        
        // 检查是否已过期
        boolean halfSubExpired = PrefsHelper.getInstance(context).getBoolean("sp_key_half_sub_expired", false);
        
        // 如果超过1小时，标记为过期
        if (halfSubTime != 0 && !isWithinDuration && !halfSubExpired) {
            PrefsHelper.getInstance(context).putBoolean("sp_key_half_sub_expired", true);
            halfSubExpired = true;
        }
        
        return isWithinDuration && !halfSubExpired;
    }

    private TimedSubDismissCallback timedSubDismissListener;
    private IconicsTextView closeButton;
    /**
     * minutesText is bound to timingSubHourNumText, but onTick writes minutes into it.
     */
    private TextView secondsText, minutesText, originalPriceText, priceText;
    private TextView buyButton;


    @Override
    protected float getDimAmount() {
        return 0f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_timed_sub;
    }

    @Override
    protected void initViews() {
        AnalyticsEvents.sendEvent(context, "v1_sub_home_timed_pageshow");
        // Only the first showing records the start, so reopening the dialog does not restart the
        // hour.
        if (PrefsHelper.getInstance(context).getLong("sp_key_half_sub_time", 0) == 0) {
            PrefsHelper.getInstance(context).putLong("sp_key_half_sub_time", System.currentTimeMillis());
        }
        closeButton = findView(R.id.closeButton);
        secondsText = findView(R.id.timingSubSecondText);
        minutesText = findView(R.id.timingSubHourNumText);
        originalPriceText = findView(R.id.price_module_price_origin);
        priceText = findView(R.id.price_module_price_offered_inapp);
        buyButton = findView(R.id.price_module_cta);

        originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //拦截返回键
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


        // This uses the default product, while HalfSubDialog uses the fallback product.
        ProductInfo productInfo = BillingManager.getInstance(context).getDefaultProduct();
        priceText.setText(productInfo.getPrice() + "/" + getContext().getResources().getString(R.string.sub_month));

        if (!BillingManager.billingReady) {
            BillingManager.getInstance(context).connectBilling();
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(productInfo.getSku());
            BillingManager.getInstance(context).querySubscriptionsWithListener(context, skuList,
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // The parsing below works as in HalfSubDialog: an empty-sku entry sets
                            // the label, and its price is doubled for the struck-through view.
                            String priceString = "$5.99";
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && !CollectionUtils.isEmpty(skuDetailsList)) {
                                if (skuDetailsList != null) {
                                    String skuPrice = "";
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        // Only entries whose sku is empty are used; the last match
                                        // sets both the label and the doubled price.
                                        if (skuDetailsList.get(i).getSku().equals("")) {
                                            skuPrice = skuDetailsList.get(i).getPrice();
                                            priceText.setText(skuPrice + "/" + context.getResources().getString(R.string.sub_month));
                                        }
                                    }
                                    StringBuffer prefixBuffer = new StringBuffer();
                                    StringBuffer moneyBuffer = new StringBuffer();
                                    char[] chars = skuPrice.toCharArray();
                                    for (int i = 0; i < chars.length; i++) {
                                        String character = chars[i] + "";
                                        if (DigitsValidator.isDigits(String.valueOf(chars[i])) || character.equals(".")) {
                                            moneyBuffer.append(chars[i]);
                                        } else {
                                            prefixBuffer.append(chars[i]);
                                        }
                                    }
                                    try {
                                        float price = Float.parseFloat(moneyBuffer.toString());
                                        priceString = prefixBuffer.toString() + price * 2;
                                    } catch (NullPointerException | NumberFormatException e) {

                                    }
                                }
                                originalPriceText.setText(priceString);
                            }
                        }
                    });
        }


        // Started last, after the label views are bound, because onTick writes to minutesText and
        // secondsText.
        startCountdown();
    }

    private void startCountdown() {
        // 取消之前的倒计时（如果有）
        if (countDownTimer != null) {
            // Without this cancel, onResume running right after initViews would leave two timers
            // updating the same labels.
            countDownTimer.cancel();
        }
        
        // 重新计算剩余时间
        long halfSubTime = PrefsHelper.getInstance(context).getLong("sp_key_half_sub_time", 0);
        long currentTime = System.currentTimeMillis();
        // Example: a start 45 minutes ago leaves 3,600,000 − 2,700,000 = 900,000 ms. If more than
        // an hour has passed, this is zero or negative, and CountDownTimer.start calls onFinish at
        // once.
        long remainingTime = 60 * 60 * 1000 - (currentTime - halfSubTime);  // 计算剩余时间
        
        // 开始新的倒计时
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 905,000 ms becomes 905 s, which is 15 min and 5 s. Single digits get a
                // leading zero, so the labels show "15" and "05".
                long totalSeconds = millisUntilFinished / 1000;
                long minutes = totalSeconds / 60;
                minutesText.setText(minutes > 9 ? String.valueOf(minutes) : "0" + minutes);
                long seconds = totalSeconds % 60;
                secondsText.setText(seconds > 9 ? String.valueOf(seconds) : "0" + seconds);
            }

            // 倒计时结束后的回调
            @Override
            public void onFinish() {
                // 标记限时订阅已过期
                countDownTimer = null;
                // Writing the flag here lets HalfSubDialog's condition be met even if
                // isWithinTimedWindow is never called after the hour ends.
                PrefsHelper.getInstance(context).putBoolean("sp_key_half_sub_expired", true);
                dismiss();
            }
        };
        countDownTimer.start();
    }


    /**
     * Holds the running timer, or null when none is active.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onDestroyView() {
        // 清理倒计时
        if (countDownTimer != null) {
            // Cancelling stops ticks from writing to views that have already been destroyed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PrefsHelper.isBillingSupported(context)) {
            dismiss();
        }
        // 如果已过期或超出时间窗口，不再显示
        if (!isWithinTimedWindow(context)) {
            dismiss();
            return;
        }
        // 重新开始倒计时
        startCountdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                if (isDialogShowing()) {
                    dismiss();
                }
                break;
            case R.id.price_module_cta:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.getInstance().displayToast(getContext(), getContext().getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT);
                    return;
                }
                if (PrefsHelper.getInstance(context).getBoolean("isSptSf", false)) {
                    // When the inherited keepState flag is set, an extra event is sent before the
                    // usual buy event.
                    if (this.keepState) {
                        AnalyticsEvents.sendEvent(context, "v1_sub_timed_buy_auto");
                    }
                    AnalyticsEvents.sendEvent(context, "v1_sub_home_timed_buy");
                    BillingManager.getInstance(context).launchPurchase(getActivity(), "");
                } else {
                    ToastUtil.getInstance().displayToast(context, getContext().getResources().getString(R.string.billing_unavailable), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timedSubDismissListener != null) {
            timedSubDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void dismiss() {
        // This allows dismiss from onFinish or onResume after the host has saved its state,
        // without the IllegalStateException a plain dismiss throws.
        super.dismissAllowingStateLoss();
    }

    public interface TimedSubDismissCallback extends DialogInterface.OnDismissListener {
    }

}
