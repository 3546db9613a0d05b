/*
 * Immutable data for a post's header element: optional text and image, a video flag and an access
 * flag.
 */
package app.ui.postweb

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

data class PostElementHeader(

    private val postId: String,
    val headerText: String?,
    val headerImage: ImageFromApi?,
    val isVideo: Boolean,
    val isAllowed: Boolean

) : PostElement(postId)
