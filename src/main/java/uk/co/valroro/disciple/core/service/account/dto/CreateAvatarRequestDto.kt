/*
 * Carries an optional file URL for an avatar request, null by default.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CreateAvatarRequestDto(
    val file_url: String? = null
)
