/*
 * Single image viewer screen. newInstance stores the URL under the "url" argument, onCreateView
 * inflates the viewer layout, and onViewCreated shows the progress view and starts the load.
 * ImageLoadListener then hides the progress view and sets the bitmap. The screen config turns the
 * toolbar off.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.ui.share.ScreenConfig
import uk.co.valroro.odins.R

class SingleImageViewerFragment : BaseFragment() {
    companion object Factory {
        fun newInstance(url: CharSequence): BaseFragment = SingleImageViewerFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("url", url)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<View>(R.id.image) as ImageView
        val loading = view.findViewById<View>(R.id.image_loading_progressbar)
        // Shown here and hidden only when the load succeeds; on failure it stays visible.
        loading.visibility = View.VISIBLE
        loadImage(imageView, loading)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_single_image_viewer, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getScreenConfig(): ScreenConfig? {
        val config = ScreenConfig.create(false)
        config.setHasToolbar(false)
        return config
    }

    override fun getLayoutMode() = 8

    private fun loadImage(imageView: ImageView, progressView: View) {
        // Throws when the url argument is absent, so create the fragment through newInstance.
        val url = requireArguments().getString("url")!!
        ImageLoader.avatarUrlDefaults.load(
            url, imageView, ImageScaleType.PLAIN, null, ImageLoadListener(progressView, imageView)
        )
    }
}
