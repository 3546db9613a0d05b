/*
 * Both classes are Serializable, as Java serialization needs for the nested Document too, and
 * every field defaults to null.
 */
package uk.co.valroro.disciple.core.service.config.dto

import java.io.Serializable

/**
 * The legal documents the user must accept; each has its page url and current version.
 */
data class LegalDto(
        val termsConditions: Document? = null,
        val privacyPolicy: Document? = null,
        val onboarding: Document? = null
) : Serializable {

    data class Document(
            val url: String? = null,
            val version: Int? = null
    ) : Serializable
}
