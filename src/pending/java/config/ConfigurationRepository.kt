package config

import core.either.Either
import reactive.Observable
import relay.BehaviorRelay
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
    fun configuration(): BehaviorRelay<ConfigurationDto>

    /**
     * Parsed configuration in its JSON form, exposed synchronously rather than through the relay.
     */
    val jsonConfiguration: JsonConfigurationDto

    fun clearConfiguration()

    /**
     * Emits either a failure or the loaded configuration instead of signalling errors through the
     * stream.
     */
    fun getConfiguration(): Observable<Either<BasicError, ConfigurationDto>>
}
