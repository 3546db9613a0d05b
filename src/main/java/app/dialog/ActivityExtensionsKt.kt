/*
 * Walks the chain of base contexts until a FragmentActivity turns up, otherwise throwing
 * IllegalStateException.
 */
package app.dialog

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

tailrec fun Context.getFragmentActivity(): FragmentActivity {
    // FragmentActivity is itself a ContextWrapper, so its branch must come first; tailrec turns
    // the recursion into a loop.
    return when (this) {
        is FragmentActivity -> this
        is ContextWrapper -> this.baseContext.getFragmentActivity()
        else -> throw IllegalStateException("The context should derive from View or Activity instances.")
    }
}
