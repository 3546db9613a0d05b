/*
 * Builds playable video chains for a video id from the video service: the video's URL alone, or
 * the URL paired with an ad video. Both requests run on io threads; with ads, zipWith waits for
 * one result from each, and combineVideos merges the two Eithers into one. Ad request failures,
 * thrown or returned, become a Left, while a thrown failure of the URL request reaches the
 * subscriber as a stream error.
 */
package app.video

import io.reactivex.Observable as m_2
import core.either.Either
import core.either.leftOrNull
import core.either.map
import core.either.rightOrNull
import core.either.toBasicError
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.video.model.entity.AdVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.Video
import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain
import uk.co.valroro.disciple.core.service.video.dto.VideoAdResponseDto
import app.video.ads.VideoAdsService
import io.reactivex.schedulers.Schedulers

class VideoChainRepositoryImpl(private val videoService: VideoAdsService) : VideoChainRepository {

    override fun getVideoChain(videoId: Long,withAds: Boolean): m_2<Either<BasicError, VideoChain>> {
        val videoObs = loadVideoUrl(videoId)

        return if (withAds.not()) {
            videoObs.map(Companion::mapVideoChain)
        } else {
            // zipWith emits one chain per pair of results, so the chain waits for the slower of
            // the two requests.
            videoObs.zipWith(loadAdVideo(videoId)) { video, adVideo -> combineVideos(video, adVideo) }
        }
    }

    private fun loadVideoUrl(videoId: Long): m_2<Either<BasicError, UrlVideo>> = videoService
        .getVideoUrl(videoId)
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .map { mapUrlVideo(videoId, it) }

    override fun getVideoUrl(videoId: Long): m_2<Either<BasicError, UrlVideo>> {
        return loadVideoUrl(videoId)
    }

    /**
     * A null URL gives an empty chain; otherwise the chain holds a single UrlVideo with id 0L and
     * the URL.
     */
    override fun toVideoChain(url: String?): VideoChain = if (url == null) VideoChain() else VideoChain(UrlVideo(0L, url))

    /**
     * onErrorReturn sits after map, so a NullPointerException thrown by AdVideoMapper on a missing
     * ad or URL is also turned into a Left.
     */
    private fun loadAdVideo(videoId: Long): m_2<Either<BasicError, AdVideo>> = videoService
        .getVideoAd(videoId)
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .map(Companion::mapAdVideo)
        .onErrorReturn(Companion::toAdVideoError)

    companion object {

        private fun mapAdVideo(result: Either<BasicError, VideoAdResponseDto>): Either<BasicError, AdVideo> {
            return result map AdVideoMapper.instance
        }

        private fun toAdVideoError(error: Throwable): Either<BasicError, AdVideo> = Either.Left(error.toBasicError())

        // A Right URL string becomes a UrlVideo carrying the requested id, e.g. id 42 paired with
        // its URL.
        private fun mapUrlVideo(videoId: Long, result: Either<BasicError, String>): Either<BasicError, UrlVideo> {
            return result map { UrlVideo(videoId, it) }
        }

        private fun mapVideoChain(result: Either<BasicError, UrlVideo>): Either<BasicError, VideoChain> {

            return result.map(VideoChainMapper.instance)
        }

        // When both are Left, the video's error wins. On success the ad goes first, so it plays
        // before the video.
        private fun combineVideos(video: Either<BasicError, Video>, adVideo: Either<BasicError, Video>): Either<BasicError, VideoChain> {
            // If the video loaded but the ad failed, the whole chain is a Left with the ad's
            // error.
            return if (video.isLeft) Either.Left(video.leftOrNull()!!) else
                if (adVideo.isLeft) Either.Left(adVideo.leftOrNull()!!)
                else {
                    // Ad video first, then the requested video
                    Either.Right(VideoChain(
                        adVideo.rightOrNull(),
                        video.rightOrNull()
                    ))
                }
        }
    }

    /**
     * Needs videoAd and its presignedPlaylistUrl to be non-null, or the !! throw; used through its
     * single instance as a function value.
     */
    private class AdVideoMapper private constructor() : (VideoAdResponseDto) -> AdVideo {
        override fun invoke(adResponse: VideoAdResponseDto): AdVideo {
            return AdVideo(adResponse.videoAd!!.id, adResponse.videoAd!!.presignedPlaylistUrl!!)
        }

        companion object {
            val instance = AdVideoMapper()
        }

    }

    private class VideoChainMapper private constructor() : (UrlVideo) -> VideoChain {
        override fun invoke(video: UrlVideo): VideoChain {
            return VideoChain(video)
        }

        companion object {
            val instance = VideoChainMapper()
        }

    }
}
