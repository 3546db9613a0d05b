/*
 * A one-method contract through which EditAccountActivity.EntryPoint is handed over for injection.
 */
package uk.co.valroro.domain.account;

/**
 * Implemented by the generated component; it supplies the dependencies of the activity's entry
 * point.
 */
public interface EditAccountInjector {
    void injectEditAccount(EditAccountActivity.EntryPoint entryPoint);
}
