/*
 * Exposes PubNub channel settings from the latest configuration snapshot, read again on every
 * property access.
 */
package uk.co.valroro.disciple.core.repository.app

import config.ConfigurationRepository
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.messaging.dto.PubnubChannelNamesDto

class AppPubNubConfig(val configurationService: ConfigurationRepository) {

    private fun latestConfig(): ConfigurationDto? {
        return configurationService.latestConfiguration.value
    }

    /**
     * Empty string when there is no snapshot or it has no pubnub block.
     */
    val pubnubPrefix: String
        get() = latestConfig()?.pubnub?.getPrefix() ?: ""

    val pubnub: PubnubChannelNamesDto?
        get() = latestConfig()?.pubnub
}
