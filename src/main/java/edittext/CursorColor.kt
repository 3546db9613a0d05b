/*
 * Recolours the cursor only from API 29, leaving older devices unchanged.
 */
package edittext

import android.graphics.PorterDuff
import android.os.Build
import android.widget.EditText

/**
 * Tints the text cursor of an EditText.
 */
fun EditText.setCursorColor(color: Int) {
    if (Build.VERSION.SDK_INT >= 29) {
        // mutate keeps the tint from reaching other views that share the drawable.
        textCursorDrawable?.mutate()?.let {
            it.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            textCursorDrawable = it
        }
    }
}
