/*
 * Pairs a custom field id with a mutable string value and an optional URL type.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CustomValueDto(
    val fieldId: Int,
    var value: String,
    var urlType: String?
)
