/*
 * Dialog for editing a post's request options with up to three switches: push notification,
 * subscriber-only and sharing-disabled. newInstance packs the options and three visibility flags
 * into the arguments, and onCreate unpacks them. onCreateDialog builds an AlertDialog, records the
 * starting values and wires switch listeners that write straight into the held options object.
 * Save hands that object to the OnSaveListener and marks the edit as saved. Close, or any other
 * dismissal, leaves saved false, and onDestroyView then sets the switches back to their starting
 * values, which through the listeners also restores the options.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import account.AccountRepository;

import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto;
import uk.co.valroro.odins.R;
import uk.co.valroro.theme.widget.text.DTextView;

public class PostSettingsDialogFragment extends HiltPostSettingsFragment {

    /**
     * Assigned by PostSettingsInjector.
     */
    public AccountRepository presenter;
    public DTextView saveButton;
    public DTextView closeButton;
    public SwitchCompat pnSwitch;
    /**
     * The visibility flags default to true; onCreate overwrites them only when arguments exist.
     */
    public boolean pnSwitchVisible = true;
    public SwitchCompat subscriberOnlySwitch;
    public boolean subscriberOnlyVisible = true;
    public SwitchCompat sharingSwitch;
    public boolean sharingVisible = true;
    public OnSaveListener listener;
    /**
     * Follows the notify switch; its current value becomes the starting notify state each time the
     * dialog is built.
     */
    public boolean notifyEnabled = false;
    /**
     * True only between a save click and the next onDestroyView, which resets it.
     */
    public boolean saved = false;
    /**
     * Starting values captured in onCreateDialog, which onDestroyView uses to undo unsaved
     * changes.
     */
    public boolean initialNotify = false;
    public boolean initialSubscriberOnly = false;
    public boolean initialSharingDisabled = false;
    public PostRequestOptionsDto options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            options = bundle.getParcelable("postOptions");
            // A key missing from a bundle that is present reads as false, which hides the matching
            // switch row.
            subscriberOnlyVisible = bundle.getBoolean("subscriberOnlyEnabled");
            sharingVisible = bundle.getBoolean("sharingDisabled");
            pnSwitchVisible = bundle.getBoolean("pnSwitchEnabled");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        final View contentView = requireActivity().getLayoutInflater().inflate(R.layout.post_setting_dialog_layout, null);
        View pnSwitchCont = contentView.findViewById(R.id.pnSwitchContainer);
        View subsriberOnlyCont = contentView.findViewById(R.id.exclusiveContainer);
        View sharingCont = contentView.findViewById(R.id.sharingContainer);
        pnSwitch = (SwitchCompat) contentView.findViewById(R.id.post_settings_pn_switch);
        subscriberOnlySwitch = (SwitchCompat) contentView.findViewById(R.id.post_settings_exclusive_switch);
        sharingSwitch = (SwitchCompat) contentView.findViewById(R.id.post_settings_sharing_switch);

        initialNotify = notifyEnabled;
        // options must be non-null here, and it comes only from the arguments, so the fragment has
        // to be created through newInstance or given equivalent arguments.
        initialSubscriberOnly = options.getSubscriberOnly();
        initialSharingDisabled = options.getSharingDisabled();

        pnSwitch.setChecked(initialNotify);

        builder.setView(contentView);
        saveButton = (DTextView) contentView.findViewById(R.id.save_button);
        closeButton = (DTextView) contentView.findViewById(R.id.close_button);
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        // apply switches visibility
        pnSwitchCont.setVisibility(View.GONE);
        subsriberOnlyCont.setVisibility(View.GONE);
        sharingCont.setVisibility(View.GONE);
        if (pnSwitchVisible) {
            pnSwitchCont.setVisibility(View.VISIBLE);
        }
        if (subscriberOnlyVisible) {
            subsriberOnlyCont.setVisibility(View.VISIBLE);
        }
        if (sharingVisible) {
            sharingCont.setVisibility(View.VISIBLE);
        }
        // set initial state and listeners
        pnSwitch.setChecked(notifyEnabled);
        subscriberOnlySwitch.setChecked(this.options.getSubscriberOnly());
        sharingSwitch.setChecked(this.options.getSharingDisabled());

        // The listeners are attached after the initial setChecked calls, so setting up the dialog
        // does not write into options.
        pnSwitch.setOnCheckedChangeListener((v, expanded) -> onNotifyChanged(v, expanded));
        subscriberOnlySwitch.setOnCheckedChangeListener((v, expanded) -> onSubscriberOnlyChanged(v, expanded));
        sharingSwitch.setOnCheckedChangeListener((v, expanded) -> onSharingChanged(v, expanded));

        return builder.create();
    }

    private void onNotifyChanged(CompoundButton switchCompat, boolean expanded) {
        // Edits go into options at once, before Save; onDestroyView undoes them when the dialog
        // closes unsaved.
        this.options.setNotify(expanded);
        this.notifyEnabled = expanded;
    }

    private void onSubscriberOnlyChanged(CompoundButton switchCompat, boolean expanded) {
        this.options.setSubscriberOnly(expanded);
        // Turning subscriber-only on locks the sharing switch, and turning it off unlocks it.
        sharingSwitch.setEnabled(!expanded);
    }

    private void onSharingChanged(CompoundButton switchCompat, boolean expanded) {
        this.options.setSharingDisabled(expanded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireDialog succeeds here because DialogFragment builds the dialog before the view;
        // the window gets the post-setting background.
        requireDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_post_setting_dialog);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each setChecked that changes a switch fires its listener, so options, notifyEnabled and
        // the sharing lock revert as well. Example: subscriber-only starts off, the user turns it
        // on and closes; setChecked(false) fires onSubscriberOnlyChanged, which sets options back
        // to false and re-enables sharing.
        if (!saved) {
            pnSwitch.setChecked(initialNotify);
            subscriberOnlySwitch.setChecked(initialSubscriberOnly);
            sharingSwitch.setChecked(initialSharingDisabled);
        }
        saved = false;
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    private void onSaveClicked(View view) {
        // listener must be set through setListener first; saved is set before dismiss so that the
        // coming onDestroyView keeps the edits.
        listener.onSave(options);
        saved = true;
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * isSharingEnable is stored under the sharingDisabled key and read back into sharingVisible,
     * so it controls only whether the sharing row shows.
     */
    public static PostSettingsDialogFragment newInstance(PostRequestOptionsDto options, boolean isPnEnable,
                                                         boolean isSubscriberOnlyEnable, boolean isSharingEnable) {
        PostSettingsDialogFragment dialogFragment = new PostSettingsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("postOptions", options);
        bundle.putBoolean("subscriberOnlyEnabled", isSubscriberOnlyEnable);
        bundle.putBoolean("sharingDisabled", isSharingEnable);
        bundle.putBoolean("pnSwitchEnabled", isPnEnable);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public interface OnSaveListener {
        void onSave(PostRequestOptionsDto options);
    }
}
