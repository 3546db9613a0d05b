package uk.co.valroro.disciple.core.service.account.dto

/**
 * The legal document versions the user has just accepted; a null version is not sent.
 */
data class LegalDocumentUpdateParamDto(
    val privacyPolicyVersion: Int?,
    val termsConditionsVersion: Int?
)
