/*
 * Wraps each kind of search result so one list can hold them all, deriving each row's id from the
 * wrapped data.
 */
package app.search.ui

import archive.ArchiveItem
import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem

sealed class SearchItem(override val id: String) : Identifiable {
    class GroupItem(val group: Group) : SearchItem(group.id)
    /**
     * Title rows use their title as id, so two title rows with the same title share an id; hashtag
     * rows likewise use the hashtag text.
     */
    class TitleSubtitleItem(val title: String, val subtitle: String?) : SearchItem(title)
    class FlaggedTitleItem(val title: String, val flag: Boolean) : SearchItem(title)
    class ToggleTitleItem(val title: String, val flag: Boolean) : SearchItem(title)
    class HashtagSearchItem2(val hashtagItem: HashtagItem
                            ) : SearchItem(hashtagItem.text)
    class ArticleItem(val archiveItem: ArchiveItem) : SearchItem(archiveItem.id)
    class MemberItem(val friend: Friend) : SearchItem(friend.id)
}
