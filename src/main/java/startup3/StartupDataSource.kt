/*
 * Loads startup data as a stream of error-or-response results; the two getters may return null.
 */
package startup3

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.disciple.core.repository.startup.model.SubscriptionDetails

interface StartupDataSource {

    fun observeStartup(): m_2<Either<BasicError, StartupResponse>>
    fun getSubscriptionDetails(): SubscriptionDetails?
    fun getStartupResponse(): StartupResponse?
}
