/*
 * Screen states the dialog renders; each mirrors one event type, with message optional.
 */
package app.changeemail

sealed class ChangeEmailState {
    class ValidationState(val valid: Boolean, val message: String? = null) : ChangeEmailState()
    class ErrorState(val message: String) : ChangeEmailState()
    class SuccessState(val email: String) : ChangeEmailState()
}
