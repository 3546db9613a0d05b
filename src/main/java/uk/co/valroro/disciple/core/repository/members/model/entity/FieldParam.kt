/*
 * A named field with an optional single value and an optional value list, both null by default.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

data class FieldParam(val name: String, val value: Any? = null, val values: List<Any?>? = null)
