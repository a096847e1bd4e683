/*
 * Hosts the profile setup pages, a unit and goal page, a style page and a time range page, in a
 * ViewPager, and records existing billing purchases. If the billing client exists and is ready,
 * onCreate queries purchases at once. Otherwise it asks BillingManager to connect and relies on a
 * type-3 SubscriptionEvent arriving on EventBus to run the same query. A non-empty purchase list
 * is saved as Gson JSON under "has_sub_purchaselist". Registration happens in onCreate and is
 * undone in onDestroy, so events only reach a live activity.
 */
package daily.remind.drinkwater.core;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseFragmentActivity;
import daily.remind.drinkwater.core.subscription.BillingManager;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.core.subscription.SubscriptionEvent;

import statusbar.ImmersiveHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    /**
     * Filled once in onCreate; the pager adapter reads this list for its count and items, so the
     * page order is the order of the add calls.
     */
    private ArrayList<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImmersiveHelper.applyTranslucentStatusBar(this);
        ImmersiveHelper.setStatusBarLightMode(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        fragments = new ArrayList<>();
        fragments.add(UnitGoalFragment.getInstance());
        fragments.add(StyleFragment.getInstance());
        fragments.add(TimeRangeFragment.getInstance());

        viewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));
        // Registered before the billing check so that a SubscriptionEvent raised by the
        // connectBilling call below can reach subConnection.
        EventBus.getDefault().register(this);
        // Both the client and the static billingReady flag must be set; if either is missing, a
        // connection is started instead of a query.
        if(BillingManager.getInstance(getContext()).billingClient!=null&&BillingManager.billingReady){
                List<Purchase> purchases = BillingManager.getInstance(getContext()).queryPurchases();
                // An empty or null result writes nothing, so a previously saved purchase list is
                // kept.
                if (purchases!=null&&purchases.size()>0){
                    PrefsHelper.isBillingSupported(getContext());
                    PrefsHelper.getInstance(getContext()).putString("has_sub_purchaselist",new Gson().toJson(purchases));
                }
        }else {
            BillingManager.getInstance(getContext()).connectBilling();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the setup pages cannot be left with it; every other key returns
        // false.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Subscribe
    public void subConnection(SubscriptionEvent subscriptionEvent){
        // Only type 3 triggers the query; it repeats the onCreate store of the purchase list.
        if(subscriptionEvent.type==3){
            List<Purchase> purchases = BillingManager.getInstance(getContext()).queryPurchases();
            if (purchases!=null&&purchases.size()>0){
                PrefsHelper.isBillingSupported(getContext());
                PrefsHelper.getInstance(getContext()).putString("has_sub_purchaselist",new Gson().toJson(purchases));
            }
        }
    }

    private class ProfilePagerAdapter extends FragmentPagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in onCreate rather than creating new ones, so positions
            // 0–2 map to the three pages in insertion order.
            return fragments.get(position);
        }

    }
}
