/*
 * Shows a message in a themed dialog with an optional confirm button and a cancel button. The
 * constructor only stores the text and both callbacks; the views are found and wired in onCreate,
 * which runs when the dialog is first shown. Each button click runs its callback first and then
 * dismisses the dialog.
 */
package daily.remind.drinkwater.core.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;
import daily.remind.drinkwater.R;

public class MessageDialog extends Dialog {

    private String message = "";
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;


    public MessageDialog(Context context, String message, ConfirmCallback confirmCallback, CancelCallback cancelCallback) {
        super(context, R.style.DialogTheme);

        this.confirmCallback = confirmCallback;
        this.message = message;
        this.cancelCallback = cancelCallback;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_layout);
        // A stray tap outside the dialog cannot close it without running a button's callback.
        setCanceledOnTouchOutside(false);
        AnalyticsEvents.sendEvent(getContext(), "v1_reminder_typeShow");

        cancelButton = (TextView) findViewById(R.id.cancelButton);
        confirmButton = (TextView) findViewById(R.id.confirmButton);
        messageView = (TextView) findViewById(R.id.message);


        messageView.setText(message);

        // A null confirm callback hides the confirm button completely, which leaves a dialog with
        // only a cancel button.
        if (confirmCallback == null) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, so the dialog is still open while the
                    // callback works.
                    confirmCallback.onConfirm();
                    dismiss();
                }
            });
        }

        // The cancel button is always shown and wired, whether or not a confirm button is present.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCallback.onCancel();
                dismiss();
            }
        });

    }


    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }


}
