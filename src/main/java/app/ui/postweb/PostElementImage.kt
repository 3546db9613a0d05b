/*
 * Immutable data for a post element that shows a single image.
 */
package app.ui.postweb

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

data class PostElementImage(

    private val postId: String,
    val image: ImageFromApi

) : PostElement(postId)
