/*
 * Maps a few integer codes to PorterDuff modes; for example, 14 gives MULTIPLY and 4 falls back to
 * defaultMode.
 */
package ui.theme

import android.graphics.PorterDuff

fun Int.toPorterDuffMode(defaultMode: PorterDuff.Mode) = when (this) {
    3 -> PorterDuff.Mode.SRC_OVER
    5 -> PorterDuff.Mode.SRC_IN
    9 -> PorterDuff.Mode.SRC_ATOP
    14 -> PorterDuff.Mode.MULTIPLY
    15 -> PorterDuff.Mode.SCREEN
    16 -> PorterDuff.Mode.ADD
    else -> defaultMode
}
