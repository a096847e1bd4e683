/*
 * Base activity for screens with dark status bar icons. Before the framework's own creation it
 * settles the screen orientation and applies the immersive status bar style. After creation it
 * sizes the status spacer and hooks the title bar's back, action and extra views to one shared
 * listener. That listener routes taps to overridable hooks; only back has a default, which
 * finishes the activity.
 */
package daily.remind.drinkwater.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.DensityUtils;

import daily.remind.drinkwater.R;

import immersive.ImmersiveHelper;

import com.mikepenz.iconics.view.IconicsTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BlackStatusBaseActivity extends FragmentActivity implements BlackStatusCallback {

    private TextView titleView;

    private LinearLayout backView;

    /**
     * Attached in onPostCreate to the back, action and extra views and dispatches by view id; a
     * view with any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.titlebar_action) {
                onTitlebarActionClick(v);
            } else if (v.getId() == R.id.title_back) {
                onTitleBackClick(v);
            } else if (v.getId() == R.id.excess_score) {
                onExtraClick();
            }
        }
    };

    /**
     * 解决横竖屏切换问题
     */
    private boolean unlockOrientation() {

        // Reaches Activity's private mActivityInfo field by reflection and sets its orientation to
        // unspecified, clearing a portrait lock; any reflection failure is logged and reported as
        // false.
        try {
            Field activityField = Activity.class.getDeclaredField("mActivityInfo");
            activityField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityField.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            // Reads the framework's internal Window attribute set and asks the static
            // ActivityInfo.isTranslucentOrFloating about this activity's theme; on any exception
            // the answer stays false.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");

            Field windowField = styleableClass.getField("Window");
            int[] styleableRes = (int[]) windowField.get(null);

            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            isTranslucent = (boolean) isTranslucentOrFloating.invoke(null, ta);
            ta.recycle();

            isTranslucentOrFloating.setAccessible(false);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return isTranslucent;
    }

    protected void setTitleText(CharSequence title) {
        updateTitle(title.toString());
    }

    protected void updateTitle(String title) {
        // Looked up again on every call, so a title set before a layout containing title_text
        // exists has no effect.
        titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitlebarVisibility(int visibility) {
        LinearLayout titlebar = (LinearLayout) findViewById(R.id.titlebar_action);
        if (titlebar != null) {
            titlebar.setVisibility(visibility);
        }
    }

    @Override
    public Resources getResources() {
        // Every call returns the application's custom Resources rather than the activity's own, so
        // resource lookups made through this activity use that object.
        return BaseApplication.getInstance().getCustomResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /**
         * Android 8.0解决方案，取决于isTranslucent和屏幕方向。
         */
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            unlockOrientation();
        } else {

            if (isPortraitOnly()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        ImmersiveHelper.applyStatusBarStyle(this);
        ImmersiveHelper.setStatusBarDarkMode(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // Runs after the subclass's onCreate has set its layout, so the title bar views can be
        // found here; each lookup is null-checked so layouts without them still work.
        super.onPostCreate(savedInstanceState);
        setTitleText(getTitle());
        TextView statusBarView = (TextView) findViewById(R.id.status);
        if (statusBarView != null) {
            // Makes the status placeholder exactly as tall as the system status bar, pushing the
            // following content below it.
            statusBarView.setHeight(DensityUtils.getStatusBarHeight(getAppContext()));
        }
        backView = (LinearLayout) findViewById(R.id.title_back);
        if (backView != null) {
            backView.setOnClickListener(clickListener);
        }
        LinearLayout titlebar = (LinearLayout) findViewById(R.id.titlebar_action);
        if (titlebar != null) {
            titlebar.setOnClickListener(clickListener);
        }
        IconicsTextView excessScore = (IconicsTextView) findViewById(R.id.excess_score);
        if (excessScore != null) {
            excessScore.setOnClickListener(clickListener);
        }
    }

    public void onTitlebarActionClick(View v) {}

    protected void onExtraClick() {}

    /**
     * Default back behaviour; subclasses override it to intercept the tap.
     */
    public void onTitleBackClick(View v) {
        finish();
    }

    /**
     * 允许子类禁用纵向模式。
     */
    public boolean isPortraitOnly() {
        // Read only in onCreate, and ignored there for translucent activities on API 26.
        return true;
    }

    public Context getAppContext() {

        return getApplicationContext();
    }

    public Activity getContext() {
        return this;
    }

    protected Activity getHostActivity() {
        return this;
    }

    /**
     * Re-applies the status bar setup of onCreate: style 0 keeps the dark status bar icons, any
     * other value gives light ones.
     */
    public void setStatusBarStyle(int style) {
        ImmersiveHelper.applyStatusBarStyle(this);
        ImmersiveHelper.setStatusBarDarkMode(this, style == 0);
    }
}
