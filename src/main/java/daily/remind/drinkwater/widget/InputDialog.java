/*
 * Top-bar dialog with a title, one text field, and cancel and confirm buttons, all bound in
 * onCreate. Edits go to an optional TextChangeListener, which can call setConfirmEnabled and
 * setErrorState to show validation. Both buttons hide the keyboard and dismiss before running
 * their callback, and confirm passes the field's text. When the dialog shows, a message posted
 * through the handler toggles the soft keyboard 100 ms later.
 */
package daily.remind.drinkwater.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.util.StringUtil;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.utils.DeviceUtils;

public class InputDialog extends Dialog {
    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm(String text);
    }

    public interface TextChangeListener {
        void afterTextChanged(Editable editable);
    }

    private Context context;
    private String title;
    private String initialText;
    /**
     * Each callback may be null and is checked before use. The five-argument constructor leaves
     * cancelCallback null, so cancel then only dismisses.
     */
    private ConfirmListener confirmCallback;
    private CancelListener cancelCallback;
    private TextChangeListener textCallback;
    private TextView titleView;
    private EditText inputEdit;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView hintView;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the dialog. Message 1, posted by the show listener, toggles the soft input.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    };

    public InputDialog(Context context, String title, String text, ConfirmListener confirmCb, CancelListener cancelCb, TextChangeListener textCb) {
        super(context, R.style.Dialog_TopBar);
        this.context = context;
        this.title = title;
        this.initialText = text;
        this.confirmCallback = confirmCb;
        this.cancelCallback = cancelCb;
        this.textCallback = textCb;
    }

    public InputDialog(Context context, String title, String text, ConfirmListener confirmCb, TextChangeListener textCb) {
        super(context, R.style.Dialog_TopBar);
        this.context = context;
        this.title = title;
        this.initialText = text;
        this.confirmCallback = confirmCb;
        this.textCallback = textCb;
    }

    /**
     * Needs onCreate to have run, because confirmButton is null until then. The text is
     * theme_color_green when enabled and divider_color when disabled.
     */
    public void setConfirmEnabled(boolean isEn) {
        this.confirmButton.setEnabled(isEn);
        this.confirmButton.setTextColor(isEn?this.context.getResources().getColor(R.color.theme_color_green):this.context.getResources().getColor(R.color.divider_color));
    }

    /**
     * Swaps the input background and shows or hides the hint line. It has the same onCreate
     * precondition as setConfirmEnabled.
     */
    public void setErrorState(boolean isError) {
        if(isError) {
            this.inputEdit.setBackground(this.context.getResources().getDrawable(R.drawable.background_dialog_error_input));
            this.hintView.setVisibility(View.VISIBLE);
        } else {
            this.inputEdit.setBackground(this.context.getResources().getDrawable(R.drawable.background_dialog_input));
            this.hintView.setVisibility(View.GONE);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_input);
        // Only outside touches are blocked. The dialog stays cancelable, so back press dismisses
        // it without calling cancelCallback.
        this.setCanceledOnTouchOutside(false);
        this.titleView = (TextView)this.findViewById(R.id.title_text);
        this.inputEdit = (EditText)this.findViewById(R.id.input_edit_text);
        this.cancelButton = (TextView)this.findViewById(R.id.cancel_button);
        this.confirmButton = (TextView)this.findViewById(R.id.confirm_button);
        this.hintView = (TextView)this.findViewById(R.id.hint_text);
        this.inputEdit.requestFocus();
        // An empty title keeps whatever text the layout defines.
        if(!StringUtil.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }

        if(!StringUtil.isEmpty(this.initialText)) {
            this.inputEdit.setText(this.initialText);

            try {
                // Puts the cursor after the initial text; an out-of-range index is ignored and the
                // default cursor stays.
                this.inputEdit.setSelection(this.initialText.length());
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        // The watcher is added after setText, so the initial text never reaches textCallback; only
        // later edits do.
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if(InputDialog.this.textCallback != null) {
                    InputDialog.this.textCallback.afterTextChanged(editable);
                }

            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The keyboard is hidden before dismiss, while a focused view still exists. The
                // text is read after dismiss, and the field still holds it.
                DeviceUtils.hideKeyboard(InputDialog.this.getCurrentFocus());
                InputDialog.this.dismiss();
                if(InputDialog.this.confirmCallback != null) {
                    InputDialog.this.confirmCallback.onConfirm(InputDialog.this.inputEdit.getText().toString());
                }

            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DeviceUtils.hideKeyboard(InputDialog.this.getCurrentFocus());
                InputDialog.this.dismiss();
                if(InputDialog.this.cancelCallback != null) {
                    InputDialog.this.cancelCallback.onCancel();
                }

            }
        });
        this.setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                // The 100 ms delay and message code 1 match the handler's msg.what check.
                InputDialog.this.handler.sendEmptyMessageDelayed(1, 100L);

            }
        });
    }
}
