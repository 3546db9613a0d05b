/*
 * Looks up the input method manager as a system service of the given context.
 */
package utils

import android.content.Context
import android.view.inputmethod.InputMethodManager

object InputMethodUtils {
    fun inputMethodManager(context: Context): InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
