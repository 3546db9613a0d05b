/*
 * Carries a single email address as a request parameter.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class EmailParamDto(
    val email: String
)
