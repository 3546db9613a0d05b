/*
 * Full-screen, non-cancelable progress dialog with a circular bar that can show its progress as
 * text. newInstance stores that choice in the arguments, and onCreateDialog reads it back with
 * requireArguments, so the fragment must be built through newInstance.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.ui.attrs.ViewAttributesKt;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import uk.co.valroro.odins.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Public; bound in onCreateDialog and null until then.
     */
    public CircleProgressBar progressBar;

    public static ProgressDialogFragment newInstance(boolean showPercentage) {
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("show_progress_percentage", Boolean.valueOf(showPercentage));
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.myprogressdialog, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        Dialog materialDialog = new Dialog(requireActivity()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
        materialDialog.requestWindowFeature(1);
        materialDialog.setContentView(view);
        // An empty ColorDrawable replaces the theme's window background.
        materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        materialDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The status bar takes the custom theme's top_bar_background colour.
        applyStatusBarColor(ViewAttributesKt.getCustomThemeFromContext(requireContext()).getColor("top_bar_background"), materialDialog);
        progressBar = (CircleProgressBar) view.findViewById(R.id.dialog_progressbar);
        setCancelable(false);
        materialDialog.setCancelable(false);
        // The flag comes from the arguments; when it is false, the bar keeps its default text
        // setting.
        if (requireArguments().getBoolean("show_progress_percentage")) {
            progressBar.setShowProgressText(true);
        }
        return materialDialog;
    }

    public void applyStatusBarColor(int color, Dialog dialog) {
        // Works on whichever dialog is passed in and needs that dialog's window to exist; the flag
        // is added before the colour is set.
        dialog.getWindow().addFlags(-2147483648);
        dialog.getWindow().setStatusBarColor(color);
    }
}
