/*
 * Declares video ad lookups by id: one stream yields the ad response DTO and the other a video URL
 * string, each wrapped in an Either with BasicError.
 */
package app.video.ads

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.video.dto.VideoAdResponseDto

interface VideoAdsService {
    fun getVideoAd(id: Long): m_2<Either<BasicError, VideoAdResponseDto>>
    fun getVideoUrl(id: Long): m_2<Either<BasicError, String>>
}
