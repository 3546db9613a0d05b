package uk.co.valroro.disciple.core.service.startup.dto

data class StartupOwnedSubscriptionDto(val subscription_name: String, val started_at: String, val expires_at: String)
