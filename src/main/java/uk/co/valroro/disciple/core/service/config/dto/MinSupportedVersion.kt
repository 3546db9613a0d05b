package uk.co.valroro.disciple.core.service.config.dto

/**
 * Oldest app version still allowed to run, per platform, e.g. android "3.50".
 */
data class MinSupportedVersion(
        val android: String? = null
)
