/*
 * Converts Giphy service DTOs into repository models. A search result becomes a list of GifResult,
 * each carrying a url set whose three renditions are mapped one by one through mapImage. A null
 * url set or a null image maps to null instead of failing.
 */
package giphy2

import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.disciple.core.repository.giphy.model.GiphyImage
import uk.co.valroro.disciple.core.repository.giphy.model.GiphyUrlSet
import uk.co.valroro.disciple.core.service.giphy.dto.GifResultDto
import uk.co.valroro.disciple.core.service.giphy.dto.GiphyImageDto
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto
import uk.co.valroro.disciple.core.service.giphy.dto.GiphyUrlSetDto

internal object GiphyMapper {

    fun mapSearchResult(searchResultDto: GiphySearchResultDto) =
            searchResultDto.data.map { gifResultDto -> mapGifResult(gifResultDto) }

    fun mapUrlSet(set: GiphyUrlSetDto?): GiphyUrlSet? = set?.run {
        GiphyUrlSet(
                original = mapImage(original),
                fixedHeightDownsampled = mapImage(fixed_height_downsampled),
                fixedHeightSmallStill = mapImage(fixed_height_small_still)
        )
    }

    fun mapImage(image: GiphyImageDto?): GiphyImage? = image?.run {
        // Arguments are passed by position, so their order must match the GiphyImage constructor's
        // parameters exactly.
        GiphyImage(url, width, height, size, webp, mp4)
    }

    fun mapGifResult(dto: GifResultDto) = GifResult(
            id = dto.id,
            url = dto.url,
            images = mapUrlSet(dto.images)
    )

}
