/*
 * The initial values are the defaults used when the bundled file leaves a key out. Only
 * registrationEnabled and freeApplication can be reassigned from code.
 */
package uk.co.valroro.disciple.core.service.config.dto

/**
 * The configuration bundled with the app, as opposed to the one fetched from the server.
 */
class JsonConfigurationDto {
    var registrationEnabled: Boolean = true
    var freeApplication: Boolean = false
    val applicationId: String = ""
    val friendsAndMessagingEnabled: Boolean = false
    /**
     * Null here means the file did not set the value, which is not the same as false.
     */
    val hideSubscriptionSettings: Boolean? = null
    val appsflyerEventsEnabled: Boolean = false
    val onboardingVideoUrl: String = ""
    val hidePayviewOnOnboarding: Boolean = false
    val onboardingWebviews: List<OnboardingWebviewDto> = emptyList()
    val sentry: SentryDto = SentryDto()
    val enterpriseDistribution: Boolean = false
}
