/*
 * Declares a callback that receives a share URL, title and location.
 */
package app.ui.share

interface ShareUrlSetter {
    fun setShareUrl(url: String?, title: String?,location: String = "top_bar_text")
}
