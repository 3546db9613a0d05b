/*
 * Holds one search filter and its SearchFields, built by FilterSourceMapper from a SearchFilter,
 * and passes each bulk operation on to the fields. Edit sessions depend on call order:
 * saveInitialValues snapshots each field, later edits make hasChanges true, and
 * restoreInitialValues rolls them back. The setters return the same instance so calls can be
 * chained.
 */
package app.members.search

import uk.co.valroro.disciple.core.service.members.dto.SearchFilter

class FilterSource(
    val filterId: String,
    val name: String,
    val label: String?,
    val fields: List<SearchField>
) {

    val isEqualsField: Boolean
        get() = name == "custom_user_field_equals"

    val isRangeField: Boolean
        get() = name == "custom_user_field_range"

    val isGroupMemberFilter : Boolean
        get() = filterId  == "gm"

    val isNtcFilter : Boolean
        get() = filterId == "ntc"

    /** A filter is selected while any of its visible fields holds a value. */
    val isFilterSelected: Boolean
        get() = fields.any { it.isActive }

    /**
     * Hidden fields keep their values, so a cleared filter can still carry them while
     * isFilterSelected turns false.
     */
    fun clearFields() {
        fields
            .filter { it.type != FieldType.HIDDEN }
            .forEach { it.clearValue() }
    }

    /**
     * Unlike clearFields this also covers hidden fields, returning each to the snapshot from its
     * last saveInitialValue or its construction.
     */
    fun restoreInitialValues() {
        fields.forEach { it.restoreInitialValue() }
    }

    fun saveInitialValues() {
        fields.forEach { it.saveInitialValue() }
    }

    fun hasChanges(): Boolean {
        return fields.any { it.isModified }
    }

    fun hasNtcField(): Boolean {
        return fields.any { it.isActive }
    }

    /**
     * Applies value to each visible field with this name and does nothing when none match; how the
     * value lands depends on the field type, as SearchField.applyValue shows.
     */
    fun setFieldValue(name: String, value: Any?): FilterSource {
        fields
            .filter { it.isVisible && it.name == name }
            .forEach { it.applyValue(value) }

        return this
    }

    fun setAllFieldValues(value: Any?): FilterSource {
        fields
            .filter { it.isVisible }
            .forEach { it.applyValue(value) }

        return this
    }

    fun setGroupKey(value: String): FilterSource = setFieldValue("group_key", value)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterSource) return false
        return filterId == other.filterId &&
            name == other.name &&
            label == other.label &&
            fields == other.fields
    }

    override fun hashCode(): Int {
        var result = filterId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + fields.hashCode()
        return result
    }

    override fun toString(): String {
        return "FilterSource(id=$filterId, name=$name, label=$label, fields=$fields)"
    }

    class FilterSourceMapper(val fieldSourceMapper: SearchField.SearchFieldMapper) {
        /**
         * Fields whose type string FieldTypeParser does not recognise map to null and are dropped,
         * so fields can be shorter than filter.fields.
         */
        fun map(filter: SearchFilter) : FilterSource {
            val fields = filter.fields.mapNotNull {
                fieldSourceMapper.map(it)
            }
            return FilterSource(filter.id, filter.name, filter.label, fields)
        }
    }
}
