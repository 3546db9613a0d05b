package uk.co.valroro.disciple.core.service.settings.dto

/**
 * Wraps the returned email payload in ResponseEmailDto rather than a bare string.
 */
class ChangeEmailResponseDto(val email: ResponseEmailDto)
