/*
 * Groups FieldParam entries under a filter name and an optional id.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

data class FilterParam(val name: String, val id: String?, val fields: List<FieldParam>)
