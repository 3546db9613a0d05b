/*
 * Declares the injection entry point that fills the email confirmation dialog fragment's
 * dependencies.
 */
package emailconfirmation;

import app.emailconfirmation.EmailConfirmationFragment;

/**
 * Implemented by the fragment component; it fills the email confirmation dialog's injected fields.
 */
public interface EmailConfirmationInjector {
    void inject(EmailConfirmationFragment.EmailConfirmationDialogFragment fragment);
}
