/*
 * Offers a small DSL over TextWatcher for text changes and a shortcut for checked-state listeners.
 */
package extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.CompoundButton
import android.widget.TextView

/**
 * The text watcher that textChangedListener builds: onTextChanged sets what runs with the new
 * text on each change.
 */
class TextChangedListener : TextWatcher {
    /**
     * Defaults to a no-op, so a watcher whose init never calls onTextChanged does nothing.
     */
    private var onChanged: (CharSequence?) -> Unit = {}

    /**
     * Replaces any earlier action; only the last one set is used.
     */
    fun onTextChanged(action: (CharSequence?) -> Unit) {
        onChanged = action
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChanged(s)

    /**
     * Only onTextChanged is forwarded; the before and after callbacks stay empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}

/**
 * Watches the text of the view with the listener that init sets up.
 */
fun TextView.textChangedListener(init: TextChangedListener.() -> Unit) =
    addTextChangedListener(TextChangedListener().apply(init))

/**
 * Runs the listener with the button and its new state on each change of its checked state.
 */
fun CompoundButton.bindCheckedChange(listener: (CompoundButton, Boolean) -> Unit) =
    setOnCheckedChangeListener(listener)
