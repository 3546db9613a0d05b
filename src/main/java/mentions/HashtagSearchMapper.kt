package mentions

import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.disciple.core.service.mentions.dto.HashtagSearchItemDto

public object HashtagSearchMapper {
    public fun map(entry: HashtagSearchItemDto): HashtagSearchItem {
        // The hashtag's count, text and thumbnail url are copied as they are.
        return HashtagSearchItem(count = entry.count, text = entry.text,
                thumbnailUrl = entry.thumbnailUrl)
    }
}
