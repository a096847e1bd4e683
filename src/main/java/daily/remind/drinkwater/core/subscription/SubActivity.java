/*
 * Shows the subscription paywall and turns taps into BillingManager calls, with results coming
 * back as EventBus events. onCreate reads the from extra and registers for events. bindPrices then
 * shows local prices and either queries store prices or starts a connection whose BILLING_READY
 * event triggers that query. onSubscriptionEvent fills in store prices and sizes on
 * QUERY_PURCHASES. On purchase success it closes the screen, first opening the profile screen when
 * the caller was ChooseFinishActivity. A non-empty fromPage marks the onboarding path: restore is
 * hidden, analytics event names change and key presses are consumed.
 */
package daily.remind.drinkwater.core.subscription;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.util.CollectionUtils;

import app.analytics.AnalyticsEvents;
import app.util.StringUtil;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.core.ChooseFinishActivity;
import daily.remind.drinkwater.core.Profile2Activity;
import daily.remind.drinkwater.utils.DigitsValidator;
import daily.remind.drinkwater.utils.NetworkUtils;
import daily.remind.drinkwater.utils.ToastUtil;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.ConfirmDialog;
import daily.remind.drinkwater.widget.LoadingDialog;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubActivity extends BaseActivity implements View.OnClickListener {
    private IconicsTextView closeIcon;
    private TextView restoreText;
    private TextView monthPriceText;
    private TextView yearPriceText;
    private LinearLayout monthLayout;
    private TextView originalPriceText;
    private TextView yearButtonText;
    private FrameLayout priceLayout;
    private LinearLayout titleLayout;
    /**
     * Local product list from BillingManager; its SKUs are reused for the store query when
     * BILLING_READY arrives.
     */
    private ArrayList<ProductInfo> products;
    /**
     * Set only when opened from ChooseFinishActivity, with defaults 2300 and 80 when the extras
     * are missing; otherwise 0. Passed on unchanged to Profile2Activity.
     */
    private int goalMl;
    private int goalFloz;
    private ConfirmDialog dialog;
    private LoadingDialog loadingDialog;
    /**
     * When true, purchase taps skip shouldBlockPurchase. bindPrices reads it with default false,
     * while the BILLING_READY handler uses default true.
     */
    private boolean supportsSubscription;
    /**
     * Name of the calling screen from the from extra; null or empty means the paywall was opened
     * directly.
     */
    private String fromPage;
    private boolean exitPromptShown = false;
    private ConfirmDialog tipDialog;
    private ConfirmDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        fromPage = getIntent().getStringExtra("from");
        if (null != fromPage && fromPage.equals(ChooseFinishActivity.class.getSimpleName())) {
            goalMl = getIntent().getIntExtra("goalMl", 2300);
            goalFloz = getIntent().getIntExtra("goalFloz", 80);
        }
        if (!StringUtil.isEmpty(fromPage)) {
            AnalyticsEvents.sendEvent(getContext(), "v1_sub_guide_pageshow");
        }
        // Registered here so that events from the connection or query started in bindPrices reach
        // this screen; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initViews();
        bindPrices();
    }

    /**
     * Builds a new dialog on every call, replacing the previous reference, and skips showing it
     * while the activity is finishing.
     */
    private void showMessageDialog(String msg) {
        messageDialog = new ConfirmDialog(this, getContext().getResources().getString(R.string.notice),
                msg, new ConfirmDialog.FirstActionListener() {
            @Override
            public void onFirstAction() {

            }
        });
        if (!messageDialog.isShowing() && !isFinishing()) {
            messageDialog.show();
            messageDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    private void initViews() {
        restoreText = findViewById(R.id.tv_subbill_restore);
        closeIcon = findViewById(R.id.tv_dialog_subbill_cancel);
        monthPriceText = findViewById(R.id.tv_subbill_month_price);
        yearPriceText = findViewById(R.id.tv_subbill_year_price);
        originalPriceText = findViewById(R.id.tv_subbill_price_original);
        monthLayout = findViewById(R.id.ll_subbill_month);
        priceLayout = findViewById(R.id.fl_subbill_year);
        yearButtonText = findViewById(R.id.btn_subbill_year);
        titleLayout = findViewById(R.id.ll_subbill_year);

        originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // On the onboarding path the restore link is hidden and gets no listener.
        if (!StringUtil.isEmpty(fromPage)) {
            restoreText.setVisibility(View.GONE);
        } else {
            restoreText.setOnClickListener(this);
        }
        monthLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        yearButtonText.setOnClickListener(this);
    }

    /**
     * Queries the client's subscription purchases synchronously. A null or empty result shows the
     * no-subscription notice. Otherwise only the loading dialog appears, and nothing here
     * dismisses it before onDestroy.
     */
    private void restorePurchases() {
        List<Purchase> restoreList = BillingManager.getInstance(this).queryPurchases();
        if (CollectionUtils.isEmpty(restoreList)) {
            showMessageDialog(getContext().getResources().getString(R.string.restore_nosub_tip));
        } else {
            showLoadingDialog();
        }
    }

    /**
     * Local prices are shown at once and replaced when a QUERY_PURCHASES event arrives. The else
     * branch runs whenever a client exists or billing is ready, and the query itself returns
     * without effect while billingReady is false.
     */
    private void bindPrices() {
        products = BillingManager.getInstance(getContext()).getProductList();

        BillingClient billingClient = BillingManager.getInstance(getContext()).billingClient;
        // Without a client and a finished setup, connect first; the prices are queried once billing is ready
        if (billingClient == null && !BillingManager.billingReady) {
            BillingManager.getInstance(getContext()).connectBilling();
        } else {
            // Defaults to false here, unlike the BILLING_READY handler, which defaults to true.
            supportsSubscription = PrefsHelper.getInstance(getContext()).getBoolean("isSptSf", false);
            ArrayList<String> skuList = new ArrayList();
            for (int i = 0; i < products.size(); i++) {
                skuList.add(products.get(i).getSku());
            }
            BillingManager.getInstance(getContext()).queryAndPostSubscriptions(getContext(), skuList);
        }

        // Only types 1 and 2 have a slot; any other type is skipped.
        for (int i = 0; i < products.size(); i++) {
            ProductInfo info = products.get(i);
            if (info.getType() == 1) {
                monthPriceText.setText(info.getPrice());
            } else if (info.getType() == 2) {
                yearPriceText.setText(info.getPrice());
            }
        }
    }

    /**
     * On the onboarding path it shows a toast and returns true, which stops the purchase. On the
     * direct path it shows the not-supported dialog, built once and reused, and returns false, so
     * the caller goes on to launchPurchase.
     */
    private boolean shouldBlockPurchase() {
        if (!TextUtils.isEmpty(fromPage)) {
            ToastUtil.getInstance().displayToast(getContext(), getContext().getResources().getString(R.string.IAP_not_support), Toast.LENGTH_SHORT);
            return true;
        }
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(SubActivity.this, getContext().getResources().getString(R.string.watchkith_installed_tip),
                    getContext().getResources().getString(R.string.IAP_not_support), new ConfirmDialog.FirstActionListener() {
                @Override
                public void onFirstAction() {
                }
            });
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
        return false;
    }


    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Starts Profile2Activity with the two goal amounts and finishes this screen.
     */
    public void openProfile(boolean goEvent) {
        Intent i = new Intent();
        i.setClass(this, Profile2Activity.class);
        i.putExtra("goalMl", goalMl);
        i.putExtra("goalFloz", goalFloz);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_subbill_cancel:
                // Closing from ChooseFinishActivity continues onboarding at the profile screen; in
                // every case this screen finishes.
                if (fromPage != null && fromPage.equals(ChooseFinishActivity.class.getSimpleName())) {
                    openProfile(false);
                }
                finish();
                break;
            case R.id.ll_subbill_month:
                // Month and year taps run the same checks in order: network, then subscription
                // support, then an analytics event chosen by path, then launchPurchase.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.getInstance().displayToast(getContext(), getContext().getResources().getString(R.string.http_connect_error), Toast.LENGTH_SHORT);
                    return;
                }
                // shouldBlockPurchase is consulted only while subscriptions are not marked
                // supported, and it stops the tap only on the onboarding path.
                if (!supportsSubscription && shouldBlockPurchase()) {
                    return;
                }
                if (!StringUtil.isEmpty(fromPage)) {
                    AnalyticsEvents.sendEvent(getContext(), "v1_sub_guide_buy_month");
                } else {
                    AnalyticsEvents.sendEvent(getContext(), "v1_sub_buy_month");
                }
                // If no billing client exists yet, this tap only starts the connection.
                BillingManager.getInstance(getContext()).launchPurchase(this, "");
                break;
            case R.id.btn_subbill_year:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.getInstance().displayToast(getContext(), getContext().getResources().getString(R.string.http_connect_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (!supportsSubscription && shouldBlockPurchase()) {
                    return;
                }
                if (!StringUtil.isEmpty(fromPage)) {
                    AnalyticsEvents.sendEvent(getContext(), "v1_sub_guide_buy_year");
                } else {
                    AnalyticsEvents.sendEvent(getContext(), "v1_sub_buy_year");
                }
                BillingManager.getInstance(getContext()).launchPurchase(this, "");
                break;
            case R.id.tv_subbill_restore:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.http_connect_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (!supportsSubscription && shouldBlockPurchase()) {
                    return;
                }
                // Restore needs a client. When there is none and billing is not ready, it starts
                // connecting and shows the connection-error toast so the user can try again.
                if (BillingManager.getInstance(getContext()).billingClient == null && !BillingManager.billingReady) {
                    BillingManager.getInstance(getContext()).connectBilling();
                    ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.http_connect_error), Toast.LENGTH_SHORT);
                    return;
                }
                restorePurchases();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and dismisses any open dialog, so no dialog outlives the
        // activity window.
        EventBus.getDefault().unregister(this);
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the onboarding path every key-down is consumed unless exitPromptShown is set. When it
        // is set, the handler posts PURCHASE_CANCEL and passes the key on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (exitPromptShown) {
                EventBus.getDefault().post(new SubscriptionEvent(SubscriptionEvent.PURCHASE_CANCEL));
            } else if (!StringUtil.isEmpty(fromPage)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onSubscriptionEvent(SubscriptionEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case SubscriptionEvent.QUERY_PURCHASES:
                    // Items are tested against the month SKU string first and the year SKU string
                    // second; an item that passes the first test never reaches the second.
                    ArrayList<SkuDetails> skuDetailsList = event.getPurchases();
                    if (skuDetailsList != null) {
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            if (skuDetailsList.get(i).getSku().equals("")) {
                                String monthPrice = skuDetailsList.get(i).getPrice();
                                monthPriceText.setText(skuDetailsList.get(i).getPrice());
                                // Prices longer than 7 characters get a smaller text size and
                                // tighter padding; for example, "$2.99" has 5 characters and keeps
                                // 28sp with 32 and 28 dp padding. Both branches set the same two
                                // layouts, so the last item processed decides the padding.
                                if (monthPrice.length() > 7) {
                                    monthPriceText.setTextSize(18f);
                                    titleLayout.setPadding(UnitConverter.dpToPx(getContext(), 22), 0, 0, 0);
                                    priceLayout.setPadding(0, 0, UnitConverter.dpToPx(getContext(), 18), 0);
                                } else {
                                    monthPriceText.setTextSize(28f);
                                    titleLayout.setPadding(UnitConverter.dpToPx(getContext(), 32), 0, 0, 0);
                                    priceLayout.setPadding(0, 0, UnitConverter.dpToPx(getContext(), 28), 0);
                                }
                            } else if (skuDetailsList.get(i).getSku().equals("")) {
                                yearPriceText.setText(skuDetailsList.get(i).getPrice());
                                if (skuDetailsList.get(i).getPrice().length() > 7) {
                                    yearPriceText.setTextSize(22f);
                                    titleLayout.setPadding(UnitConverter.dpToPx(getContext(), 22), 0, 0, 0);
                                    priceLayout.setPadding(0, 0, UnitConverter.dpToPx(getContext(), 18), 0);
                                } else {
                                    yearPriceText.setTextSize(32f);
                                    titleLayout.setPadding(UnitConverter.dpToPx(getContext(), 32), 0, 0, 0);
                                    priceLayout.setPadding(0, 0, UnitConverter.dpToPx(getContext(), 28), 0);
                                }
                                // Split the price into its number and currency parts to show twice the price as the original one
                                String price = skuDetailsList.get(i).getPrice();
                                StringBuffer number = new StringBuffer();
                                StringBuffer currency = new StringBuffer();
                                char[] chars = price.toCharArray();
                                // Digits and dots go to the number and every other character goes
                                // to the currency part, including a grouping comma. For example,
                                // "$5.99" gives number 5.99 and currency "$", so the shown
                                // original becomes "$11.98".
                                for (int j = 0; j < chars.length; j++) {
                                    String character = chars[j] + "";
                                    if (DigitsValidator.isDigits(String.valueOf(chars[j])) || character.equals(".")) {
                                        number.append(chars[j]);
                                    } else {
                                        currency.append(chars[j]);
                                    }
                                }
                                // Kept when the number part cannot be parsed, for example when the
                                // price contains no digits and parseFloat gets an empty string.
                                String originalPrice = "$11.99";
                                try {
                                    float amount = Float.parseFloat(number.toString());
                                    originalPrice = currency.toString() + 2 * amount;
                                } catch (NullPointerException npe) {
                                } catch (NumberFormatException exception) {
                                }
                                originalPriceText.setText(originalPrice);
                            }
                        }
                    }
                    break;
                case SubscriptionEvent.PURCHASE_SUCCESS:
                    // Success always closes the screen, opening the profile first on the
                    // ChooseFinishActivity path.
                    if (null != fromPage && fromPage.equals(ChooseFinishActivity.class.getSimpleName())) {
                        openProfile(true);
                    }
                    finish();
                    break;
                case SubscriptionEvent.PURCHASE_FAIL:
                    // Failure leaves the screen only on the ChooseFinishActivity path; otherwise
                    // the paywall stays open for another try.
                    if (fromPage != null && fromPage.equals(ChooseFinishActivity.class.getSimpleName())) {
                        openProfile(true);
                        finish();
                    }
                    break;
                case SubscriptionEvent.BILLING_READY:
                    // Once connected, this queries store prices for the local SKUs and refreshes
                    // the support flag, defaulting to true here.
                    ArrayList<String> skuList = new ArrayList<>();
                    for (int i = 0; i < products.size(); i++) {
                        skuList.add(products.get(i).getSku());
                    }
                    BillingManager.getInstance(getContext()).queryAndPostSubscriptions(getContext(), skuList);
                    supportsSubscription = PrefsHelper.getInstance(getContext()).getBoolean("isSptSf", true);
                    break;
            }

        }
    }
}
