/*
 * Renders a digest email card bound to a DigestEmailViewModel. The open and enable buttons call
 * the view model, and a popup from the three-dots icon offers a single ignore entry. Pressing
 * enable switches the card to its enabled look at once. Later updates of the view model's enabled
 * LiveData do the same through an observer that bind registers. bind calls unsubscribe first, so
 * the observer of any earlier view model is removed before the new one is attached.
 */
package dorroren

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import mention.dpToPx
import mention.expandTouchArea
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView

class LinkPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), ViewModelView<DigestEmailViewModel> {

    override var vm: DigestEmailViewModel? = null

    /**
     * Kept as a single instance so removeObserver in unsubscribe finds the same observer that bind
     * registered.
     */
    private val enabledObserver = Observer<Boolean> { onEnabledChanged(it) }

    init {

        LayoutInflater.from(context).inflate(R.layout.wall_widget_digest_email, this, true)

        val threeDotsContainer: RelativeLayout = findViewById(R.id.title_layout)
        val threeDots: DImageView = findViewById(R.id.email_three_dots)

        // increase the touch area to improve usability
        threeDotsContainer.expandTouchArea(threeDots, context.dpToPx(48).toInt())

        findViewById<DImageView>(R.id.email_three_dots).setOnClickListener { onThreeDotsClick(it) }
        findViewById<DTextView>(R.id.open_button).setOnClickListener { onOpenClick(it) }
        findViewById<DTextView>(R.id.enable_button).setOnClickListener { onEnableClick(it) }
    }

    override fun unsubscribe() {
        vm?.enabledData?.removeObserver(enabledObserver)
        vm = null
    }

    override fun bind(owner: LifecycleOwner, vm: DigestEmailViewModel) {
        unsubscribe()
        this.vm = vm
        // The observer follows the owner's lifecycle, and LiveData delivers the current value, if
        // one is set, once the owner is active.
        this.vm?.enabledData?.observe(owner, enabledObserver)
    }

    private fun onThreeDotsClick(view: View) {
        // The popup is anchored to the icon itself, not to the clicked view passed in.
        showPopupMenu(findViewById<DImageView>(R.id.email_three_dots))
    }

    private fun onOpenClick(view: View) {
        vm?.open()
    }

    private fun onEnableClick(view: View) {
        // The enabled look is shown before the listener runs, so the card changes even without a
        // listener or a later markEnabled call.
        showEnabledState()
        vm?.enable()
    }

    private fun onIgnoreClick(popupWindow: PopupWindow, view: View) {
        vm?.ignore()
        // The popup is dismissed only after the view model has been told to ignore.
        popupWindow.dismiss()
    }

    private fun onEnabledChanged(enabled: Boolean?) {
        // The value is not checked: any update, including false or null, shows the enabled look.
        showEnabledState()
    }

    @SuppressLint("InflateParams")
    fun showPopupMenu(view: View) {
        // Reuses a three-button menu layout and hides block and report, so only the relabelled
        // ignore entry remains.
        val popupView: View = LayoutInflater.from(context).inflate(R.layout.popup_menu_friend, null)
        val blockButton: TextView = popupView.findViewById(R.id.btn_block)
        val ignoreButton: TextView = popupView.findViewById(R.id.btn_ignore)
        val reportButton: TextView = popupView.findViewById(R.id.btn_report)
        blockButton.visibility = View.GONE
        reportButton.visibility = View.GONE
        ignoreButton.text = context.getString(R.string.dont_remind_again)
        // Measured without limits so the popup width can come from its content before it is shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWindow = PopupWindow(popupView, popupView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.elevation = 20F
        ignoreButton.setOnClickListener { onIgnoreClick(popupWindow, it) }
        // An x offset of minus the full width puts the popup's right edge at the anchor's left
        // edge, just below the anchor.
        popupWindow.showAsDropDown(view, -popupView.measuredWidth, 0)
    }

    fun showEnabledState() {
        findViewById<DTextView>(R.id.email_title).text = context.getString(R.string.email_updates_enabled)
        findViewById<DTextView>(R.id.email_description).text = context.getString(R.string.email_enabled_description)
        // With the buttons and the menu icon hidden, open, enable and ignore can no longer be
        // reached from this card.
        findViewById<LinearLayout>(R.id.buttons_layout).visibility = View.GONE
        findViewById<DImageView>(R.id.email_three_dots).visibility = View.GONE
    }
}
