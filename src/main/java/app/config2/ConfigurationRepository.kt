/*
 * Loads and holds the app configuration. Construction parses a bundled JSON configuration from the
 * stream source and seeds a replaying relay with any configuration already saved on the device.
 * Each fetch from the Retrofit service is first saved, then pushed into the relay and returned as
 * Right. A failed fetch is returned as a Left with error code -2. Subscribers of
 * latestConfiguration receive the newest value whenever either path supplies one.
 */
package app.config2

import android.content.Context
import io.reactivex.schedulers.Schedulers as Schedulers2
import com.jakewharton.rxrelay2.BehaviorRelay
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import config.ConfigurationStreamSource
import core.either.Either
import java.io.InputStreamReader
import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.config.ConfigurationServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto

class ConfigurationRepository(
        application: Context,
        gson: Gson,
        input: ConfigurationStreamSource,
        retrofit: ConfigurationServiceRetrofit
) : config.ConfigurationRepository {

    private val context: Context = application

    /**
     * Replays the last accepted configuration to each new subscriber. It stays empty until init
     * finds a saved configuration or a fetch succeeds.
     */
    private val configurationSubject = BehaviorRelay.create<ConfigurationDto>()

    private val jsonConfiguration: JsonConfigurationDto

    override fun getJsonConfiguration() = jsonConfiguration

    val retrofitService: ConfigurationServiceRetrofit = retrofit

    init {
        // Runs synchronously on the thread that constructs the repository, so a read or parse
        // failure is thrown from the constructor.
        jsonConfiguration = gson.fromJson<JsonConfigurationDto>(JsonReader(InputStreamReader(input.openStream(), "UTF-8")),
                JsonConfigurationDto::class.java)

        val configurationDto = ConfigurationDto.load(context)
        // A null result means nothing was saved, and the relay then stays empty.
        configurationDto?.let { configurationSubject.accept(it) }
    }

    private fun onConfigurationLoaded(configuration: ConfigurationDto): Either<BasicError, ConfigurationDto> {
        // Saving happens before the relay emits, so the next construction can seed the relay from
        // this value through ConfigurationDto.load.
        configuration.save(context)

        configurationSubject.accept(configuration)

        return Either.Right(configuration)
    }

    override fun getConfiguration(): Observable<Either<BasicError, ConfigurationDto>> {
        // Nothing is requested until someone subscribes. A failure in the service, or one thrown
        // by save inside map, becomes a single Left through onErrorReturn, and the stream then
        // completes.
        return retrofitService.getConfiguration()
                .map { onConfigurationLoaded(it) }
                .onErrorReturn { toConfigurationError(it) }
    }

    private fun toConfigurationError(error: Throwable): Either.Left<BasicError> {
        // A Throwable with no message gives an empty errorMessage, and the Throwable itself is
        // kept on the error.
        return Either.Left(BasicError(errorCode = -2, errorMessage = error.localizedMessage ?: "", exception = error))
    }

    // Fetches the configuration from the server in the background
    override fun clearConfiguration() {
        // Despite the method name, nothing is removed. Calling subscribe() with no handlers is
        // enough here because errors are already turned into Left values, and the only effect is
        // the save and relay push in onConfigurationLoaded.
        getConfiguration()
                .subscribeOn(Schedulers2.io())
                .observeOn(Schedulers2.io())
                .subscribe()
    }

    /**
     * Each call returns the same relay instance, so callers can subscribe to it and can also
     * accept values into it.
     */
    override val latestConfiguration: BehaviorRelay<ConfigurationDto> get() {
        return configurationSubject;
    }
}
