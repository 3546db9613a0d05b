package uk.co.valroro.disciple.core.service.pubnub.dto

/**
 * The PubNub publish key the server hands to a signed-in user; null when it has none.
 */
data class PubnubKeyResponseDto(
    val pubnubPublishKey: String? = null
)
