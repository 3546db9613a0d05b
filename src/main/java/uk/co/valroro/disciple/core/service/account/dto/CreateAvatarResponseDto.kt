package uk.co.valroro.disciple.core.service.account.dto

/**
 * The answer to POST /api/v1/account/avatar: the avatar made from the uploaded file.
 */
data class CreateAvatarResponseDto(
    val avatar: AccountAvatarDto? = null
)
