/*
 * Declares Retrofit endpoints for a user's followed users, following users and friends, each keyed
 * by a numeric user id and decoded into the same FriendsDto. Because all three share that type,
 * nextPage can continue any of them from a page URL.
 */
package uk.co.valroro.disciple.backend.service.friendsandfollowings

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendsDto

interface FriendsAndFollowingsServiceRetrofit {

    @GET("/api/v2/users/{user_id}/followed_users")
    fun getFollowedUsers(@Path(value = "user_id") id: Long): m_2<FriendsDto>

    @GET("/api/v2/users/{user_id}/following_users")
    fun getFollowingUsers(@Path(value = "user_id") id: Long): m_2<FriendsDto>

    @GET("/api/v2/users/{user_id}/friends")
    fun getFriends(@Path(value = "user_id") id: Long): m_2<FriendsDto>

    @GET
    fun nextPage(@Url url: String): m_2<FriendsDto>

    companion object factory {
        fun create(retrofit: Retrofit): FriendsAndFollowingsServiceRetrofit = retrofit.create(FriendsAndFollowingsServiceRetrofit::class.java)
    }
}
