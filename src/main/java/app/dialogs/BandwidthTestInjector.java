/*
 * Assigns a BandwidthListener to the dialog fragment's public listener field, for injection code
 * to call.
 */
package app.dialogs;

import bandwidth.BandwidthListener;

public final class BandwidthTestInjector {

    public static void injectListener(BandwidthTestDialogFragment dialog, BandwidthListener listener) {
        dialog.listener = listener;
    }
}
