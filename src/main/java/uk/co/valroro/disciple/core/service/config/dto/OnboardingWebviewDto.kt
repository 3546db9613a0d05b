package uk.co.valroro.disciple.core.service.config.dto

/**
 * One web page of the onboarding sequence, with its title, button text and background colour.
 */
data class OnboardingWebviewDto(
        val webviewUrl: String? = null,
        val titleText: String? = null,
        val buttonText: String? = null,
        val bgColour: String? = null
)
