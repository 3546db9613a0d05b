/*
 * Converts a key response DTO into a PublishKey carrying its publish key string.
 */
package pubnub

import pubnubkey.PublishKey
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

object PubnubKeyMapper {
    fun map(entry: PubnubKeyResponseDto): PublishKey{
        return PublishKey(entry.pubnubPublishKey)
    }
}
