/*
 * Resources subclass whose protected constructor passes null to its superclass.
 */
package daily.remind.drinkwater.utils;

import android.content.res.Resources;

public class NullResources extends Resources {
    protected NullResources() {
        super(null);
    }
}
