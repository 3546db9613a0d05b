/*
 * Reads strings from the application's resources and formats plural strings with a compactly
 * formatted count, with an optional separate string for a zero amount.
 */
package app.media

import android.app.Application
import android.content.res.Resources

class StringResources(private val application: Application) {

    fun getPluralString(pluralRes: Int, amount: Int): String {
        // -1 turns off the zero-amount fallback, because only ids above -1 are used.
        return getPluralStringOrFallback(pluralRes, amount, -1)
    }

    fun getPluralStringOrFallback(pluralRes: Int, amount: Int, stringWhenEmpty: Int): String {
        // With amount 0 and a usable id, e.g. amount 0 and an "empty" string id, that string
        // replaces the plural entirely.
        if (amount == 0 && stringWhenEmpty > -1) {
            return resources.getString(stringWhenEmpty)
        }
        val callCount = CompactNumberFormatter.format(amount)
        val s = resources.getQuantityText(pluralRes, amount)
        // The plural text is used as a format pattern, with the compact count as its only
        // argument.
        return String.format(s.toString(), callCount)
    }

    val resources: Resources
        get() = application.getResources()

    fun getString(id: Int): String {
        return resources.getString(id)
    }
}
