/*
 * Shows the current account on a group feed screen: an account header, its custom fields and its
 * badges are placed ahead of the posts loaded by the posts sub-view-model. Account, custom field
 * and badge data are fetched from the account repository on the io scheduler, handled on the main
 * thread and stored in LiveData. Mapped and combined LiveData turn that state into header feed
 * items, which feedItemsLiveData splices into the post list. Widget callbacks and the avatar
 * upload report results outward through publish subjects, which reach only subscribers already
 * attached when a value is emitted. Every Rx subscription made here is registered with
 * requestTrash.
 */
package app.friends4

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import account.AccountRepository
import app.disposable.Disposables
import events.EventBus
import app.feed.DigestEmailSubscriptionViewModel
import app.feed.GroupFeedViewModel
import app.feed.GroupHeaderWallViewModel
import app.feed.GroupListViewModel
import app.feed.GroupNewMembersViewModel
import app.feed.GroupWallViewModel
import app.feed.HashtagFollowViewModel
import app.feed.InviteWallViewModel
import app.feed.PostsSubViewModel
import app.feed2.FeedItem
import app.feed2.appendFeedAtPosition
import app.groups.GroupRepository
import buffer.MediaBuffer
import app.messages.MessagePoster
import app.profile.AccountViewModel
import app.profile.AuthorWidgetListener
import app.profile.BadgeData
import app.profile.BadgeListener
import app.profile.BadgesViewModel
import app.profile.CustomFieldsViewModel
import app.profile.ItemActionListener
import subscription.SubscriptionViewModel
import upload.ProgressListener
import app.wall.WallFeedController
import billing7.SubscriptionRepository
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import core.either.combineWith
import core.either.hasNoValue
import playback2.PlaybackSession
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType

/**
 * Most constructor arguments are only forwarded to GroupFeedViewModel. appRepository,
 * accountRepository, badgeKey and requestTrash are also kept here, and badgeKey names the badge to
 * open automatically the first time badges load.
 */
open class GroupDetailViewModel internal constructor(
        subscriptionRepository: SubscriptionRepository,
        private val appRepository: AppRepository,
        groupsRepository: GroupRepository,
        private val accountRepository: AccountRepository,
        discipleEventBus: EventBus,
        localDataStorage: PlaybackSession,
        groupKey: String,
        groupInfo: Group?,
        private val badgeKey: String?,
        feedController: WallFeedController,
        subscriptionVM: SubscriptionViewModel,
        postsSubVM : PostsSubViewModel,
        membersCardSubVM : GroupNewMembersViewModel,
        digestEmailCardSubVM : DigestEmailSubscriptionViewModel,
        groupsCardSubVM : GroupListViewModel,
        actionbarSubVM : HashtagFollowViewModel,
        inviteCardSubVM: InviteWallViewModel,
        groupHeaderSubVM: GroupWallViewModel,
        groupRequestMembershipSubVm: GroupHeaderWallViewModel,
        messagePipe: MessagePoster,
        private val requestTrash: Disposables,
        isMember: Boolean
) : GroupFeedViewModel(
        subscriptionRepository,
        groupsRepository,
        accountRepository,
        discipleEventBus,
        localDataStorage, subscriptionVM, feedController, postsSubVM, membersCardSubVM, digestEmailCardSubVM, groupsCardSubVM, actionbarSubVM,
        inviteCardSubVM, groupHeaderSubVM, groupRequestMembershipSubVm,
        messagePipe, requestTrash, groupKey, isMember, groupInfo) {

    //region subjects
    val messageUserSubject: b_2<Pair<String, String>> = b_2.create()
    /**
     * Like messageUserSubject, this carries the loaded account's id and displayName; the account
     * header's accept-request callback emits it.
     */
    val profileOpenSubject: b_2<Pair<String, String>> = b_2.create()
    val accountClickSubject: b_2<Account> = b_2.create()
    val customFieldValueSubject: b_2<String> = b_2.create()
    /**
     * Receives 1 when an upload starts, then each positive value reported by the upload's progress
     * listener.
     */
    val uploadProgressSubject: b_2<Int> = b_2.create()
    val avatarBitmapSubject: b_2<Bitmap> = b_2.create()
    /**
     * Receives upload failures, both the failure branch of the result and errors raised by the
     * stream itself.
     */
    val errorSubject: b_2<Throwable> = b_2.create()
    val conversationSubject: b_2<Conversation> = b_2.create()
    /**
     * Fed from two places: clicks in the badges section and the one-time automatic open of the
     * badge matching badgeKey.
     */
    val badgeClickSubject: b_2<BadgeData> = b_2.create()
    /**
     * Receives the name and value pairs reported by the custom fields widget's onItemAction.
     */
    val customFieldUpdateSubject: b_2<Pair<String, String>> = b_2.create()
    val titleSubject: b_2<String> = b_2.create()
    val descriptionSubject: b_2<String> = b_2.create()
    val urlSubject: b_2<String> = b_2.create()
    //endregion

    private val accountData = MutableLiveData<Account>()
    /**
     * onRefresh reloads custom fields only while this holds no value, so a refresh keeps a list
     * that is already loaded.
     */
    val customFieldsData = MutableLiveData<ArrayList<CustomUserField>>()
    val badgesData = MutableLiveData<BadgesResponse>()
    /**
     * Set to true once the badgeKey badge has been emitted. Nothing here resets it, so later badge
     * reloads do not open that badge again.
     */
    private var badgeKeyOpened = false


    /**
     * A cached account is used directly, and its posts (20) and badges are loaded for it. The
     * network load runs only when there is no cached account and no account is held yet. For
     * example, with a cached account and no custom fields, this calls loadUserGroups(id, 20), then
     * loadBadges, then loadCustomFields.
     */
    override fun onRefresh() {
        subscribeToAll()
        userLoggedIn.value = true
        val account = accountRepository.getCurrentAccount()
        if (account != null) {
            accountData.value = account
            loadUserGroups(account.id, 20)
            loadBadges(userId = account.id)
        } else if (accountData.hasNoValue) {
            loadCurrentUser()
        }
        if (customFieldsData.hasNoValue) {
            loadCustomFields()
        }
    }

    /**
     * Reloads the account and custom fields without checking what is already held, unlike
     * onRefresh.
     */
    override fun refresh() {
        loadCurrentUser()
        loadCustomFields()
    }

    /**
     * Delegates to the posts sub-view-model. Both callers here pass 20 as number.
     */
    fun loadUserGroups(userId: String, number: Int) {
        postsSubVm.loadUserPosts(userId, number)
    }

    /**
     * A new AccountViewModel is created each time accountData changes. The header item is bound
     * with the messaging flag that appRepository reports at that moment.
     */
    private fun buildAccountItem(account: Account): FeedItem {
        val accountPartViewModel = AccountViewModel(account.id, authorWidgetListener)
        val accountHeaderItem = FeedItem.AccountHeaderItem(accountPartViewModel)
        accountHeaderItem.bindAccount(account, appRepository.isMessagingEnabled())
        return accountHeaderItem
    }

    /**
     * On failure, only a string-resource message is posted and accountData keeps its previous
     * value. On success, the account is stored and the custom field, badge and post loads are
     * chained from it.
     */
    open fun loadCurrentUser() {
        val disposable = accountRepository.loadAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    result.fold(
                            { messagePipe.postResId(uk.co.valroro.odins.R.string.cant_load_user_profile) },
                            {
                                // Storing the account first rebuilds the header item and lets
                                // customFieldsItem combine as soon as the fields arrive.
                                accountData.value = it
                                loadCustomFields()
                                loadBadges(userId = it.id)
                                loadUserGroups(it.id, 20)
                            })
                }
        requestTrash.addDisposable(disposable)
    }

    /**
     * A failed load leaves badgesData unchanged, so the previous badges item stays in the feed.
     */
    fun loadBadges(userId: String) {
        val disposable = accountRepository.getBadges(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    result.fold(
                            { /* badge load errors are ignored */ },
                            {
                                // Setting this rebuilds badgesItem; a response with an empty badge
                                // list turns that item into null.
                                badgesData.value = it
                                // Matches the badge named by badgeKey ignoring case, and emits it
                                // as a click so the badge opens the first time badges arrive. Badges
                                // with a null key never match, and when badgeKey is null nothing
                                // is emitted.
                                if (!badgeKeyOpened) it.badges.firstOrNull { badge -> badge.key?.equals(badgeKey, ignoreCase = true) == true }?.let { badge ->
                                    badgeKeyOpened = true
                                    // A badge with a null name is sent with an empty string as its
                                    // name.
                                    badgeClickSubject.onNext(BadgeData(badge.name ?: "", badge.svgUrl, badge.description))
                                }
                            })
                }
        requestTrash.addDisposable(disposable)
    }

    /**
     * Assigning the result recomputes customFieldsItem. Errors keep the previous list.
     */
    fun loadCustomFields() {
        val disposable = accountRepository.getCustomUserFields()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    result.fold(
                            { /* custom field load errors are ignored */ },
                            { customFieldsData.value = it })
                }
        requestTrash.addDisposable(disposable)
    }

    /**
     * The bitmap is compressed to JPEG at quality 85 into a MediaBuffer only when the upload
     * invokes the supplied lambda, not at the time of this call.
     */
    fun uploadAvatar(bitmap: Bitmap, name: String) {
        // Emitting 1 up front lets progress show before the listener reports anything.
        uploadProgressSubject.onNext(1)
        val avatar = UploadMediaFile(
                UploadMediaFileType.IMAGE,
                null,
                name,
                { MediaBuffer().apply { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, this) } },
                null,
                null)
        val disposable = accountRepository.uploadAvatar(avatar, object : ProgressListener {
            override fun onProgress(progress: Int) {
                // Zero and negative progress values are dropped, so the initial 1 is not replaced
                // by 0.
                if (progress > 0) uploadProgressSubject.onNext(progress)
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            result.fold(
                                    { errorSubject.onNext(it.exception!!) },
                                    {
                                        // On success, the new bitmap is pushed to subscribers and
                                        // set on the existing header item without reloading the
                                        // account. If no header item exists yet, the safe cast
                                        // skips that step.
                                        avatarBitmapSubject.onNext(bitmap)

                                        (accountItem.value as? FeedItem.AccountHeaderItem)?.setAvatar(bitmap)
                                    })
                        },
                        { errorSubject.onNext(it) }
                )
        requestTrash.addDisposable(disposable)
    }

    /**
     * Uses only the repository's current account; no request is made. When there is no cached
     * account, accountData is left as it was.
     */
    fun loadCachedAccount() {
        accountRepository.getCurrentAccount()?.let { 
            accountData.value = it
        }
    }

    /**
     * Each callback ignores the widget view-model it receives and reads accountData instead.
     * Nothing is emitted while no account is loaded.
     */
    private val authorWidgetListener = object : AuthorWidgetListener {
        override fun onFollowClicked(authorWidgetVM: AccountViewModel) {
            accountData.value?.let {
                messageUserSubject.onNext(Pair(it.id, it.displayName))
            }
        }

        override fun onCancelRequestClicked(authorWidgetVM: AccountViewModel) {
            accountData.value?.let {
                accountClickSubject.onNext(it)
            }
        }

        override fun onAcceptRequestClicked(authorWidgetVM: AccountViewModel) {
            accountData.value?.let {
                profileOpenSubject.onNext(Pair(it.id, it.displayName))
            }
        }
    }

    /**
     * Binds the fields together with the account's stored values and the URL icons from
     * appRepository.
     */
    fun buildCustomFieldsItem(customValues: ArrayList<CustomValue>, customFields: ArrayList<CustomUserField>): FeedItem.CustomFieldsItem {
        val customFieldsPartViewModel = CustomFieldsViewModel(customFieldsWidgetListener)
        val item = FeedItem.CustomFieldsItem(customFieldsPartViewModel)
        item.bindCustomFields(customFields, customValues, appRepository.urlIcons())
        return item
    }

    private val customFieldsWidgetListener = object : ItemActionListener {
        // The emission depends only on an account being loaded; the value passed on comes from the
        // widget, not from the account.
        override fun onItemSelected(customFieldsWidgetVM: CustomFieldsViewModel, value: String) {
            accountData.value?.let {
                customFieldValueSubject.onNext(value)
            }
        }

        override fun onItemAction(customFieldsWidgetVM: CustomFieldsViewModel, name: String, value: String) {
            customFieldUpdateSubject.onNext(name to value)
        }
    }

    /**
     * The item holds its own BadgesViewModel, and clicks on it go to badgeClickSubject.
     */
    private fun buildBadgesItem(badges: List<Badge>): FeedItem {
        val badgesPartViewModel = BadgesViewModel(badgesSectionListener)
        badgesPartViewModel.updateBadges(badges)
        return FeedItem.BadgesSectionItem(badgesPartViewModel)
    }

    private val badgesSectionListener = object : BadgeListener {
        override fun onBadgeClicked(badgesSectionWidgetVM: BadgesViewModel, badge: BadgeData) {
            badgeClickSubject.onNext(badge)
        }
    }

    // region feed items
    private val accountItem = accountData.map { account ->
        buildAccountItem(account)
    }
    /**
     * Stays null until both the account and the field list are present. For example, 3 fields
     * gives showNotice(true) and an item; 0 fields gives showNotice(false) and still builds an
     * item with an empty list.
     */
    private val customFieldsItem = accountData.combineWith(customFieldsData) { account, customFields ->
        if (account != null && customFields != null) {
            actionbarSubVM.showNotice(customFields.size > 0)
            buildCustomFieldsItem(account.customUserValues, customFields)
        }
        else null
    }
    /**
     * Yields null when the response has no badges, so no badges section is built.
     */
    val badgesItem = badgesData.map { badgesRes ->
        if (badgesRes.badges.isNotEmpty()) buildBadgesItem(badgesRes.badges) else null
    }
    //endregion

    override val feedItemsLiveData : LiveData<List<FeedItem>> =
            postsSubVM.postItems.appendFeedAtPosition(accountItem, 0, false)
                    .appendFeedAtPosition(customFieldsItem, 1)
                    .appendFeedAtPosition(badgesItem, 1)

    /**
     * Returns the held list itself when fields are loaded; otherwise it returns a new empty list.
     */
    fun getCurrentCustomFields(): ArrayList<CustomUserField> {
        return customFieldsData.value ?: ArrayList()
    }

    /**
     * Takes the values from the held account, or returns a new empty list when no account is
     * loaded.
     */
    fun getCurrentCustomValues(): ArrayList<CustomValue> {
        return accountData.value?.customUserValues ?: ArrayList()
    }
}
