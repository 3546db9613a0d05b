/*
 * Callback that the pager adapter calls with a page's image view.
 */
package app.imageviewer

import com.ortiz.touchview.TouchImageView

interface ImageReadyListener {
    fun onImageReady(imageView: TouchImageView)
}
