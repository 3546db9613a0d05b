package uk.co.valroro.disciple.core.service.subscription.dto

/**
 * The body of POST /api/v1/purchases/android; the app reads nothing from it.
 */
class PurchaseResponseDto
