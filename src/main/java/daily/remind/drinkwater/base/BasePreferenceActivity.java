/*
 * Gives PreferenceActivity screens the resume step shared by the other bases: when the permission
 * preference reads 1, with 1 as the passed default, each resume cancels the DrinkNotifier
 * notification and, above API 26, sends the "com.start.notify" broadcast.
 */
package daily.remind.drinkwater.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceActivity;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.utils.PreferenceHelper;

public abstract class BasePreferenceActivity extends PreferenceActivity implements BlackStatusCallback {

	public Context getAppContext() {
		return getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int permission = PreferenceHelper.getInt(getAppContext(), getAppContext().getResources().getString(R.string.pref_permiision), 1);
		if(permission == 1) {
			DrinkNotifier.getInstance().cancel(getAppContext());
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
				sendBroadcast(new Intent("com.start.notify"));
			}
		}
	}
}
