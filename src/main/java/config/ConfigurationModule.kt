/*
 * Builds a ConfigurationRepository from the application, Gson, a stream source reading the bundled
 * raw configuration resource, and a configuration service created from Retrofit.
 */
package config

import android.app.Application
import com.google.gson.Gson
import app.config2.ConfigurationRepository as ConfigurationRepositoryImpl
import retrofit2.Retrofit
import uk.co.valroro.disciple.backend.service.config.ConfigurationServiceRetrofit
import uk.co.valroro.odins.R

class ConfigurationModule {

    /**
     * The stream source lambda opens a new InputStream from the raw resource on each openStream
     * call, so it can be read more than once.
     */
    fun createConfigurationRepository(
        application: Application,
        gson: Gson,
        retrofit: Retrofit
    ): ConfigurationRepository =
        ConfigurationRepositoryImpl(
            application,
            gson,
            ConfigurationStreamSource { application.resources.openRawResource(R.raw.configuration) },
            ConfigurationServiceRetrofit.create(retrofit)
        )
}
