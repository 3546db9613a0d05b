/*
 * Reads and writes a CircleProgressBar's private fields by the fixed names q, c and l: it writes
 * an int into c and reads a ProgressState from q and a Paint from l. Each Field is resolved lazily
 * once and cached. If a lookup fails the field stays null, which turns its setter into a no-op and
 * its getter into a null result.
 */
package ui.theme

import android.graphics.Paint
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import progress.ProgressState
import java.lang.reflect.Field

object ProgressBarReflection {

    private val stateField: Field? by lazy {
        try {
            CircleProgressBar::class.java.getDeclaredField("q").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }
    }

    private val progressField: Field? by lazy {
        try {
            CircleProgressBar::class.java.getDeclaredField("c").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }
    }

    private val paintField: Field? by lazy {
        try {
            CircleProgressBar::class.java.getDeclaredField("l").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }
    }

    fun setProgress(progressBar: CircleProgressBar, progress: Int) {
        // Field.set unboxes the Int for an int field; an incompatible field type throws
        // IllegalArgumentException, which is not caught here.
        progressField?.set(progressBar, progress)
    }

    fun getState(progressBar: CircleProgressBar): ProgressState? {
        // as? returns null when the value is null or is not a ProgressState.
        return stateField?.get(progressBar) as? ProgressState
    }

    fun getPaint(progressBar: CircleProgressBar): Paint? {
        return paintField?.get(progressBar) as? Paint
    }
}
