/*
 * Reads Gson objects by trying several keys in order, and builds DeepLinkArguments from a path.
 * Every typed getter goes through getFirst, so the first present key decides the result even if
 * its value then fails to convert. The findPnObject overloads store a serialized path and
 * shareable flag under the first root key before calling DeepLinkArguments.create.
 */
package uk.co.valroro.disciple.core.deeplink

import android.content.Intent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

/**
 * Keys are tested by presence, not by value, so a key holding JSON null still ends the search.
 */
fun JsonObject.getFirst(vararg keyList: String) : JsonElement? {
    keyList.forEach {
        if (has(it)) {
            return get(it)
        }
    }
    return null
}

fun JsonObject.getString(vararg keyList: String) : String? {
    return getFirst(*keyList)?.asString
}

fun JsonObject.getStringAsJson(vararg keyList: String) : JsonObject? {
    try {
        return getFirst(*keyList)?.asString?.let {
            // A string that parses to a non-object makes asJsonObject throw; only
            // JsonSyntaxException is caught.
            if (it.isNotEmpty()) JsonParser.parseString(it)?.asJsonObject else null
        }
    } catch (e: JsonSyntaxException) {
        // Malformed JSON text is logged to standard output and read as absent.
        println(e.message)
        return null
    }
}

fun JsonObject.getInt(vararg keyList: String) : Int? {
    return getFirst(*keyList)?.asInt
}

fun JsonObject.getLong(vararg keyList: String) : Long? {
    return getFirst(*keyList)?.asLong
}

fun JsonObject.getBoolean(vararg keyList: String) : Boolean? {
    return getFirst(*keyList)?.asBoolean
}

/**
 * Unlike the getters above, this reads a single key with no fallback and passes a null
 * deserialization context.
 */
fun JsonObject.getUnreadPosts(key: String) : UnreadPostCounts {
    return if (has(key)) UnreadPostCounts.unreadPostsCountsInOut.deserialize(get(key), UnreadPostCounts::class.java, null)
    else UnreadPostCounts()
}

fun String.dropLeading(str: String) : String {
    return if (startsWith(str)) substring(str.length) else this
}

fun findPnObject(path: String?, shareable:Boolean = false) : DeepLinkArguments {
    val wrapped = JsonObject()
    val content = JsonObject()
    content.addProperty("path", path)
    content.addProperty("shareable", shareable)

    wrapped.addProperty(DeepLinkArguments.JSON_ROOT_KEYS[0], content.toString())

    return DeepLinkArguments.create(wrapped)
}

fun findPnObject(intent: Intent?, linkHost:String) : DeepLinkArguments {
    val host = intent?.data?.host
    // Example: with a host equal to linkHost, the data path "/posts/5" is used unchanged. With
    // another host "posts" and path "/5", the host is prepended as a segment, giving "/posts/5".
    val path : String = if (host != null && host == linkHost) {
        intent?.data?.path ?: ""
    } else {
        val url = intent?.data?.path
        if (!host.isNullOrEmpty() || !url.isNullOrEmpty()) {
            "/$host$url"
        } else {
            ""
        }
    }
    return findPnObject(path)
}

fun findPnObject(message: String, path: String?, shareable:Boolean = false) : DeepLinkArguments {
    val wrapped = JsonObject()
    val content = JsonObject()
    content.addProperty("path", path)
    content.addProperty("shareable", shareable)

    wrapped.addProperty(DeepLinkArguments.JSON_ROOT_KEYS[0], content.toString())
    wrapped.addProperty(DeepLinkArguments.MSG_KEYS[0], message)

    return DeepLinkArguments.create(wrapped)
}
