/*
 * Builds plain-text ACTION_SEND intents and starts them through a chooser titled "Share".
 * shareWithAppName, shareLink and sharePost all go through shareUrl, which parses the URL and
 * hands it to sendIntent, where the text and URI are joined as "text - uri". sendText sends its
 * text unchanged. Captions and post content are cut to their first sentence by trimToFirstSentence
 * before sharing.
 */
package app.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.odins.R
import java.util.regex.Pattern

/**
 * Used to centralise logic about how share sheets are constructed.
 */
class ShareHelper {

    fun sendIntent(parse: Uri?, title: CharSequence, activity: Activity, text: String) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, title)
            putExtra(Intent.EXTRA_SUBJECT, title)
            // A null URI is written into the text as the literal "null".
            putExtra(Intent.EXTRA_TEXT, "$text - $parse")
        }
        activity.startActivity(Intent.createChooser(shareIntent, "Share"))
    }

    fun shareWithAppName(url: String?, title: CharSequence, activity: Activity) {
        val appName = activity.getString(R.string.app_name)
        shareUrl(url, title, activity, "$title - Shared from the official $appName app")
    }

    fun shareUrl(url: String?, title: CharSequence, activity: Activity, text: String) {
        // A null URL stays a null Uri here; shareLink and sharePost pass an empty string instead,
        // which parses to an empty Uri.
        sendIntent(url?.let { Uri.parse(url) }, title, activity, text)
    }

    fun shareLink(authorDisplayName: String, caption: String?, activity: Activity, shareLink: ShareLink) {
        // The author's display name becomes the share title.
        shareUrl(shareLink.url ?: "", authorDisplayName, activity, trimToFirstSentence(caption ?: ""))
    }

    fun trimToFirstSentence(shareText: String): String {
        var result = shareText
        // Lazily matches up to the first '.', '!' or '?' that is followed by whitespace or end of
        // input: "Hi there. More" gives "Hi there.", while "v1.2 is out" has no such stop and is
        // returned whole.
        val sentencePattern = "(^.*?[.!?])(?:\\s|$)"
        val sentenceMatcher = Pattern.compile(sentencePattern).matcher(result)
        // This pattern always has one group, so find alone decides; without a match the full text
        // is returned.
        if (sentenceMatcher.find() && sentenceMatcher.groupCount() > 0) {
            result = sentenceMatcher.group(1) ?: result
        }
        return result
    }

    fun sharePost(post: Post, activity: Activity, shareLink: ShareLink) {
        shareUrl(shareLink.url ?: "", post.author.displayName, activity, trimToFirstSentence(post.content ?: ""))
    }

    fun sendText(title: CharSequence, activity: Activity, text: String) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, title)
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        activity.startActivity(Intent.createChooser(shareIntent, "Share"))
    }
}
