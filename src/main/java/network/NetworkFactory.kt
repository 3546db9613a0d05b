/*
 * Builds the Gson, Retrofit and OkHttp pieces used to talk to the server. createGsonBuilder
 * serializes nulls, uses underscore field naming, and adds adapters for Date and Joda DateTime. It
 * also applies the GsonExclude strategy in both directions. createRetrofit accepts any client,
 * such as the authenticated one from createOkHttpClient.
 */
package network

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.DateTypeAdapter
import converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient as z_2
import retrofit2.Retrofit as u_2
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import org.joda.time.DateTime
import uk.co.valroro.lib.network.DateTimeInOut
import uk.co.valroro.lib.network.SessionsApi
import java.util.Date

object NetworkFactory {

    fun createGsonBuilder(): GsonBuilder {
        return GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                .registerTypeAdapter(DateTime::class.java, DateTimeInOut)
                .addDeserializationExclusionStrategy(GsonExclude.GsonExclusionStrategy)
                .addSerializationExclusionStrategy(GsonExclude.GsonExclusionStrategy)
    }

    fun createSessionRepository(serverUrl: String, gsonBuilder: GsonBuilder): SessionRepository {
        val gson = gsonBuilder.create()
        // The client has only the timeouts and no interceptors. AuthInterceptor calls this
        // repository to refresh, so its refresh requests do not pass back through AuthInterceptor.
        val okHttpClient = ClientFactory().createClientBuilder().build()
        val retrofit = u_2.Builder()
                .baseUrl(serverUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        val sessionsApi = retrofit.create(SessionsApi::class.java)
        return SessionRepository(sessionsApi)
    }

    fun createRetrofit(serverUrl: String, okHttpClient: z_2, gson: Gson): u_2 {
        return u_2.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(ApiCallAdapterFactory())
                .client(okHttpClient)
                .build()
    }

    fun createOkHttpClient(
            okHttpClientFactory: AuthenticatedClientFactory
    ): z_2 {
        return okHttpClientFactory.createAuthenticatedClient()
    }
}
