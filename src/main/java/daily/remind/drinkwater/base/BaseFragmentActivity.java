/*
 * Provides the same portrait lock, title-bar wiring and resume-time notification cancel as
 * BaseActivity. It lacks the custom resources, the immersive setup, the root title-bar click and
 * the RTL back icon. After super.onCreate it clears the LayoutInflater's factory flag by
 * reflection. onActivityResult, onDestroy and onSaveInstanceState only call their superclass.
 */
package daily.remind.drinkwater.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.DensityUtils;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.PreferenceHelper;

import com.mikepenz.iconics.view.IconicsTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseFragmentActivity extends FragmentActivity implements BlackStatusCallback {

	private TextView titleText;
	private IconicsTextView backButton;

	/**
	 * Dispatches clicks on the title bar action and back button
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()== R.id.ll_title_action){
				onTitlebarActionClick(v);
			}else if(v.getId()== R.id.tv_back){
				onTitleBackClick(v);
			}
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Any reflection failure prints the stack trace and returns false; onCreate ignores the
	 * result.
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
	 * Yields false when the internal styleable array or the hidden ActivityInfo method cannot be
	 * reached.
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
	 * If you want the activity to not be locked this function should be
	 * overridden and return false
	 * 
	 * @return {@code true} if the activity should be locked to portrait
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

	/**
	 * The orientation choice runs before super.onCreate, and forceLayoutInflaterUpdate runs after
	 * it, on the inflater the activity then holds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unlock orientation
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
				&& isTranslucent()) {
			unlockOrientation();
		} else {
			if (isPortraitLocked()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onCreate(savedInstanceState);
		forceLayoutInflaterUpdate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs after the subclass onCreate has set its layout; only ll_title_action and tv_back get
	 * the click listener here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a permission value of 1, with 1 passed as the default, every resume cancels the
		// DrinkNotifier notification; the broadcast goes out only above API 26.
		int permission = PreferenceHelper.getInt(getAppContext(), getAppContext().getResources().getString(R.string.pref_permiision), 1);
		if(permission == 1) {
			DrinkNotifier.getInstance().cancel(getAppContext());
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
				sendBroadcast(new Intent("com.start.notify"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onTitleBackClick(View view){
		DeviceUtils.hideKeyboard(view);
		finish();
	}

	public void onTitlebarActionClick(View view){

	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	/**
	 * LayoutInflater.setFactory and setFactory2 throw IllegalStateException once mFactorySet is
	 * true; clearing it lets another factory be installed on this inflater later. Only the three
	 * listed reflection exceptions are caught, and each just prints its stack trace.
	 */
	private void forceLayoutInflaterUpdate() {
		LayoutInflater layoutInflater = getLayoutInflater();
		Field mFactorySetField;
		try {
			mFactorySetField = LayoutInflater.class.getDeclaredField("mFactorySet");
			mFactorySetField.setAccessible(true);
			mFactorySetField.setBoolean(layoutInflater, false); // set mFactorySet for current LayoutInflater to false
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public Activity getContext() {
		return this;
	}

	protected Activity getHostActivity() {
		return this;
	}
}
