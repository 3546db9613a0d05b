/*
 * Decides whether the app counts as premium by combining a remote configuration, fetched through a
 * Retrofit API, with an optional JSON file bundled as a raw resource. invoke builds the API client
 * and passes each remote ConfigDto to computeForcedPremium. That method reads the local file on
 * every call through readLocalConfig and openConfigStream. Nothing is cached between calls beyond
 * the injected application and Retrofit instance.
 */
package app.config

import android.app.Application
import io.reactivex.Single as t_2
import retrofit2.Retrofit as u_2
import app.check.IsPremiumApp
import uk.co.valroro.feature.paywall.data.config.ConfigApi
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import com.google.gson.Gson
import com.google.gson.stream.JsonReader

class ConfigFetcher (private val application: Application, private val retrofit: u_2) : IsPremiumApp {
    /**
     * Returns the remote result OR'd with the local one, and a null remote flag counts as false.
     * Example: forced trial true with subscriptions null gives a remote result of false. A local
     * file with free_application false and force_premium true still makes the method return true.
     * The local file is read through the fetcher passed in, not through this.
     */
    fun computeForcedPremium(configFetcher: ConfigFetcher, configuration: ConfigDto): Boolean {
        val configFromApi: Boolean
        val localConfig: JsonConfigDto? = configFetcher.readLocalConfig()
        val forcedTrialEnabled: Boolean = if (configuration.getForcedTrialEnabled() != null) configuration.getForcedTrialEnabled()!! else false
        val subscriptionsEnabled: Boolean = if (configuration.getSubscriptionsEnabled() != null) configuration.getSubscriptionsEnabled()!! else false
        // The remote config needs both subscriptions and the forced trial enabled
        configFromApi = forcedTrialEnabled && subscriptionsEnabled
        if (localConfig != null) {
            // A local config that is not marked free can still force premium
            val localForced: Boolean = if (localConfig.getFreeApplication() != null) !localConfig.getFreeApplication()!! else true
            val localPremium: Boolean = if (localConfig.getForcePremium() != null) localConfig.getForcePremium()!! else false
            // && binds tighter than ||, so the local pair can only add to the remote result and
            // can never turn a true remote result into false.
            return configFromApi || localForced && localPremium
        }
        return configFromApi
    }



    @kotlin.jvm.Throws(UnsupportedEncodingException::class)
    protected fun readLocalConfig(): JsonConfigDto? {
        // A null stream means there is no raw resource named configuration. use closes the stream
        // after parsing, even when Gson throws.
        val `in` = openConfigStream()
        `in`?.use { `in` ->
            val reader = JsonReader(InputStreamReader(`in`, "UTF-8"))
            val gson = Gson()
            return gson.fromJson(reader, JsonConfigDto::class.java)
        }
        return null
    }

    protected fun openConfigStream(): InputStream? {
        // getIdentifier returns 0 when the package has no raw resource with this name, so a
        // missing file is handled without an exception.
        val id: Int = application.resources.getIdentifier("configuration", "raw", application.packageName)
        return if (id == 0) {
            null
        } else application.resources.openRawResource(id)
    }

    override fun invoke(): t_2<Boolean> {
        // A new API proxy is created on every call. The mapping, including the local file read,
        // runs on whatever thread the Single emits on.
        val api: ConfigApi = retrofit.create(ConfigApi::class.java)
        return api.configuration().map {
            computeForcedPremium(this, it)
        }
    }
}
