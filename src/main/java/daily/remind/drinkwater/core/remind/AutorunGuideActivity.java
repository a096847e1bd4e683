/*
 * Walks the user through letting the app start itself on this phone, then sends them to the
 * matching system settings page. onCreate picks a vendor slot from the manufacturer and OS level.
 * initViews builds the per-vendor image steps that the pager adapter reads, and the OK button
 * stores the auto-start flag before launching that vendor's settings screen. When the user comes
 * back, onResume sees the flag and shows a dialog; confirming it stores the shutdown flag and
 * closes the screen.
 */
package daily.remind.drinkwater.core.remind;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.dwlibrary.wedgit.CircleIndicator;

public class AutorunGuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private CircleIndicator pageIndicator;
    private View okButton;
    private ViewGroup tipContainer;
    private TipDialog guideDialog;
    /**
     * Rows are indexed by vendorIndex, and each row lists the drawable for every guide page. The
     * array stays null until initViews runs, and the adapter's getCount reads it.
     */
    private int[][] guideSteps = null;
    private ImagePagerAdapter pagerAdapter;
    // 0 = default, 1 = Samsung, 2 = Huawei, 3 = Xiaomi
    private int vendorIndex = 0;

    /**
     * Stores the auto-start flag before leaving for settings, so the next onResume shows the
     * confirmation dialog.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okButton) {
                PreferenceHelper.putBoolean(getAppContext(), getAppContext().getResources().getString(R.string.key_auto_start), true);
                openVendorSettings();
            }
        }
    };

    /**
     * An exception from the notification-policy, Samsung or app-details launch is caught here and
     * only printed, so an intent with no handler on this phone leaves the user on the guide. Below
     * API 17 nothing is launched.
     */
    private void openVendorSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (vendorIndex == 0) {
                    openNotificationPolicySettings();
                } else if (vendorIndex == 1) {
                    openSamsungBatterySettings();
                } else if (vendorIndex == 2) {
                    openHuaweiStartupSettings();
                } else if (vendorIndex == 3) {
                    openAppDetailsSettings();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the system details page for this app, addressed by a package URI built from its own
     * package name.
     */
    private void openAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getAppContext().getPackageName(), null);
        intent.setData(uri);
        getAppContext().startActivity(intent);
    }

    /**
     * The empty first row gives the default vendor no guide pages, so its pager is empty and the
     * tip area is hidden. Xiaomi has three pages and the other vendors two.
     */
    private int[][] buildGuideSteps() {
        return new int[][] {
                {
                },
                {
                        R.drawable.samsung_01,
                        R.drawable.samsung_02,
                },
                {
                        R.drawable.huawei_01,
                        R.drawable.huawei_02,
                },
                {
                        R.drawable.xiaomi_01,
                        R.drawable.xiaomi_02,
                        R.drawable.xiaomi_03,
                },
        };
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (CircleIndicator) findViewById(R.id.page_indicator);
        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(okClickListener);
        // Built before setAdapter, because attaching the adapter calls getCount, which indexes
        // this array.
        guideSteps = buildGuideSteps();
        pagerAdapter = new ImagePagerAdapter(getAppContext());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // Tips show only when the vendor has at least two pages: with the table above, 2 for
        // Samsung and Huawei, 3 for Xiaomi and 0 for the default.
        int steps = guideSteps[vendorIndex].length;
        tipContainer = (ViewGroup) findViewById(R.id.tip_container);
        tipContainer.setVisibility(steps >= 2 ? View.VISIBLE : View.GONE);
    }

    private void showGuideDialog() {
        // Confirming the dialog writes the shutdown preference as true and closes the guide. A
        // dialog still shown from an earlier resume is closed first.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        guideDialog = new TipDialog(this, new TipDialog.ActionListener() {
            @Override
            public void onActionClicked() {
                PreferenceHelper.putBoolean(getAppContext(), getAppContext().getResources().getString(R.string.shutdown), true);
                finish();
            }
        });
        guideDialog.getWindow().setGravity(Gravity.CENTER);
        guideDialog.show();
    }

    /**
     * This launch catches and logs its own failures, such as the component not existing on the
     * phone, instead of passing them up to openVendorSettings.
     */
    private void openHuaweiStartupSettings() {
        try {
            Intent intent = new Intent();
            intent.setComponent(
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            // The new-task flag goes with starting an activity through the application context,
            // which is not an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        } catch (Throwable t) {
            Log.i("AutorunGuideActivity", "showHuaweiAutostart: t=" + t.toString());
        }
    }

    private void openNotificationPolicySettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    private void openSamsungBatterySettings() {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.sm.ACTION_BATTERY");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    /**
     * All preference access and settings launches in this screen go through the application
     * context returned here, not the activity.
     */
    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autorun_guide_layout);
        // Samsung or Huawei is picked on API 17 and up. The Xiaomi check runs afterwards and
        // overrides the earlier choice, but only on API 24 to 26. Any other phone keeps slot 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i("AutorunGuideActivity", "initAutoStart, MANUFACTURER=" + Build.MANUFACTURER);
            if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                vendorIndex = 1;
            } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                vendorIndex = 2;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            vendorIndex = 3;
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key press first closes the confirmation dialog, if it is showing, then falls through
        // to the default key handling.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the auto-start flag is stored, every resume of this screen shows the dialog again,
        // in place of any earlier one.
        if (PreferenceHelper.getBoolean(getAppContext(), getAppContext().getResources().getString(R.string.key_auto_start), false)) {
            showGuideDialog();
        }
    }

    /**
     * Pager adapter over the current vendor's row of guideSteps; each page is one inflated image
     * item.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return guideSteps[vendorIndex].length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = inflater.inflate(R.layout.guide_image_item, container, false);
            ((ImageView) item.findViewById(R.id.image)).setImageResource(guideSteps[vendorIndex][position]);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // These casts assume the root view of the item layout is a LinearLayout, the same
            // object that instantiateItem returned.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }
    }
}
