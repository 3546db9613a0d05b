/*
 * Shows a link preview inside a host container. watchEditText takes the word before each typed
 * space and passes it to loadPreview, which puts a loader view in the container and requests the
 * preview. subscribeToCardLoaded then replaces the loader with a preview card, or shows a red
 * snackbar when the card has no external link. The container, response and disposables are shared
 * state, so setContainer should come first. release clears every subscription and unsubscribes the
 * repository.
 */
package app.player

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import android.annotation.SuppressLint
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import core.either.Either
import rx.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import app.glide.ImageLoader
import app.glide.ImageScaleType
import uk.co.valroro.disciple.core.repository.rallavik.CardPreviewResponse
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2
import uk.co.valroro.odins.R

class LinkPreviewLoader(
    private val layoutInflater: LayoutInflater,
    private val repository: PreviewCardRepository2
) {

    /**
     * Holds the preview-request and card-loaded subscriptions so that release can clear them
     * together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Emits true each time dismissPreview runs, including from the card's close button.
     */
    private val visibilitySubject: PublishSubject<Boolean> = PublishSubject.create()
    private var container: ViewGroup? = null
    private var response: CardPreviewResponse? = null
    private var loadedUrl: String? = null

    fun getResponse(): CardPreviewResponse? = response
    fun getCanonicalUrl(): String? = response?.externalLink?.canonicalUrl
    fun getVisibilitySubject() = visibilitySubject

    fun setContainer(container: ViewGroup?) {
        this.container = container
    }

    /**
     * Requires a non-null container. It empties the container and forgets the current card.
     */
    fun dismissPreview() {
        container!!.removeAllViews()
        response = null
        loadedUrl = null
        visibilitySubject.onNext(true)
    }

    /**
     * The repository's return value, not the raw url, is what gets requested and stored, and a
     * null return leaves everything unchanged. The request's result is only logged; the card view
     * is built once onCardLoaded emits.
     */
    fun loadPreview(url: String) {
        var clean: String? = repository.subscribeToChannel(url)
        if (clean != null) {
            container?.let {
                it.removeAllViews()
                it.addView(createLoaderView())
            }
            clean?.let {
	            disposables.add(repository.getLinkPreview(it).subscribe(::logLoadResult))
                loadedUrl = it
            }
        }
    }

    /**
     * Cards arrive on the main thread. A card without an external link clears the container and
     * shows an error snackbar. Otherwise the card becomes the current response and replaces the
     * container's content, and isComposeBox picks the large layout.
     */
    fun subscribeToCardLoaded(isComposeBox: Boolean) {
        disposables.add(repository.onCardLoaded()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it?.externalLink == null) {
                    container!!.removeAllViews()
                    SnackbarHelper(container).showRedMessage("Could not fetch information about the URL")
                } else {
                    this@LinkPreviewLoader.response = it
                    container?.let {
                        it.removeAllViews()
                        container!!.addView(createPreviewView(isComposeBox))
                    }
                }
            })
    }

	/**
	 * clear, unlike dispose, leaves the composite usable, so subscriptions can be added again
	 * afterwards.
	 */
	fun release() {
        disposables.clear()
        repository.unsubscribe()
    }

    @SuppressLint("InflateParams")
    private fun createLoaderView(): View {
        return layoutInflater.inflate(R.layout.link_preview_loader, null, false)
    }

    /**
     * Needs response to be set, which subscribeToCardLoaded does before calling this. The subtitle
     * shows only the host of the og url, falling back to the canonical url.
     */
    private fun createPreviewView(isComposeBox: Boolean): View {
        val previewLayout = if (isComposeBox) R.layout.link_preview_view_large else R.layout.link_preview_view
        val view = layoutInflater.inflate(previewLayout, null, false)

        val background = view.findViewById<View>(R.id.background)
        val title = view.findViewById<TextView>(com.appsflyer.R.id.title)
        val subtitle = view.findViewById<TextView>(R.id.url)
        val closeButton = view.findViewById<ImageView>(R.id.btn_close)
        val image = view.findViewById<ImageView>(R.id.image_preview)

        val response = this.response!!

        title.text = response.externalLink?.ogMetadata?.title
        val sourceUrl: String? = response.externalLink?.ogMetadata?.url ?: response.externalLink?.canonicalUrl
        subtitle.text = sourceUrl?.let { Uri.parse(it).host }

        val imagePath: String? = response.externalLink?.ogMetadata?.image
        // Only a non-null empty path hides the image; a null path keeps the image visible and is
        // handed to the loader.
        if (imagePath != null && imagePath.isEmpty()) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            ImageLoader.load(this.response!!.externalLink?.ogMetadata?.image, image, ImageScaleType.PLAIN)
        }

        closeButton.setOnClickListener {
            dismissPreview()
        }
        // Clips the background's drawing to its outline.
        background.clipToOutline = true

        return view
    }

    fun watchEditText(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    return
                }
                // Example: typing a space at the end of "see foo.com" gives start 11 and count 1,
                // so changeIndex is 11. The last earlier space is at 3, and the trimmed substring
                // is "foo.com". With no earlier space, the word starts at 0.
                val changeIndex = maxOf(0, start + count - 1)
                if (s[changeIndex] == ' ') {
                    // find the word just entered
                    val tempStart = s.toString().substring(0, changeIndex).lastIndexOf(" ")
                    val wordStart = maxOf(0, tempStart)
                    val testString = s.toString().substring(wordStart, changeIndex).trim { it <= ' ' }
                    loadPreview(testString)
                }
            }

        })
    }

    companion object {
        /**
         * A Left is logged as a loading error and a Right as loaded, both at error level under the
         * same tag.
         */
        fun logLoadResult(result: Either<BasicError, String>) {
            if (result.isLeft) {
                Log.e("PreviewCardLoader", "preview loading error")
            } else {
                Log.e("PreviewCardLoader", "preview loaded")
            }
        }
    }
}
