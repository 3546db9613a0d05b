/*
 * Declares Retrofit endpoints to send, list, accept, ignore and cancel friend requests, and to
 * unfriend, follow, unfollow, ignore and report users. The return type decides how failures
 * arrive. Observables of a bare body emit an error on a non-2xx status, while those wrapping
 * Response emit the status for the caller to check. The Completable only signals completion or
 * failure.
 */
package uk.co.valroro.disciple.backend.service.friendsendrequest

import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto

interface FriendRequestsServiceRetrofit {

    @POST("/api/v1/friend_requests")
    fun sendFriendRequest(@Body params: SendRequestParamsDto): m_2<RequestResponseDto>

    /**
     * Direction and state are fixed in the URL, and page and per_page are appended after them, so
     * page "2" with perPage "20" requests ?direction=incoming&state=pending&page=2&per_page=20.
     */
    @GET("/api/v1/friend_requests?direction=incoming&state=pending")
    fun getFriendRequests(@Query("page") page:String, @Query("per_page") perPage:String): m_2<RequestsResponseDto>

    /**
     * The body argument is serialised by the configured converter and sent as the POST payload, so
     * any object that converter accepts may be passed.
     */
    @POST("/api/v1/friend_requests/{id}/accept")
    fun acceptFriendRequest(@Path(value = "id") id: Long, @Body body: Any): m_2<e0_2>

    @POST("/api/v1/friend_requests/{id}/ignore")
    fun ignoreFriendRequest(@Path(value = "id") id: Long, @Body body: Any): m_2<e0_2>

    @DELETE("/api/v1/friend_requests/{id}")
    fun cancelFriendRequest(@Path(value = "id") id:Long): m_2<Response<e0_2>>

    @DELETE("/api/v1/friendships/{id}")
    fun unFriendUser(@Path(value = "id") id:String): m_2<Response<e0_2>>

    @PUT("/api/v2/followed_users/{user_id}")
    fun followUser(@Path(value = "user_id") id:String, @Body body: Any): m_2<Response<e0_2>>

    @DELETE("/api/v2/followed_users/{user_id}")
    fun unfollowUser(@Path(value = "user_id") id:String): m_2<Response<e0_2>>

    @POST("/api/v1/accounts/{user_id}/ignore")
    fun ignoreUser(@Path(value = "user_id") id:String, @Body body: Any): m_2<Response<e0_2>>

    @POST("/api/v1/accounts/{user_id}/reports")
    fun reportUser(@Path(value = "user_id") id:String, @Body body: Any): b_2

    companion object factory {
        fun create(retrofit: Retrofit): FriendRequestsServiceRetrofit = retrofit.create(FriendRequestsServiceRetrofit::class.java)
    }
}
