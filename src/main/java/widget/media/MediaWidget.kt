/*
 * Shows one media item from a MediaViewModel and redraws whenever its LiveData delivers different
 * MediaData. bind must be called with a lifecycle owner before anything shows. bind first runs
 * unsubscribe, so only one view model is observed at a time. A click anywhere on the widget goes
 * to the view model's onPlayClicked. Blurred items load through a blur and brightness pipeline,
 * GIFs load through Glide at their own size, and other items load through ImageLoader.
 */
package widget.media

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.ImageLoader
import app.lifecycle.ViewModelView
import app.posts2.MediaType2
import jp.wasabeef.glide.transformations.BlurTransformation
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation as BrightnessTransformation
import imageoptions.ImageTransform
import com.bumptech.glide.load.MultiTransformation as CombinedTransformation
import uk.co.valroro.odins.R
import uk.co.valroro.view.AspectRatioImageView

class MediaWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelView<MediaViewModel> {

    override var vm: MediaViewModel? = null
    private var mediaData: MediaData? = null
    private var requestedWidth: Int? = null
    private var requestedHeight: Int? = null

    /**
     * A single observer instance is kept so that removeObserver in unsubscribe finds the same
     * object that bind registered.
     */
    private val mediaObserver = Observer<MediaData> { setMedia(it) }

    /**
     * Set on each new MediaData: BLURRED for a blurred item even when an empty URL means no image
     * loads, and RENDERABLE otherwise.
     */
    var blurState = BLUR_STATE_RENDERABLE
        private set

    private val playImage: ImageView
    private val premiumContent: TextView
    private val premiumContentCta: Button
    private val mediaImage: AspectRatioImageView

    init {
        View.inflate(context, R.layout.widget_media, this)

        playImage = findViewById(R.id.play_image)
        premiumContent = findViewById(R.id.premium_content)
        premiumContentCta = findViewById(R.id.premium_content_cta)
        mediaImage = findViewById(R.id.widget_media_image)

        // The button does not consume taps, so the widget's own click listener handles them.
        premiumContentCta.setClickable(false)
        setOnClickListener { vm?.onPlayClicked() }
    }

    override fun bind(owner: LifecycleOwner, vm: MediaViewModel) {
        unsubscribe()

        this.vm = vm
        vm.liveMediaData.observe(owner, mediaObserver)
    }

    override fun unsubscribe() {
        vm?.liveMediaData?.removeObserver(mediaObserver)
        vm = null
    }

    /**
     * setMedia uses these values in place of the view's current width and height for ImageLoader.
     * They affect only loads started after this call.
     */
    fun setRequestedSize(width: Int, height: Int) {
        requestedWidth = width
        requestedHeight = height
    }

    fun loadBlurredImage(mediaData: MediaData) {
        // BlurTransformation gets radius 25 and sampling 10, and the brightness filter follows it
        // with 0.5.
        val transformations = CombinedTransformation(
            BlurTransformation(IMAGE_BLUR_INTENSITY, IMAGE_SCALE_DOWN_FACTOR),
            BrightnessTransformation(IMAGE_COLOR_BRIGHTNESS)
        )
        Glide.with(mediaImage.context)
            .load(mediaData.url)
            .apply(ImageTransform.BLURRED)
            .centerCrop()
            .transform(transformations)
            .into(mediaImage)
    }

    fun clearImage() {
        Glide.with(context).clear(mediaImage)
    }

    private fun setMedia(mediaData: MediaData) {
        // An equal MediaData, compared by its equals, returns here, so a repeated delivery does
        // not clear and reload the image.
        if (this.mediaData == mediaData) return

        this.mediaData = mediaData

        // Clearing first cancels any pending Glide request, so an older load cannot fill the view
        // after new data arrives. With an empty URL, the view stays empty.
        clearImage()
        premiumContentCta.setVisibility(if (mediaData.isPremiumContent) View.VISIBLE else View.GONE)
        premiumContent.setVisibility(if (mediaData.isPremiumContent) View.VISIBLE else View.GONE)
        playImage.setVisibility(if (mediaData.isPlayableVideo) View.VISIBLE else View.GONE)
        // The ratio is applied before loading, so the view has its final shape whether or not an
        // image loads.
        mediaImage.aspectRatio = mediaData.aspectRatio

        if (mediaData.blur) {
            if (mediaData.url.isNotEmpty()) {
                loadBlurredImage(mediaData)
            }
            blurState = BLUR_STATE_BLURRED
        } else {
            blurState = BLUR_STATE_RENDERABLE
            if (mediaData.url.isNotEmpty()) {
                if (mediaData.mediaType == MediaType2.GIF) {
                    // GIFs load at their own width and height, and a missing side is passed as 0.
                    Glide.with(context)
                        .load(mediaData.url)
                        .override(mediaData.width ?: 0, mediaData.height ?: 0)
                        .into(mediaImage)
                } else {
                    // When no size has been requested, the view's current size is used, which is 0
                    // before layout.
                    ImageLoader.load(
                        mediaData.url,
                        mediaImage,
                        requestedWidth ?: width,
                        requestedHeight ?: height,
                        false
                    )
                }
            }
        }
    }

    companion object {
        private const val IMAGE_BLUR_INTENSITY = 25
        private const val IMAGE_SCALE_DOWN_FACTOR = 10
        private const val IMAGE_COLOR_BRIGHTNESS = 0.5f

        /**
         * These are the values of blurState, which starts as RENDERABLE.
         */
        private const val BLUR_STATE_BLURRED = 1
        private const val BLUR_STATE_RENDERABLE = 2
    }
}
