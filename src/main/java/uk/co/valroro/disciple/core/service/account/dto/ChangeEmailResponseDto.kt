/*
 * Wraps one email payload, typed through the ResponseEmailDto import alias.
 */
package uk.co.valroro.disciple.core.service.account.dto

import uk.co.valroro.disciple.core.service.account.dto.ResponseEmialDto as ResponseEmailDto

data class ChangeEmailResponseDto(
        val email: ResponseEmailDto
)
