/*
 * Declares the single app configuration fetch as a Retrofit interface, returning the configuration
 * DTO in an RxJava Observable.
 */
package uk.co.valroro.disciple.backend.service.config

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto

interface ConfigurationServiceRetrofit {
    @GET("/api/v1/configuration")
    fun getConfiguration(): m_2<ConfigurationDto>

    /**
     * The companion is named, so callers can write either ConfigurationServiceRetrofit.create or
     * ConfigurationServiceRetrofitFactory.create.
     */
    companion object ConfigurationServiceRetrofitFactory {
        fun create(retrofit: Retrofit): ConfigurationServiceRetrofit {
            return retrofit.create(ConfigurationServiceRetrofit::class.java)
        }
    }
}
