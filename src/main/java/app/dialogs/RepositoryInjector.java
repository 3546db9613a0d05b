/*
 * Assigns the given AppRepository to an UpgradeDialogFragment's appRepository field, for injection
 * code to call.
 */
package app.dialogs;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class RepositoryInjector {

    public static void injectRepository(UpgradeDialogFragment upgradeDialog, AppRepository appRepository) {
        upgradeDialog.appRepository = appRepository;
    }
}
