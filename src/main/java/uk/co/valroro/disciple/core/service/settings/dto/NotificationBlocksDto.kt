/*
 * Holds one block flag per notification kind, all false when constructed without arguments; Gson
 * reads and writes each flag under the slash-separated key in its annotation.
 */
package uk.co.valroro.disciple.core.service.settings.dto

import com.google.gson.annotations.SerializedName

/**
 * Flags are var, so one instance can have single flags flipped before being wrapped in
 * NotificationBlocksRequestDto.
 */
data class NotificationBlocksDto(
    @SerializedName("artist_post/new")
    var newArtistPostBlocked: Boolean = false,

    @SerializedName("user_post/new_comment")
    var newCommentInUserPostBlocked: Boolean = false,

    @SerializedName("user_post/friend_comment")
    var newFriendCommentInUserPostBlocked: Boolean = false,

    @SerializedName("friendship/request")
    var newFriendshipRequestBlocked: Boolean = false,

    @SerializedName("conversation/new_message")
    var newMessageInConversationBlocked: Boolean = false,

    @SerializedName("livestream/start")
    var liveStreamStartBlocked: Boolean = false,

    @SerializedName("mention/new")
    var newMentionBlocked: Boolean = false
)
