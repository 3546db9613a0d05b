/*
 * Declares one Retrofit POST, sent with no body, that fetches S3 upload parameters from the
 * federated credentials endpoint as an Observable, and factory.create builds the proxy.
 */
package uk.co.valroro.disciple.backend.service.upload

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.POST
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto

interface UploadServiceRetrofit {

    @POST("/api/v1/federated_credentials")
    fun retrieveUploadParameters(): m_2<S3UploadParametersDto>

    companion object factory {

        fun create(retrofit: Retrofit): UploadServiceRetrofit {
            return retrofit.create(UploadServiceRetrofit::class.java)
        }
    }
}
