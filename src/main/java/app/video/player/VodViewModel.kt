package app.video.player

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import core.either.unwrapOrThrow
import java.lang.ref.WeakReference
import io.reactivex.android.schedulers.AndroidSchedulers
import playback2.PlaybackSession
import app.posts2.PostsRepository2
import io.reactivex.schedulers.Schedulers as Schedulers2
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy as subscribeWithLog
import ui.theme.ThemeColor
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import app.ui3.NavigationListener

/**
 * ViewModel of the video on demand player.
 */
class VodViewModel(private val application: Application,
                    private val localDataStorage: PlaybackSession,
                    private val postsRepository: PostsRepository2) : ViewModel() {

    private val disposables = CompositeDisposable()

    private var view: NavigationListener? = null

    // Info about the post to play video for
    var postId = 0L
        private set
    var post: Post? = null
        private set

    // Video offset
    private var offset = 0L
    var scaleMode = ScaleMode.Crop
        private set
    private var flags = 0

    // Weak reference to this view model, captured by the subscription callbacks.
    private val viewRef = WeakReference<VodViewModel>(this)


    // ------------------------------------------------------------------------------------------
    // Live data
    // ------------------------------------------------------------------------------------------
    /**
     * Keeps visibility of the player controls (UI).
     */
    private val controlsVisible = MutableLiveData<Boolean>()
    fun getControlsVisibleLiveData(): MutableLiveData<Boolean> = controlsVisible
    /**
     * Extra live data object to bind directly to player controller view.
     */
    private val playing = MutableLiveData<Boolean>()
    fun getPlayingLiveData() : MutableLiveData<Boolean> = playing
    // End of live data block -------------------------------------------------------------------


    /**
     * Returns the post text color of the current theme.
     */
    fun getPostTextColor() = ThemeColor.POST_TEXT.colorInt(application)


    /**
     * Each of these checks one single bit of the flags passed to setPlaybackState.
     */
    fun isFlagOneSet() : Boolean {
        return hasFlag(1)
    }

    fun isFlagTwoSet() : Boolean {
        return hasFlag(2)
    }

    fun isFlagFourSet() : Boolean {
        return hasFlag(4)
    }

    fun isFlagEightSet() : Boolean {
        return hasFlag(8)
    }

    fun isFlagSixteenSet() : Boolean {
        return hasFlag(16)
    }

    fun isFlagThirtyTwoSet() : Boolean {
        return hasFlag(32)
    }


    /**
     * Set the controls live data state. When visible, the playing live data
     * object state is refreshed from the local data storage.
     *
     * @param visible a visible or a gone status
     */
    fun setControlsVisible(visible : Boolean) {
        controlsVisible.value = visible

        if (visible) {
            // The playing state is taken from the stored muted flag, which startPlayback and
            // pausePlayback keep equal to it.
            localDataStorage.muted.also {
                playing.value = it
            }
        }
    }


    fun setPlaybackState(postId: Long,
                         position: Long,
                         mode: ScaleMode,
                         flags: Int) {
        this.postId = postId
        // The offset is stored but not read anywhere in this class.
        offset = position
        scaleMode = mode
        this.flags = flags
    }


    /**
     * Return true if the post id is negative.
     */
    fun isNoPost() : Boolean {
        // Zero is not counted here, while loadPost also treats zero as no post.
        return (postId < 0)
    }


    fun toggleLike() {
        // Without a loaded post there is nothing to like or unlike, so the call is ignored.
        val post = this.post ?: return
        // Callbacks go through the weak reference, so a cleared view model is not touched after
        // onCleared.
        val viewModel = viewRef

        // The current liked state picks the request, so repeated taps alternate between like and
        // unlike.
        val actualLikeInteraction = if (post.liked)
            postsRepository.unlikePost(post.id, getPostTextColor())
        else
            postsRepository.likePost(post.id, getPostTextColor())

        val single = actualLikeInteraction
            .subscribeOn(Schedulers2.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.unwrapOrThrow() }
            .take(1)
            .firstOrError()
            .doOnSuccess { viewModel.get()?.post = it }

        val subscription = single.subscribeWithLog(
            { Log.e(TAG, "Failed to call likeClicked()", it) },
            {
                viewModel.get()?.view?.let { listener ->
                    listener.onNext()
                    listener.onRetry()
                }
            })

        disposables.add(subscription)
    }


    /**
     * Loads the post and updates the attached view.
     */
    fun loadPost() {
        // Zero and negative ids mean no post, so nothing is requested.
        if (postId <= 0) {
            return
        }
        val viewModel = viewRef

        val single = postsRepository
            .getPost3(postId.toString(), getPostTextColor())
            .subscribeOn(Schedulers2.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.unwrapOrThrow() }
            .take(1)
            .firstOrError()
            .doOnSuccess { viewModel.get()?.post = it }

        single.subscribeWithLog(
            { Log.e(TAG, "Failed to call loadPost()", it) },
            { post: Post ->
                viewModel.get()?.view?.let { listener ->
                    if (!post.isShareable) {
                        listener.onBack()
                    }
                    listener.onRetry()
                    listener.onLoadingChanged(post.commentable)
                }
            }).addTo(disposables)
    }


    /**
     * Marks the playback as started.
     */
    fun startPlayback() {
        playing.value = true
        // The muted flag stores the playing state, so controls shown later reflect it.
        localDataStorage.setMuted(true)
    }


    fun sharePost(shareType: ShareType,
                  shareSuccess: (String, ShareType, ShareLink) -> Unit) {
        // Unlike the other requests, no schedulers are set here, so the callback runs on whatever
        // thread the repository emits on.
        val single = postsRepository
            .getShareLink(postId.toString())
            .map { it.unwrapOrThrow() }
            .take(1)
            .firstOrError()

        single.subscribeWithLog(
            { Log.e(TAG, "Failed to call sharePost()", it) },
            { shareLink ->
                shareSuccess(postId.toString(), shareType, shareLink)
            }).addTo(disposables)
    }


    /**
     * Marks the playback as paused.
     */
    fun pausePlayback() {
        playing.value = false
        localDataStorage.setMuted(false)
    }


    override fun onCleared() {
        // clear, not dispose, so pending requests are cancelled while the container itself stays
        // reusable.
        disposables.clear()

        view = null
        post = null
        // Clearing the reference makes any callback still in flight a no-op.
        viewRef.clear()
    }


    fun detachView() {
        view = null
    }


    /**
     * Attaches the view that is notified about post updates.
     */
    fun attachView(view: NavigationListener) {
        this.view = view
    }


    fun hasFlag(flagToCheck: Int): Boolean {
        // Bitwise test, e.g. flags = 6 gives true for 2 and 4, false for 1. Passing a combined
        // mask returns true if any one bit matches.
        return flagToCheck and flags > 0
    }


    companion object {
        private const val TAG = "ExoPlayerVODViewModel2"
    }
}
