/*
 * Declares the contract for fetching link previews and for receiving one preview card over a
 * messaging channel chosen from a query, plus unsubscribing.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface PreviewCardRepository2 {
    fun getLinkPreview(url: String): m_2<Either<BasicError, String>>
    fun subscribeToChannel(requestedQuery: String): String?
    fun onPubnubMessage(channel: String, msg: String)
    fun onCardLoaded(): m_2<CardPreviewResponse>
    fun unsubscribe()
}
