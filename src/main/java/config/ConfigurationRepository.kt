package config

import core.either.Either
import io.reactivex.Observable
import com.jakewharton.rxrelay2.BehaviorRelay
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto

/**
 * Retrieves the configuration data.
 */
interface ConfigurationRepository {

    /**
     * Contains the latest up-to-date [ConfigurationDto].
     * [ConfigurationDto] is result of either response from api or the bundled raw configuration resource.
     */
    val latestConfiguration: BehaviorRelay<ConfigurationDto>

    /**
     * Parsed configuration in its JSON form, exposed synchronously rather than through the relay.
     */
    fun getJsonConfiguration(): JsonConfigurationDto

    fun clearConfiguration()

    /**
     * Emits either a failure or the loaded configuration instead of signalling errors through the
     * stream.
     */
    fun getConfiguration(): Observable<Either<BasicError, ConfigurationDto>>
}
