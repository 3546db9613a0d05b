package uk.co.valroro.disciple.backend.service.giphy

import be.m_2
import hh.Retrofit
import kh.GET
import kh.Url
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

interface GiphyServiceRetrofit {

    /**
     * Both calls take a full URL built by the caller, query string included. Retrofit uses it as
     * given instead of joining it to the base URL.
     */
    @GET
    fun search(@Url searchUrl:String): m_2<GiphySearchResultDto>

    @GET
    fun trending(@Url nextPageUrl:String): m_2<GiphySearchResultDto>

    companion object {
        fun create(retrofit: Retrofit): GiphyServiceRetrofit = retrofit.create(GiphyServiceRetrofit::class.java)
    }
}
