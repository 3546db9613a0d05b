package network

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.DateTypeAdapter
import gg.z_2
import hh.u_2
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
                .registerTypeAdapter(DateTime::class.java, DateTimeInOut.instance)
                .addDeserializationExclusionStrategy(GsonExclude.GsonExclusionStrategy)
                .addSerializationExclusionStrategy(GsonExclude.GsonExclusionStrategy)
    }

    /**
     * The session client is plain, without the auth interceptor, so a refresh call never triggers
     * another refresh through AuthInterceptor.
     */
    fun createSessionRepository(serverUrl: String, gsonBuilder: GsonBuilder): SessionRepository {
        val gson = gsonBuilder.create()
        val okHttpClient = ClientFactory().createClientBuilder().d()
        val retrofit = u_2.b_2()
                .d(serverUrl)
                .g(okHttpClient)
                .b(jh.a_2.g(gson))
                .a(ih.h_2.d())
                .e()
        val sessionsApi = retrofit.b(SessionsApi::class.java)
        return SessionRepository(sessionsApi)
    }

    /**
     * ApiCallAdapterFactory is added after the built-in adapter. Retrofit consults call adapter
     * factories in registration order.
     */
    fun createRetrofit(serverUrl: String, okHttpClient: z_2, gson: Gson): u_2 {
        return u_2.b_2()
                .d(serverUrl)
                .b(jh.a_2.g(gson))
                .a(ih.h_2.d())
                .a(ApiCallAdapterFactory())
                .g(okHttpClient)
                .e()
    }

    fun createOkHttpClient(
            okHttpClientFactory: AuthenticatedClientFactory
    ): z_2 {
        return okHttpClientFactory.createAuthenticatedClient()
    }
}
