/*
 * Base for full-width, non-cancelable dialog fragments whose subclasses supply the layout, the dim
 * amount and the view setup. onAttach stores the context. onCreateDialog inflates the layout into
 * contentView and sizes the window. onCreateView then runs initViews followed by onPostInit, so
 * subclasses can look up views with findView there. showDialog adds the fragment at most once
 * under its class name, and onDismiss forwards to an optional listener.
 */
package daily.remind.drinkwater.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import daily.remind.drinkwater.R;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {
    protected final String tagName = this.getClass().getSimpleName();
    protected Context context;
    protected View contentView;
    /**
     * Read in onCreateDialog, so it only takes effect if changed before the dialog is created.
     */
    protected int gravity = Gravity.CENTER;
    protected DialogInterface.OnDismissListener dismissListener;
    protected boolean keepState = false;

    protected abstract float getDimAmount();

    protected abstract int getLayoutId();

    protected int getThemeId() {
        return R.style.Theme_DialogThemeNormal;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getWindowAnimations() {
        return 0;
    }

    protected void onPostInit() {

    }

    protected abstract void initViews();

    /**
     * Uses the dialog's showing state once a dialog exists. Before that it falls back to
     * isAdded(), so a fragment whose add has committed already counts as showing.
     */
    public boolean isDialogShowing() {
        return this.getDialog() != null ? this.getDialog().isShowing() : this.isAdded();
    }

    public  View onCreateView(LayoutInflater inflater,ViewGroup container,
                        Bundle savedInstanceState) {
        // DialogFragment creates the dialog, and so contentView, before this runs; that is why
        // initViews can use findView here. The returned view is the superclass's, not contentView.
        View res = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        onPostInit();
        return res;
    }

    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
    }

    public void showDialog(FragmentManager manager) {
        // Skips the show when isAdded() is true, so the dialog is not added twice.
        if(!this.isAdded()) {
            this.showDialogWithTag(manager, this.tagName);
        }
    }

    public void showDialog(FragmentManager manager, boolean isKeepState) {
        if(!this.isAdded()) {
            this.showDialogWithTag(manager, this.tagName);
        }

        // Set whether or not the call above actually added the dialog.
        this.keepState = isKeepState;
    }

    /**
     * commitNow adds the fragment synchronously, so isAdded() is true as soon as it returns. If it
     * throws, the fallback show() uses tagName rather than the tag passed in.
     */
    public void showDialogWithTag(FragmentManager manager, String tag) {
        try {
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(this, tag);
            trans.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, this.tagName);
        }

    }

    public <T extends View> T findView(int id) {
        return (T) this.contentView.findViewById(id);
    }

    /**
     * Inflates with this.context, which is set in onAttach(Context). The dialog can be dismissed only by
     * code: back press and outside taps are both disabled.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.contentView = LayoutInflater.from(this.context).inflate(this.getLayoutId(), null, false);
        Dialog dialog = new Dialog(this.context, this.getThemeId());
        dialog.setContentView(this.contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if(window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = this.getDialogHeight();
            window.setAttributes(lp);
            window.setDimAmount(this.getDimAmount());
            window.setWindowAnimations(this.getWindowAnimations());
            window.setGravity(this.gravity);
        }

        return dialog;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass has handled the dismissal; the listener may be null.
        if(this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }

    }
}
