/*
 * State pushed to observers: status, group key, stream id and stream URL.
 */
package app.livestream2

import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto

data class LiveStreamState(
    val type: LiveStreamStateDto,
    val groupKey: String?,
    val streamId: String?,
    val streamUrl: String?,
)
