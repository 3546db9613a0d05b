package uk.co.valroro.disciple.core.service.config.dto

/**
 * The configuration's products block; the app reads nothing from it.
 */
class ProductsDto
