/*
 * Serves registration and onboarding settings. Members backed by the snapshot go through
 * latestConfig, which throws if no configuration has been loaded yet; members backed by the JSON
 * configuration do not. The location check treats the PlaybackSession's duration as the time of
 * the last location refresh and its volume as the location accuracy.
 */
package uk.co.valroro.disciple.core.repository.app

import config.ConfigurationRepository
import playback2.PlaybackSession
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.disciple.core.service.config.dto.OnboardingWebviewDto
import uk.co.valroro.disciple.core.service.config.dto.SentryDto

class AppRegistration(
    val configurationService: ConfigurationRepository,
    val localDataStorage: PlaybackSession
) {
    fun freeApplication(): Boolean =
        configurationService.getJsonConfiguration().freeApplication

    /**
     * Throws NullPointerException if no configuration snapshot exists yet.
     */
    fun hasValidLocation(): Boolean {
        val config = latestConfig()
        return hasValidLocation(config)
    }

    fun legal(): LegalDto? {
        val cfg = latestConfig()
        return cfg.legal
    }

    fun loginUsingMagicLinks(): Boolean {
        val cfg = latestConfig()
        return cfg.loginUsingMagicLinks
    }

    val onboardingVideoUrl: String
        get() = configurationService.getJsonConfiguration().onboardingVideoUrl

    fun hidePayviewOnOnboarding(): Boolean =
        configurationService.getJsonConfiguration().hidePayviewOnOnboarding

    fun onboardingWebviews(): List<OnboardingWebviewDto> {
        return configurationService.getJsonConfiguration().onboardingWebviews
    }

    /**
     * locationCheckInterval is in seconds. For example, with an interval of 3600 the limit is
     * 3,600,000 ms; a refresh 600,000 ms ago with accuracy 100 (below 5000) returns true.
     */
    private fun hasValidLocation(cfg: ConfigurationDto): Boolean {
        val lastLocationRefresh = localDataStorage.getDuration()

        val locationAccuracy = localDataStorage.getVolume()

        val locationCheckIntervalMillis = cfg.locationCheckInterval * 1000
        "LocationCheckInterval (ms): $locationCheckIntervalMillis"

        val hoursSinceLastRefresh = (System.currentTimeMillis() - lastLocationRefresh) / HOURS_TO_MILLIS
        "Time since last refreshListData: $hoursSinceLastRefresh hours"

        // A zero or negative interval means the location is never valid.
        if (locationCheckIntervalMillis <= 0) {
            return false
        }

        // The comparison is strict, so an elapsed time equal to the interval counts as stale.
        if (System.currentTimeMillis() - lastLocationRefresh < locationCheckIntervalMillis) {
            if (locationAccuracy < MIN_LOCATION_ACCURACY) {
                "Location is accurate enough: $locationAccuracy"
                return true
            } else {
                "Location is not accurate enough: $locationAccuracy"
            }
        }
        return false
    }

    private fun latestConfig(): ConfigurationDto {
        // The !! throws when the relay has not yet received a value.
        return configurationService.latestConfiguration.value!!
    }

    fun sentry(): SentryDto = configurationService.getJsonConfiguration().sentry

    private companion object {
        const val TAG = "AppRegistration"
        /**
         * Accuracy must be strictly below this value to pass.
         */
        const val MIN_LOCATION_ACCURACY = 5000
        /**
         * Equals 3,600,000.
         */
        const val HOURS_TO_MILLIS = 1000 * 60 * 60 //1000 millis x 60 sec x 60 mins
    }
}
