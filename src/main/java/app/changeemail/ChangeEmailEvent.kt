/*
 * Inputs the view model folds into its state: validation results, failures and success.
 */
package app.changeemail

sealed class ChangeEmailEvent {
    class ValidationEvent(val valid: Boolean, val message: String?) : ChangeEmailEvent()
    class ErrorEvent(val error: String) : ChangeEmailEvent()
    class SuccessEvent(val email: String) : ChangeEmailEvent()
}
