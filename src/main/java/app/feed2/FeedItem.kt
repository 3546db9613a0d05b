/*
 * Wraps each widget view model of a feed in one case of a sealed item type, so an adapter can bind
 * a list of these items by their case. Every case hands its view model back through viewModel().
 * Its id is either a fixed string or the id of the view model it wraps. A few cases also pass
 * account, avatar or custom-field data straight into the view model they hold.
 */
package app.feed2

import android.graphics.Bitmap
import app.horizontalgroup.HorizontalGroupViewModel
import app.groupheader.GroupHeaderViewModel
import app.profile.AccountData
import app.profile.AccountViewModel
import app.profile.BadgesViewModel
import app.profile.CustomFieldsViewModel
import app.wall.WallPostViewModel
import model.Identifiable
import app.emaildigest.EmailDigestWallWidgetViewModel
import wall.filter.HotLatestViewModel
import invite3.WallInviteViewModel
import app.membership.RequestMembershipWidgetViewModel
import app.loading.LoadingWidgetViewModel
import members2.MembersWidgetViewModel
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.service.config.dto.UrlIconsDto
import app.recycler.BindableItem

/**
 * The id passed up here serves as the Identifiable id. Cases built with a constant string share
 * that id across all their instances, while the others copy the id of the view model they wrap.
 */
sealed class FeedItem(override val id: String) : BindableItem, Identifiable {

    class AccountHeaderItem(private val accountWidgetVM: AccountViewModel) : FeedItem("ACCOUNT_HEADER") {
        override fun viewModel(): Identifiable = accountWidgetVM

        fun setAvatar(bitmap: Bitmap) {
            accountWidgetVM.setBitmap(bitmap)
        }

        /**
         * Converts the account with AccountData.fromAccount, keeping the uncensored flag, and sets
         * it on the view model's account LiveData. setValue has to run on the main thread.
         */
        fun bindAccount(account: Account, uncensored: Boolean) {
            accountWidgetVM.accountLiveData.setValue(AccountData.fromAccount(account, uncensored))
        }

        /**
         * Same as bindAccount but for a Friend, converted through AccountData.fromFriend.
         */
        fun bindFriend(account: Friend, uncensored: Boolean) {
            accountWidgetVM.accountLiveData.setValue(AccountData.fromFriend(account, uncensored))
        }
    }

    /**
     * A profile card; the wall adapter shows it with ProfileCardView.
     */
    class ProfileCardItem(private val profileCardVM: Identifiable) : FeedItem(profileCardVM.id) {
        override fun viewModel(): Identifiable = profileCardVM
    }

    class LoadingItem(private val loadingWidget: LoadingWidgetViewModel) : FeedItem(loadingWidget.id) {
        override fun viewModel(): Identifiable = loadingWidget
    }
    
    class BadgesSectionItem(private val badgesSectionWidgetVM: BadgesViewModel) : FeedItem("BADGES_SECTION") {
        /**
         * The return type is narrowed from Identifiable to BadgesViewModel, so callers holding
         * this case get the concrete view model without a cast. WallItem, EmailDigestWallItem and
         * MembersCardItem do the same.
         */
        override fun viewModel(): BadgesViewModel = badgesSectionWidgetVM
    }

    class CustomFieldsItem(private val customFieldsWidgetVM: CustomFieldsViewModel) : FeedItem("ACCOUNT_HEADER_FIELDS") {
        override fun viewModel(): Identifiable = customFieldsWidgetVM
        
        /**
         * Hands the field definitions, their values and the optional icon set to the view model,
         * which builds its field items from them. A null urlIcons is passed through as is.
         */
        fun bindCustomFields(fields: ArrayList<CustomUserField>, values: ArrayList<CustomValue>, urlIcons: UrlIconsDto?) {
            customFieldsWidgetVM.buildFieldItems(fields, values, urlIcons)
        }
    }

    class GroupHeaderWallItem(private val groupHeaderWallWidgetVM: GroupHeaderViewModel) : FeedItem("GROUP_HEADER_WALL") {
        override fun viewModel(): Identifiable = groupHeaderWallWidgetVM
    }

    class HorizontalGroupListItem(private val horizontalGroupListWidgetVM: HorizontalGroupViewModel) : FeedItem(horizontalGroupListWidgetVM.id) {
        override fun viewModel(): Identifiable = horizontalGroupListWidgetVM
    }

    class InviteWallItem(private val inviteWallWidgetVM: WallInviteViewModel) : FeedItem("INVITE_WALL") {
        override fun viewModel(): Identifiable = inviteWallWidgetVM
    }

    /**
     * Each wall post keeps its own view model id, so many WallItem instances can sit in one list
     * with distinct ids.
     */
    class WallItem(private val wallWidget: WallPostViewModel) : FeedItem(wallWidget.id) {
        override fun viewModel(): WallPostViewModel = wallWidget
    }

    class EmailDigestWallItem(private val emailDigestWallWidgetVM: EmailDigestWallWidgetViewModel) : FeedItem("WALL_EMAIL_DIGEST") {
        override fun viewModel(): EmailDigestWallWidgetViewModel = emailDigestWallWidgetVM
    }

    class HottestLatestWallItem(private val hottestLatestWidgetVM: HotLatestViewModel) : FeedItem("HOTTEST_LATEST_WALL") {
        override fun viewModel(): Identifiable = hottestLatestWidgetVM
    }

    class RequestMembershipWallItem(private val requestMembershipWidgetVM: RequestMembershipWidgetViewModel) : FeedItem("GROUP_REQUEST_MEMBERSHIP_WALL") {
        override fun viewModel(): Identifiable = requestMembershipWidgetVM
    }
    
    class MembersCardItem(private val membersCardWidgetVM: MembersWidgetViewModel) : FeedItem("WALL_MEMBERS_COMPONENT") {
        override fun viewModel(): MembersWidgetViewModel = membersCardWidgetVM
    }
}
