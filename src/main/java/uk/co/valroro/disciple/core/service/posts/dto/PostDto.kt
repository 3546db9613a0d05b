/*
 * Holds one post as a data class: its counts, flags, author, text, media lists and nested group,
 * poll, link and button objects, plus a highlighted comment that is itself a PostDto. It meets the
 * SubscriptionRestrictions contract by overriding subscriptionPlanRestrictions, which Gson fills
 * from the "subscription_plan_restrictions" JSON key.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import billing2.SubscriptionRestrictions
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto

/**
 * Only author has no default, so every construction must pass it. Only liked and mediaType are var
 * and can change after construction. Commentable, likeable and shareable default to true but are
 * nullable, so null stays distinct from false.
 */
data class PostDto(
        val id: Long = 0,
        val likesCount: Int = 0,
        val commentsCount: Int = 0,
        val shareLinksCount: Int = 0,
        var liked: Boolean = false,
        val sponsored: Boolean = false,
        val exclusive: Boolean = false,
        val publicUrl: String? = null,
        val wall: String? = null,
        val edited: Boolean = false,
        val group: GroupDto? = null,
        val actionButton: ActionButtonDto? = null,
        val highlightedComment: PostDto? = null,
        val links: LinksDto? = null,
        val poll: PollDto? = null,
        val author: AuthorDto,
        val content: String? = null,
        val publishedAt: DateTime? = null,
        val images: List<CommonImageVersionsDto> = emptyList(),
        val videos: List<VideoDto> = emptyList(),
        val gifs: List<WallGifDto> = emptyList(),
        var mediaType: String = "",
        val aspectRatio: Float? = null,
        val mentions: List<MentionDto>? = emptyList(),
        val hashtags: List<HashtagDto>? = emptyList(),
        val externalLinks: List<ExternalLinkDto>? = emptyList(),
        val commentable: Boolean? = true,
        val likeable: Boolean? = true,
        val shareable: Boolean? = true,
        val commentingEnabled: Boolean = true,
        @SerializedName("subscription_plan_restrictions")
        override val subscriptionPlanRestrictions: List<SubscriptionRestrictions.PlanRestrictionDto>? = null
) : SubscriptionRestrictions
