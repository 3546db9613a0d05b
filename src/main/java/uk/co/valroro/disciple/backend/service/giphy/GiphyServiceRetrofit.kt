/*
 * Declares two Retrofit GET calls that take a full URL through @Url. The caller builds the search
 * or trending URL, query included, and an absolute URL bypasses the base URL.
 */
package uk.co.valroro.disciple.backend.service.giphy

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

interface GiphyServiceRetrofit {

    @GET
    fun search(@Url searchUrl:String): m_2<GiphySearchResultDto>

    @GET
    fun trending(@Url nextPageUrl:String): m_2<GiphySearchResultDto>

    companion object factory {
        fun create(retrofit: Retrofit): GiphyServiceRetrofit = retrofit.create(GiphyServiceRetrofit::class.java)
    }
}
