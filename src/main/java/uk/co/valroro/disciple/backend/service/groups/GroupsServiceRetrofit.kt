/*
 * Declares Retrofit endpoints that read a group, the account's joined and available groups, and a
 * group's members, admin members, new members and membership requests. Each call returns a cold
 * Observable. The member lists share GetMembersResponseDto, so getMembersNextPage can continue any
 * of them from a page URL.
 */
package uk.co.valroro.disciple.backend.service.groups

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

interface GroupsServiceRetrofit {

    /**
     * The key string fills the {key} segment, URL-encoded, here and in the other group paths.
     */
    @GET("/api/v2/groups/{key}")
    fun getGroup(@Path("key") key: String): m_2<GroupResponseDto>

    @GET("/api/v2/account/groups")
    fun getGroups(): m_2<GetGroupsResponseDto>

    @GET("/api/v2/account/available_groups")
    fun getAvailableGroups(): m_2<GetGroupsResponseDto>

    @GET("/api/v2/groups/{key}/members")
    fun getGroupMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/admin_members")
    fun getGroupAdminMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    /**
     * Unlike getGroupNewMembers, this path takes no group key and is not scoped to one group.
     */
    @GET("/api/v2/new_members")
    fun getAppNewMembers(): m_2<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/new_members")
    fun getGroupNewMembers(@Path("key") key:String): m_2<GetMembersResponseDto>

    @GET
    fun getMembersNextPage(@Url url: String): m_2<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/membership_requests")
    fun getMembershipRequests(@Path("key") key: String): m_2<GroupMembershipRequestsResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): GroupsServiceRetrofit = retrofit.create(GroupsServiceRetrofit::class.java)
    }
}
