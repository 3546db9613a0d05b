/*
 * Renders one ArchiveItem as a list row: its title, type icon and label, duration, publish time,
 * thumbnail, download state and premium ribbon and colouring. bindCustomView casts the element and
 * hands it to bindItem. bindItem stores it in currentItem, fills the text and icons, then runs
 * updateDownloadState, bindImage and bindDetails (bindMedia, then applyColors) in that order, so
 * later steps can override earlier visibility choices. The click listeners are set once in init
 * and read currentItem, so they do nothing before the first bind. listType and highlighted are
 * read during each bind, so changes to them show on the next bind.
 */
package archive.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.media.formatRelativeTime
import app.ui.attrs.getCustomThemeFromContext
import app.ui2.DurationFormatter
import app.ui3.setGone
import archive.ArchiveItem
import archive.FileType
import archive.ViewType
import androidx.core.content.ContextCompat as ContextColors
import model.Identifiable
import paywall.ui.bindImage
import paywall.ui.displayName
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.layout.DMaterialCardView
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextView

/**
 * viewClick receives the bound item and a code: 1 for a row or ribbon tap, 2 for download, 3 for a
 * long press.
 */
class ContentItemViewHolder(private val rootView: View, private val viewClick: (ArchiveItem, Int) -> Unit) : BaseEndlessListViewHolder2(rootView) {

    /**
     * Stays null until the first bind, and each click handler ignores input while it is null.
     */
    private var currentItem: ArchiveItem? = null

    /**
     * Each view is looked up on first use, and the ?. calls below let a layout without a given id
     * skip that view.
     */
    private val nameText by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val liveIndicator by lazy { itemView.findViewById<View>(R.id.live_indicator) }

    private val cardImage by lazy { itemView.findViewById<ImageView>(R.id.card_image) }
    private val durationText by lazy { itemView.findViewById<TextView>(R.id.duration) }
    private val premiumContent by lazy { itemView.findViewById<View>(R.id.premium_content) }
    private val archivePremiumBannerIndicator by lazy { itemView.findViewById<View>(R.id.archive_premium_banner_indicator) }
    private val ribbonTop by lazy { itemView.findViewById<View>(R.id.ribbon_top) }
    private val ribbonImage by lazy { itemView.findViewById<ImageView>(R.id.ribbon_image) }
    private val ribbonText by lazy { itemView.findViewById<TextView>(R.id.ribbon_text) }
    private val archivePremiumOverlay by lazy { itemView.findViewById<View>(R.id.archive_premium_overlay) }
    private val articleTime by lazy { itemView.findViewById<TextView>(R.id.article_time) }
    private val downloadButton by lazy { itemView.findViewById<RelativeLayout>(R.id.download_button) }
    private val downloadProgress by lazy { itemView.findViewById<ProgressBar>(R.id.download_progress) }
    private val downloadImage by lazy { itemView.findViewById<ImageView>(R.id.download_image) }
    private val downloadedCardView by lazy { itemView.findViewById<DMaterialCardView>(R.id.downloaded_card_view) }
    private val itemTypeText by lazy { itemView.findViewById<DTextView>(R.id.item_type) }
    private val itemTypeIcon by lazy { itemView.findViewById<DAppCompatImageView>(R.id.item_type_icon) }
    private val archiveTypeIcon by lazy { itemView.findViewById<DAppCompatImageView>(R.id.archive_type_icon) }
    private val itemTimeText by lazy { itemView.findViewById<DTextView>(R.id.item_time) }
    private val archiveListPoint by lazy { itemView.findViewById<DAppCompatImageView>(R.id.archive_list_point) }
    private val cardViewImage by lazy { itemView.findViewById<DMaterialCardView>(R.id.card_view_image) }
    private val controlsOverlay by lazy { itemView.findViewById<DRelativeLayout>(R.id.controls_overlay) }
    private val placeholder by lazy { itemView.findViewById<View>(R.id.placeholder) }
    /**
     * Shared across binds, it formats durationSeconds for both duration labels.
     */
    private val durationFormatter = DurationFormatter()

    // Click codes passed to viewClick: 1 = open, 2 = download, 3 = long press
    init {
        rootView.setOnClickListener { onRootClick(it) }
        ribbonTop?.setOnClickListener { onPivotClick(it) }
        downloadButton?.setOnClickListener { onDownloadClick(it) }
        rootView.setOnLongClickListener { onRootLongClick(it) }
        // Registers a one-shot layout listener so the ribbon is shifted and rotated only once its
        // measured width is known.
        ribbonTop?.rotateOnLayout()
    }

    private fun onRootClick(view: View) {
        currentItem?.let {
            viewClick(it, 1)
        }
    }

    private fun onPivotClick(view: View) {
        currentItem?.let {
            viewClick(it, 1)
        }
    }

    /**
     * The spinner replaces the download icon at once, before the owner reacts; the next bind's
     * updateDownloadState then sets the real state.
     */
    private fun onDownloadClick(view: View) {
        currentItem?.let {
            downloadImage?.visibility = View.GONE
            downloadProgress?.visibility = View.VISIBLE
            viewClick(it, 2)
        }
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver the normal click
     * for the same touch.
     */
    private fun onRootLongClick(view: View): Boolean {
        currentItem?.let {
            viewClick(it, 3)
        }
        return true
    }

    /**
     * This runs after bindItem has set the type icon and card highlight, so an item with image
     * versions hides that icon and clears the highlight. Videos always go through loadImage, even
     * with null versions. Other types prefer the "square_480" version's baseUrl, fall back to
     * loadImage with 300f, and show the placeholder when there are no versions. clear comes first
     * so a recycled row drops the previous item's image.
     */
    private fun bindImage(item: ArchiveItem) {
        val imageVersions = item.findImage()?.versions
        if (imageVersions != null) {
            archiveTypeIcon?.visibility = View.GONE
            cardViewImage?.setHighlighted(false)
        }
        placeholder?.visibility = View.GONE
        ImageLoader.clear(cardImage)
        if (item.fileType == FileType.VIDEO) {
            ImageLoader.loadImage(imageVersions, cardImage, ImageScaleType.PLAIN)
        } else {
            if (imageVersions != null) {
                val imageVersion = imageVersions.versions["square_480"]
                imageVersion?.let { ImageLoader.loadUrl(it.baseUrl, cardImage, ImageScaleType.PLAIN) }
                        ?: ImageLoader.loadImage(imageVersions, cardImage, ImageScaleType.PLAIN, 300f)
            } else {
                placeholder?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both controls start hidden, and only free, downloadable items may show one. An item being
     * downloaded shows the spinner, and one not yet downloaded shows the icon. A finished download
     * leaves both hidden: for example, isBeingDownloaded false and isDownloaded true matches
     * neither branch.
     */
    private fun updateDownloadState(item: ArchiveItem) {
        downloadImage?.visibility = View.GONE
        downloadProgress?.visibility = View.GONE
        if (!item.premiumStatus.isFree())
            return
        if (!item.canDownload())
            return
        if (item.isBeingDownloaded) {
            downloadImage?.visibility = View.GONE
            downloadProgress?.visibility = View.VISIBLE
        } else if (!item.isDownloaded) {
            downloadImage?.visibility = View.VISIBLE
            downloadProgress?.visibility = View.GONE
        }
    }

    private fun bindDetails(item: ArchiveItem) {
        bindMedia(item)
        applyColors(item)
    }

    /**
     * Whether a plan exists drives every toggle here: with a plan, the ribbon parts and banner
     * show and controlsOverlay hides, and without one it is the reverse. The premium overlay also
     * needs hasVersions.
     */
    private fun bindMedia(item: ArchiveItem) {
        val plan = item.premiumStatus.getPlan()
        val hasPlan = plan != null
        ribbonTop?.visibility = if (hasPlan) View.VISIBLE else View.GONE
        ribbonImage?.visibility = if (hasPlan) View.VISIBLE else View.GONE
        ribbonText?.visibility = if (hasPlan) View.VISIBLE else View.GONE
        archivePremiumBannerIndicator?.visibility = if (hasPlan) View.VISIBLE else View.GONE
        controlsOverlay?.visibility = if (!hasPlan) View.VISIBLE else View.GONE
        archivePremiumOverlay?.visibility = if (item.hasVersions && hasPlan) View.VISIBLE else View.GONE
        plan?.let { p ->
            ribbonImage?.let { p.bindImage(it) }
            ribbonText?.let { it.text = p.displayName(it.context) }
        }
    }

    /**
     * Only ARTICLE_LIST and LIST rows are recoloured, and a null listType returns early. Colours
     * come from the theme keys "wall_text" and "wall_detail". Rebuilding each with its own alpha
     * gives the same colour, while the premium variants use alpha 76 of 255: textColor 0xFF202020
     * becomes 0x4C202020. The colour filter is applied with SRC_IN.
     */
    private fun applyColors(item: ArchiveItem) {
        val plan = item.premiumStatus.getPlan()
        val hasPlan = plan != null
        if (listType != ViewType.ARTICLE_LIST && listType != ViewType.LIST)
            return
        val textColor = rootView.context.getCustomThemeFromContext().getColor("wall_text")
        val detailColor = rootView.context.getCustomThemeFromContext().getColor("wall_detail")
        val colorBackground = Color.argb(Color.alpha(textColor), Color.red(textColor), Color.green(textColor), Color.blue(textColor))
        val colorDetail = Color.argb(Color.alpha(detailColor), Color.red(detailColor), Color.green(detailColor), Color.blue(detailColor))
        val premiumColorBackground = Color.argb(76, Color.red(textColor), Color.green(textColor), Color.blue(textColor))
        val premiumColorDetail = Color.argb(76, Color.red(detailColor), Color.green(detailColor), Color.blue(detailColor))
        nameText?.setTextColor(if (!hasPlan) ColorStateList.valueOf(colorBackground) else ColorStateList.valueOf(premiumColorBackground))
        itemTypeIcon?.setColorFilter(if (!hasPlan) colorDetail else premiumColorDetail, PorterDuff.Mode.SRC_IN)
        archiveListPoint?.setColorFilter(if (!hasPlan) colorDetail else premiumColorDetail, PorterDuff.Mode.SRC_IN)
        itemTypeText?.setTextColor(if (!hasPlan) ColorStateList.valueOf(colorDetail) else ColorStateList.valueOf(premiumColorDetail))
        articleTime?.setTextColor(if (!hasPlan) ColorStateList.valueOf(colorDetail) else ColorStateList.valueOf(premiumColorDetail))
        itemTimeText?.setTextColor(if (!hasPlan) ColorStateList.valueOf(colorDetail) else ColorStateList.valueOf(premiumColorDetail))
    }

    /**
     * A member extension, so it can only be called inside this holder.
     */
    fun View.rotateOnLayout() {
        addOnLayoutChangeListener(PivotRotateListener(this))
    }

    // Once laid out, shifts the view and turns it by 45 degrees
    private class PivotRotateListener(private val target: View) : View.OnLayoutChangeListener {
        /**
         * The listener removes itself first, so the transform runs on the first layout only.
         * pivotX and pivotY are in pixels. The integer division means a measured width of 64 moves
         * x by 32 - 2 = 30 and y by -(8 + 2) = -10 before the 45-degree turn.
         */
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            view.removeOnLayoutChangeListener(this)
            target.pivotX = 1f;
            target.pivotY = 0.5f;
            target.x += target.measuredWidth / 2 - (target.measuredWidth / 32)
            target.y -= (target.measuredWidth / 8 + target.measuredWidth / 32)
            target.rotation = 45f
        }
    }

    companion object

    /**
     * Read by applyColors and by the FOLDER check in bindItem; while it is null, neither applies.
     */
    var listType: ViewType? = null;

    /** Shows or hides the row's download button. */
    fun setDownloadsVisible(visible: Boolean) {
        downloadButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only used for FOLDER lists, where it is passed to nameText.setGone.
     */
    var highlighted: Boolean = false;

    /**
     * Throws ClassCastException if the element is not an ArchiveItem.
     */
    override fun bindCustomView(element: Identifiable, customView: Any?) {
        bindItem(element as ArchiveItem, customView)
    }

    private fun bindItem(element: ArchiveItem, customView: Any?) {
        currentItem = element
        nameText?.text = element.name
        // INVISIBLE rather than GONE keeps the indicator's space for non-live items, so rows keep
        // the same layout.
        liveIndicator?.visibility = if (element.fileType == FileType.LIVE_STREAM) View.VISIBLE else View.INVISIBLE
        itemTypeIcon?.setImageDrawable(ContextColors.getDrawable(rootView.context, getTypeIcon(element.fileType)))
        itemTypeText?.text = element.fileType.value
        // Audio uses the localized string instead of the raw fileType value.
        if (element.fileType == FileType.AUDIO)
            itemTypeText?.text = rootView.context.getString(R.string.audio)

        // The card highlight set for audio, document and article items can be cleared again by
        // bindImage when the item has image versions.
        downloadedCardView?.setHighlighted(true)
        if (element.fileType == FileType.AUDIO
            || element.fileType == FileType.DOCUMENT
            || element.fileType == FileType.ARTICLE
        ) cardViewImage?.setHighlighted(true)

        // Zero marks a type with no overlay icon, and in that case the thumbnail's padding is
        // removed.
        val iconResourceId = getIconResource(element)
        if (iconResourceId != 0) {
            archiveTypeIcon?.setImageDrawable(ContextColors.getDrawable(archiveTypeIcon!!.context, iconResourceId))
            archiveTypeIcon?.visibility = ImageView.VISIBLE
        } else {
            cardImage.setPadding(0, 0, 0, 0)
            archiveTypeIcon?.visibility = ImageView.GONE
        }

        liveIndicator?.visibility = if (element.fileType == FileType.LIVE_STREAM) View.VISIBLE else View.INVISIBLE

        updateDownloadState(element)

        // Media rows show the same formatted duration in both the card label and the list time
        // text.
        if (element.isMedia()) {
            durationText?.visibility = View.VISIBLE
            archiveListPoint?.visibility = View.VISIBLE
            itemTimeText?.visibility = View.VISIBLE
            durationText?.text = durationFormatter.format(element.durationSeconds)
            itemTimeText?.text = durationFormatter.format(element.durationSeconds)
        } else {
            durationText?.visibility = View.GONE
            itemTimeText?.visibility = View.GONE
            archiveListPoint?.visibility = View.GONE
            durationText?.text = durationFormatter.format(0)
        }

        val file = element.file
        if (file?.publishedAt == null || file.hidePublishedDate) {
            if (element.fileType == FileType.ARTICLE) {
                archiveListPoint?.visibility = View.GONE
                articleTime?.text = ""
            }
        } else {
            articleTime?.text = file.publishedAt!!.formatRelativeTime()
            archiveListPoint?.visibility = View.VISIBLE
        }

        if (listType == ViewType.FOLDER) {
            nameText?.setGone(highlighted);
        }

        // Must follow the icon and highlight setup above, since it overrides both when an image is
        // available.
        bindImage(element)
        premiumContent?.visibility = View.GONE

        // Runs last, so the plan-based visibility and colours win over earlier settings.
        bindDetails(element)
    }

    /**
     * Falls back to the document icon for every other type, unlike getIconResource, which returns
     * 0.
     */
    private fun getTypeIcon(type: FileType): Int {
        return when (type) {
            FileType.AUDIO -> R.drawable.ic_soundwave
            FileType.ARTICLE -> R.drawable.ic_article
            FileType.VIDEO -> R.drawable.ic_play_circle_outline
            FileType.IMAGE -> R.drawable.ic_image
            else -> R.drawable.ic_document
        }
    }

    /**
     * The caller treats 0 as "no overlay icon", so only these three types get one.
     */
    private fun getIconResource(item: ArchiveItem): Int {
        return when (item.fileType) {
            FileType.AUDIO -> R.drawable.ic_soundwave
            FileType.DOCUMENT -> R.drawable.ic_document
            FileType.ARTICLE -> R.drawable.ic_article
            else -> 0
        }
    }
}
