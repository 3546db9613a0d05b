package account

import rx.Single
import retrofit.Retrofit
import uk.co.valroro.feature.account.data.AccountService

class EmailConfirmationRepository(private val retrofit: Retrofit) {

	/**
	 * Emits true whenever the request succeeds; failures pass through as errors.
	 */
	fun resendConfirmationEmail() : Single<Boolean> =
		retrofit.create(AccountService::class.java)
			.resendEmailConfirmation("")
			.map {true}
}
