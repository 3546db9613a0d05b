/*
 * Wraps the requested new display name in one display_name property.
 */
package uk.co.valroro.disciple.core.service.settings.dto

data class ChangeDisplayNameRequestDto(val display_name: String)
