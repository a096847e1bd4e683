/*
 * Provides a portrait-locked FragmentActivity base with a shared title bar and reminder
 * housekeeping. onCreate either locks portrait or, on API 26 with a translucent or floating
 * window, clears the orientation through reflection, then calls ImmersiveHelper.init before
 * super.onCreate. onPostCreate runs after a subclass has set its content view. It fills the title,
 * sizes the status-bar spacer, wires title-bar clicks to overridable hooks and picks the back icon
 * for the layout direction. getResources prefers the application's custom resources.
 */
package daily.remind.drinkwater.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.DensityUtils;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.PreferenceHelper;

import immersive.ImmersiveHelper;

import com.mikepenz.iconics.view.IconicsTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements BlackStatusCallback {

	private TextView titleText;
	private IconicsTextView backButton;
	/**
	 * Any exception, including the null instance before BaseApplication.onCreate has run, falls
	 * back to the framework resources.
	 */
	@Override
	public Resources getResources() {
		try {
			return BaseApplication.getInstance().getCustomResources();
		} catch (Exception e) {
			return super.getResources();
		}
	}
	/**
	 * Routes by view id: ll_title_action, tv_back and rl_root_title_bar each reach their own hook,
	 * and any other id is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()== R.id.ll_title_action){
				onTitlebarActionClick(v);
			}else if(v.getId()== R.id.tv_back){
				onTitleBackClick(v);
			}else if(v.getId()== R.id.rl_root_title_bar){
				onRightClick(v);
			}
		}
	};

	/**
	 * Sets screenOrientation on Activity's private mActivityInfo to unspecified by reflection; any
	 * failure prints the stack trace and returns false.
	 */
	private boolean unlockOrientation() {
		try {
			@SuppressWarnings("rawtypes")
			Class activityInfoClass = Activity.class;
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Field activityInfoField = activityInfoClass.getDeclaredField("mActivityInfo");
			activityInfoField.setAccessible(true);
			ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
			activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			activityInfoField.setAccessible(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the internal Window styleable array, obtains those attributes for this activity and
	 * passes them to the hidden ActivityInfo.isTranslucentOrFloating; any reflection failure
	 * leaves the result false.
	 */
	private boolean isTranslucent() {
		boolean isTranslucent = false;
		@SuppressWarnings("rawtypes")
		Class styleableClass = null;
		try {
			styleableClass = Class.forName("com.android.internal.R$styleable");
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Field windowField = styleableClass.getField("Window");
			@SuppressWarnings("rawtypes")
			int[] windowStyleable = (int[]) windowField.get(null);
			final TypedArray ta = 
					this.obtainStyledAttributes(windowStyleable);
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", new Class[] { TypedArray.class });
			isTranslucentOrFloating.setAccessible(true);
			isTranslucent = (Boolean) isTranslucentOrFloating.invoke(null, new Object[] { ta });
			ta.recycle();
			isTranslucentOrFloating.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTranslucent;
	}

	/**
	 * Subclasses return false here to skip the portrait lock in onCreate.
	 */
	public boolean isPortraitLocked() {
		return true;
	}

	protected void setTitleText(CharSequence title) {
		setTitleView(title.toString());
	}

	protected void setTitleView(String title){
		titleText = (TextView) findViewById(R.id.tv_title_bar);
		if(titleText != null){
			titleText.setText(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android 8.0 can refuse a fixed orientation for translucent or floating activities, so
		// that case clears the orientation instead of requesting portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
				&& isTranslucent()) {
			unlockOrientation();
		} else {
			if (isPortraitLocked()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		ImmersiveHelper.init(this);
		super.onCreate(savedInstanceState);
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Layouts without tv_title_bar are skipped by setTitleView, and every other title-bar
		// lookup below is null-checked, so each view is optional.
		setTitleText(getTitle());
		TextView statusHeightView = (TextView) findViewById(R.id.tv_status_height);
		if (statusHeightView != null) {
			statusHeightView.setHeight(DensityUtils.getStatusBarHeight(getAppContext()));
		}
		backButton = (IconicsTextView) findViewById(R.id.tv_back);
		if (backButton != null) {
			backButton.setOnClickListener(clickListener);
		}
		LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_title_action);
		if(llRight != null){
			llRight.setOnClickListener(clickListener);
		}
		LinearLayout rl_root_title_bar = (LinearLayout) findViewById(R.id.rl_root_title_bar);
		if(rl_root_title_bar != null){
			rl_root_title_bar.setOnClickListener(clickListener);
		}
		IconicsTextView back = (IconicsTextView) findViewById(R.id.tv_back);
		if (back != null) {
			// The right-to-left layout direction selects the RTL back icon token.
			// Left-to-right locales get the normal one.
			int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
			if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
				back.setText("{WD_ICON_BACK_RTL}");
			} else {
				back.setText("{WD_ICON_BACK}");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a permission value of 1, with 1 passed as the default, every resume cancels the
		// DrinkNotifier notification; the "com.start.notify" broadcast is sent only above API 26.
		int permission = PreferenceHelper.getInt(getAppContext(), getAppContext().getResources().getString(R.string.pref_permiision), 1);
		if(permission == 1) {
			DrinkNotifier.getInstance().cancel(getAppContext());
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
				sendBroadcast(new Intent("com.start.notify"));
			}
		}
	}

	public void onRightClick(View view){

	}

	public void onTitlebarActionClick(View view){

	}

	/**
	 * Hides the soft keyboard through the clicked view, then finishes the activity.
	 */
	public void onTitleBackClick(View view){
		DeviceUtils.hideKeyboard(view);
		finish();
	}

	public Activity getContext() {
		return this;
	}

	protected Activity getHostActivity() {
		return this;
	}
}
