/*
 * Component contract that performs member injection into an UpgradeDialogFragment instance.
 */
package app.dialogs;

public interface RepositoryComponent {
    void inject(UpgradeDialogFragment upgradeDialog);
}
