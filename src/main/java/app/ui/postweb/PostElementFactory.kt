/*
 * Builds the ordered row list for one post: a header always comes first, and if the viewer may see
 * the post one kind of body follows: a web row for an action button, else extra image rows, else a
 * video row. Permission holds when the post is not subscriber-only or the subscription repository
 * reports a subscription. Each image row also has its picture warmed into Glide's disk cache at
 * the size the image loader picks for the screen width.
 */
package app.ui.postweb

import android.app.Application
import app.glide.ImageLoader
import billing7.SubscriptionRepository
import com.bumptech.glide.Glide
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Counts the header's image too, so at most three image rows follow the header.
 */
private const val MAX_IMAGES_TO_BIND = 4

class PostElementFactory(private val application: Application,
                         private val subscriptionRepository: SubscriptionRepository) {

    fun buildPostElements(post: Post): List<PostElement> {
        val hasPermissionToViewPost = !post.subscriberOnly || subscriptionRepository.isSubscribed()
        val list = mutableListOf<PostElement>()
        list.add(createHeader(post, hasPermissionToViewPost))

        // A locked post stops at the header, which carries the permission flag.
        if (!hasPermissionToViewPost) return list

        // Branch order sets priority: an action button wins over images and video, and a post with
        // both images and a video gets the video row.
        when {
            post.hasActionButton() -> {
                val actionButton = post.actionButton
                val url = actionButton?.url
                // Sharing is allowed unless the button is marked secret; a missing button also
                // allows it.
                val canShare = actionButton?.secret != true
                list.add(PostElementWeb(post.id,
                        url,
                        post.group?.key,
                        canShare,
                        post.sponsored,
                        post.actionButton?.secret ?: false)
                )
            }
            post.hasImage() && !post.hasVideo() -> {
                // Six images give size 4 and rows for indices 1, 2 and 3; a single image gives no
                // image rows.
                val size = if (post.images.size > MAX_IMAGES_TO_BIND) MAX_IMAGES_TO_BIND else post.images.size
                // The first image is shown by the header
                for (i in 1 until size) {
                    val postImage = post.images[i]
                    preloadImage(postImage)
                    list.add(PostElementImage(post.id, postImage))
                }
            }
            // If hasVideo is true but the video is null, no body row is added.
            post.hasVideo() -> post.video?.let { PostElementVideo(post.id, it) }?.let(list::add)
        }
        return list
    }

    fun createHeader(post: Post, hasPermissionToView: Boolean): PostElementHeader {
        val image = when {
            // A video post without its own image falls back to the video's image.
            post.hasVideo() -> post.image ?: post.video?.image
            else -> post.image
        }
        return PostElementHeader(post.id, post.content, image, post.hasVideo(), hasPermissionToView)
    }

    fun preloadImage(api: ImageFromApi) {
        val screenWidth = ImageLoader.getTargetWidth(application)
        // Returns without loading when no version fits the width or the chosen version has no URL.
        val selectedVersion = ImageLoader.selectVersion(application, api.versions, screenWidth) ?: return
        val baseUrl = selectedVersion.baseUrl ?: return

        // RESOURCE keeps the decoded, resized result, here at the chosen version's width and
        // height.
        Glide.with(application)
                .load(baseUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload(selectedVersion.width, selectedVersion.height)
    }
}
