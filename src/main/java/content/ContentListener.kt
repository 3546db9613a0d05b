package content

import wr.HighlightClickListener

/**
 * Taps on a post's text content.
 */
interface ContentListener : HighlightClickListener
