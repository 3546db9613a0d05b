/*
 * Declares the Retrofit endpoints that load one account by its id and the custom user field
 * definitions. Both return cold Observables, so no request is sent until something subscribes.
 */
package uk.co.valroro.disciple.backend.service.friendaccount

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import uk.co.valroro.disciple.core.service.friendaccount.dto.CustomUserFieldsDto
import uk.co.valroro.disciple.core.service.friendaccount.dto.FriendResponseDto

interface FriendAccountServiceRetrofit {

    /**
     * The id string is URL-encoded into the path segment.
     */
    @GET("/api/v1/accounts/{id}")
    fun getFriendAccount(@Path("id") id: String): m_2<FriendResponseDto>

    @GET("/api/v2/custom_user_fields")
    fun customUserFields(): m_2<CustomUserFieldsDto>

    companion object factory {
        fun create(retrofit: Retrofit): FriendAccountServiceRetrofit = retrofit.create(FriendAccountServiceRetrofit::class.java)
    }
}
