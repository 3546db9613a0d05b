/*
 * Callbacks through which a media picker reports a chosen URL, GIF or typed text, or its closing.
 */
package app.comments2

import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

interface MediaPickerListener {

    fun onUrlClicked(url: String)

    fun onGifSelected(gifResult: GifResult)

    fun onTextEntered(text: String)

    fun onDismissed()

    fun onCancelled()
}
