package app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.d_2;

import event.EventRelay;

import theme.AppTheme;

import uk.co.valroro.odins.R;
import uk.co.valroro.theme.widget.layout.DLinearLayout;

/**
 * Dialog base that inflates getLayoutId() itself, so subclasses supply only the layout and wire
 * views in n2.
 */
public abstract class BaseDialogFragment<T>
    extends androidx.fragment.app.c_2 {

    public View dialogView;

    public EventRelay<T> callback;

    @Override
    public Dialog B3(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(Q2());
        // Inflated without a parent, so root layout params are ignored and the dialog window sizes
        // the view.
        dialogView = inflater.inflate(getLayoutId(), null);

        DLinearLayout root = dialogView.findViewById(R.id.dialog_root);
        if(root != null) {
            //Custom rounded rect
            root.setBackground(e0.b_2.b(e1(), R.drawable.overlay_round_corners, null));
            root.setBackgroundColor(AppTheme.from(Q2()).getColor("post_background"));
        }

        Dialog dialog = new Dialog(B0()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        return dialog;
    }

    public abstract int getLayoutId();

    public void setCallback(EventRelay<T> callback) { this.callback = callback; }

    public void showIn(d_2 activity) {
        activity
            .F()
            .m()
            .e(this, "")
            .j();
    }

    /**
     * Safe to call with no callback set; the event is dropped.
     */
    public void notifyCallback(T event) {
        if (callback != null) {
            callback.call(event);
        }
    }
}
