/*
 * Feeds a wall's FeedItem list into an endless list. getItemViewType maps each FeedItem subtype to
 * a private int, and createItemViewHolder builds the matching widget for that int; posts and
 * invites get their own presenters. The comparator passed to the base class decides which items
 * count as unchanged across updates. The caller reports the first and last visible positions to
 * setVisibleRange, which pushes those items' ids into visibleItemIds. Each attached post or invite
 * presenter is bound to that same subject.
 */
package uk.co.valroro.domain.wall.adapter

import android.view.ViewGroup
import eventcard.EventCardView
import app.groupheader.GroupHeaderView
import app.horizontalgroup.HorizontalGroupListView
import imagecard.ImageCardView
import invite2.InviteTracker
import app.recycler.ItemComparator
import app.recycler.ItemViewHolder
import app.recycler.ItemViewModel
import dorroren.LinkPreviewView
import app.profile.AccountHeaderView
import app.profile.AccountHeaderView2
import app.profile.BadgesSectionView
import profilecard.ProfileCardView
import uk.co.valroro.widgets.list.BasicEndlessVMWrapList
import uk.co.valroro.widgets.wall.members.MembersCardWidget
import wall.filter.HotLatestFilterView
import invite3.WallInviteView
import app.feed2.FeedItem
import app.feed2.GroupWallPresenter
import app.feed2.InviteWallPresenter
import wall2.WidgetViewWrapper as WidgetViewHolder
import app.wall.WallPostWidget
import app.loading.LoadingWidget

class WallEndlessList(val inviteTracker: InviteTracker) : BasicEndlessVMWrapList<ItemViewModel, FeedItem>(
    object : ItemComparator<FeedItem> {
        /**
         * True for custom-field and account-header items; both comparator methods below return
         * false whenever either side is one of these.
         */
        fun isSpecialItem(item: FeedItem): Boolean {
            // Special elements should always be updated
            if (item is FeedItem.CustomFieldsItem || item is FeedItem.AccountHeaderItem) {
                return true
            }
            return false
        }

        /**
         * True only for a wall item whose post reports hasRequiredPlans(); a null post counts as
         * unrestricted, because the safe call yields null rather than true.
         */
        fun isRestrictedItem(item: FeedItem): Boolean {
            return item is FeedItem.WallItem && item.viewModel().post?.hasRequiredPlans() == true
        }

        /**
         * Two items match only when their ids are equal, neither is special, and both give the
         * same restriction result. For example, a post that gains required plans between updates
         * no longer matches its earlier copy.
         */
        override fun areItemsTheSame(oldPosition: Int, oldItem: FeedItem, newPosition: Int, newItem: FeedItem): Boolean {
            return oldItem.id == newItem.id &&
                    isRestrictedItem(oldItem) == isRestrictedItem(newItem) &&
                    !isSpecialItem(newItem) &&
                    !isSpecialItem(oldItem)
        }

        /**
         * Contents are judged by id alone, so a non-special item with an unchanged id reports
         * equal contents even if its other fields differ.
         */
        override fun areContentsTheSame(oldPosition: Int, oldItem: FeedItem, newPosition: Int, newItem: FeedItem): Boolean {
            return oldItem.id == newItem.id && !isSpecialItem(newItem) && !isSpecialItem(oldItem)
        }
    }
) {
    // Receives the id of each item in a newly reported visible range; presenters subscribe to it
    // in onViewAttachedToWindow.
    val visibleItemIds = io.reactivex.subjects.PublishSubject.create<String>()
    // Holds -1 to -1 until the first call, so the first real range always differs and is emitted.
    var visibleRange: Pair<Int, Int> = -1 to -1

    // Any view type not listed falls back to a plain WallPostWidget inside ItemViewHolder.
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        when (viewType) {
            GROUP -> GroupWallPresenter(WallPostWidget(parent.context))
            PROFILE_CARD -> ItemViewHolder(WidgetViewHolder(ProfileCardView(parent.context)))
            EVENT_CARD -> ItemViewHolder(WidgetViewHolder(EventCardView(parent.context)))
            INVITE -> InviteWallPresenter(WallInviteView(parent.context), inviteTracker)
            MEMBERS_CARD -> ItemViewHolder(WidgetViewHolder(MembersCardWidget(parent.context)))
            BADGES_SECTION -> ItemViewHolder(WidgetViewHolder(BadgesSectionView(parent.context)))
            HORIZONTAL_GROUP_LIST -> ItemViewHolder(WidgetViewHolder(HorizontalGroupListView(parent.context)))
            ACCOUNT_HEADER2 -> ItemViewHolder(WidgetViewHolder(AccountHeaderView(parent.context)))
            ACCOUNT_HEADER -> ItemViewHolder(WidgetViewHolder(AccountHeaderView2(parent.context)))
            EMAIL_DIGEST -> ItemViewHolder(WidgetViewHolder(LinkPreviewView(parent.context)))
            GROUP_HEADER -> ItemViewHolder(WidgetViewHolder(GroupHeaderView(parent.context)))
            HOTTEST_LATEST -> ItemViewHolder(WidgetViewHolder(HotLatestFilterView(parent.context)))
            REQUEST_MEMBERSHIP -> ItemViewHolder(WidgetViewHolder(ImageCardView(parent.context)))
            LOADING -> ItemViewHolder(WidgetViewHolder(LoadingWidget(parent.context)))
            else -> ItemViewHolder(WidgetViewHolder(WallPostWidget(parent.context)))
        }

    // Runs on every attach, so a recycled presenter is handed the shared subject again each time
    // it re-enters the window.
    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)

        when (holder) {
            is GroupWallPresenter -> holder.bindVisibleEvent(visibleItemIds)
            is InviteWallPresenter -> holder.bindVisibleEvent(visibleItemIds)
        }
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder) {
        super.onViewDetachedFromWindow(holder)

        val view = holder.wrapper.view
        when (view) {
            is HorizontalGroupListView -> {
                view.saveScrollState()
            }
        }
    }

    // Returns null for negative positions or positions at or past the end, instead of throwing.
    fun getItem(position: Int): FeedItem? = if (position >= 0 && position < items.size) items[position] else null

    // Clamps the range to valid adapter positions and emits each item's id. Example: from -1 to 3
    // with 2 items gives positions 0..1, so two ids are emitted; an empty list or an inverted
    // range emits nothing.
    fun cancelVisibleIds(visibleFrom: Int, visibleTo: Int) {
        // Positions inside the adapter bounds that fall within the requested range
        val oldRange = (0.coerceAtLeast(visibleFrom)..visibleTo.coerceAtMost(itemCount - 1))
            .filter { it in visibleFrom..visibleTo }

        val visibleItemIds = oldRange
            .mapNotNull { position -> getItem(position)?.id }

        visibleItemIds.forEach(this.visibleItemIds::onNext)
    }

    // Repeated callbacks with the same bounds emit nothing. A change re-emits every id in the new
    // range: moving from 0..4 to 1..5 emits the ids at positions 1 through 5.
    fun setVisibleRange(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int) {
        val (visibleFrom, visibleTo) = visibleRange
        if (visibleFrom != firstVisibleItemIndex || visibleTo != lastVisibleItemIndex) {
            cancelVisibleIds(firstVisibleItemIndex, lastVisibleItemIndex)
            visibleRange = firstVisibleItemIndex to lastVisibleItemIndex
        }
    }

    // Because the when is used as an expression, it must cover every FeedItem subtype. Indexing
    // items directly throws for an out-of-range position, unlike getItem.
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is FeedItem.ProfileCardItem -> PROFILE_CARD
        is FeedItem.WallItem -> GROUP
        is FeedItem.MembersCardItem -> MEMBERS_CARD
        is FeedItem.GroupHeaderWallItem -> GROUP_HEADER
        is FeedItem.HottestLatestWallItem -> HOTTEST_LATEST
        is FeedItem.RequestMembershipWallItem -> REQUEST_MEMBERSHIP
        is FeedItem.AccountHeaderItem -> ACCOUNT_HEADER
        is FeedItem.CustomFieldsItem -> ACCOUNT_HEADER2
        is FeedItem.BadgesSectionItem -> BADGES_SECTION
        is FeedItem.HorizontalGroupListItem -> HORIZONTAL_GROUP_LIST
        is FeedItem.InviteWallItem -> INVITE
        is FeedItem.EmailDigestWallItem -> EMAIL_DIGEST
        is FeedItem.LoadingItem -> LOADING
    }

    // Each FeedItem subtype maps to one of these ids in getItemViewType, and each id maps back to
    // a widget in createItemViewHolder.
    companion object {
        private const val GROUP = 1
        private const val PROFILE_CARD = 2
        private const val HORIZONTAL_GROUP_LIST = 3
        private const val EVENT_CARD = 4
        private const val INVITE = 5
        private const val ACCOUNT_HEADER2 = 6
        private const val ACCOUNT_HEADER = 7
        private const val EMAIL_DIGEST = 8
        private const val MEMBERS_CARD = 9
        private const val BADGES_SECTION = 10
        private const val GROUP_HEADER = 11
        private const val HOTTEST_LATEST = 12
        private const val REQUEST_MEMBERSHIP = 13
        private const val LOADING = 14
    }
}
