/*
 * Asks for a preview of an external link by POSTing an untyped body, with the target URL as a
 * query parameter. The result stays a raw Response, so callers read the status and body bytes
 * themselves.
 */
package uk.co.valroro.disciple.backend.service.rallavik

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface RallavikServiceRetrofit {
    @POST("/api/v2/external_links")
    fun getLinkPreview(@Body body: Any, @Query("url") urlValue: String): m_2<Response<ResponseBody>>

    companion object factory {
        fun create(retrofit: Retrofit): RallavikServiceRetrofit {
            return retrofit.create(RallavikServiceRetrofit::class.java)
        }
    }
}
