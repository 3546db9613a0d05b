/*
 * Shows a tappable preview of a link inside a comment, and a tap anywhere on the widget calls the
 * view model's click. bind swaps in a view model and observes its linkData, and each value goes to
 * setLinkData. unsubscribe removes that observer and drops the view model.
 */
package uk.co.valroro.widgets.link

import android.content.Context
import android.net.Uri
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
import app.lifecycle.nonNullObserver
import link.CommentLinkData
import link.CommentLinkViewModel
import app.ui3.setGone
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView

class CommentLinkWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<CommentLinkViewModel> {

    override var vm: CommentLinkViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_comment_link_preview, this, true)
        setOnClickListener(::onClick)
        findViewById<ImageView>(ViewIds.Image_Medium).outlineProvider = CommentLinkOutlineProvider()
        findViewById<ImageView>(ViewIds.Image_Medium).clipToOutline = true
    }

    private fun onClick(v: View) {
        vm?.click()
    }

    private val linkObserver: Observer<CommentLinkData?> = nonNullObserver {
        setLinkData(it)
    }

    private fun setLinkData(data: CommentLinkData?) {
        // The gone flag is true for null data or an empty imageUrl, but the fields below are still
        // filled for any non-null data, even when the flag is true.
        setGone(data == null || data.imageUrl.isEmpty())
        data?.run {
            Glide.with(context).load(imageUrl).centerCrop().into(findViewById<ImageView>(ViewIds.Image_Medium))
            findViewById<DTextView>(ViewIds.Medium_Title).text = title
            findViewById<DTextView>(ViewIds.Medium_Description).text = Uri.parse(data.url).host
        }
    }

    override fun bind(owner: LifecycleOwner, vm: CommentLinkViewModel) {
        unsubscribe()
        this.vm = vm
        vm.linkData.observe(owner, linkObserver)
    }

    override fun unsubscribe() {
        vm?.linkData?.removeObserver(linkObserver)
        vm = null
    }
}
