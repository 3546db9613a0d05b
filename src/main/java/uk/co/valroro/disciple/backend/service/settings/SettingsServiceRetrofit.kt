/*
 * Declares the Retrofit endpoints for notification blocks, display name and email changes, and the
 * device notification toggle. Each one returns an RxJava Observable that sends the request when
 * subscribed. Callers get an implementation through factory.create, which builds a proxy from a
 * configured Retrofit instance.
 */
package uk.co.valroro.disciple.backend.service.settings

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto

interface SettingsServiceRetrofit {

    /**
     * The leading slash makes Retrofit resolve every path here against the host of the base URL,
     * dropping any path segment the base URL carries.
     */
    @GET("/api/v1/notification_blocks")
    fun retrieveNotificationBlocksResponse(): m_2<NotificationBlocksResponseDto>

    @POST("/api/v1/notification_blocks")
    fun updateNotificationBlocks(@Body request: NotificationBlocksRequestDto): m_2<Response<e0_2>>

    @POST("/api/v2/account/display_name")
    fun changeDisplayName(@Body request: ChangeDisplayNameRequestDto): m_2<Response<ChangeDisplayNameResponseDto>>

    @POST("/api/v2/account/email")
    fun changeDisplayEmail(@Body request: ChangeDisplayEmailRequestDto): m_2<ChangeEmailResponseDto>

    
    @PUT("/api/v2/device/notifications_toggle")
    fun setNotificationFlag(@Body request: NotificationEnabledDto): m_2<Response<e0_2>>

    companion object factory {

        fun create(retrofit: Retrofit): SettingsServiceRetrofit {
            return retrofit.create(SettingsServiceRetrofit::class.java)
        }
    }
}
