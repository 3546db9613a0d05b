/*
 * One mailing entry: an id, a name and an opt-out flag that can change.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class MailingItem(val id: Int, val name: String, var optOut: Boolean)
