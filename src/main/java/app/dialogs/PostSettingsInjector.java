package app.dialogs;

import account.AccountRepository;

public final class PostSettingsInjector{

    /**
     * Assigns the repository to the dialog's presenter field.
     */
    public static void injectPresenter(PostSettingsDialogFragment dialog, AccountRepository repository) {
        dialog.presenter = repository;
    }
}
