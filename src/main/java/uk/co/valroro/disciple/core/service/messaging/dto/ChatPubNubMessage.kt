/*
 * Wraps a batch of chat messages that Gson reads from the JSON key object.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import com.google.gson.annotations.SerializedName

data class ChatPubNubMessage(
    @SerializedName("object") val message: ArrayList<ChatMessageDto>
)
