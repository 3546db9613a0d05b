/*
 * Styles a RadioGroup as a row of joined segments whose look follows the checked state. Each
 * addView reruns a styling pass that gives RadioButton children state-list backgrounds and theme
 * text colours according to their position. An internal checked-change listener moves a single
 * icon to the checked button and then calls an optional outside delegate. Colours come from
 * ThemeColor values resolved against the view's context.
 */
package uk.co.valroro.feature.paywall.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat as ContextColors
import top.defaults.drawabletoolbox.DrawableBuilder
import paywall.ui.dp
import uk.co.valroro.odins.R.drawable as DrawableIds
import ui.theme.ThemeColor
import widget.TextStyler

class SegmentedViewGroup(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
    /**
     * Declared above init so it is assigned before init registers it. Callers add behaviour
     * through setOnCheckedChangeListenerDelegate, because calling setOnCheckedChangeListener would
     * replace this listener.
     */
    private val checkedChangeListener: CheckedChangeListener = CheckedChangeListener()
    /**
     * Computed on first use from 5.dp() and truncated to whole pixels.
     */
    private val radius by lazy { 5.dp().toInt() }

    init {
        setOnCheckedChangeListener(checkedChangeListener)
    }

    /**
     * A getter, so every read returns a new builder, and corner changes made in the create
     * functions never carry over to other buttons.
     */
    private val checkedState: DrawableBuilder
        get() = DrawableBuilder()
            .rectangle()
            .solidColor(ThemeColor.WALL_DETAIL.colorInt(context))
            .cornerRadius(radius)

    private val normalState: DrawableBuilder
        get() = DrawableBuilder()
            .rectangle()
            .withStroke()
            .strokeColor(ThemeColor.WALL_DETAIL.colorInt(context))
            .cornerRadius(radius)

    /**
     * Checked buttons use WALL_BACKGROUND text and all others WALL_TEXT. The empty state set
     * matches every state, so it has to stay last.
     */
    private val themedTextColor: ColorStateList
        get() = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                ThemeColor.WALL_BACKGROUND.colorInt(context),
                ThemeColor.WALL_TEXT.colorInt(context)
            )
        )

    /**
     * Children that are not RadioButtons are skipped. With three buttons, the first gets square
     * right corners, the last square left corners, and the middle one square corners all round. A
     * lone button keeps every corner rounded.
     */
    private fun updateButtonStyles() {
        val buttons = mutableListOf<RadioButton>()
        repeat(childCount) { index ->
            (getChildAt(index) as? RadioButton)?.let(buttons::add)
        }
        when (buttons.size) {
            0 -> Unit
            1 -> {
                buttons.first().apply {
                    background = createCornerDrawable(radius)
                    setTextColor(themedTextColor)
                    TextStyler.applyTextColor(this, themedTextColor)
                }
            }
            else -> {
                val first = buttons.first()
                first.apply {
                    background = createRightCornerDrawable()
                    setTextColor(themedTextColor)
                    TextStyler.applyTextColor(this, themedTextColor)
                }

                val last = buttons.last()
                last.apply {
                    background = createLeftCornerDrawable()
                    setTextColor(themedTextColor)
                    TextStyler.applyTextColor(this, themedTextColor)
                }

                // Copies the list and removes both ends so only the middle buttons remain. With
                // exactly two buttons this list is empty.
                buttons
                    .toMutableList()
                    .apply {
                        remove(first)
                        remove(last)
                    }
                    .onEach { it.background = createCornerDrawable(0) }
                    .forEach { TextStyler.applyTextColor(it, themedTextColor) }
            }
        }
    }

    /**
     * Restyles all buttons after each child is attached, because a new child can change which
     * button is first or last.
     */
    override fun addView(child: View) {
        super.addView(child)
        updateButtonStyles()
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        updateButtonStyles()
    }

    /**
     * StateListDrawable uses the first state that matches, so the checked entry must come before
     * the catch-all empty one.
     */
    private fun createCornerDrawable(cornerRadius: Int): Drawable =
        StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                checkedState
                    .cornerRadius(cornerRadius)
                    .build()
            )

            addState(
                intArrayOf(),
                normalState
                    .cornerRadius(cornerRadius)
                    .build()
            )
        }

    /**
     * Squares the left corners; updateButtonStyles gives this drawable to the last button.
     */
    private fun createLeftCornerDrawable(): Drawable =
        StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                checkedState
                    .topLeftCorner(0)
                    .bottomLeftCorner(0)
                    .build()
            )

            addState(
                intArrayOf(),
                normalState
                    .topLeftCorner(0)
                    .bottomLeftCorner(0)
                    .build()
            )
        }

    /**
     * Squares the right corners; updateButtonStyles gives this drawable to the first button.
     */
    private fun createRightCornerDrawable(): Drawable =
        StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                checkedState
                    .topRightCorner(0)
                    .bottomRightCorner(0)
                    .build()
            )

            addState(
                intArrayOf(),
                normalState
                    .topRightCorner(0)
                    .bottomRightCorner(0)
                    .build()
            )
        }

    /**
     * Passing null removes the delegate, while the icon handling keeps running.
     */
    fun setOnCheckedChangeListenerDelegate(listener: ((group: RadioGroup, checkedId: Int) -> Unit)?) {
        checkedChangeListener.delegate = listener
    }

    companion object

    private class CheckedChangeListener : OnCheckedChangeListener {
        private var checkedDrawable: Drawable? = null
        var delegate: ((group: RadioGroup, checkedId: Int) -> Unit)? = null

        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // The icon is loaded once and cached. The same instance is set on the checked button
            // and cleared from every other RadioButton.
            val drawable = checkedDrawable
                ?: ContextColors.getDrawable(group.context, DrawableIds.placeholderResId).also {
                    checkedDrawable = it
                }

            for (index in 0 until group.childCount) {
                val childView = group.getChildAt(index) as? RadioButton ?: continue
                if (childView.id == checkedId) {
                    childView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                } else {
                    childView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
            // Runs after the icons are updated and receives checkedId unchanged, which RadioGroup
            // sets to -1 when the check is cleared.
            delegate?.invoke(group, checkedId)
        }
    }
}
