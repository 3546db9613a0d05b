/*
 * Receives the position of a tapped page from the image pager adapter.
 */
package app.imageviewer

interface PageClickListener {
    fun onPageClick(position: Int)
}
