/*
 * Edits one custom profile field as a form row. inflateView builds the row from one of two
 * layouts, then updateView fills in the hint, the helper text and the starting value, and sets up
 * input for the field's value type. NUMBER, URL, LONG and SHORT fields take typed text. MULTIPLE
 * and DATE fields make the visible text unfocusable and route taps through a separate focusable
 * EditText, which opens a choice dialog or a date picker. A picked value goes into both
 * customValue and the visible text, and addResult later turns the text, or myCalendar for dates,
 * into JSON keyed by field id.
 */
package app.account

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.attrs.getCustomThemeFromContext
import app.ui.attrs.replaceAlpha
import app.ui3.hideKeyboardFrom
import app.ui3.setBackgroundTint
import app.ui3.setGone
import app.views.applyTextStyle
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import java.math.BigInteger
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import uk.co.valroro.disciple.core.kernel.model.entity.Choice
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.materialdatetimepicker.date.HashtagsRepository

class CustomFieldView(context: Context) : RelativeLayout(context) {

    /**
     * Set only by inflateView, so reading it or calling anything that touches the views before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var textInputLayout: TextInputLayout
        private set
    private lateinit var textInputEditText: EditText
    /**
     * The focus target for MULTIPLE and DATE fields, whose focus listener opens the matching
     * dialog.
     */
    private lateinit var focusableEditText: EditText
    private var hintView: TextView? = null
    private var helperView: TextView? = null
    private var errorView: TextView? = null
    var customField: CustomUserField? = null

    var customValue: CustomValue? = null
    /**
     * Must be set before inflateView because it picks the layout, and it also decides whether
     * helper and error text go to helperView or to textInputLayout.
     */
    var usePlainColours: Boolean = false

    /**
     * The label last picked in the choice dialog, used as the preselection when customValue has no
     * value.
     */
    private var defaultValue: String? = null
    /**
     * For DATE fields this calendar, not the visible text, is the source of the value that
     * addResult sends.
     */
    var myCalendar: Calendar = Calendar.getInstance()
    /**
     * The formatted value from the last updateView, which hasChanged compares against the current
     * text.
     */
    private var originalValue: String? = ""

    /**
     * Mandatory public fields and all other public fields get a single space, and without a field
     * this is "". The trim in setHelperText treats the space as empty and hides helperView in
     * plain mode.
     */
    val helperText: String get() =
        customField?.let {
            when {
                !it.isPublic && !it.isMandatory -> "Not displayed on your profile"
                !it.isPublic && it.isMandatory -> "*Required. Not displayed on your profile."
                else -> " "
            }
        } ?: ""

    // An empty original value counts as "", so clearing a blank field is not a change
    val hasChanged: Boolean
        get() = !(if (originalValue.isNullOrEmpty()) "" else originalValue).equals(textInputEditText.text.toString())

    /**
     * updateView runs before addView, so the views are filled in before they are attached. Each
     * call inflates and adds another copy of the layout.
     */
    fun inflateView() {
        val viewLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val view = View.inflate(context, if (usePlainColours) R.layout.profile_edit_text_input_plain_colours else R.layout.profile_edit_text_input, null)
        errorView = view.findViewById(R.id.textinput_error)
        textInputLayout = view.findViewById(R.id.text_input_layout)
        textInputEditText = view.findViewById(R.id.text_input_edittext)
        focusableEditText = view.findViewById(R.id.focusable_et)
        hintView = view.findViewById(R.id.tv_hint)
        helperView = view.findViewById(R.id.tv_helper)
        errorView?.let { applyTextStyle(it, 7) }
        // Plain mode tints the input with the theme's post_detail colour at 0.2 alpha, which is
        // the same tint setHelperText applies again after an error.
        if (usePlainColours) textInputEditText.setBackgroundTint(textInputEditText.context.getCustomThemeFromContext().getColor("post_detail").replaceAlpha(0.2F))
        viewLayoutParams.addRule(CENTER_HORIZONTAL)
        view.layoutParams = viewLayoutParams
        updateView()
        addView(view)
    }

    /**
     * Returns without touching the views when no field is set. If customValue is null,
     * originalValue becomes null and the text ends up empty, which hasChanged treats as "".
     */
    fun updateView() {
        val field = customField ?: return
        val title = field.title
        val hintText = if (field.isMandatory) "$title*" else title
        textInputLayout.hint = hintText
        hintView?.text = hintText
        setHelperText(helperText)
        originalValue = customValue?.formatValue(field.valueType)
        textInputEditText.setText(originalValue)
        when (field.valueType) {
            ValueType.NUMBER -> {
                // With the counter off, counterMaxLength is never shown, and neither setting
                // limits what can be typed.
                textInputLayout.isCounterEnabled = false
                textInputLayout.counterMaxLength = 15
                textInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                textInputEditText.maxLines = 1
                textInputEditText.setLines(1)
            }
            ValueType.URL -> {
                textInputLayout.isCounterEnabled = false
                textInputLayout.counterMaxLength = 1000
                textInputEditText.inputType = InputType.TYPE_CLASS_TEXT
                textInputEditText.maxLines = 1
                textInputEditText.setLines(1)
            }
            ValueType.LONG -> {
                textInputLayout.counterMaxLength = 1000
                textInputLayout.isCounterEnabled = false
                // LONG is the only text type left multi-line, with no line cap.
                textInputEditText.setSingleLine(false)
                textInputEditText.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
            }
            ValueType.SHORT -> {
                textInputLayout.isCounterEnabled = false
                textInputLayout.counterMaxLength = 60
                textInputEditText.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
                textInputEditText.maxLines = 1
                textInputEditText.setLines(1)
            }
            // The visible text is unfocusable so no keyboard opens. The first tap moves focus to
            // the hidden field, and its listener opens the dialog. A later tap while it still has
            // focus opens the dialog directly, because focus does not change again.
            ValueType.MULTIPLE -> {
                focusableEditText.isEnabled = true
                focusableEditText.isFocusable = true
                focusableEditText.isFocusableInTouchMode = true
                focusableEditText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) openChoiceDialog(context, customValue, field) }
                textInputLayout.isCounterEnabled = false
                textInputEditText.isFocusable = false
                textInputEditText.setOnClickListener {
                    if (!focusableEditText.hasFocus()) {
                        focusableEditText.requestFocus()
                    } else {
                        openChoiceDialog(context, customValue, field)
                    }
                }
                textInputEditText.setLines(1)
            }
            ValueType.DATE -> {
                focusableEditText.isFocusable = true
                focusableEditText.isFocusableInTouchMode = true
                focusableEditText.isEnabled = true
                focusableEditText.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        openDatePicker()
                    }
                }
                textInputEditText.isFocusable = false
                textInputLayout.isCounterEnabled = false
                textInputEditText.setLines(1)
                textInputEditText.setOnClickListener {
                    if (!focusableEditText.hasFocus()) {
                        focusableEditText.requestFocus()
                    } else {
                        openDatePicker()
                    }
                }
                // The calendar is seeded from the stored date. If parseDate gives null, it keeps
                // the time it already had.
                customValue?.parseDate()?.let { date -> myCalendar.time = date }
            }
            else -> Unit
        }
    }

    /**
     * Reformats in the short locale date style only for DATE fields with text, so a cleared date
     * stays blank.
     */
    fun updateDateText() {
        val isDate = customField?.valueType == ValueType.DATE && !textInputEditText.text.isNullOrEmpty()

        if (isDate) {
            textInputEditText.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(myCalendar.time))
        }
    }

    /**
     * The context must be a FragmentActivity, or the cast when showing the picker throws. dateSet
     * is local to this call and tells the dismiss listener whether a date was picked during this
     * opening.
     */
    private fun openDatePicker() {
        hideKeyboardFrom()
        customValue?.parseDate()?.let { date -> myCalendar.time = date }
        var dateSet = false
        HashtagsRepository.newInstance(
            object : HashtagsRepository.DateSetListener{
                override fun onDateSet(view: HashtagsRepository?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    // The picker is opened with Calendar's zero-based month and its monthOfYear is
                    // written back unchanged, so values round-trip.
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    myCalendar.set(Calendar.MONTH, monthOfYear)
                    myCalendar.set(Calendar.YEAR, year)
                    customValue?.setDate(myCalendar.time)
                    dateSet = true
                    textInputEditText.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(myCalendar.time))
                }

            },
            myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // A dismissal without a picked date sets the stored date to the current time and
            // empties the text. An empty text then makes addResult send null for this field.
            onDismissListener = DialogInterface.OnDismissListener { if (!dateSet) { customValue?.setDate(Calendar.getInstance().time) ; textInputEditText.setText("") } }
        }.show((context as FragmentActivity).supportFragmentManager, "Datetimepicker")
    }

    /**
     * The labels come from the field's choices, or an empty array when there are none.
     */
    private fun openChoiceDialog(context: Context, value: CustomValue?, field: CustomUserField) {
        hideKeyboardFrom()
        val choices = field.choices?.map(Choice::label)?.toTypedArray() ?: arrayOf<String>()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(field.title)
        // The preselection is the index of the current value, or of the last pick, and 0 when that
        // is not found. For example, with labels A, B, C a value of B gives 1, while an unknown
        // value gives 0.
        var checkedItem = choices.indexOf(value?.value ?: defaultValue).takeIf { it != -1 } ?: 0
        // A pick writes the label to defaultValue, customValue and the visible text, then closes
        // the dialog.
        builder.setSingleChoiceItems(choices, checkedItem) { dialog, which ->
            checkedItem = which
            defaultValue = choices[checkedItem]
            value?.value = defaultValue!!
            textInputEditText.setText(defaultValue)
            dialog.dismiss()
        }

        val dialog = builder.create()
        // Clear appears only for optional fields and empties just the text. customValue keeps its
        // old label, but addResult reads the text and so sends null.
        if (!field.isMandatory) {
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Clear") { _, _ ->
                textInputEditText.setText("")
            }
        }
        dialog.show()
    }

    /**
     * Plain mode shows the error in red in helperView and turns the tint red instead of using the
     * layout's error. The red tint stays until setHelperText resets it, even if text is blank.
     */
    fun setErrorText(text: String) {
        if (usePlainColours) {
            textInputLayout.isErrorEnabled = false
            helperView?.setTextColor(textInputLayout.context.getColor(R.color.disciple_red))
            helperView?.text = text
            helperView?.setGone(text.trim().isEmpty())
            textInputEditText.setBackgroundTint(textInputLayout.context.getColor(R.color.disciple_red))
        } else {
            textInputLayout.error = text
        }
    }

    /**
     * In plain mode this undoes setErrorText by restoring the post_text colour and the post_detail
     * tint.
     */
    fun setHelperText(text: String) {
        if (usePlainColours) {
            helperView?.setTextColor(textInputLayout.context.getCustomThemeFromContext().getColor("post_text"))
            helperView?.text = text
            helperView?.setGone(text.trim().isEmpty())
            textInputLayout.isHelperTextEnabled = false
            textInputEditText.setBackgroundTint(textInputEditText.context.getCustomThemeFromContext().getColor("post_detail").replaceAlpha(0.2F))
        } else {
            textInputLayout.helperText = text
        }
    }

    /**
     * Adds nothing when no field is set. The key is the field id as a string, and blank text gives
     * a JSON null.
     */
    fun addResult(result: JsonObject) {
        customField?.let {
            val id = it.id
            val text = textInputEditText.text.toString()
            when {
                text.isBlank() -> result.add(id.toString(), null)
                // BigInteger(text) throws NumberFormatException on anything but an optional sign
                // and digits, and leading zeros drop, so "0042" becomes 42.
                it.valueType == ValueType.NUMBER -> result.addProperty(id.toString(), BigInteger(text))
                it.valueType == ValueType.DATE -> {
                    // The visible short-format text is never parsed back. The sent value is
                    // myCalendar in year-month-day form.
                    val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(myCalendar.time)
                    result.addProperty(id.toString(), date)
                }
                else -> result.addProperty(id.toString(), textInputEditText.text.toString())
            }
        }
    }

    /**
     * This assigns the listener, so it replaces any listener set before.
     */
    fun setFocusChangedListener(listener: OnFocusChangeListener) {
        textInputEditText.onFocusChangeListener = listener
    }

    fun setTextWatcher(textWatcher: TextWatcher) {
        // Each call adds another watcher, and earlier ones stay attached.
        textInputEditText.addTextChangedListener(textWatcher)
    }
}
