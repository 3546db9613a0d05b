/*
 * Backs a screen that shows either a group or a hashtag named by target, and its posts. Group data
 * comes from loadGroupData or fetchGroup and always passes through showGroup, which stores the
 * group. showGroup then either publishes it as not-joined or loads posts and publishes a
 * ScreenConfig. Posts flow back from the posts repository stream into verticalPosts. Every
 * subscription goes into one CompositeDisposable, which is disposed in onCleared.
 */
package app.groupdetail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.groups.GroupRepository
import app.hashtags2.HashtagRepository
import app.pagelist.ListState.Refreshing
import app.posts2.PostsRepository2 as PostsRepository
import app.ui.postweb.PostElement
import app.ui.postweb.PostElementFactory
import app.ui.share.ScreenConfig
import app.ui.share.ScreenConfig.FollowState
import app.ui.share.ScreenConfig.GroupState
import app.ui.share.ShareState.ShareMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import ui.theme.ThemeColor

class GroupDetailViewModel(
        private val application: Application,
        private val accountRepository: AccountRepository,
        private val hashtagsRepository: HashtagRepository,
        private val postsRepository: PostsRepository,
        private val groupsRepository: GroupRepository,
        private val verticalPostFactory: PostElementFactory
) : ViewModel() {

    // Errors while loading the followed hashtags are ignored.
    private object ErrorIgnorer : (BasicError) -> Unit {
        override fun invoke(error: BasicError) {}
    }

    val canLoadMore: Boolean
        get() = postsRepository.hasNextPage()

    /**
     * Resolved from the theme on each read and passed to every posts load, so the repository can
     * colour post text.
     */
    val textColor: Int
        get() = ThemeColor.POST_TEXT.colorInt(application)

    /**
     * Holds every subscription this class makes, including the repository streams opened in init,
     * until onCleared disposes them.
     */
    private var subscriptions = CompositeDisposable()
    val membershipRequests = MutableLiveData<GroupMembershipRequestsResponse>()
    val error = MutableLiveData<BasicError>()
    val notMemberGroup = MutableLiveData<Group>()
    val isMember = MutableLiveData<Boolean>()
    val isOpen = MutableLiveData<Boolean>()
    val viewState = MutableLiveData<ScreenConfig>()
    /**
     * Starts as HOTTEST. showGroup switches it to RECENT for any group whose hottest filter is
     * off, so the last used sort is kept between reloads.
     */
    private var sortType: SortType = SortType.HOTTEST
    /**
     * A value starting with "#" is treated as a hashtag, anything else as a group key; while null,
     * fetchGroup and loadMembershipRequests return without a request.
     */
    var target: String? = null
    /**
     * Set only by showGroup; reloadPosts dereferences it with !!, so it must be set before posts
     * are loaded.
     */
    private var group: Group? = null

    /**
     * Reads false until a group has been shown.
     */
    val hasAdminRights: Boolean
        get() = group?.isOnefeed ?: false

    val verticalPosts = MutableLiveData<List<List<PostElement>>>()

    init {
        subscriptions.addAll(
                observePosts(),
                postsRepository.getErrors().observeOn(AndroidSchedulers.mainThread()).subscribe {
                    error.value = it
                })
        // Each upload event reloads the groups and shows the stored group again, which reloads its
        // posts.
        subscriptions.addAll(postsRepository.observeUploads().observeOn(AndroidSchedulers.mainThread()).subscribe {
            loadGroupData()
        })
    }

    /**
     * Keeps only Refreshing list states and turns each Post item into its element list, dropping
     * items that are not posts. distinctUntilChanged skips a list equal to the previous one, so
     * observers are not re-notified with the same content.
     */
    private fun observePosts(): Disposable {
        return postsRepository.observePosts()
                .filter { it is Refreshing<*> }
                .ofType(Refreshing::class.java)
                .map {
                    it.items
                            .mapNotNull { item -> (item as? Post)?.let { verticalPostFactory.buildPostElements(it) } }
                }.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    verticalPosts.value = it
                }
    }

    private fun loadFollowedHashtags() {
        hashtagsRepository.getFollowedHashtags().subscribe {
            it.fold(ErrorIgnorer) {
                if (isHashtag()) {
                    // For example, with target "#cats" and "#cats" among the followed hashtags,
                    // the screen offers UNFOLLOW; otherwise it offers FOLLOW.
                    val isFollowing = it.any { it.text == target }
                    val mode = if (isFollowing) ShareMode.UNFOLLOW else ShareMode.FOLLOW
                    viewState.value = FollowState(target.orEmpty(), mode)
                }
            }
        }.let { subscriptions.add(it) }
    }

    private fun loadMembershipRequests() {
        val currentTarget = target ?: return
        groupsRepository.getMembershipRequests(currentTarget).subscribe {
            it.fold({
                error.value = it
            }, {
                membershipRequests.value = it
            })
        }.let { subscriptions.add(it) }
    }

    private fun loadGroupData() {
        // Once a group is stored, that group is shown again instead of being fetched again.
        groupsRepository.reloadGroups().let { subscriptions.add(it) }

        group?.let { showGroup(it) } ?: run {
            if (isHashtag()) {
                // A hashtag has no group of its own, so a public group named after it stands in.
                showGroup(Group(
                        key = target,
                        name = target,
                        membershipType = MembershipType.PUBLIC,
                        membershipStatus = UserMembership.MEMBER,
                        hottestFilterEnabled = false,
                        onefeed = false
                ))
            } else {
                fetchGroup()
            }
        }
    }

    /**
     * The hashtag path uses the stored group's key, which for the hashtag group built in
     * loadGroupData equals target. offset reaches only the wall-posts load, and the feed path
     * ignores sortType, though it is still stored.
     */
    fun reloadPosts(sortType: SortType, offset: Int = 0) {
        this.sortType = sortType
        if (isHashtag()) {
            postsRepository.loadHashtagPosts(
                    group!!.key!!,
                    textColor
            )
        } else if (group!!.isOnefeed) {
            postsRepository.loadFeed(textColor)
        } else {
            postsRepository.loadWallPosts(group!!.key!!,
                    sortType,
                    "",
                    textColor,
                    offset
            )
        }
    }

    /**
     * Results arrive through observePosts, not through this return value's observers alone.
     */
    fun refreshPosts() = postsRepository.loadNextPage(textColor)

    /**
     * Failures go to error; on success the group passes through showGroup like a cached one.
     */
    fun fetchGroup() {
        val currentTarget = target ?: return
        groupsRepository.getGroup(currentTarget).subscribe {
            it.fold({
                error.value = it
            }, {
                showGroup(it)
            })
        }.let { subscriptions.add(it) }
    }

    private fun showGroup(newGroup: Group) {
        // Assigned first because hasAdminRights and reloadPosts, both called below, read the
        // stored group.
        group = newGroup
        if (newGroup.membershipType == MembershipType.PRIVATE && group?.userRole == UserRole.ADMIN) {
            loadMembershipRequests()
        }
        val account = accountRepository.getCurrentAccount()
        // Groups the user has not joined or is waiting on are published for a join prompt, and no
        // posts are loaded for them.
        if (newGroup.membershipStatus == UserMembership.NOT_MEMBER || newGroup.membershipStatus == UserMembership.REQUESTED) {
            notMemberGroup.value = newGroup
        } else {
            // Always false for a hashtag, even when the account could access the group built for
            // it.
            isMember.value = account?.canAccessGroup(newGroup) == true && !isHashtag()
            isOpen.value = newGroup.isHottestFilterEnabled
            // For example, a group with its hottest filter off and sort HOTTEST is loaded as
            // RECENT; an explicit RECENT stays RECENT.
            if (!newGroup.isHottestFilterEnabled && sortType == SortType.HOTTEST) {
                sortType = SortType.RECENT
            }
            reloadPosts(sortType)
            if (isHashtag()) {
                // Shown with no follow action until loadFollowedHashtags replaces it with FOLLOW
                // or UNFOLLOW.
                val mode = ShareMode.NONE
                viewState.value = FollowState(target.orEmpty(), mode)
                loadFollowedHashtags()
            } else {
                viewState.value = GroupState(
                        groupTitle = newGroup.name ?: "",
                        allowDisposal = newGroup.isActive && group?.isOnefeed != true,
                        leftIconMode = LeftIconMode.NONE,
                        canModerate = hasAdminRights
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.dispose()
    }

    /**
     * "#cats" gives true; "cats" or a null target gives false.
     */
    private fun isHashtag()
            = target?.startsWith("#") == true
}
