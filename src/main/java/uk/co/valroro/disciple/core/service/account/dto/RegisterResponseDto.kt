package uk.co.valroro.disciple.core.service.account.dto

/**
 * The answer to a registration: the new account.
 */
data class RegisterResponseDto(
    val user: AccountDto
)
