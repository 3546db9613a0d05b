/*
 * Shows a dialog that measures the broadcaster's uplink speed, then either closes itself on a good
 * result or offers retest and cancel. The host must be an ArtistBroadcastActivity2. On the first
 * qualifying resume, onResume takes the host's Broadcaster and registers an uplink observer; a
 * later resume starts the test. startPretest clears the status text, hides both buttons and calls
 * startUplinkTest. The observer passes results to onUplinkResult, which logs them and hands them
 * to evaluateResult. A good result is shown through the host's applyConnectionStatus and dismisses
 * the dialog; a poor one brings the buttons back, where retest repeats the cycle and cancel
 * dismisses and finishes the host.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.glide.ImageLoader;

import app.logging2.LogHub;

import com.bambuser.broadcaster.Broadcaster;

import bandwidth.BandwidthListener;

import uk.co.valroro.domain.livechat.ArtistBroadcastActivity2;
import uk.co.valroro.domain.livechat.ArtistBroadcastActivity2.ConnectionStatus;
import uk.co.valroro.odins.R;

public class BandwidthTestDialogFragment extends HiltBandwidthFragment {

    /**
     * Bound in onCreateView; startPretest and showResult write to the two status views, so neither
     * may run before the view exists.
     */
    public TextView statusText;
    public TextView statusDetailText;
    /**
     * Both buttons are hidden while a test runs and made visible again only by showFailure.
     */
    public Button retestButton;
    public Button cancelButton;
    /**
     * Taken from the host on the first qualifying onResume; while it stays null, a resume never
     * starts a test.
     */
    public Broadcaster broadcaster;
    /**
     * Assigned by BandwidthTestInjector.
     */
    public BandwidthListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Testing network connection");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dialog_artist_bandwidth, container);
        ProgressBar welll = (ProgressBar) view.findViewById(R.id.bandwidth_progress);
        statusText = (TextView) view.findViewById(R.id.testing_connection_status);
        statusDetailText = (TextView) view.findViewById(R.id.testing_connection_status2);

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        retestButton = (Button) view.findViewById(R.id.retest_button);

        cancelButton.setOnClickListener(v -> onCancelView(v));
        retestButton.setOnClickListener(v -> onRetestView(v));

        welll.setMax(10);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the dialog is destroyed, the host's go-live retry flag is cleared; the cast
        // requires the host to be an ArtistBroadcastActivity2.
        FragmentActivity atcivity = getActivity();

        if (atcivity != null) {
            ((ArtistBroadcastActivity2) atcivity).setNotifyGoLiveRetry(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        FragmentActivity activity = getActivity();

        if (dialog != null && activity != null) {
            // Example: a 1080-pixel-wide screen gives a 540-pixel dialog, and integer division
            // drops an odd pixel.
            int screenWidth = ImageLoader.AvatarUrlDefaults.screenWidth(activity);

            // Half the screen wide; the height wraps the content.
            dialog.getWindow().setLayout(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The first run only registers the observer; later runs start the test directly.
        if (activity instanceof ArtistBroadcastActivity2 && broadcaster == null) {
            broadcaster = ((ArtistBroadcastActivity2) activity).getBroadcaster();
            // getBroadcaster may return null; then nothing is registered and broadcaster stays
            // null, so the next resume tries again.
            if (broadcaster != null) {
                // Results of startUplinkTest come back through this callback to onUplinkResult.
                broadcaster.setUplinkSpeedObserver((speed, can) -> {
                    this.onUplinkResult(speed, can);
                });
            }

        } else if (broadcaster != null) {
            startPretest();
        }
    }

    private void onUplinkResult(long speed, boolean canStream) {
        LogHub.INSTANCE.logWarning("BandwidthDialogFragment", "UPLINK TEST: " +
                speed + " " + canStream);
        evaluateResult(speed, canStream);
    }


    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Cancel ends the whole screen, not just the dialog: after dismissing, it finishes the host
     * activity.
     */
    public final void cancelTest() {
        LogHub.INSTANCE.infoLive("BANDWIDTH_TEST", "onClickCancel");
        dismiss();
        Activity activity = getActivity();

        if (activity != null) {
            activity.finish();
        }
    }

    public final void retest() {
        LogHub.INSTANCE.infoLive("BANDWIDTH_TEST", "onClickRetest");

        // Reruns the same pretest that onResume starts, so the buttons hide again until a new
        // result arrives.
        startPretest();
    }

    public final void startPretest() {
        LogHub.INSTANCE.verboseLive("BANDWIDTH_TEST", "Starting pretest", true);
        statusText.setText("");
        statusDetailText.setText(R.string.please_wait);
        retestButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // Requires broadcaster to be non-null and the view to be bound; the outcome arrives
        // through the observer registered in onResume.
        broadcaster.startUplinkTest();
    }

    public final void evaluateResult(long speed, boolean canStream) {
        LogHub.INSTANCE.verboseLive("BANDWIDTH_TEST", "Bandwidth test completed " + speed + " can stream = " + canStream, null);
        // A result is good only if speed is strictly above the host's poor-bandwidth threshold and
        // the broadcaster reports it can stream; a speed equal to the threshold, or canStream
        // false at any speed, counts as poor.
        if (speed > ArtistBroadcastActivity2.Companion.getPoorBandwidthThreshold() && canStream) {
            showResult(ConnectionStatus.AVERAGE);
            dismiss();
        } else {
            showResult(ConnectionStatus.POOR);
            showFailure();
        }
    }

    public final void showFailure() {
        LogHub.INSTANCE.errorLive("BANDWIDTH_TEST", "Connection Test Failed", null);
        retestButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public final void showResult(ConnectionStatus connectionStatus) {
        FragmentActivity atcivity = getActivity();

        if (atcivity != null) {
            ((ArtistBroadcastActivity2) atcivity).applyConnectionStatus(
                    true,
                    connectionStatus,
                    statusText,
                    statusDetailText
            );
        }
    }

    private void onCancelView(View v) {
        cancelTest();
    }

    private void onRetestView(View v) {
        retest();
    }
}
