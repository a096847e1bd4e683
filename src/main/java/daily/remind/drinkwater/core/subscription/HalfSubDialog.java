/*
 * Shows a discounted subscription offer once the one-hour timed offer has run out, using the
 * preference keys that TimedSubDialog writes. shouldShowHalfSub first refreshes the expiry flag
 * through TimedSubDialog.isWithinTimedWindow and then checks that flag, the timed start time, the
 * show flag, the billing check and a 12-hour gap since this dialog last appeared. initViews
 * records the show time, wires the buttons, blocks the back key and fills in the prices. When
 * billing is ready, an async SKU query replaces the label and doubles the price for the
 * struck-through view. Dismissal is passed on to an optional callback.
 */
package daily.remind.drinkwater.core.subscription;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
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

public class HalfSubDialog
        extends BaseDialogFragment implements View.OnClickListener {

    public static boolean shouldShowHalfSub(Context context) {
        // 更新限时订阅的过期标记（超过1小时则标记为过期）
        TimedSubDialog.isWithinTimedWindow(context);
        // 检查是否应该显示半价订阅
        long halfSubTime = PrefsHelper.getInstance(context).getLong("sp_key_half_sub_time", 0);
        boolean drinkShowHalfSub = PrefsHelper.getInstance(context).getBoolean("drink_show_half_sub", false);
        boolean halfSubExpired = PrefsHelper.getInstance(context).getBoolean("sp_key_half_sub_expired", false);
        
        // 显示半价订阅的条件：
        // 1. 有halfSubTime（限时订阅已展示），且
        // 2. drink_show_half_sub为真，且
        // 3. 未订阅，且
        // 4. 限时订阅已过期，且
        // 5. 距离上次展示半价订阅已经过了12小时
        return halfSubTime != 0
                && drinkShowHalfSub
                && !PrefsHelper.isBillingSupported(context)
                && halfSubExpired
                && PrefsHelper.isExpired(context, "sp_key_half_sub_time2", 12 * AlarmManager.INTERVAL_HOUR);
    }

    /**
     * Stays null unless setDismissListener was given a non-null callback, and then onDismiss only
     * runs the superclass.
     */
    private HalfSubDismissCallback halfSubDismissListener;
    private IconicsTextView closeButton;
    private TextView originalPriceText, priceText;
    private TextView buyButton;

    @Override
    protected float getDimAmount() {
        return 0f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_half_sub;
    }

    @Override
    protected void initViews() {
        AnalyticsEvents.sendEvent(context, "v1_sub_discount_pageshow");
        // Writing the show time here is what the 12-hour check in shouldShowHalfSub reads on later
        // calls.
        PrefsHelper.getInstance(context).putLong("sp_key_half_sub_time2", System.currentTimeMillis());
        closeButton = findView(R.id.closeButton);
        originalPriceText = findView(R.id.price_module_price_origin);
        priceText = findView(R.id.price_module_price_offered_inapp);
        buyButton = findView(R.id.price_module_cta);

        originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // Returning true for KEYCODE_BACK consumes the back key's events, so back cannot close the
        // dialog; only the close button, onResume or a direct dismiss call can.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


        // The fallback product's price is shown at once, so the label is filled even when billing
        // is not ready or the query never answers.
        ProductInfo productInfo = BillingManager.getInstance(context).getFallbackProduct();
        priceText.setText(productInfo.getPrice() + "/" + getContext().getResources().getString(R.string.sub_month));

        // If billing is not connected, this only starts a connection. This showing keeps the
        // fallback label and leaves the original-price view unset.
        if (!BillingManager.billingReady) {
            BillingManager.getInstance(context).connectBilling();
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(productInfo.getSku());
            BillingManager.getInstance(context).querySubscriptionsWithListener(context, skuList,
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Used only if the extracted number fails to parse. When the response
                            // is not OK or the list is empty, originalPriceText is not touched at
                            // all.
                            String priceString = "$5.99";
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && !CollectionUtils.isEmpty(skuDetailsList)) {
                                if (skuDetailsList != null) {
                                    String skuPrice = "";
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        // Only entries whose sku is empty are used; if several
                                        // match, the last one wins for both the label and the
                                        // doubled price.
                                        if (skuDetailsList.get(i).getSku().equals("")) {
                                            skuPrice = skuDetailsList.get(i).getPrice();
                                            priceText.setText(skuPrice + "/" + context.getResources().getString(R.string.sub_month));
                                        }
                                    }
                                    // Each digit or '.' goes to moneyBuffer and every other
                                    // character goes to prefixBuffer. For example "$2.99" splits
                                    // into prefix "$" and money "2.99".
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
                                        // Doubling the parsed float gives the struck-through
                                        // price, e.g. 2.99 becomes "$5.98". An empty skuPrice
                                        // makes parseFloat throw NumberFormatException, which
                                        // leaves the default.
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
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A null argument is ignored, so any listener set earlier is kept.
     */
    public void setDismissListener(HalfSubDismissCallback dismissListener) {
        if (dismissListener != null) {
            halfSubDismissListener = dismissListener;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so coming back from the purchase flow closes the dialog
        // once the check is true.
        if (PrefsHelper.isBillingSupported(context)) {
            dismiss();
        }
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
                // With no network, neither the analytics event nor the purchase happens.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.getInstance().displayToast(getContext(), getContext().getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT);
                    return;
                }
                // When "isSptSf" is false, tapping buy only shows the billing-unavailable toast.
                if (PrefsHelper.getInstance(context).getBoolean("isSptSf", false)) {
                    AnalyticsEvents.sendEvent(context, "v1_sub_discount_buy");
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
        if (halfSubDismissListener != null) {
            halfSubDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
        // the host has saved its state, for example when called from onResume.
        super.dismissAllowingStateLoss();
    }

    /**
     * Adds no methods. It only gives callers a listener type specific to this dialog.
     */
    public interface HalfSubDismissCallback extends DialogInterface.OnDismissListener {
    }

}
