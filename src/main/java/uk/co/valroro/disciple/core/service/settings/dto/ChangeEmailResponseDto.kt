/*
 * Wraps one ResponseEmailDto, imported under that alias, as the email field.
 */
package uk.co.valroro.disciple.core.service.settings.dto

import uk.co.valroro.disciple.core.service.account.dto.ResponseEmialDto as ResponseEmailDto

class ChangeEmailResponseDto(val email: ResponseEmailDto)
