package uk.co.valroro.disciple.core.service.startup.dto

data class SubscriptionDetailsDto(
    val packageName: String? = null,
    val subscriptionId: String? = null
)
