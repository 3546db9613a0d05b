/*
 * Acts as the ViewModel front for composing comments: it builds one CommentInputViewModel from its
 * constructor arguments and forwards each public call to it. Sticker and text posts from the
 * CommentPoster interface, the sticker picker attach and release calls, and the send-enabled
 * update all go straight to that helper. The helper receives this object as its messagePipe. The
 * listener set here is also installed as the helper's view, so both refer to the same
 * CommentsViewModel.
 */
package app.comments2

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.cache.PostCache
import app.comments3.CommentsRepository
import app.comments6.CommentInputViewModel
import app.disposable.Disposables
import events.EventBus
import app.messages.MessagePoster
import app.stickers2.StickerPackSource
import subscription.SubscriptionViewModel
import billing7.SubscriptionService
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.Subject
import subscription.SubscriptionApi
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2
import uk.co.valroro.model.AssetType
import app.ui3.SelectionNotifyingEditText as DEditTextSelectable

class CommentComposerViewModel(
    context: Context,
    parentId: Long,
    assetType: AssetType,
    stickersRepository: StickerPackSource,
    commentsRepositoryV2: CommentsRepository,
    appRepository: AppRepository,
    billingService: SubscriptionApi,
    billingRepository: SubscriptionService,
    accountRepository: AccountRepository,
    previewCardRepository: PreviewCardRepository2,
    discipleEventBus: EventBus,
    postsV2Cache: PostCache,
    subscriptionVM: SubscriptionViewModel
) :
    ViewModel(),
    Disposables,
    MessagePoster,
    CommentPoster {

    /**
     * Holds the subscriptions handed out through getTrash for the Disposables contract and is
     * created once, with the ViewModel.
     */
    private var trash = CompositeDisposable()

    override fun getTrash() = trash

    /**
     * LiveData for the MessagePoster state; no method in this class posts to it directly.
     */
    override val message = MutableLiveData<MessagePoster.MessageState>()

    /**
     * Built eagerly at construction, so every dependency must be ready before this ViewModel
     * exists; the constructor parameters are kept nowhere else.
     */
    private val commentsHelper =
        CommentInputViewModel(
            assetType,
            context,
            stickersRepository,
            commentsRepositoryV2,
            appRepository,
            parentId,
            accountRepository,
            billingService,
            billingRepository,
            previewCardRepository,
            messagePipe = this,
            discipleEventBus = discipleEventBus,
            postsV2Cache = postsV2Cache,
            subscriptionVM = subscriptionVM
        )

    /**
     * Public field for Java callers; assigning it directly skips setListener and leaves the
     * helper's view unchanged.
     */
    @JvmField
    var listener: CommentsViewModel? = null
    fun setListener(listener: CommentsViewModel) {
        this.listener = listener
        commentsHelper.view = listener
    }

    override fun sendSticker(stickerPath: String, packId: Long, stickerId: Long, author: String) {
        commentsHelper.startEditComment(stickerPath, packId, stickerId, author)
    }

    override fun postComment(comment: String, commentId: String, data: CharSequence, mentions: List<Long>) {
        commentsHelper.startEditCommentWithText(comment, commentId, data, mentions)
    }

    fun getHelper() = commentsHelper

    /**
     * Read from the helper on each access, so it returns whichever subject the helper holds at
     * that moment.
     */
    val counts: Subject<Long>
        get() = commentsHelper.commentIdSubject

    fun refreshComments() {
        commentsHelper.releaseStickerPicker()
    }

    fun clearComments() {
        commentsHelper.updateSendEnabled()
    }

    fun attachToActivity(activity: FragmentActivity, commentLayout: View, childFragmentManager: FragmentManager, editText: DEditTextSelectable) {
        commentsHelper.attachStickerPicker(activity, commentLayout, childFragmentManager, editText)
    }
}
