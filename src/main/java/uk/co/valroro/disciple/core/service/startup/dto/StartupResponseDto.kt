package uk.co.valroro.disciple.core.service.startup.dto

data class StartupResponseDto(
    val user: UserAccountDto?,
    val unreadMessagesCount: Int,
    val friendRequestsCount: Int,
    val unreadPostCounts: HashMap<String, Int> = HashMap(),
    val ownedProducts: List<StartupOwnedProductDto>,
    val ownedSubscriptions: List<StartupOwnedSubscriptionDto>,
    val unreadActivitiesTotalCount: Int?,
    val updatesChannel: String,
    val onHoldAndroidSubscriptionPurchases: List<OnHoldSubscriptionsDto> = emptyList()
)
