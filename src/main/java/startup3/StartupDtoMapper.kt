/*
 * Turns the startup DTO tree from the service into domain models. toStartupResponse is the only
 * public entry point; it maps the optional user and walks each list, handing every element to a
 * private converter. A converter whose input is nullable returns null for null input rather than
 * failing. Relationship, role and URL type are looked up from strings through their getByName
 * helpers.
 */
package startup3

import app.image.ImageMapper
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.AgreedLegal
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.repository.startup.model.OnHoldSubscriptions
import uk.co.valroro.disciple.core.repository.startup.model.StartupOwnedProduct
import uk.co.valroro.disciple.core.repository.startup.model.StartupOwnedSubscription
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.disciple.core.repository.startup.model.SubscriptionDetails
import uk.co.valroro.disciple.core.service.startup.dto.OnHoldSubscriptionsDto
import uk.co.valroro.disciple.core.service.startup.dto.StartupOwnedProductDto
import uk.co.valroro.disciple.core.service.startup.dto.StartupOwnedSubscriptionDto
import uk.co.valroro.disciple.core.service.startup.dto.StartupResponseDto
import uk.co.valroro.disciple.core.service.startup.dto.SubscriptionDetailsDto
import uk.co.valroro.disciple.core.service.startup.dto.UserAccountDto
import uk.co.valroro.disciple.core.service.startup.dto.UserAgreedLegalDto
import uk.co.valroro.disciple.core.service.startup.dto.UserCustomValueDto

object StartupDtoMapper {

    /**
     * Copies the DTO field by field: the id becomes a string, an avatar is mapped only when
     * present, and the custom values are collected into a new ArrayList.
     */
    private fun toAccount(dto: UserAccountDto?): Account? {
        return dto?.let {
            Account(
                    id = it.id.toString(),
                    email = it.email,
                    displayName = it.displayName,
                    avatar = it.avatar?.let { img -> ImageMapper.toImage(img) },
                    relationship = Relationship.getByName(it.relationship),
                sex = it.sex,
                canPush =it.canPush,
                accessibleWalls = it.accessibleWalls,
                role = RoleType.getByName(it.role),
                verified = it.verified,
                emailConfirmationRequired = it.emailConfirmationRequired,
                emailConfirmed = it.emailConfirmed,
                followed = it.followed,
                followable =it.followable,
                friendsCount = it.friendsCount,
                followersCount = it.followersCount,
                customValues = ArrayList(it.customUserValues.map { value: UserCustomValueDto -> value.toCustomValue() }),
                trialTaken = it.trialTaken,
                agreedLegal = it.agreedLegal.toAgreedLegal(),
                onboardingCompleted = it.onboardingCompleted,
                followingCount = it.followedUsersCount,
                postsCount = it.postsCount
            )
        }

    }

    /**
     * A null urlType is passed on as an empty string, so getByName always gets a non-null name.
     */
    private fun UserCustomValueDto.toCustomValue() = CustomValue(
        fieldId = this.fieldId,
        value = this.value,
        urlType = UrlType.getByName(this.urlType.orEmpty())
    )

    /**
     * A null subscription DTO gives null, so an on-hold entry may lack subscription details.
     */
    private fun SubscriptionDetailsDto?.toSubscriptionDetails() = this?.let {
        SubscriptionDetails(
            packageName = it.packageName,
            subscriptionId = it.subscriptionId
        )
    }

    /**
     * Keeps the renewal flag and payment state and maps the nested subscription.
     */
    private fun OnHoldSubscriptionsDto.toOnHoldSubscriptions() = OnHoldSubscriptions(
        autoRenewing = this.autoRenewing,
        paymentState = this.paymentState,
        subscription = this.subscription.toSubscriptionDetails()
    )

    /**
     * Copies the product counts one to one.
     */
    private fun StartupOwnedProductDto.toOwnedProduct() = StartupOwnedProduct(
        product_name = this.product_name,
        quantity = this.quantity,
        available_quantity = this.available_quantity
    )

    /**
     * Copies the name and both dates unchanged.
     */
    private fun StartupOwnedSubscriptionDto.toOwnedSubscription() = StartupOwnedSubscription(
        subscription_name = this.subscription_name,
        started_at = this.started_at,
        expires_at = this.expires_at
    )

    /**
     * The counts and updatesChannel pass through as they are; each list keeps its length and
     * order, and a null user gives a null account.
     */
    fun toStartupResponse(entry: StartupResponseDto): StartupResponse {
        return entry.run {

            StartupResponse(
                user = toAccount(user),
                unreadMessagesCount = unreadMessagesCount,
                friendRequestsCount = friendRequestsCount,
                unreadPostCounts = unreadPostCounts,
                ownedProducts = ownedProducts.map { it.toOwnedProduct() },
                ownedSubscriptions = ownedSubscriptions.map { it.toOwnedSubscription() },
                onHoldAndroidSubscriptionPurchases = onHoldAndroidSubscriptionPurchases.map { it.toOnHoldSubscriptions() },
                unreadActivitiesTotalCount = unreadActivitiesTotalCount,
                updatesChannel = updatesChannel
            )
        }
    }

    /**
     * Carries over both legal versions, or returns null when the user has no agreed legal data.
     */
    private fun UserAgreedLegalDto?.toAgreedLegal(): AgreedLegal? {
        return this?.let {
            AgreedLegal(
                privacyPolicyVersion = it.privacyPolicyVersion,
                termsConditionsVersion = it.termsConditionsVersion
            )
        }
    }

}
