/*
 * Checks custom form fields in a container view against three rules: mandatory content, maximum
 * length and URL format. Each field's text is read from its inner edit text. The container-level
 * methods walk the direct children, skip any that are not CustomFieldView, and combine the
 * per-field results. validateField also marks the field by coloring its text and setting one error
 * message, while isFieldValid only reports the mandatory and length results, without touching the
 * view or checking URLs. A null container counts as valid.
 */
package form

import android.util.Patterns
import android.view.ViewGroup
import app.account.CustomFieldView
import com.google.android.material.textfield.TextInputLayout
import androidx.core.content.ContextCompat as ContextColors
import app.ui.attrs.getCustomThemeFromContext
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextInputEditText

class FormValidator {

    /**
     * The field is validated before `&& allValid` is evaluated, so a failing field does not stop
     * later fields from getting their error shown. Children nested inside other groups are not
     * visited.
     */
    fun areFieldsValid(
        fieldsContainer: ViewGroup?,
        scrollToInvalid: Boolean
    ): Boolean {
        if (fieldsContainer != null) {
            var allValid = true
            (0 until fieldsContainer.childCount)
                .map { fieldsContainer.getChildAt(it) }
                .filter { it is CustomFieldView }
                .forEach {
                    allValid = validateField(it as CustomFieldView, scrollToInvalid) && allValid
                }
            return allValid
        }
        return true
    }

    /**
     * Same walk as the overload above but silent: it uses isFieldValid, so no colors or messages
     * change and URL fields are not checked.
     */
    fun areFieldsValid(fieldsContainer: ViewGroup?): Boolean {
        if (fieldsContainer != null) {
            var allValid = true
            (0 until fieldsContainer.childCount)
                .map { fieldsContainer.getChildAt(it) }
                .filter { it is CustomFieldView }
                .forEach {
                    allValid = isFieldValid(it as CustomFieldView) && allValid
                }
            return allValid
        }
        return true
    }

    fun isFieldValid(customField: CustomFieldView): Boolean {
        val textInput = customField.textInputLayout
        val requiredValid = isRequiredMet(customField)
        // Date and multiple-choice values skip the length rule, and a field with no customField
        // falls through to the text length check.
        val lengthValid = when (customField.customField?.valueType) {
            ValueType.DATE -> true
            ValueType.MULTIPLE -> true
            else -> isLengthOk(textInput)
        }

        return requiredValid && lengthValid
    }

    fun validateField(field: CustomFieldView, scrollToInvalid: Boolean = false): Boolean {
        val textInput = field.textInputLayout
        val requiredValid = isRequiredMet(field)
        val urlValid = isUrlValid(field)
        val lengthValid = when (field.customField?.valueType) {
            ValueType.DATE -> true
            ValueType.MULTIPLE -> true
            else -> isLengthOk(textInput)
        }

        val allValid = requiredValid && lengthValid && urlValid

        val context = field.textInputLayout.context

        val primaryColor = if (scrollToInvalid) {
            context.getCustomThemeFromContext().getColor("post_text")
        } else {
            context.getCustomThemeFromContext().getColor("post_text")
        }

        val errorColor = ContextColors.getColor(context, R.color.disciple_red)

        // Only the first failing rule is shown, in the order mandatory, length, URL; a too-long
        // field that is also a malformed URL shows only the length message.
        when {
            !requiredValid -> {
                textInput.editText?.setTextColor(errorColor)
                field.setHelperText(" ")
                field.setErrorText(field.context.getString(R.string.mandatory_field))
            }

            !lengthValid -> {
                textInput.editText?.setTextColor(errorColor)
                field.setHelperText(" ")
                field.setErrorText(field.context.getString(R.string.long_field))
            }

            !urlValid -> {
                textInput.editText?.setTextColor(errorColor)
                field.setHelperText(" ")
                field.setErrorText(field.context.getString(R.string.not_valid_url))
            }

            else -> {
                // Restores the field's own helper text, replacing the single space set by the
                // error branches.
                field.setHelperText(field.helperText)
                textInput.editText?.setTextColor(primaryColor)
            }
        }

        return allValid
    }

    fun isLengthOk(textInput: TextInputLayout): Boolean {
        val editText: DTextInputEditText = textInput.findViewById(R.id.text_input_edittext)
        // Surrounding whitespace is not counted, so with a maximum of 10, "  abcdefghij  " passes.
        val text = editText.text!!.trim()
        return text.length <= textInput.counterMaxLength
    }

    fun isRequiredMet(customField: CustomFieldView): Boolean {
        val editText: DTextInputEditText =
            customField.textInputLayout.findViewById(R.id.text_input_edittext)
        // Null or whitespace-only text counts as empty.
        val isContentPresent = editText.text?.isNotBlank() == true
        // A field without customField data is treated as optional, so it always passes this rule.
        val isMandatory = customField.customField?.isMandatory ?: false
        return isContentPresent || !isMandatory
    }

    fun isUrlValid(customField: CustomFieldView): Boolean {
        val editText: DTextInputEditText =
            customField.textInputLayout.findViewById(R.id.text_input_edittext)
        // Empty input passes, so optional URL fields may be left blank.
        if (!editText.text.isNullOrBlank()) return validUrl(customField, editText)
        return true
    }

    private fun validUrl(
        customField: CustomFieldView,
        editText: DTextInputEditText
    ): Boolean {
        return when (customField.customField?.valueType) {
            // The whole text must match the platform web-URL pattern, not just contain a URL.
            ValueType.URL -> Patterns.WEB_URL.matcher(editText.text.toString()).matches()
            else -> true
        }
    }
}
