package uk.co.valroro.disciple.core.service.config.dto

/**
 * Crash reporting settings of the app's bundled configuration.
 */
data class SentryDto(
        val enabled: Boolean = false,
        val tracesSampleRate: Double? = null
)
