package uk.co.valroro.disciple.core.service.startup.dto

data class StartupOwnedProductDto(
    val product_name: String,
    val quantity: Int,
    val available_quantity: Int
)
