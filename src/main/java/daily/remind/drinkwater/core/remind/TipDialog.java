/*
 * Shows a tip with two buttons. The button with id timeDialogCancel stores false under the
 * custom-tip preference and then dismisses. The other button is shown only when a listener is
 * given; it dismisses and then calls the listener. Taps outside the dialog do not close it.
 */
package daily.remind.drinkwater.core.remind;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.utils.PreferenceHelper;

public class TipDialog extends Dialog {
    private TextView confirmButton;
    private TextView actionButton;
    private ActionListener listener = null;
    public TipDialog(Context context, @Nullable ActionListener listener) {
        super(context, R.style.drink_dialog);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_layout);
        setCanceledOnTouchOutside(false);
        // The field names cross the layout ids: confirmButton is timeDialogCancel and actionButton
        // is timeDialogOk.
        confirmButton = findViewById(R.id.timeDialogCancel);
        actionButton = findViewById(R.id.timeDialogOk);

        if(this.listener == null){
            actionButton.setVisibility(View.GONE);
        }else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the callback, the opposite order to the confirm
                    // button in IntervalPickerDialog.
                    TipDialog.this.dismiss();
                    listener.onActionClicked();
                }
            });
        }

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button writes the preference, so closing the dialog through the action
                // button leaves pref_drink_custom_tip unchanged.
                PreferenceHelper.putBoolean(getContext(),getContext().getResources().getString(R.string.pref_drink_custom_tip),false);
                TipDialog.this.dismiss();
            }
        });
    }

    public interface ActionListener{
        void onActionClicked();
    }
}
