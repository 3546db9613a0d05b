/*
 * Wraps the Retrofit video calls so that each result arrives as an Either value, not as an
 * Observable error. Successful emissions become Right. Any Throwable becomes Left with code -1 and
 * the throwable's localized message, or an empty string when that message is null. Only the URL
 * call treats an HTTP 302 failure as success, reading the URL from the Location header.
 */
package video

import app.video.ads.VideoAdsService
import io.reactivex.Observable as m_2
import core.either.Either
import retrofit2.HttpException as j_2
import uk.co.valroro.disciple.backend.service.video.VideoServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.video.dto.VideoAdResponseDto

class VideoServiceImpl(private val retrofit: VideoServiceRetrofit) :
	VideoAdsService {

	override fun getVideoAd(videoId: Long): m_2<Either<BasicError, VideoAdResponseDto>> =
		retrofit.getVideoAdUrl(videoId)
			.map(::wrapVideoAd)
			.onErrorReturn(::mapVideoAdError)

	override fun getVideoUrl(videoId: Long): m_2<Either<BasicError, String>> =
		retrofit.getVideoUrl(videoId)
			.map(::wrapVideoUrl)
			.onErrorReturn(::mapVideoUrlError)

	companion object {
		private fun wrapVideoAd(it: VideoAdResponseDto): Either<BasicError, VideoAdResponseDto> = Either.Right(it)

		private fun mapVideoAdError(it: Throwable): Either<BasicError, VideoAdResponseDto> = Either.Left(
			BasicError(-1, it.localizedMessage.orEmpty(), exception = it))

		private fun wrapVideoUrl(it: String): Either<BasicError, String> = Either.Right(it)

		// a 302 redirect carries the video url in its Location header
		private fun mapVideoUrlError(it: Throwable): Either<BasicError, String> =
			when {
				// A 302 with no response or no Location header still yields Right holding an empty
				// string, not a Left.
				it is j_2 && it.code() == 302 -> Either.Right(it.response()?.headers()?.get("Location").orEmpty())
				else -> Either.Left(BasicError(-1, it.localizedMessage.orEmpty(), exception = it))
			}
	}
}
