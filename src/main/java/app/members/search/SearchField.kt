/*
 * Models one filter field whose value lives in value2 or, for LIST fields, in selectedOptions
 * chosen from options. A snapshot of both is taken at construction and again by saveInitialValue;
 * isModified compares against it and restoreInitialValue copies it back. SearchFieldMapper builds
 * fields from FilterField data and yields null for unknown type strings.
 */
package app.members.search

import uk.co.valroro.disciple.core.service.members.dto.FieldOnlyIfField
import uk.co.valroro.disciple.core.service.members.dto.FieldOption
import uk.co.valroro.disciple.core.service.members.dto.FilterField

class SearchField(
    val name: String,
    val label: String? = null,
    val type: FieldType? = null,
    var value2: Any? = null,
    val onlyIfFields: List<FieldOnlyIfField>? = null,
    val options: List<FieldOption> = emptyList(),
    val selectedOptions: MutableList<FieldOption> = mutableListOf()
) {
    private var initialValue: Any? = value2
    /**
     * A copy, so later changes to selectedOptions do not alter the snapshot.
     */
    private val initialSelectedOptions: MutableList<FieldOption> = ArrayList(selectedOptions)

    /**
     * Hidden fields never count as active, whatever they hold.
     */
    val isActive: Boolean
        get() = type != FieldType.HIDDEN && (value2 != null || selectedOptions.size > 0)

    val isVisible: Boolean
        get() = type != FieldType.HIDDEN

    fun clearValue() {
        value2 = null
        selectedOptions.clear()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchField) return false
        return name == other.name &&
            label == other.label &&
            type == other.type &&
            value2 == other.value2 &&
            onlyIfFields == other.onlyIfFields &&
            options == other.options &&
            selectedOptions == other.selectedOptions
    }

    override fun hashCode(): Int {
        var hashCode = name.hashCode()
        hashCode = 31 * hashCode + (label?.hashCode()?: 0)
        hashCode = 31 * hashCode + (type?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (value2?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (onlyIfFields?.hashCode() ?: 0)
        hashCode = 31 * hashCode + options.hashCode()
        hashCode = 31 * hashCode + selectedOptions.hashCode()
        return hashCode
    }

    /**
     * For example, a field created with value2 null becomes modified after applyValue("x") on a
     * non-LIST field and unmodified again after restoreInitialValue.
     */
    val isModified: Boolean
        get() = value2 != initialValue || initialSelectedOptions != selectedOptions

    fun restoreInitialValue() {
        value2 = initialValue
        selectedOptions.clear()
        selectedOptions.addAll(initialSelectedOptions)
    }

    /**
     * A LIST field adds the first option whose value equals value and ignores an unmatched value;
     * the option is added even if it is already selected. Other types overwrite value2.
     */
    fun applyValue(value: Any?) {
        if(type == FieldType.LIST) {
            val option = options.find { it.value == value }
            option?.let {
                selectedOptions.add(it)
            }
        } else {
            value2 = value
        }
    }

    fun saveInitialValue() {
        initialValue = value2
        initialSelectedOptions.clear()
        initialSelectedOptions.addAll(selectedOptions)
    }

    var value: Any?
        get() = value2
        set(value) {
            this.value2 = value
        }

    override fun toString(): String {
        return "FieldSource(name=$name, label=$label, type=$type, value=$value2, onlyIfField=$onlyIfFields, options=$options, selectedOptions=$selectedOptions)"
    }

    companion object

    class SearchFieldMapper(val fieldTypeMapper: FieldType.FieldTypeParser) {
        fun map(field: FilterField): SearchField? {
            val fieldType = fieldTypeMapper.fromString(field.type) ?: return null
            // selectedOptions starts empty, so the initial snapshot holds only field.value.
            return SearchField(field.name, field.label, fieldType, field.value, field.onlyIfField, field.options ?: emptyList())
        }
    }
}
