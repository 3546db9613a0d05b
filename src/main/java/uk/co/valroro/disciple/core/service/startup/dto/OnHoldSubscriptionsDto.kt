package uk.co.valroro.disciple.core.service.startup.dto

data class OnHoldSubscriptionsDto(
    val autoRenewing: Boolean? = null,
    val paymentState: String? = null,
    val subscription: SubscriptionDetailsDto?
)
