/*
 * Component contract that performs member injection into a BandwidthTestDialogFragment instance.
 */
package app.dialogs;

public interface BandwidthTestComponent {
    void inject(BandwidthTestDialogFragment bandwidthTestFragment);
}
