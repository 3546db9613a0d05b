/*
 * Row that plays a post's video inside a Toro container, which drives it through the player
 * callbacks. bindPostElement stores the element; initialize, called by the container, looks up the
 * stream URL from a ten-entry per-holder cache or from the repository on an io thread, then builds
 * a player helper on the main thread and starts it. While initialized the activity follows the
 * sensor orientation; release frees the player and returns the activity to portrait. Lookup
 * subscriptions go into the shared composite disposable, so disposing it cancels pending lookups.
 */
package app.ui.postweb

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui3.findFragmentActivity
import app.video.VideoChainRepository
import io.reactivex.schedulers.Schedulers as Schedulers2
import core.either.Either
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container
import io.reactivex.Observable
import androidx.collection.LruCache as LongStringCache
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import uk.co.valroro.odins.R
import im.ene.toro.ToroPlayer as Playable
import im.ene.toro.ToroUtil as ViewVisibility
import im.ene.toro.exoplayer.ExoPlayerViewHelper as VideoPlayer

class PostElementVideoViewHolder(
    itemView: View,
    private val compositeDisposable: CompositeDisposable,
    private val videoRepository: VideoChainRepository
) : RecyclerView.ViewHolder(itemView), Playable {

    private val playerView = itemView.findViewById<View>(R.id.player)
    /**
     * Keyed by video id and owned by this holder, so a recycled holder reuses URLs it fetched
     * before.
     */
    private val urlCache = LongStringCache<Long, String>(10)
    private var player: VideoPlayer? = null
    /**
     * Must be set through bindPostElement before initialize, or initialize returns without
     * fetching or changing orientation.
     */
    private var postElementVideo: PostElementVideo? = null

    override fun initialize(container: Container, playbackInfo: PlaybackInfo) {
        val videoId = postElementVideo?.video?.id ?: return
        // An existing player is kept and only the orientation is applied again.
        if (player == null) {
            fetchVideoUrl(videoId)
                .subscribe({
                    it.startPlayback(container, playbackInfo)
                }, {
                    // A failed lookup leaves the holder without a player; a later call tries again.
                })
                .apply { compositeDisposable.add(this) }
        }
        lockOrientation(SCREEN_ORIENTATION_SENSOR)
    }

    /**
     * Runs on the URL receiver; player is assigned only after the helper is initialized and asked
     * to play.
     */
    private fun String.startPlayback(container: Container, playbackInfo: PlaybackInfo) {
        val videoPlayer = createPlayer(this)
        videoPlayer.initialize(container, playbackInfo)
        if (!videoPlayer.isPlaying) {
            videoPlayer.play()
        }
        player = videoPlayer
    }

    private fun fetchVideoUrl(videoId: Long): Observable<String> {
        // A cached URL skips the repository and emits at once on the subscribing thread.
        return urlCache[videoId]?.let { Observable.just(it) } ?: videoRepository.getVideoUrl(videoId)
            .subscribeOn(Schedulers2.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { it.toUrlObservable(videoId) }
            .doOnNext { cacheUrl(videoId, it) }
    }

    private fun cacheUrl(videoId: Long, it: String) {
        urlCache.put(videoId, it)
    }

    private fun createPlayer(url: String): VideoPlayer {
        return VideoPlayer(this, Uri.parse(url))
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockOrientation(screenOrientationSensor: Int) {
        itemView.findFragmentActivity()?.requestedOrientation = screenOrientationSensor
    }

    fun bindPostElement(postElementVideo: PostElementVideo) {
        this.postElementVideo = postElementVideo
    }

    override fun play() {
        player?.play()
    }

    override fun getPlayerView(): View = playerView

    override fun wantsToPlay(): Boolean {
        // Plays once at least 30% of the row is visible in its parent; an offset of 0.25 returns
        // false.
        return ViewVisibility.visibleAreaOffset(this, itemView.parent) >= VISIBILITY_THRESHOLD
    }

    /**
     * Before any player exists this reports a new PlaybackInfo.
     */
    override fun getCurrentPlaybackInfo(): PlaybackInfo = player?.latestPlaybackInfo ?: PlaybackInfo()

    override fun isPlaying(): Boolean = player?.isPlaying ?: false

    /**
     * The container orders players by adapter position.
     */
    override fun getPlayerOrder(): Int = bindingAdapterPosition

    override fun pause() {
        player?.pause()
    }

    override fun release() {
        player?.release()
        // Clearing the player lets the next initialize fetch a URL and build a new one.
        player = null
        //Revert requested orientation to portrait
        lockOrientation(SCREEN_ORIENTATION_PORTRAIT)
    }

    companion object {
        private const val VISIBILITY_THRESHOLD = 0.3

        private fun Either<BasicError, UrlVideo>.toUrlObservable(videoId: Long): Observable<String> {
            // The error side emits the error's exception, or an IllegalStateException naming the
            // id when there is none; the success side emits the URL.
            return foldTo(
                { Observable.error<String>(it.exception ?: IllegalStateException("Can not load video with videoId=$videoId")) },
                { Observable.just(it.url) })
        }
    }
}
