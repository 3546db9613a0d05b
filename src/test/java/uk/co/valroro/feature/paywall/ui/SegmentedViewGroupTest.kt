/*
 * One Robolectric test that builds the segmented control in code, adds three radio buttons, and
 * checks the colour list each one ends up with.
 */
package uk.co.valroro.feature.paywall.ui

import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.theme.ThemeColor

/** The multi-tier paywall's segmented control gives every segment, the middle ones too, the themed text colour. */
@RunWith(RobolectricTestRunner::class)
class SegmentedViewGroupTest {

    @Test
    fun `every segment's text takes the themed text colour, checked or not`() {
        val context = RuntimeEnvironment.getApplication()
        val group = SegmentedViewGroup(context, null)
        // Three segments give a first, a middle and a last one.
        repeat(3) { group.addView(RadioButton(context)) }

        for (index in 0 until group.childCount) {
            val colours = (group.getChildAt(index) as RadioButton).textColors
            assertEquals(ThemeColor.WALL_TEXT.colorInt(context), colours.defaultColor)
            // A checked segment's text takes the wall background colour; the 0 fallback covers no
            // state matching.
            assertEquals(ThemeColor.WALL_BACKGROUND.colorInt(context), colours.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        }
    }
}
