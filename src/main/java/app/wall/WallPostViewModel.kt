/*
 * Holds the state of one wall post card and is the listener for all its child widget models.
 * Setting post pushes the value into postLiveData, which WallPostWidget observes for the plan
 * ribbon, and the section list reaches the widget the same way through componentsLiveData. Every
 * listener override forwards straight to feedController with this as the first argument.
 */
package app.wall

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.dotmenu.DotMenuCallbacks
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.posts2.WallPost
import author.AuthorListener
import author.AuthorViewModel
import billing5.Paywall
import billing5.SubscriptionPlan
import button.ButtonWidgetVM
import button.WallListener
import model.Identifiable
import content.ContentListener
import haptics.HapticFeedback
import postdetail.ImageListVM
import postdetail.LinkClickListener
import link.LinkViewModel
import link.MoreListener
import widget.media.MediaViewModel
import poll.PollActionListener
import poll.PollViewModel
import social.SocialActionListener
import social.SocialViewModel
import uk.co.valroro.widgets.paragraph.ParagraphWidgetVM

class WallPostViewModel(
    override val id: String,
    val isReadOnly: Boolean,
    private val heptic: HapticFeedback,
    private val feedController: WallFeedController,
    val application: Application
) : Identifiable, SocialActionListener, DotMenuCallbacks, AuthorListener, LinkClickListener, ContentListener,
    WallListener, PollActionListener, MoreListener {

    private val postData = MutableLiveData<WallPost?>()
    val postLiveData: LiveData<WallPost?> get() = postData

    /**
     * The setter mirrors each assignment into postData with setValue, so it must run on the main
     * thread, and observers see every new post, including null.
     */
    var post: WallPost? = null
        set(value) {
            field = value
            postData.value = value
        }

    var isExpanded: Boolean = false
    var selectedHashtag: String? = null
    var isCommentsOpen: Boolean = false

    private val componentsData: MutableLiveData<List<PostComponentType>> = MutableLiveData()
    /**
     * Exposed as MutableLiveData, so code outside this class can set the visible sections; nothing
     * in this class writes it.
     */
    val componentsLiveData: MutableLiveData<List<PostComponentType>>
        get() {
            return componentsData
        }

    /**
     * Child models are created once per card; WallPostWidget binds its child widgets to these
     * exact instances, so replacing one would leave its widget on the old object.
     */
    val authorVm: AuthorViewModel = AuthorViewModel(this)
    val paragraphVm: ParagraphWidgetVM = ParagraphWidgetVM(this)
    val mediaVm: MediaViewModel = MediaViewModel()
    val linkVm: LinkViewModel = LinkViewModel(this)
    val pollVm: PollViewModel = PollViewModel(this)
    val buttonVm: ButtonWidgetVM = ButtonWidgetVM(this)
    val imageListVm: ImageListVM = ImageListVM(this)
    val socialVm: SocialViewModel = SocialViewModel(application, heptic, this)
    val menuVm: DotMenuController = DotMenuController(this)

    /**
     * Null when there is no post or it has no metadata.
     */
    fun getPostImageUrl() = post?.metadata?.publicUrl

    fun openMenu() {
        feedController.onMoreClicked(this)
    }

    fun loadPostIfNeeded() {
        // Runs when post is null or its isLoading is false or null; a card whose post has
        // isLoading true ignores the tap.
        if (post?.isLoading != true) {
            feedController.onCommentClicked(this)
        }
    }

    fun updatePaywallPlans(shouldBlur: Boolean, paywallPlans: List<Paywall.Plan>) {
        val currentPost = post ?: return

        // Plans are compared by name only, and both sides are sets, so duplicate names collapse.
        val restrictionsNames = currentPost.requiredPlans.map(SubscriptionPlan::name).toSet()
        val purchasedPlanNames = paywallPlans.filter(Paywall.Plan::isPurchased).map(Paywall.Plan::name).toSet()

        // Required plans are dropped only when blurring is on and some of them are not purchased
        val accessRestricted = restrictionsNames.subtract(purchasedPlanNames).isEmpty()
        // accessRestricted is true when every required name is purchased, or none are required.
        // Example: required {A, B}, purchased {A} leaves {B}, so it is false and, with shouldBlur
        // set, requiredPlans becomes empty; with both purchased it is true and the post keeps its
        // plans.
        val updatedRequiredPlan = if (shouldBlur && !accessRestricted) {
            currentPost.copy(requiredPlans = emptyList())
        } else {
            currentPost
        }

        // Assigning post notifies postLiveData, so WallPostWidget hides the ribbon when
        // requiredPlans was emptied; the image list model then gets the same rewritten post.
        post = updatedRequiredPlan
        imageListVm.updateStateFromPost(updatedRequiredPlan)
    }


    override fun onShareClicked() {
        feedController.onShareClicked(this)
    }

    override fun onLikeClicked() {
        feedController.onLikeClicked(this)
    }

    override fun onLikeStateChanged(isEnabled: Boolean) {
        feedController.onExpandChanged(this, isEnabled)
    }

    /**
     * The comment click reaches the controller as onButtonClicked; the controller's
     * onCommentClicked is used by loadPostIfNeeded instead.
     */
    override fun onCommentClicked() {
        feedController.onButtonClicked(this)
    }

    override fun onMenuOpened(menu: DotMenuController) {
        feedController.onMenuItemSelected(this, menu)
    }

    override fun onItemPopupRequested(
        activity: Activity,
        menu: DotMenuController,
        item: DotMenuItem,
        statusOpen: Boolean?,
        anchor: IntArray
    ) {
        feedController.onMenuOpened(activity, this, menu, item, statusOpen, anchor)
    }

    override fun onAuthorSelected(authorWidgetVM: AuthorViewModel) {
        feedController.onFollowAuthor(this, authorVm)
    }

    override fun onAvatarClicked(authorWidgetVM: AuthorViewModel) {
        feedController.onUnfollowAuthor(this, authorWidgetVM)
    }

    override fun onLinkClicked(linkWidgetVM: LinkViewModel) {
        feedController.onLinkClicked(this, linkWidgetVM)
    }

    override fun onImageClicked(
        postImageImageLink: PostImageLink,
        allImages: List<PostMedia>,
        position: Int
    ) {
        // Reorders the arguments to the controller's order: media list first, then the clicked
        // link and its position.
        feedController.onImageClicked(this, allImages, postImageImageLink, position)
    }

    override fun onButtonTapped(buttonWidgetVM: ButtonWidgetVM) {
        feedController.onButtonTapped(this, buttonWidgetVM)
    }

    override fun onHashtagClicked(hashTag: String) {
        feedController.onHashtagClicked(this, hashTag)
    }

    override fun onPollSelected(l: Long) {
        feedController.onPollSelected(this, l)
    }

    override fun onDotMenuClicked() {
        feedController.onDotMenuClicked(this)
    }

    override fun onQuestionVote(pollWidgetVM: PollViewModel, optionId: Long) {
        feedController.onPollVoted(this, pollWidgetVM, optionId)
    }
}
