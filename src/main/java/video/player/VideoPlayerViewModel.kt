/*
 * Holds the state of a video player screen and starts playback of a chain made of an optional ad
 * and a main video. Callers attach a view and set a request, then call play. If the request
 * already has a URL, the chain is built locally; otherwise it is fetched from the repository on
 * the io scheduler and delivered on the main thread. reset disposes the fetch subscriptions,
 * replaces their group and detaches the view.
 */
package video.player

import androidx.lifecycle.ViewModel
import app.video.VideoChainRepository
import app.video.player.ExoPlayerMovieMeta
import io.reactivex.schedulers.Schedulers as Schedulers2
import io.reactivex.android.schedulers.AndroidSchedulers as MainSchedulers
import io.reactivex.disposables.CompositeDisposable as DisposalGroup
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.video.model.entity.AdVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain
import uk.co.valroro.domain.video.VideoPlayerView

class VideoPlayerViewModel constructor(private val videoRepository: VideoChainRepository) : ViewModel() {

    private var disposables: DisposalGroup? = DisposalGroup()

    private var videoRequest: ExoPlayerMovieMeta? = null

    private var playerView: VideoPlayerView? = null

    fun reset() {
        playerView = null
        disposables?.dispose()
        disposables = DisposalGroup()
    }

    /**
     * Does nothing when no request is set. The direct-URL path needs an attached view, since
     * playerView is force-unwrapped.
     */
    fun play() {
        val movieUri = videoRequest?.video?.url
        if (movieUri != null) {
            videoRequest?.let {
                val videoMeta = it.video
                val video = if (videoMeta.url != null) UrlVideo(videoMeta.id, videoMeta.url) else null
                val adMeta = it.adVideo
                // The ad joins the chain only when its metadata and URL are both present;
                // otherwise the chain gets a null ad.
                val adVideo = if (adMeta?.url != null) AdVideo(adMeta.id, adMeta.url) else null
                playerView!!.start(VideoChain(adVideo, video))
            }
        } else {
            playerView?.showBuffering()
            videoRequest?.let {
                disposables?.add(
                        videoRepository.getVideoChain(it.video.id, it.hasAd)
                                .subscribeOn(Schedulers2.io())
                                .observeOn(MainSchedulers.mainThread())
                                .subscribe({ either -> either?.fold(ErrorPrinter, this::handleChain) }, this::printError)
                )
            }
        }
    }

    private fun handleChain(videoChain: VideoChain) {
        playerView?.start(videoChain)
    }

    private fun printError(e: Throwable) {
        e.printStackTrace()
    }

    object ErrorPrinter : (BasicError) -> Unit {
        override fun invoke(error: BasicError) {
            error.exception?.printStackTrace()
        }
    }

    fun attachView(view: VideoPlayerView) {
        this.playerView = view
    }

    fun setVideoRequest(videoRequest: ExoPlayerMovieMeta?) {
        this.videoRequest = videoRequest
    }

}
