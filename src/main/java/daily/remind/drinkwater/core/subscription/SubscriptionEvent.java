package daily.remind.drinkwater.core.subscription;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Message posted on the default EventBus by BillingManager and SubActivity. type holds one of the
 * constants below, and purchases carries the SkuDetails list only for QUERY_PURCHASES; for every
 * other type it stays null.
 */
public class SubscriptionEvent {
    public static final int QUERY_PURCHASES = 2;//查询正式商品列表
    public static final int BILLING_READY = 3;//初始化
    public static final int PURCHASE_SUCCESS = 4;//购买成功
    public static final int PURCHASE_FAIL = 7;//购买失败
    public static final int PURCHASE_CANCEL = 8;//取消购买

    public int type = 0;

    public SubscriptionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    private ArrayList<SkuDetails> purchases;

    public void setPurchases(ArrayList<SkuDetails> purchases) {
        this.purchases = purchases;
    }

    public ArrayList<SkuDetails> getPurchases() {
        return purchases;
    }
}
