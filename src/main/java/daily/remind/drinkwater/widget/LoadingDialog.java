/*
 * Centered dialog that only shows the dialog_loading layout; it has no callbacks, and callers show
 * and dismiss it directly.
 */
package daily.remind.drinkwater.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import daily.remind.drinkwater.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_Center);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
    }
}
