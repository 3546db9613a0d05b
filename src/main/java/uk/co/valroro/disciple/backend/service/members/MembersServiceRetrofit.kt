/*
 * Declares Retrofit endpoints for group membership requests, for joining and leaving groups, for
 * member search, and for member lists of groups, posts and events. Calls returning Single emit one
 * result or an error, and the rest return Observables. Those wrapping Response let the caller read
 * the HTTP status. Paged lists continue through @Url methods that take a full page URL, and member
 * search posts the same filter body again for each page.
 */
package uk.co.valroro.disciple.backend.service.members

import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto

interface MembersServiceRetrofit {

    @POST("/api/v2/groups/{key}/membership_requests/{user_id}/approve ")
    fun approveMembershipRequest(
            @Path("key") key: String,
            @Path("user_id") id:Long
    ): m_2<Response<Any>>

    @POST("/api/v2/groups/{key}/membership_requests/{user_id}/ignore")
    fun declineMembershipRequest(
            @Path("key") key: String,
            @Path("user_id") id:Long
    ): m_2<Response<Any>>

    @GET("/api/v2/groups/{key}")
    fun getGroup(
            @Path("key") key: String
    ): m_2<GroupResponseDto>

    /**
     * The MembersSearchParam body is serialised by the configured converter, so the filters sent
     * depend on that object's fields.
     */
    @POST("/api/v2/member_search")
    fun membersSearch(
            @Body params : MembersSearchParam
    ): t_2<SearchMembersResponseDto>

    @GET("/api/v2/member_search/schema")
    fun getSearchFilters(): t_2<SearchFiltersResponse>

    @POST
    fun getMembersSearchNextPage(
            @Url url: String,
            @Body params : MembersSearchParam
    ): t_2<SearchMembersResponseDto>

    @GET("/api/v2/groups/{key}/membership_requests")
    fun getMembershipRequest(
            @Path("key") key: String
    ): m_2<GroupMembershipRequestResponseDto>

    @GET
    fun getNextGroupMembershipPage(
            @Url url: String
    ): m_2<GroupMembershipRequestResponseDto>

    /**
     * The path is the singular membership_request, distinct from the plural listing path, and the
     * key goes into it.
     */
    @DELETE("/api/v2/groups/{key}/membership_request")
    fun cancelMembershipRequest(
            @Path("key") key: String?
    ): m_2<Response<Any>>

    @GET("/api/v2/groups/{key}/new_members")
    fun getGroupNewMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/members")
    fun getGroupMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET
    fun getNextGroupMembers(@Url url:String): m_2<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/admin_members")
    fun getGroupAdminMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET("/api/v2/posts/{key}/liking_users")
    fun getPostLikedMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET("/api/v2/events/{key}/going_users")
    fun getEventMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET("/api/v2/new_members")
    fun getAppNewMembers(): m_2<GetMembersResponseDto>

    /**
     * Returns the decoded GroupJoinRequestDto rather than a raw Response, so a non-2xx reply
     * surfaces as an Observable error.
     */
    @POST("/api/v2/groups/{key}/membership")
    fun joinGroup(
            @Path("key") key: String?,
            @Body body: Any
    ): m_2<GroupJoinRequestDto>

    @DELETE("/api/v2/groups/{key}/membership")
    fun leaveGroup(
            @Path("key") key: String?
    ): m_2<Response<Any>>

    companion object factory {
        fun create(retrofit: Retrofit): MembersServiceRetrofit = retrofit.create(MembersServiceRetrofit::class.java)
    }
}
