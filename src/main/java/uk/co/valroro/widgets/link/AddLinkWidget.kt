/*
 * Shows a dismissible preview card for a link being added. bind subscribes one observer to the
 * view model's linkData, and each value goes to setLinkData, which fills or hides the card.
 * unsubscribe undoes this, and bind runs it first, so only one view model feeds the card at a
 * time.
 */
package uk.co.valroro.widgets.link

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import uk.co.valroro.odins.R.id as ViewIds
import app.lifecycle.ViewModelView
import link.AddLinkData
import link.AddLinkViewModel
import views.hide as setHidden
import views.unhide as setVisible
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView

internal class AddLinkWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<AddLinkViewModel> {

    override var vm: AddLinkViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_add_link_preview, this, true)
        findViewById<DImageView>(ViewIds.Add_Link_Dismiss_Button).setOnClickListener(::onDismissClick)
        // The card starts hidden and appears only once linkData delivers data with an image URL.
        setHidden()
        findViewById<ImageView>(ViewIds.Medium_Image).outlineProvider = AddLinkOutlineProvider()
        findViewById<ImageView>(ViewIds.Medium_Image).clipToOutline = true
    }

    private fun onDismissClick(v: View) {
        vm?.dismiss()
        // The card is hidden at once, without waiting for linkData to change, and this also runs
        // when no view model is bound.
        setHidden()
    }

    /**
     * One instance is kept so the removeObserver call in unsubscribe matches the observer that
     * bind registered.
     */
    private val linkObserver: Observer<AddLinkData?> = Observer {
        setLinkData(it)
    }

    private fun setLinkData(data: AddLinkData?) {
        // A null value, or a null or empty imageUrl, hides the card, so a link without an image
        // never shows its title and description alone.
        if (data != null && !data.imageUrl.isNullOrEmpty()) {
            setVisible()
            Glide.with(context).load(data.imageUrl).centerCrop().into(findViewById<ImageView>(ViewIds.Medium_Image))
            findViewById<DTextView>(ViewIds.Medium_Title).text = data.title
            findViewById<DTextView>(ViewIds.Medium_Description).text = data.description
        } else {
            setHidden()
        }
    }

    override fun bind(owner: LifecycleOwner, vm: AddLinkViewModel) {
        unsubscribe()
        this.vm = vm
        vm.linkData.observe(owner, linkObserver)
    }

    override fun unsubscribe() {
        vm?.linkData?.removeObserver(linkObserver)
        vm = null
    }
}
