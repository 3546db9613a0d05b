/*
 * Carries the single email string sent when changing the display email.
 */
package uk.co.valroro.disciple.core.service.settings.dto

data class ChangeDisplayEmailRequestDto(val email: String)
