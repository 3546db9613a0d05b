/*
 * Holds the value given for one custom field, matched by fieldId.
 */
package uk.co.valroro.disciple.core.service.friendaccount.dto

data class CustomValueDto(
        val fieldId: Int,
        var value: String,
        var urlType: String?
)
