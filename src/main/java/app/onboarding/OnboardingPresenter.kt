/*
 * Drives an onboarding screen. attach binds a view and a video URL and can start playback at once.
 * showOnboardingState picks one of three screens from the registered legal onboarding entry and
 * the injected webview items. Video callbacks reach the view only while one is set.
 */
package app.onboarding

import androidx.lifecycle.ViewModel
import playback2.PlaybackSession
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.video.cache.VideoCache
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import uk.co.valroro.disciple.core.service.config.dto.OnboardingWebviewDto

class OnboardingPresenter(
    private val videoCache: VideoCache,
    private val localDataStorage: PlaybackSession,
    private val appRepository: AppRepository,
    private val webviewItems: List<OnboardingWebviewDto>?
) : ViewModel() {

    var view: OnboardingView? = null
    var videoUrl: String? = null

    fun attach(view: OnboardingView, fromConfig: Boolean, url: String?) {
        this.view = view
        videoUrl = url
        // When the call is not from config, the URL is still stored, but nothing is prepared or
        // played.
        if (!fromConfig) return

        view.prepareVideo()

        playVideo()
    }

    fun playVideo() {
        // Requires videoUrl to be non-null. Calling this before attach has stored a URL throws a
        // NullPointerException.
        val urlVideo = UrlVideo(0, videoUrl!!)
        // Each playback event is forwarded to the view through a safe call, so events after the
        // view is cleared are dropped.
        videoCache.playWhenReady(
            localDataStorage.isActive(),
            { video -> view?.onVideoSelected(video) },
            { video, autoplay -> view?.onVideoPlayed(video, autoplay) },
            { view?.onVideoEnded(it) },
            urlVideo
        )
    }

    fun showOnboardingState() {
        // A present onboarding entry with a null url falls through to the webview items.
        val dto = appRepository.appRegistration().legal()
        // A configured onboarding URL takes precedence over the webview items
        if (dto?.onboarding != null && dto.onboarding?.url?.isNotEmpty() == true) {
            view?.showOnboardingUrl()
            return
        }

        // Null webview items count as empty.
        if (webviewItems?.isNotEmpty() == true)
            view?.showOnboardingItems()
        else
            view?.showEmptyState()
    }

}
