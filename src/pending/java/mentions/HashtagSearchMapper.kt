package mentions

import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.disciple.core.service.mentions.dto.HashtagSearchItemDto

public object HashtagSearchMapper {
    public fun map(entry: HashtagSearchItemDto): HashtagSearchItem {
        // The hashtag's count is stored as its position and thumbnailUrl becomes imageUrl.
        return HashtagSearchItem(position = entry.getCount(), hashtag = entry.getText(),
                imageUrl = entry.getThumbnailUrl())
    }
}
