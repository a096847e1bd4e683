/*
 * Wraps the Play Billing client for subscription purchases and reports outcomes through EventBus
 * SubscriptionEvent posts rather than return values. connectBilling must run first. It builds
 * billingClient and registers this object as the purchase listener. On a successful setup it sets
 * the static billingReady flag, stores whether subscriptions are supported in PrefsHelper and
 * posts BILLING_READY. Price lookups then go through querySkuDetailsAsync, and launchPurchase
 * opens the billing flow only for a returned item whose SKU matches. Purchase results arrive in
 * onPurchasesUpdated, which acknowledges new purchases and records the entitlement in PrefsHelper;
 * the verification reply in onSucess records it the same way.
 */
package daily.remind.drinkwater.core.subscription;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.util.TraceLog;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;

import daily.remind.drinkwater.entity.VerifyResult;
import daily.remind.drinkwater.http.OnResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillingManager implements PurchasesUpdatedListener, OnResponseListener<VerifyResult> {
    /**
     * Single shared instance; the context given on the first getInstance call is the one kept, and
     * later contexts are ignored.
     */
    private static BillingManager instance;
    private Context appContext;
    /**
     * Written only by the setup callback; stays false until a connection reports that the
     * subscriptions feature is available.
     */
    public static boolean subscriptionsSupported;
    /**
     * Set true after a successful setup and false on disconnect; the two query methods return
     * without doing anything while it is false.
     */
    public static boolean billingReady;
    public BillingClient billingClient;
    /**
     * Mirrors whether the last setup returned response code 0 and is cleared on disconnect; in
     * this class it is only written, never read.
     */
    private boolean connected = false;

    public BillingManager(Context context) {
        appContext = context;
    }

    public static BillingManager getInstance(Context context) {
        // The null check and creation run under the class lock, so concurrent first calls create
        // one instance.
        synchronized (BillingManager.class) {
            if (instance == null) {
                instance = new BillingManager(context);
            }
        }
        return instance;
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped here, so they are neither acknowledged nor recorded until
        // an update reports them as PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Already acknowledged purchases are skipped, so a repeated update for the same
            // purchase does not post PURCHASE_SUCCESS a second time.
            if (!purchase.isAcknowledged() && billingClient != null) {
                AcknowledgePurchaseParams.Builder dd
                        = AcknowledgePurchaseParams.newBuilder();
                dd.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams dd2 = dd.build();

                billingClient.acknowledgePurchase(dd2,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // The response code of the acknowledge result is not checked: any
                                // answer marks the user with value 2 and posts PURCHASE_SUCCESS.
                                if (appContext != null) {
                                    //确认购买
                                    PrefsHelper.getInstance(appContext).markOurPartner(appContext, 2);
                                    EventBus.getDefault().post(new SubscriptionEvent(SubscriptionEvent.PURCHASE_SUCCESS));
                                }
                            }
                        });
            }

        }
    }

    /**
     * Builds fresh local entries, not store data. SubActivity shows type 1 in the month slot and
     * type 2 in the year slot until a QUERY_PURCHASES event replaces the texts. The SKU fields of
     * these entries become the list sent to the store query.
     */
    public ArrayList<ProductInfo> getProductList() {
        ArrayList<ProductInfo> infoList = new ArrayList<>();
        ProductInfo monthInfo = new ProductInfo("", "$2.99", 0,
                1, 1, true);
        ProductInfo yearInfo = new ProductInfo("", "$5.99", 0,
                2, 12, true);
        infoList.add(monthInfo);
        infoList.add(yearInfo);
        return infoList;
    }

    /**
     * Builds a new type 3 entry on each call; SubActivity's price slots show only types 1 and 2.
     */
    public ProductInfo getDefaultProduct() {
        return new ProductInfo("", "$2.99", 0,
                3, 1, true);
    }

    public ProductInfo getFallbackProduct() {
        return new ProductInfo("", "$3.99", 0,
                3, 1, true);
    }

    /**
     * Each call builds a new client and replaces billingClient. Setting this object as the
     * listener routes purchase updates to onPurchasesUpdated.
     */
    public void connectBilling() {
        BillingClient.Builder build
                = BillingClient.newBuilder(appContext);
        build.enablePendingPurchases();
        build.setListener(BillingManager.this);
        billingClient = build.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is the library's OK code; anything else leaves billingReady
                // untouched and posts nothing.
                connected = (billingResult.getResponseCode() == 0);
                if (connected && billingClient != null) {
                    // The result is also persisted under isSptSf, so SubActivity can read it later
                    // without holding the client.
                    BillingResult responseCode = billingClient.isFeatureSupported("subscriptions");

                    if (responseCode != null) {
                        subscriptionsSupported =
                                (responseCode.getResponseCode() == 0);
                        PrefsHelper.getInstance(appContext).
                                putBoolean(PrefsHelper.isSptSf, subscriptionsSupported);
                    }
                    // Set even when subscriptions are reported unsupported; receivers of
                    // BILLING_READY read the stored flag to tell the difference.
                    billingReady = true;
                    EventBus.getDefault().post(new SubscriptionEvent(SubscriptionEvent.BILLING_READY));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flags are cleared; no reconnection is attempted here.
                billingReady = false;
                connected = false;
            }
        });
    }

    /**
     * If no client exists yet, this call only starts a connection and returns without buying. In
     * that case the first tap connects, and a later tap queries the SKU and opens the flow.
     */
    public void launchPurchase(Activity activity, String sku) {
        if (billingClient == null) {
            // appContext is null only when getInstance received a null context; the activity's
            // application context is used in that case.
            if (appContext == null) {
                appContext = activity.getApplicationContext();
            }
            connectBilling();
            return;
        }
        // Only this one SKU is queried, and PurchaseCallback opens the flow only for a returned
        // item whose SKU equals it.
        final List<String> skulist = new ArrayList<>();
        skulist.add(sku);
        SkuDetailsParams.Builder builder
                = SkuDetailsParams.newBuilder();
        builder.setSkusList(skulist)
                .setType("subs");
        billingClient.querySkuDetailsAsync(builder.build(),
                new PurchaseCallback(activity, sku) {
                    @Override
                    public void onPurchaseReady(Activity activity, BillingFlowParams flowParams) {
                        TraceLog.logInfo("launchBilling=" + new Gson().toJson(flowParams));
                        // The client is checked again because this callback runs after the
                        // asynchronous query returns.
                        if (billingClient != null) {
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });
    }

    /**
     * Results are posted, not returned. When the response is OK and the list is non-empty, a
     * QUERY_PURCHASES event carries the SkuDetails; a failure or an empty list posts nothing.
     */
    public void queryAndPostSubscriptions(Context context, ArrayList<String> skuList) {
        if (!billingReady || billingClient == null) {
            return;
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams
                .newBuilder();
        builder.setSkusList(skuList)
                .setType("subs");
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if ((billingResult.getResponseCode() == 0) && !CollectionUtils.isEmpty(skuDetailsList)) {
                            if (skuDetailsList != null) {
                                SubscriptionEvent event = new SubscriptionEvent(SubscriptionEvent.QUERY_PURCHASES);
                                // The event stores the list as an ArrayList, hence the cast.
                                event.setPurchases((ArrayList<SkuDetails>) skuDetailsList);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                });


    }

    /**
     * Same guard and query as queryAndPostSubscriptions, but the caller's listener receives the
     * raw result, including errors; when billing is not ready the listener is never called.
     */
    public void querySubscriptionsWithListener(Context context, List<String> skuList, SkuDetailsResponseListener listener) {
        if (!billingReady || billingClient == null) {
            return;
        }
        SkuDetailsParams.Builder builder
                = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList)
                .setType("subs");
        billingClient.querySkuDetailsAsync(builder.build(), listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && !CollectionUtils.isEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                TraceLog.logInfo("onPurchasesUpdated-handlePurchase-start--->" + purchase.getPurchaseState());
                handlePurchase(purchase);
            }
        } else {
            EventBus.getDefault().post(new SubscriptionEvent(SubscriptionEvent.PURCHASE_FAIL));
        }
    }

    /**
     * Synchronous query of the client's subscription purchases. It returns null when there is no
     * client or the code is not OK. Otherwise it returns the list and also stores it as JSON under
     * has_sub_purchaselist.
     */
    public List<Purchase> queryPurchases() {
        if (billingClient == null) {
            return null;
        }
        Purchase.PurchasesResult purchaseResult =
                billingClient.queryPurchases("subs");
        if (purchaseResult.getResponseCode() == 0) {
            List<Purchase> purchasesList = purchaseResult.getPurchasesList();
            PrefsHelper.getInstance(appContext)
                    .putString("has_sub_purchaselist", new Gson().toJson(purchasesList));
            return purchasesList;
        }
        return null;
    }

    /**
     * Acts only on request 1001 with a non-null result. Status 1 records value 2 and status 0
     * records value 3. Both store the current time under subSysTime, post PURCHASE_SUCCESS and
     * clear the stored purchase list. Any other status changes nothing.
     */
    @Override
    public void onSucess(int requestId, final VerifyResult res) {
        if (requestId == 1001) {
            if (res != null) {
                if (res.getStatus() == 1) {
                    PrefsHelper.getInstance(appContext).putLong("subSysTime", System.currentTimeMillis());
                    PrefsHelper.getInstance(appContext).markOurPartner(appContext, 2);
                    EventBus.getDefault().post(
                            new SubscriptionEvent(SubscriptionEvent.PURCHASE_SUCCESS));
                    PrefsHelper.getInstance(appContext).putString("has_sub_purchaselist", "");
                } else if (res.getStatus() == 0) {
                    PrefsHelper.getInstance(appContext).putLong("subSysTime", System.currentTimeMillis());
                    PrefsHelper.getInstance(appContext).markOurPartner(appContext, 3);

                    EventBus.getDefault().post(
                            new SubscriptionEvent(SubscriptionEvent.PURCHASE_SUCCESS));

                    PrefsHelper.getInstance(appContext).putString("has_sub_purchaselist", "");
                }
            }
        }
    }

    /**
     * Failures change no state and post no event, so the stored purchase list is kept.
     */
    @Override
    public void onError(int requestId, int errCode, String msg) {
    }

    @Override
    public void onRetrofitError(int requestId, String msg) {
    }


    /**
     * Holds the activity weakly, so a pending query does not keep a closed screen in memory;
     * subclasses decide what to do with the built flow parameters.
     */
    private abstract static class PurchaseCallback implements SkuDetailsResponseListener {

        public PurchaseCallback(Activity activity, String sku) {
            activityRef = new WeakReference<>(activity);
            this.sku = sku;
        }

        private WeakReference<Activity> activityRef;
        private String sku;

        public abstract void onPurchaseReady(Activity activity, BillingFlowParams flowParams);

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // Stops when the activity has been collected or is finishing, since no billing flow
            // can be started from it.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            if ((billingResult.getResponseCode() == 0) && !CollectionUtils.isEmpty(skuDetailsList)) {
                for (SkuDetails skuDetail : skuDetailsList) {
                    // The first matching SKU wins. If nothing matches or the response is not OK,
                    // nothing happens and no event is posted.
                    if (TextUtils.equals(sku, skuDetail.getSku())) {
                        BillingFlowParams.Builder builder
                                = BillingFlowParams.newBuilder();
                        builder.setSkuDetails(skuDetail);
                        BillingFlowParams flowParams
                                = builder.build();
                        onPurchaseReady(activityRef.get(), flowParams);
                        break;
                    }
                }
            }
        }
    }
}
