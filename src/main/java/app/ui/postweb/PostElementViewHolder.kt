/*
 * Binds a post header element to its row view and turns taps into either a paywall launch or a
 * move to the next item. bind stores the element, a position and a last-row flag, then picks the
 * image or text layout and the arrow or lock icon. Clicks and updatePosition both consult
 * isActionRequired, which reads the stored position and the element's access flag. When it is
 * true, requestAction launches the paywall with every subscription plan name and calls
 * onActionComplete after a successful purchase. Otherwise a click asks the navigator to advance.
 */
package app.ui.postweb

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.attrs.replaceAlpha
import billing5.SubscriptionPlan
import paywall.ui.PaywallNavigation
import androidx.core.widget.TextViewCompat as i_2
import ui.theme.ThemeColor
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.odins.R

class PostElementViewHolder(

    itemView: View,
    private val actionHandler: PaywallNavigation?,
    private val navigator: PostPageNavigator?,
    private val onActionComplete: (() -> Unit)?

) : RecyclerView.ViewHolder(itemView) {

    private val bottomArrowIcon =
        itemView.findViewById<ImageView>(R.id.bottom_arrow_icon)
    private val imagePlay = itemView.findViewById<View>(R.id.imagePlay)
    private val itemBottomContainer = itemView.findViewById<View>(R.id.item_bottom_container)
    private val textBottom = itemView.findViewById<TextView>(R.id.textBottom)
    private val textCenter = itemView.findViewById<TextView>(R.id.textCenter)
    private val imageLoader: View = itemView.findViewById<View>(R.id.imageLoader)
    private val image: ImageView = itemView.findViewById<ImageView>(com.appsflyer.R.id.image)

    /**
     * Set by bind and read on click and in updatePosition; it is null until the first bind, so
     * taps before then do nothing.
     */
    var element: PostElementHeader? = null
    /**
     * Compared with 1 by isActionRequired; written by bind and by updatePosition.
     */
    private var position = 0
    /**
     * Chosen in bind and read by bindText and bindArrow to decide what shows below the row's
     * content.
     */
    private var isLast = true

    init {

        // Passes this holder, so the click reads whatever element is bound at tap time rather than
        // at construction.
        itemView.setOnClickListener { onItemClick(this, it) }

        styleText(textBottom)
        styleText(textCenter)
    }

    /**
     * True only when the stored position equals 1 and the element is locked; for example, position
     * 1 with isAllowed false needs the paywall.
     */
    private fun PostElementHeader.isActionRequired(): Boolean {

        val isFirstItem = position == 1
        val isLocked = !isAllowed

        return isFirstItem && isLocked
    }

    private fun requestAction() {

        // Without a paywall handler a locked header cannot be unlocked here, so the call does
        // nothing.
        val handler = actionHandler ?: return

        val products =
            SubscriptionPlan.all()
                .map { it.name }

        handler.launch(products.toSet()) {

            // Only a successful purchase triggers onActionComplete; any other result leaves the
            // screen as it is.
            if (it is PaywallNavigation.PurchaseResult.PurchaseSuccess) {

                onActionComplete?.invoke()
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    // Private (5)
    // -----------------------------------------------------------------------------------------
    private fun bindImage(e: PostElementHeader, api: ImageFromApi) {

        textCenter.visibility = View.GONE
        textBottom.visibility = View.VISIBLE
        textBottom.text = e.headerText

        itemBottomContainer.visibility = View.VISIBLE

        // The translucent tint is applied only when there is text over the image; with empty text
        // the container keeps whatever background it already had.
        if (!e.headerText.isNullOrEmpty()) {

            val backgroundColor = ThemeColor.POST_BACKGROUND.colorInt(itemView.context)
            itemBottomContainer.setBackgroundColor(backgroundColor.replaceAlpha(0.8f))
        }

        image.loadPostImage(api, imageLoader)
    }

    private fun bindText(e: PostElementHeader) {

        textCenter.visibility = View.VISIBLE
        textCenter.text = e.headerText

        itemBottomContainer.visibility = View.GONE

        // On rows that are not last, the bottom container stays visible and transparent, with its
        // text hidden.
        if (!isLast) {

            textBottom.visibility = View.GONE
            itemBottomContainer.visibility = View.VISIBLE
            itemBottomContainer.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun bindArrow(e: PostElementHeader) {

        if (e.isAllowed) {

            // Unlocked rows show the arrow only when another item follows; locked rows always show
            // the lock icon.
            bottomArrowIcon.visibility = if (isLast) View.GONE else View.VISIBLE
            bottomArrowIcon.setImageResource(R.drawable.icon_arrow)
        } else {

            bottomArrowIcon.visibility = View.VISIBLE
            bottomArrowIcon.setImageResource(R.drawable.icon_lock)
        }
    }

    private fun styleText(view: TextView) {

        // The arguments follow the library order: minimum 2, maximum 35 and step 2, then the unit
        // code 1, so the text shrinks to fit the view.
        i_2.setAutoSizeTextTypeUniformWithConfiguration(view, 2, 35, 2, 1)
    }

    private fun onItemClick(holder: PostElementViewHolder, view: View) {

        val element = holder.element ?: return

        if (element.isActionRequired()) {

            holder.requestAction()
        } else {

            holder.navigator?.advance()
        }
    }

    // -----------------------------------------------------------------------------------------
    // Public (2)
    // -----------------------------------------------------------------------------------------
    fun bind(e: PostElementHeader, position: Int, count: Int) {

        // Stores count, not position, as the value that isActionRequired compares with 1; for
        // example, bind(e, 0, 1) stores 1.
        this.position = count
        element = e

        // For example, position 2 with count 3 gives 2 >= 2, so the row is last.
        isLast = position >= count - 1

        imagePlay.visibility = if (e.isVideo) View.VISIBLE else View.GONE

        // An image selects the overlay layout; without one the text is centred instead.
        e.headerImage?.let {

            bindImage(e, it)
        } ?: bindText(e)

        bindArrow(e)
    }

    fun updatePosition(newPosition: Int) {

        // Called when a fling targets this row; if the new value makes a locked header require
        // action, the paywall opens at once without a tap.
        position = newPosition
        element?.takeIf { it.isActionRequired() }?.let { requestAction() }
    }

    companion object
}
