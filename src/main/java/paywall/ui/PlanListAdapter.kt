/*
 * Shows subscription plans as a list of checkable cards and reports the plan the user picks. The
 * adapter inflates each card and passes it the selection callback. The view holder binds the
 * title, subtitle and checked state, scales the card, and strokes its border when checked. A tap
 * flips the check box, and a change to checked sends the bound item to the callback. A checked
 * card and its box are disabled, so a tap cannot uncheck them; the checked state changes again
 * only through bind.
 */
package paywall.ui

import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R.id as IdRes
import uk.co.valroro.odins.R.layout as LayoutRes
import com.google.android.material.card.MaterialCardView
import ui.theme.ThemeColor

internal class PlanListAdapter(onItemSelected: (PlanListItem) -> Unit) :
    ListAdapter<PlanListItem, PlanListAdapter.PlanViewHolder>(PlanDiffCallback().createAdapter()) {
    val onItemSelectedFun = onItemSelected
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.planItem, parent, false)

        val listener = onItemSelectedFun
        return PlanViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val item: PlanListItem? = getItem(position)
        item?.let { holder.bind(it) }
    }

    internal class PlanViewHolder(view: View, onItemSelected: (PlanListItem) -> Unit) :
        RecyclerView.ViewHolder(view) {
        val onItemSelectedFun = onItemSelected
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        val titleView = view.findViewById(IdRes.planTitle) as TextView
        val subtitleView = view.findViewById(IdRes.planSubtitle) as TextView
        val checkBox = view.findViewById(IdRes.planCheckBox) as CheckBox

        var boundItem: PlanListItem? = null

        init {
            // The box only mirrors state; taps reach the whole card through the listener set
            // below.
            checkBox.isClickable = false
            applyTint()
            setupClickListener()
        }

        private fun handleClick(it: View) {
            setChecked(!checkBox.isChecked)

            if (checkBox.isChecked) {
                // Only a change to checked is reported. Before the first bind boundItem is null,
                // so nothing is sent.
                boundItem?.let(onItemSelectedFun)
            }
        }

        fun bind(item: PlanListItem) {
            // Must run before boundItem is assigned, because a null boundItem is how animatePress
            // recognizes the first bind.
            animatePress(item)
            boundItem = item
            titleView.text = item.title
            subtitleView.text = item.subtitle
            checkBox.contentDescription = item.title

            setChecked(item.isChecked)
            applyCardColor(item)
        }

        fun animateScale(view: View, fromScale: Float, toScale: Float, durationMillis: Long) {
            val scaleAnimation = ScaleAnimation(
                fromScale,
                toScale,
                fromScale,
                toScale,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            ).also {
                // fillAfter keeps the end scale after the animation ends, so an unchecked card
                // stays at 0.95 until its next bind.
                it.fillAfter = true
                it.duration = durationMillis
            }

            // Stops any running scale first so the new one starts from fromScale rather than
            // stacking on the old one.
            view.clearAnimation()

            view.startAnimation(scaleAnimation)
        }

        fun applyCardColor(item: PlanListItem) {
            (itemView as? MaterialCardView)?.let {
                it.applyStrokeStyle(
                    ThemeColor.POST_DETAIL.colorInt(itemView.context),
                    item.isChecked,
                    2
                )
            }
        }

        fun applyTint() {
            var context = itemView.context
            val tintColor = ThemeColor.POST_TINT.colorInt(context)
            val detailContext = itemView.context
            val detailColor = ThemeColor.POST_DETAIL.colorInt(detailContext)
            // The first matching state set wins: a checked box uses the tint color, and the empty
            // set catches every other state with the detail color.
            val array: Array<IntArray> = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )

            val ints = intArrayOf(tintColor, detailColor)
            val list: ColorStateList = ColorStateList(array, ints)

            checkBox.buttonTintList = list
        }

        fun setChecked(checked: Boolean) {
            val not_checked = !checked
            var shownBox = checkBox
            shownBox.isChecked = checked

            val planViewHolder = itemView
            // Disabling a checked card makes it ignore taps, so the user cannot uncheck the
            // selected plan.
            planViewHolder.isEnabled = not_checked

            val enabledBox = checkBox
            enabledBox.isEnabled = not_checked
        }

        // Grows the card when it becomes checked and shrinks it otherwise; the first bind is not animated.
        fun animatePress(item: PlanListItem) {
            val checked = item.isChecked
            var pair: Pair<Float, Float>
            // A checked card grows from 0.95 to 1.0, and an unchecked one shrinks from 1.0 to
            // 0.95.
            if (checked) {
                pair = 0.95f to 1.0f
            } else {
                pair = 1.0f to 0.95f
            }

            val fromScale = pair.first
            val toScale = pair.second
            var duration: Long

            // A zero duration makes the first bind jump straight to its scale. A recycled holder
            // still has boundItem from earlier, so it animates even when it now shows a different
            // plan.
            if (boundItem == null) {
                duration = 0L
            } else {
                var view = itemView
                var context = view.context
                var resources: Resources = context.resources
                val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

                duration = shortAnimTime.toLong()
            }
            animateScale(itemView, fromScale, toScale, duration)
        }

        fun setupClickListener() {
            itemView.setOnClickListener {
                handleClick(it)
            }
        }
    }

    companion object {
    }
}
