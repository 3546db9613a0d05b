/*
 * Answers feature-flag questions from two sources. One is the latest remote configuration snapshot
 * held in the repository's relay; a missing snapshot makes those flags false. The other is the
 * JSON configuration returned by getJsonConfiguration. No value is cached, so every call reads the
 * current sources.
 */
package uk.co.valroro.disciple.core.repository.app

import config.ConfigurationRepository
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto

class AppFeatures(val configurationService: ConfigurationRepository) {

    private fun latestConfig(): ConfigurationDto? {
        return configurationService.latestConfiguration.value
    }

    fun isEmailConfirmationEnabled(): Boolean = latestConfig()?.isEmailConfirmationEnabled() ?: false

    fun isEmailNotificationEnabled(): Boolean = latestConfig()?.isEmailNotificationEnabled() ?: false

    fun friendsAndMessagingEnabled(): Boolean = configurationService.getJsonConfiguration().friendsAndMessagingEnabled

    /**
     * Registration needs both conditions: the config must not be invitation-only and the JSON flag
     * must be set. With no snapshot, invitation-only counts as false, so the JSON flag alone
     * decides.
     */
    fun registrationEnabled(): Boolean = !(latestConfig()?.registrationInvitationOnly ?: false) && configurationService.getJsonConfiguration().registrationEnabled

    fun subscriptionsEnabled(): Boolean = latestConfig()?.subscriptionsEnabled ?: false

    /**
     * Passes the nullable JSON value through unchanged, with no false default.
     */
    fun hideSubscriptionSettings(): Boolean? = configurationService.getJsonConfiguration().hideSubscriptionSettings

    fun forcedTrialEnabled(): Boolean = latestConfig()?.forcedTrialEnabled ?: false

    fun areHashtagsEnabled(): Boolean = latestConfig()?.areHashtagsEnabled ?: false

    fun appsflyerEventsEnabled(): Boolean = configurationService.getJsonConfiguration().appsflyerEventsEnabled

    fun invitationLinkMoreMenuEnabled(): Boolean = latestConfig()?.invitationLinkMoreMenuEnabled ?: false

    fun invitationFeedCard(): Boolean = latestConfig()?.invitationLinkActivityFeedEnabled ?: false

    fun areNewMembersInActivityFeedEnabled(): Boolean = latestConfig()?.areNewMembersInActivityFeedEnabled() ?: false

    /**
     * == true gives the same result as ?: false: a null config or a null flag both yield false.
     */
    fun threadedCommentsEnabled(): Boolean = latestConfig()?.threadedCommentsEnabled == true

    fun musicStreamingServiceEnabled(): Boolean = latestConfig()?.musicStreamingServiceEnabled ?: false
}
