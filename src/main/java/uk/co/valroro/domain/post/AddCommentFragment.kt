/*
 * Lives only as a child of CommentsFragmentV2. Every dependency of its CommentComposerViewModel
 * comes from that parent, and the parent's view model becomes the composer's listener. When the
 * view is made, it forwards the composer's counts into a subject the parent can observe. It then
 * attaches and binds the input widget, and attaches the composer to the activity and the comment
 * text field. Destroying the view undoes these steps and refreshes the comments. Activity results
 * pass through the activity's router into the composer's helper, and the CommentPoster calls go
 * straight to the composer.
 */
package uk.co.valroro.domain.post

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.comments2.CommentComposerViewModel
import app.comments2.CommentPoster
import app.media.CachedUriResolver
import app.ui.LambdaViewModelFactory
import app.ui3.SelectionNotifyingEditText
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.model.AssetType
import uk.co.valroro.odins.R
import uk.co.valroro.widgets.comment.CommentInputWidget

/**
 * The comments screen's commenting bar: the comment input over the composer view model, with the
 * services of the comments screen that holds it. The screen's list opens it to reply to or edit a
 * comment (CommentPoster).
 */
class AddCommentFragment : Fragment(), CommentPoster {

    /**
     * Looked up on every read. It throws when there is no parent fragment or when the parent is
     * not CommentsFragmentV2.
     */
    private val host get() = requireParentFragment() as CommentsFragmentV2

    /**
     * The first use must come after attach, because the factory reads the arguments, the context,
     * the activity and the parent.
     */
    val viewModel: CommentComposerViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory {
            // A missing type argument falls back to posts, and an unknown name makes valueOf
            // throw.
            CommentComposerViewModel(
                requireContext().applicationContext,
                requireArguments().getLong(ARG_ID),
                AssetType.valueOf(requireArguments().getString(ARG_TYPE, AssetType.posts.name)),
                host.stickersRepository,
                host.commentsRepository,
                host.appRepository,
                host.billingService,
                (requireActivity() as BaseActionBarActivity).billingRepository,
                host.accountRepository,
                host.previewCardRepository,
                host.discipleEventBus,
                host.postsCache,
                host.subscriptionVM
            )
        }).get(CommentComposerViewModel::class.java)
    }

    /** The reply targets whose editing was reset, handed on from the composer once the bar has its view. */
    private val resets = PublishSubject.create<Long>()
    /**
     * Disposed in onDestroyView, so each view has exactly one forwarding subscription.
     */
    private var resetsForwarding: Disposable? = null

    /**
     * Null before the view exists and after it is gone; the non-null asserts in onViewCreated rely
     * on the layout containing the widget.
     */
    private val input get() = view?.findViewById<CommentInputWidget>(R.id.comment_input_widget)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_comment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setListener(host.viewModel)
        // The subject outlives each view, so observers of resetEditComment keep receiving ids
        // across view recreation.
        resetsForwarding = viewModel.counts.subscribe(resets::onNext)
        input!!.attach(this, host.paywallNavigation)
        input!!.bind(viewLifecycleOwner, viewModel.getHelper())
        viewModel.attachToActivity(requireActivity(), view, childFragmentManager, view.findViewById<SelectionNotifyingEditText>(R.id.commentText))
    }

    override fun onDestroyView() {
        resetsForwarding?.dispose()
        input?.unsubscribe()
        input?.detach()
        // The comment list is refreshed each time the bar's view is torn down.
        viewModel.refreshComments()
        super.onDestroyView()
    }

    /** A picked photo, video or GIF (or a taken photo or video) becomes the comment's attachment. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the activity is not a BaseActionBarActivity, the result goes nowhere.
        super.onActivityResult(requestCode, resultCode, data)
        (activity as? BaseActionBarActivity)?.activityResultRouter
            ?.handleResult(requestCode, resultCode, data, CachedUriResolver(requireActivity()), viewModel.getHelper())
    }

    /** Back closes an open sticker panel first. */
    fun canExit(): Boolean = input?.isPostEnabled() == true

    /**
     * Returns the subject itself, exposed only as an Observable.
     */
    fun resetEditComment(): Observable<Long> = resets

    /**
     * Does nothing when there is no view.
     */
    fun resetInput() = input?.clearInput()

    override fun sendSticker(s: String, id: Long, parentId: Long, type: String) = viewModel.sendSticker(s, id, parentId, type)

    override fun postComment(s: String, film: String, data: CharSequence, mentions: List<Long>) = viewModel.postComment(s, film, data, mentions)

    companion object {
        private const val ARG_ID = "ID"
        private const val ARG_TYPE = "type"

        // Stores the asset type by enum name; the view model factory turns it back into the enum
        // with valueOf.
        fun newInstance(postId: Long, type: AssetType) = AddCommentFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_ID, postId)
                putString(ARG_TYPE, type.name)
            }
        }
    }
}
