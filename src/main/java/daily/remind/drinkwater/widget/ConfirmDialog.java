/*
 * Centered two-button dialog with an optional title and message. The layout is set and wired in
 * onCreate, and each button is shown only if its callback was given. A click dismisses the dialog
 * if it is showing and then runs that button's callback. The four-argument constructor leaves the
 * second callback null, so only the confirm button appears.
 */
package daily.remind.drinkwater.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import daily.remind.drinkwater.R;

public class ConfirmDialog extends Dialog {
    public interface FirstActionListener {
        void onFirstAction();
    }

    public interface SecondActionListener {
        void onSecondAction();
    }

    private String titleText;
    private String messageText;
    /**
     * Null hides the confirm button, and the click handler checks it again before calling.
     */
    private FirstActionListener confirmCallback;
    private SecondActionListener secondCallback;
    private TextView titleView;
    private TextView messageView;
    private TextView secondButton;
    private TextView confirmButton;

    public ConfirmDialog(Context context, String title, String message, FirstActionListener confirmCb) {
        super(context, R.style.Dialog_Center);
        this.titleText = title;
        this.messageText = message;
        this.confirmCallback = confirmCb;
    }

    public ConfirmDialog(Context context, String title, String message, FirstActionListener confirmCb, SecondActionListener secondCb) {
        super(context, R.style.Dialog_Center);
        this.titleText = title;
        this.messageText = message;
        this.confirmCallback = confirmCb;
        this.secondCallback = secondCb;
    }

    /**
     * Must run after setContentView, since the views come from dialog_confirm; onCreate keeps that
     * order.
     */
    private void initViews() {
        this.titleView = (TextView)this.findViewById(R.id.title_text);
        this.messageView = (TextView)this.findViewById(R.id.message_text);
        // The second action is bound to the layout's cancel_button.
        this.secondButton = (TextView)this.findViewById(R.id.cancel_button);
        this.confirmButton = (TextView)this.findViewById(R.id.confirm_button);
        // An empty title or message collapses that view.
        if(!TextUtils.isEmpty(this.titleText)) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.titleText);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(this.messageText)) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(this.messageText);
        } else {
            this.messageView.setVisibility(View.GONE);
        }

        // Example: new ConfirmDialog(ctx, "", "Delete?", cb) hides the title, shows the message
        // and the confirm button, and hides the second button.
        if(this.confirmCallback == null) {
            this.confirmButton.setVisibility(View.GONE);
        } else {
            this.confirmButton.setVisibility(View.VISIBLE);
        }

        if(this.secondCallback == null) {
            this.secondButton.setVisibility(View.GONE);
        } else {
            this.secondButton.setVisibility(View.VISIBLE);
        }

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so any dialog the callback
                // opens comes up after this one has started closing.
                if(ConfirmDialog.this.isShowing()) {
                    ConfirmDialog.this.dismiss();
                }

                if(ConfirmDialog.this.confirmCallback != null) {
                    ConfirmDialog.this.confirmCallback.onFirstAction();
                }

            }
        });
        this.secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(ConfirmDialog.this.isShowing()) {
                    ConfirmDialog.this.dismiss();
                }

                if(ConfirmDialog.this.secondCallback != null) {
                    ConfirmDialog.this.secondCallback.onSecondAction();
                }

            }
        });
    }

    /**
     * Dialog calls this on first show or create(), so the views do not exist before then.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_confirm);
        this.initViews();
    }
}
