/*
 * Text view that can report whether its laid-out text needs more lines than maxLines allows.
 */
package app.ui3

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

open class EllipsizingTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    androidx.appcompat.widget.AppCompatTextView(
        context, attrs, defStyle
    ) {
    /**
     * Compares the laid-out line count with the maxLines limit; for example, 5 lines with maxLines
     * 3 gives true.
     */
    fun isTruncated(): Boolean = lineCount > maxLines
}
