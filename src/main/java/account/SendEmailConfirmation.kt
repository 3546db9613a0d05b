/*
 * Defines a repeat request for the confirmation email, with a single Boolean result.
 */
package account

import io.reactivex.Single

/**
 * Asks the server to send the confirmation email again; emits true once the request succeeds.
 */
interface SendEmailConfirmation {
    operator fun invoke(): Single<Boolean>
}
