/*
 * Converts account-related transport objects into domain entities and back. toAccount delegates to
 * the companion's toAccountWithGroups, which replaces most missing values with defaults (empty
 * string, false, zero or empty list) and attaches a group list supplied by the caller. toDto goes
 * the other way: it turns the string id back into a Long and expands avatar versions, custom
 * values and legal agreement into their DTO forms. The other companion functions are stateless
 * converters for friends, custom fields, mailing lists, message notifications and tokens, and they
 * can be called without an instance.
 */
package app.data.mapper

import app.image.ImageMapper
import network.AuthenticationTokenDto
import session.AuthenticationToken
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.AgreedLegal
import uk.co.valroro.disciple.core.kernel.model.entity.Choice
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNewMessageNotification
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.service.account.dto.AccountAvatarDto
import uk.co.valroro.disciple.core.service.account.dto.AccountDto
import uk.co.valroro.disciple.core.service.account.dto.AccountImageVersionDto
import uk.co.valroro.disciple.core.service.account.dto.AgreedLegalDto
import uk.co.valroro.disciple.core.service.account.dto.ChoiceDto
import uk.co.valroro.disciple.core.service.account.dto.CustomFieldDto
import uk.co.valroro.disciple.core.service.account.dto.CustomValueDto
import uk.co.valroro.disciple.core.service.account.dto.MailingItemDto
import uk.co.valroro.disciple.core.service.account.dto.MailingResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto

class AccountMapper {

    /**
     * Passes no group list, so the default empty list is used and the resulting Account has no
     * groups.
     */
    fun toAccount(dto: AccountDto): Account {
        return toAccountWithGroups(dto)
    }

    /**
     * The reverse of toAccount, used to store the account; the groups are not kept.
     */
    fun toDto(account: Account): AccountDto {
        // The id is parsed with toLongOrNull, so a non-numeric id becomes null instead of
        // throwing. An id built by toAccountWithGroups from a null Long is the string "null",
        // which also maps back to null, while "42" maps to 42L.
        return AccountDto(
            id = account.id.toLongOrNull(),
            email = account.email,
            displayName = account.displayName,
            avatar = account.avatar?.let { image ->
                AccountAvatarDto(image.id.toLongOrNull(), image.versions.versions.mapValues { (_, version) ->
                    AccountImageVersionDto(version.baseUrl, version.thumbnailUrl, version.extension, version.mimeType, version.width, version.height)
                })
            },
            relationship = account.relationship.value,
            sex = account.sex,
            canPush = account.canPush,
            accessibleWalls = account.accessibleWalls,
            role = account.role.value,
            verified = account.isVerified,
            emailConfirmationRequired = account.emailConfirmationRequired,
            emailConfirmed = account.emailConfirmed,
            followed = account.isFollowed,
            followable = account.isFollowable,
            friendsCount = account.friendsCount,
            followersCount = account.followersCount,
            followedUsersCount = account.followedUsersCount,
            postsCount = account.postsCount,
            customUserValues = account.customUserValues.map { CustomValueDto(it.fieldId, it.value, it.urlType.value) },
            trialTaken = account.isTrialTaken,
            agreedLegal = account.agreedLegal?.let { AgreedLegalDto(it.privacyPolicyVersion, it.termsConditionsVersion) },
            onboardingCompleted = account.isOnboardingCompleted()
        )
    }

    companion object {
        /**
         * Strings default to "", booleans to false and counts to 0. List fields default to empty
         * lists, and any null elements are dropped. The groups are set in apply after the
         * constructor runs. Each call without a group argument gets its own new empty ArrayList.
         */
        fun toAccountWithGroups(dto: AccountDto, availableGroups: ArrayList<Group> = ArrayList()): Account {
            return Account(
                id = dto.id.toString(),
                email = dto.email ?: "",
                displayName = dto.displayName ?: "",
                avatar = toImageFromApi(dto.avatar),
                relationship = Relationship.getByName(dto.relationship ?: ""),
                sex = dto.sex,
                canPush = dto.canPush ?: false,
                accessibleWalls = ArrayList((dto.accessibleWalls ?: emptyList()).filterNotNull()),
                role = RoleType.getByName(dto.role),
                verified = dto.verified ?: false,
                emailConfirmationRequired = dto.emailConfirmationRequired ?: false,
                emailConfirmed = dto.emailConfirmed ?: false,
                followable = dto.followable ?: false,
                followed = dto.followed ?: false,
                friendsCount = dto.friendsCount ?: 0,
                postsCount = dto.postsCount ?: 0,
                customValues = ArrayList((dto.customUserValues ?: emptyList()).filterNotNull().map {
                    // Runs only on non-null entries, because filterNotNull removes the nulls
                    // first; the order of the remaining values is kept.
                    toCustomValue(it)
                }),
                trialTaken = dto.trialTaken ?: false,
                agreedLegal = toAgreedLegal(dto.agreedLegal),
                onboardingCompleted = dto.onboardingCompleted ?: false,
                followersCount = dto.followersCount ?: 0,
                followingCount = dto.followedUsersCount ?: 0
            ).apply { groups = availableGroups }
        }

        /**
         * Returns null for a null input; otherwise the two agreed version fields are copied as
         * they are.
         */
        private fun toAgreedLegal(dto: AgreedLegalDto?): AgreedLegal? {
            return dto?.run { AgreedLegal(privacyPolicyVersion, termsConditionsVersion) }
        }

        private fun toChoice(dto: ChoiceDto): Choice {
            return Choice(dto.id, dto.label)
        }

        /**
         * A missing url type is looked up by the empty name instead of being passed as null.
         */
        private fun toCustomValue(dto: CustomValueDto): CustomValue {
            return CustomValue(dto.fieldId, dto.value, UrlType.getByName(dto.urlType ?: ""))
        }

        /**
         * The values are passed by position, so their order must match CustomUserField's
         * parameters. Choices are converted one by one and keep their order.
         */
        fun toCustomUserField(entry: CustomFieldDto): CustomUserField {
            return CustomUserField(
                entry.id, entry.title, entry.shortTitle,
                ValueType.getByName(entry.valueType), entry.mandatory,
                entry.showOnOnboarding, entry.public,
                entry.searchable, entry.choices.map { toChoice(it) }
            )
        }

        /**
         * Returns null both when the avatar is absent and when its id is null, so an avatar with
         * versions but no id is dropped.
         */
        private fun toImageFromApi(dto: AccountAvatarDto?): ImageFromApi? {
            return dto?.id?.let {
                ImageFromApi(
                    id = dto.id.toString(),
                    versions = ImageVersions2(
                        dto.versions.map { toImageVersionEntry(it) }.toMap()
                    )
                )
            }
        }

        /**
         * Keeps the map key and replaces each missing string with "" and each missing size with 0.
         * For example, width null and height 480 give width 0 and height 480.
         */
        fun toImageVersionEntry(entry: Map.Entry<String, AccountImageVersionDto>): Pair<String, ImageVersion2> {
            return entry.key to ImageVersion2(
                entry.value.baseUrl ?: "",
                entry.value.thumbnailUrl ?: "",
                entry.value.extension ?: "",
                entry.value.mimeType ?: "",
                entry.value.width ?: 0,
                entry.value.height ?: 0
            )
        }

        /**
         * A missing relationship falls back to the name "no_relation" here, not to the empty name
         * used for accounts. The avatar goes through ImageMapper rather than toImageFromApi.
         */
        fun toFriend(it: FriendDto): Friend {
            return Friend(
                id = it.id.toString(),
                displayName = it.displayName ?: "",
                relationship = Relationship.getByName(it.relationship ?: "no_relation"),
                acceptsFriendsRequests = it.acceptsFriendsRequests,
                verified = it.verified,
                avatar = it.avatar?.let { image -> ImageMapper.toImage(image) },
                friendsCount = it.friendsCount,
                followersCount = it.followersCount,
                followedUsersCount = it.followedUsersCount,
                postsCount = it.postsCount
            )
        }

        private fun toMailingItem(it: MailingItemDto): MailingItem {
            return MailingItem(it.id, it.name, it.optOut)
        }

        /**
         * Produces exactly one MailingItem for each entry, in the same order as mailingLists.
         */
        fun toMailingItems(dto: MailingResponseDto): List<MailingItem> {
            return dto.mailingLists.map { item ->
                toMailingItem(item)
            }
        }

        /**
         * The author goes through toFriend, so the same display-name and relationship defaults
         * apply to message authors.
         */
        fun toConversationMessage(dto: UserNewMessageNotification): ConversationMessage {
            return ConversationMessage(
                id = dto.id,
                conversationId = dto.conversationId,
                content = dto.content,
                sentAt = dto.sentAt,
                author = toFriend(dto.author)
            )
        }

        /**
         * Conversion is left to the DTO's own toAuthToken.
         */
        fun toAuthenticationToken(dto: AuthenticationTokenDto): AuthenticationToken {
            return dto.toAuthToken()
        }

    }
}
