/*
 * Parses startup JSON with the same Retrofit converter and Gson setup that the app's network
 * factory builds, then maps the result with StartupDtoMapper and checks the mapped fields. No
 * server is called. The base URL and client only satisfy Retrofit's builder, and read converts a
 * response body built straight from the string.
 */
package startup3

import network.NetworkFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.service.startup.dto.StartupResponseDto

/**
 * The startup answer as the app reads it: JSON through the Retrofit converter that NetworkFactory
 * registers (the app's Gson), then StartupDtoMapper.
 */
class StartupDtoMapperTest {

    private val retrofit = NetworkFactory.createRetrofit(
        "http://127.0.0.1/", OkHttpClient(), NetworkFactory.createGsonBuilder().create()
    )

    private fun read(json: String): StartupResponseDto =
        retrofit.responseBodyConverter<StartupResponseDto>(StartupResponseDto::class.java, arrayOf())
            .convert(json.toResponseBody())!!

    @Test
    fun `startup JSON with a user maps to the startup response`() {
        val response = StartupDtoMapper.toStartupResponse(read("""{
            "user": {"id": 7, "email": "a@b.c", "display_name": "Sam", "relationship": "self", "sex": "female",
                     "accessible_walls": ["main"], "role": "user", "custom_user_values": [],
                     "agreed_legal": {"privacy_policy_version": 2, "terms_conditions_version": 3},
                     "onboarding_completed": true, "subscription_status": "none"},
            "unread_messages_count": 4, "friend_requests_count": 1, "unread_post_counts": {"main": 5},
            "owned_products": [{"product_name": "album", "quantity": 2, "available_quantity": 1}],
            "owned_subscriptions": [], "on_hold_android_subscription_purchases": [], "unread_activities_total_count": 9, "updates_channel": "updates_user_7"}"""))

        val account = response.user!!
        // The numeric id 7 comes out of the mapper as the string "7".
        assertEquals("7", account.id)
        assertEquals("Sam", account.displayName)
        // The relationship and role strings map to the values that getByName returns for the same
        // strings.
        assertEquals(Relationship.getByName("self"), account.relationship)
        assertEquals(RoleType.getByName("user"), account.role)
        assertEquals(3, account.agreedLegal!!.termsConditionsVersion)
        assertEquals(true, account.isOnboardingCompleted())
        assertEquals(4, response.unreadMessagesCount)
        // unread_post_counts stays keyed by wall name, so "main" maps to 5.
        assertEquals(5, response.unreadPostCounts["main"])
        assertEquals("album", response.ownedProducts.single().product_name)
        // available_quantity (1) is kept separate from quantity (2).
        assertEquals(1, response.ownedProducts.single().available_quantity)
        assertEquals("updates_user_7", response.updatesChannel)
    }

    @Test
    fun `startup JSON without a user maps to no account`() {
        val response = StartupDtoMapper.toStartupResponse(read("""{"unread_messages_count": 0,
            "friend_requests_count": 0, "unread_post_counts": {}, "owned_products": [], "owned_subscriptions": [], "on_hold_android_subscription_purchases": [],
            "updates_channel": "updates_public"}"""))

        // Without a user key the mapped user is null, while the other fields still map.
        assertNull(response.user)
        assertEquals("updates_public", response.updatesChannel)
    }
}
