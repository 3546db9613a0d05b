/*
 * Renders the combined search screen, mixing groups, hashtags, members, articles and three kinds
 * of heading in one endless list. getItemViewType maps each SearchItem subclass to a layout
 * resource id, and that id is inflated as is. createCustomViewHolder then turns the id into the
 * matching holder with the click callback it needs. The two see-all callbacks go to heading rows:
 * ToggleTitleItem rows get MoreViewHolder and FlaggedTitleItem rows get SeeAllViewHolder.
 */
package app.search.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.EndlessListAdapter
import archive.ArchiveItem
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.odins.R

class SearchAdapter(
    private val hashtagClick: (item: HashtagItem) -> Unit,
    private val groupClick: (item: Group) -> Unit,
    private val memberClick: (item: Friend) -> Unit,
    private val articleClick: (item: ArchiveItem) -> Unit,
    private val seeAllMembersClick: () -> Unit,
    private val seeAllArticlesClick: () -> Unit
) : EndlessListAdapter(
    R.layout.item_search_header, loadingLayout = R.layout.shimmer_item_friends_and_followings,
    listItemLayout = R.layout.item_search_hashtag
) {

    /**
     * These ids double as view types, so they must be distinct layouts. A new row kind needs an
     * entry here, in getItemViewType and in createCustomViewHolder.
     */
    private val groupViewType = R.layout.item_search_group
    private val hashtagViewType = R.layout.item_search_hashtag
    private val memberViewType = R.layout.item_search_member
    private val articleViewType = R.layout.item_search_article
    private val headerViewType = R.layout.item_search_header
    private val headerMembersViewType = R.layout.item_search_header_members
    private val headerArticlesViewType = R.layout.item_search_header_articles

    override fun createCustomViewHolder(
        itemView: View,
        viewType: Int
    ): BaseEndlessListViewHolder2 = when (viewType) {
        groupViewType -> GroupViewHolder(itemView, groupClick)
        hashtagViewType -> HashtagCountViewHolder(itemView, hashtagClick)
        memberViewType -> FriendViewHolder(itemView, memberClick)
        headerMembersViewType -> MoreViewHolder(itemView, seeAllMembersClick)
        headerArticlesViewType -> SeeAllViewHolder(itemView, seeAllArticlesClick)
        articleViewType -> ArticleViewHolder(itemView, articleClick)
        else -> TitleViewHolder(itemView)
    }

    /**
     * TitleSubtitleItem has no branch of its own and ends in the else, so it is drawn with the
     * plain header layout.
     */
    override fun getItemViewType(position: Int): Int = if (items.isEmpty()) super.getItemViewType(position) else when (items[position]) {
        is SearchItem.GroupItem -> groupViewType
        is SearchItem.ArticleItem -> articleViewType
        is SearchItem.HashtagSearchItem2 -> hashtagViewType
        is SearchItem.MemberItem -> memberViewType
        is SearchItem.ArticleItem -> articleViewType
        is SearchItem.ToggleTitleItem -> headerMembersViewType
        is SearchItem.FlaggedTitleItem -> headerArticlesViewType
        else -> headerViewType
    }

    override fun inflateCustomItemLayout2(context: Context, viewType: Int, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(viewType, parent, false)
}
