/*
 * Pairs an integer id with a display label for one selectable choice.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class ChoiceDto(
    val id: Int,
    val label: String
)
