/*
 * Shows a tappable link preview with an image, a title and the URL's host, and a tap on the widget
 * calls the view model's click. Unlike the other two widgets, it never hides itself, so each value
 * from linkData only refreshes its contents. bind observes linkData through one observer, and
 * unsubscribe removes it and drops the view model.
 */
package uk.co.valroro.widgets.link

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import uk.co.valroro.odins.R.id as ViewIds
import app.lifecycle.ViewModelView
import link.LinkData
import link.LinkViewModel
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.view.LinkPreviewImage

internal class LinkWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<LinkViewModel> {

    override var vm: LinkViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_link, this, true)
        setOnClickListener(::onClick)
        // clipToOutline is what makes the provider's rounded shape cut the image; setting the
        // provider alone would not clip its drawing.
        findViewById<LinkPreviewImage>(ViewIds.Link_Medium_Image).outlineProvider = LinkOutlineProvider()
        findViewById<LinkPreviewImage>(ViewIds.Link_Medium_Image).clipToOutline = true
    }

    private fun onClick(v: View) {
        vm?.click()
    }

    private val linkObserver: Observer<LinkData> = Observer {
        setLinkData(it)
    }

    private fun setLinkData(data: LinkData) {
        // With an empty URL no load is started, so any earlier load is cleared and the image view emptied.
        if (data.imageUrl.isNotEmpty()) {
            Glide.with(context).load(data.imageUrl).centerCrop().into(findViewById<LinkPreviewImage>(ViewIds.Link_Medium_Image))
        } else {
            Glide.with(context).clear(findViewById<LinkPreviewImage>(ViewIds.Link_Medium_Image))
            findViewById<LinkPreviewImage>(ViewIds.Link_Medium_Image).setImageDrawable(null)
        }
        findViewById<DTextView>(ViewIds.Link_Medium_Title).text = data.title
        // Only the host of the URL is shown, and a URL without a scheme has no host, which leaves
        // the text null.
        findViewById<DTextView>(ViewIds.Link_Medium_Url).text = Uri.parse(data.url).host
    }

    override fun bind(owner: LifecycleOwner, vm: LinkViewModel) {
        // unsubscribe is called first so the previous view model's linkData stops reaching this
        // widget before the new one is observed.
        unsubscribe()
        this.vm = vm
        vm.linkData.observe(owner, linkObserver)
    }

    override fun unsubscribe() {
        vm?.linkData?.removeObserver(linkObserver)
        vm = null
    }
}
