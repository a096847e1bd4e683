/*
 * Shows the water information layout under its own title, with no further behavior.
 */
package daily.remind.drinkwater.core.more;

import android.os.Bundle;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;

public class WaterInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_info);
        setTitle(getResources().getString(R.string.water_info));
    }
}
