/*
 * Holds one custom field id, a reassignable value and a nullable urlType.
 */
package uk.co.valroro.disciple.core.service.startup.dto

data class UserCustomValueDto(val fieldId: Int, var value: String, var urlType: String?)
