/*
 * Builds a push-style payload that DeepLinkArguments.create(JsonObject) can read. The message and
 * reduced-API timestamp sit at the root, and the path plus counters sit in an inner object.
 */
@file:JvmName("DeepLinkArgumentsKt")

package uk.co.valroro.disciple.core.deeplink

import com.google.gson.Gson
import com.google.gson.JsonObject

fun createDeepLinkJson(
    msg: String?,
    minApiUsage: Long,
    path: String,
    messagesCount: Long, friendRequestsCount: Long, pendingSubscriptions: Long): JsonObject {
    val root = JsonObject()
    root.addProperty(DeepLinkArguments.MSG_KEYS[0], msg)
    root.addProperty(DeepLinkArguments.JSON_MINIMAL_API_USAGE_UNTIL_TIMESTAMP, minApiUsage)

    val jsonObject = JsonObject()

    jsonObject.addProperty(DeepLinkArguments.JSON_PATH, path)
    jsonObject.addProperty("total_notifications_count", messagesCount.toString())
    jsonObject.addProperty("friend_requests_count", friendRequestsCount.toString())
    jsonObject.addProperty("unread_messages_count", pendingSubscriptions.toString())

    // The inner object is stored under the first root key as a serialized JSON string, not as a
    // nested object, with each count written as a string.
    val data = Gson().toJson(jsonObject)
    root.addProperty(DeepLinkArguments.JSON_ROOT_KEYS[0], data)

    return root
}
