/*
 * Callbacks the onboarding presenter drives: video playback events and which of three onboarding
 * screens to show.
 */
package app.onboarding

import uk.co.valroro.disciple.core.repository.video.model.entity.Video

interface OnboardingView {
    fun onVideoEnded(video: Video)
    fun onVideoPlayed(video: Video, autoPlay: Boolean)
    fun onVideoSelected(video: Video)
    fun prepareVideo()
    fun showEmptyState()
    fun showOnboardingItems()
    fun showOnboardingUrl()
}
