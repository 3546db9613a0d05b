/*
 * Builds a MembersSearchParam from the loaded filters. Only filters where hasNtcField holds are
 * considered, each is reduced to the fields that carry a value, and a filter left with no such
 * field is dropped.
 */
package app.members.search

import uk.co.valroro.disciple.core.repository.members.model.entity.FieldParam
import uk.co.valroro.disciple.core.repository.members.model.entity.FilterParam
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam

class SearchParamBuilder {

    fun buildSearchParam(filters: List<FilterSource>) = filters
        .filter { it.hasNtcField() }
        .map { filter ->
            val fieldParams: List<FieldParam> = filter.fields.mapNotNull { field ->
                field.toFieldParam()
            }
            if (fieldParams.isNotEmpty()) {
                FilterParam(
                    name = filter.name,
                    id = filter.filterId,
                    fields = fieldParams
                )
            } else {
                null
            }
        }.mapNotNull { it }
        .let(::MembersSearchParam)

    fun SearchField.toFieldParam(): FieldParam? = when {
        // value2 wins over selected options, so a field holding both sends only value2.
        value2 != null -> {
            // Doubles are truncated toward zero, so 3.9 is sent as 3.
            if (value2 is Double) {
                FieldParam(
                    name = name,
                    value = (value2 as Double).toLong()
                )
            } else {
                if (type == FieldType.NUMBER) {
                    // A NUMBER field whose value is not a Double must parse as a whole number:
                    // "12" gives 12, while "12.5" or "abc" gives null and the field is left out.
                    value2.toString().toLongOrNull()?.let {
                        FieldParam(
                            name = name,
                            value = it
                        )
                    }
                }
                else {
                    FieldParam(
                        name = name,
                        value = value2
                    )
                }
            }
        }
        // Multi-select fields send the values of all chosen options as one list.
        selectedOptions.isNotEmpty() -> FieldParam(
            name = name,
            values = selectedOptions.map { it.value }
        )
        else -> null
    }
}
