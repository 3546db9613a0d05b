/*
 * Copies a hashtag search entry's text, count and thumbnail URL into the HashtagItem model the
 * repository returns.
 */
package app.hashtags2

import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchItemDto

object HashtagItemMapper {

    fun toHashtagItem(entry : HashtagSearchItemDto) : HashtagItem {
        return HashtagItem(
                text = entry.text,
                count = entry.count,
                thumbnailUrl = entry.thumbnailUrl
        )
    }
}
