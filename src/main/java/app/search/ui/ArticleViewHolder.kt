/*
 * Binds one article search result to its row: title, type icon, publish time, cover image and
 * premium badges. The adapter calls bindCustomView, which casts and hands off to bind. bind fills
 * the text and icon first, then calls bindCardImage and bindTopicLabels, which may undo parts of
 * that. The bound item is kept in currentItem, so the listener set once in the constructor reports
 * whichever row is bound at tap time.
 */
package app.search.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.cardview.setStrokeIfVisible
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.media.formatRelativeTime
import archive.ArchiveItem
import archive.FileType
import com.google.android.material.card.MaterialCardView
import model.Identifiable
import paywall.ui.bindImage
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.odins.R
import clicks.bind

internal class ArticleViewHolder(
    rootView: View,
    private val viewClick: (item: ArchiveItem) -> Unit
) : BaseEndlessListViewHolder2(rootView) {

    /**
     * Null until the first bind, so a tap before then does nothing; it is replaced on each rebind
     * as the holder is recycled.
     */
    private var currentItem: SearchItem.ArticleItem? = null
    val nameView: TextView? by lazy { itemView.findViewById<TextView>(R.id.name) }
    val cardImage by lazy { itemView.findViewById<ImageView>(R.id.card_image) }
    val premiumBannerIndicator: View? by lazy { itemView.findViewById<View>(R.id.archive_premium_banner_indicator) }
    val premiumOverlay: View? by lazy { itemView.findViewById<View>(R.id.archive_premium_overlay) }
    val premiumBannerTextIndicator: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.archive_premium_banner_text_indicator) }
    val articleTimeView: TextView? by lazy { itemView.findViewById<TextView>(R.id.article_time) }
    val archiveTypeIcon by lazy { itemView.findViewById<ImageView>(R.id.archive_type_icon) }
    val cardView: MaterialCardView? by lazy { itemView.findViewById<MaterialCardView>(R.id.card_view_image) }

    init {
        rootView.bind {
            currentItem?.let {
                viewClick(it.archiveItem)
            }
        }
    }

    fun bind(element: SearchItem, payload: Void?) {
        if (element is SearchItem.ArticleItem) {
            currentItem = element
            val article = element.archiveItem
            nameView?.text = article.name
            // Audio, document and article entries get a card stroke here, and bindCardImage
            // removes it again when the item has image versions.
            if (article.fileType == FileType.AUDIO
                || article.fileType == FileType.DOCUMENT
                || article.fileType == FileType.ARTICLE
            ) {
                cardView?.setStrokeIfVisible(true)
            }
            archiveTypeIcon?.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(archiveTypeIcon.context, R.drawable.ic_article))
            archiveTypeIcon?.visibility = View.VISIBLE
            // The time shows only when a publish date exists and is not marked hidden. Otherwise
            // it is blanked for articles alone, and other types keep whatever text the view last
            // held.
            if (article.file?.publishedAt != null && !article.file.hidePublishedDate) {
                articleTimeView?.text = article.file.publishedAt.formatRelativeTime()
            } else if (article.fileType == FileType.ARTICLE) {
                articleTimeView?.text = ""
            }
            bindCardImage(article)
            bindTopicLabels(element.archiveItem)
        }
    }

    fun bindTopicLabels(archiveItem: ArchiveItem) {
        // The local hasVersions only means a plan was found. The overlay also needs the item's own
        // hasVersions, so a plan with hasVersions false shows the banner without the overlay.
        val premiumAccess = archiveItem.premiumStatus.getPlan()
        val hasVersions = premiumAccess != null
        premiumBannerIndicator?.visibility = if (hasVersions) View.VISIBLE else View.GONE
        premiumBannerTextIndicator?.visibility = if (hasVersions) View.VISIBLE else View.GONE
        premiumOverlay?.visibility = if (archiveItem.hasVersions && hasVersions) View.VISIBLE else View.GONE
        premiumAccess?.let { premium ->
            premiumBannerTextIndicator?.let { premium.bindImage(it) }
        }
    }

    fun bindCardImage(archiveItem: ArchiveItem) {
        val versions: ImageVersions2? = archiveItem.findImage()?.versions
        // Any image versions hide the type icon set in bind and drop the stroke, so the picture
        // takes the icon's place.
        versions?.let {
            archiveTypeIcon?.visibility = View.GONE
            cardView?.setStrokeIfVisible(false)
        }

        cardImage.let { view ->
            ImageLoader.clear(view)
            if (archiveItem.fileType == FileType.VIDEO) {
                ImageLoader.loadImage(
                    versions,
                    view, ImageScaleType.PLAIN
                )
            } else versions?.let {
                // For non-video items, the square_480 version is loaded by its URL. Without that
                // key, the whole versions set goes to loadImage with a 300f argument.
                when (val image = it.versions["square_480"]) {
                    is ImageVersion2 -> {
                        ImageLoader.loadUrl(image.baseUrl, view, ImageScaleType.PLAIN)
                    }
                    null -> {
                        ImageLoader.loadImage(it, view, ImageScaleType.PLAIN, 300f)
                    }
                }
            }
        }
    }

    override fun bindCustomView(element: Identifiable, payload: Any?) {
        // The element must be a SearchItem and the payload null, or the cast throws.
        bind(element as SearchItem, payload as Void?)
    }
}
