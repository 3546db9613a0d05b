/*
 * Resends the confirmation email through the Retrofit account service. Invoking the object runs
 * the same request, and any successful response maps to true.
 */
package account

import io.reactivex.Single
import retrofit2.Retrofit
import uk.co.valroro.feature.account.data.AccountService

class EmailConfirmationRepository(private val retrofit: Retrofit) : SendEmailConfirmation {

	override fun invoke(): Single<Boolean> = resendConfirmationEmail()

	fun resendConfirmationEmail() : Single<Boolean> =
		retrofit.create(AccountService::class.java)
			.resendEmailConfirmation("")
			.map {true}
}
