package app.wall

import app.posts2.Paragraph
import app.posts2.PostExternalLink
import link.CommentLinkData
import link.CommentLinkViewModel
import uk.co.valroro.widgets.paragraph.ParagraphWidgetVM
import wr.Highlight

/**
 * Shows the paragraph's text with its mentions and hashtags highlighted in the given colour, and
 * the "(Edited)" suffix when it was edited. The reply depth does not change the text.
 */
fun ParagraphWidgetVM.bindParagraph(color: Int, paragraph: Paragraph, depth: Int) {
    val mentions = paragraph.mentions.mapNotNull { mention ->
        val indices = mention.indices ?: return@mapNotNull null
        if (indices.size < 2) return@mapNotNull null
        Highlight.Mention(mention.userId, indices[0], indices[1], color)
    }
    val hashtags = paragraph.hashtags.map { hashtag ->
        val keyword = hashtag.text.lowercase()
        Highlight.Hashtag(if (keyword.startsWith("#")) keyword else "#$keyword", color)
    }
    applyText(color, paragraph.text.orEmpty(), paragraph.edited, mentions + hashtags, true)
}

/**
 * Previews the first link; without links the preview is hidden.
 */
fun CommentLinkViewModel.bindLinks(links: List<PostExternalLink>) {
    linkData.value = links.firstOrNull()?.let { CommentLinkData(it.url, it.imageUrl, it.title) }
}
