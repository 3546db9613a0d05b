/*
 * Sets an EditText's cursor drawable: through the public property on API 29 and up, and otherwise
 * by reflective writes into TextView's private editor object.
 */
package ui.theme

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.widget.EditText
import android.widget.TextView

@SuppressLint("DiscouragedPrivateApi")
fun EditText.setCursorDrawable(drawable: Drawable) {
    // On API 29 and up the property is public, so no reflection runs.
    if (Build.VERSION.SDK_INT >= 29) {
        textCursorDrawable = drawable
        return
    }

    // Any failure, such as a field that does not exist, is logged and swallowed, and the view is
    // left unchanged.
    try {
        //Get Editor
        val mEditorField = TextView::class.java.getDeclaredField("mEditor")
        mEditorField.isAccessible = true
        val mEditor = mEditorField.get(this)

        //Set the center select handle drawable
        val cursorField = mEditor.javaClass.getDeclaredField("mSelectHandleCenter")
        cursorField.isAccessible = true
        cursorField.set(mEditor, drawable)
    } catch (e: Throwable) {
        Log.e("CompatEditText", "setCursorDrawable error", e)
    }
}
