/*
 * Declares loading of a video's URL and of a video chain, optionally with an ad, each as an
 * Observable of an error or a result, plus building a chain from a URL.
 */
package app.video

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain

interface VideoChainRepository {

    fun getVideoUrl(videoId: Long): m_2<Either<BasicError, UrlVideo>>

    fun getVideoChain(videoId: Long, withAds: Boolean): m_2<Either<BasicError, VideoChain>>
    fun toVideoChain(url: String?): VideoChain
}
