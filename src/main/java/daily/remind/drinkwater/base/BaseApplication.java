/*
 * Keeps a static reference to the running application, set in onCreate, and hands out resources.
 * Before onCreate, getInstance returns null and getAppContext throws; getCustomResources returns
 * resourceManager once a subclass sets it.
 */
package daily.remind.drinkwater.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import daily.remind.drinkwater.utils.NullResources;

public class BaseApplication extends Application {

	protected static BaseApplication instance;

	protected NullResources resourceManager;

	public static Context getAppContext(){
		return instance.getApplicationContext();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public Resources getCustomResources() {
		if (resourceManager == null) {
			return super.getResources();
		} else {
			return resourceManager;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
