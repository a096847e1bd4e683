/*
 * Popup window built around a caller-supplied content view that must hold the popup_confirm_text
 * and popup_cancel_text views. A click on either view calls one listener method and then dismisses
 * the popup, so the listener runs while the popup is still showing.
 */
package daily.remind.drinkwater.widget;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import daily.remind.drinkwater.R;

public class ActionPopupWindow extends PopupWindow {
    private PopupActionListener listener;
    TextView confirmView;
    TextView cancelView;

    public interface PopupActionListener {
        void onConfirm();
        void onCancel();
    }

    public ActionPopupWindow(View contentView, PopupActionListener listener) {
        super();
        setContentView(contentView);
        this.listener = listener;
        // The lookups are cast directly, so both ids must exist in the content view or
        // setOnClickListener below throws.
        confirmView = (TextView) contentView.findViewById(R.id.popup_confirm_text);
        cancelView = (TextView) contentView.findViewById(R.id.popup_cancel_text);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionPopupWindow.this.listener.onCancel();
                ActionPopupWindow.this.dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionPopupWindow.this.listener.onConfirm();
                ActionPopupWindow.this.dismiss();
            }
        });
    }
}
