/*
 * Builds a title-less dialog from the layout a subclass names in getLayoutId, and gives the
 * rounded root, if present, the theme's post background colour. It then passes the inflated view
 * to onViewCreated so subclasses can wire it as they would a fragment view. Results go back
 * through an optional EventRelay set with setCallback, and notifyCallback does nothing until one
 * is set.
 */
package app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import event.EventRelay;

import app.ui.attrs.ViewAttributesKt;

import uk.co.valroro.odins.R;
import uk.co.valroro.theme.widget.layout.DLinearLayout;

public abstract class BaseDialogFragment<T>
    extends androidx.fragment.app.DialogFragment {

    public View dialogView;

    public EventRelay<T> callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        // With a null parent, the layout's root layout_* attributes are not applied when it is
        // inflated.
        dialogView = inflater.inflate(getLayoutId(), null);

        DLinearLayout root = dialogView.findViewById(R.id.dialog_root);
        if(root != null) {
            //Custom rounded rect
            root.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.overlay_round_corners, null));
            root.setBackgroundColor(ViewAttributesKt.getCustomThemeFromContext(requireActivity()).getColor("post_background"));
        }

        Dialog dialog = new Dialog(requireActivity()) {
            @Override
            public void onBackPressed() {
                // Pressing back always closes the dialog.
                dismiss();
            }
        };
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The dialog's own view is the subclass's to wire, as a fragment's view is.
        onViewCreated(dialogView, savedInstanceState);
        return dialog;
    }

    public abstract int getLayoutId();

    public void setCallback(EventRelay<T> callback) { this.callback = callback; }

    /**
     * Adds the dialog with an empty tag, so it cannot be found again with findFragmentByTag.
     */
    public void showIn(FragmentActivity activity) {
        activity
            .getSupportFragmentManager()
            .beginTransaction()
            .add(this, "")
            .commit();
    }

    public void notifyCallback(T event) {
        if (callback != null) {
            callback.call(event);
        }
    }
}
