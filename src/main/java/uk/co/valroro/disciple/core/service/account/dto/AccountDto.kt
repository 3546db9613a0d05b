/*
 * Holds one account's profile in the shape Gson reads from and writes to JSON. Each property is
 * bound to a snake_case key through @SerializedName, so Kotlin names can change without changing
 * the JSON format. Every field is nullable and defaults to null, so a payload with only some keys
 * still builds an instance, and callers must null-check each value.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Being a data class, it gets equals, hashCode and copy over every listed property, so two
 * accounts with the same field values compare equal.
 */
data class AccountDto(
	@SerializedName("id") val id: Long? = null,
	@SerializedName("email") val email: String? = null,
	@SerializedName("display_name") val displayName: String? = null,
	@SerializedName("avatar") val avatar: AccountAvatarDto? = null,
	@SerializedName("relationship") val relationship: String? = null,
	@SerializedName("born_at") val bornAt: DateTime? = null,
	@SerializedName("sex") val sex: String? = null,
	@SerializedName("can_push") val canPush: Boolean? = null,
	@SerializedName("accessible_walls") val accessibleWalls: List<String>? = null,
	@SerializedName("role") val role: String? = null,
	@SerializedName("verified") val verified: Boolean? = null,
	@SerializedName("email_confirmation_required") val emailConfirmationRequired: Boolean? = null,
	@SerializedName("email_confirmed") val emailConfirmed: Boolean? = null,
	@SerializedName("followed") val followed: Boolean? = null,
	@SerializedName("followable") val followable: Boolean? = null,
	@SerializedName("friends_count") val friendsCount: Int? = null,
	@SerializedName("followers_count") val followersCount: Int? = null,
	@SerializedName("followed_users_count") val followedUsersCount: Int? = null,
	@SerializedName("posts_count") val postsCount: Int? = null,
	@SerializedName("custom_user_values") val customUserValues: List<CustomValueDto>? = null,
	@SerializedName("trial_taken") val trialTaken: Boolean? = null,
	@SerializedName("agreed_legal") val agreedLegal: AgreedLegalDto? = null,
	@SerializedName("onboarding_completed") val onboardingCompleted: Boolean? = null,
	@SerializedName("subscription_status") val subscriptionStatus: String? = null
)
