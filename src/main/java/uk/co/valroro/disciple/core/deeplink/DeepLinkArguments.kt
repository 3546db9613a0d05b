/*
 * Holds one deep link request, built either from a bare link string or from a push payload JSON,
 * and derives the request type and its params from the parsed path. The JSON form reads the nested
 * object under the first matching root key and prefers path_v2 over path. It keeps both the nested
 * object and the full payload, for stats and for dump.
 */
package uk.co.valroro.disciple.core.deeplink

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject

data class DeepLinkArguments(
    val path: DeepLinkPath,
    val id: String?,
    val message: String?,
    val reducedApi: Long,
    val jsonObject: JsonObject?,
    val shareable: Boolean,
    val root: JsonObject
) {

    /**
     * Kotlin runs property initializers in declaration order, so type must stay above params,
     * which is built from it.
     */
    val type: DeepLinkRequestType = DeepLinkRequestType.create(path)

    val params = DeepLinkParams.create(type, path)

    /**
     * Lazy, so the push stats are built only when first read, from the nested object, which is
     * null for arguments made from a link string.
     */
    val deepLinkStatsData: DeepLinkPushStats by lazy {
        DeepLinkPushStats.create(jsonObject)
    }

    companion object {

        const val JSON_PATH = "path"
        const val JSON_PATH_V2 = "path_v2"
        const val JSON_ID = "push_notification_id"
        const val JSON_SHAREABLE = "shareable"
        const val JSON_MINIMAL_API_USAGE_UNTIL_TIMESTAMP = "reduced_api_requests_until"
        val JSON_ROOT_KEYS = arrayOf("dm", "data")
        val MSG_KEYS = arrayOf("message", "mp_message")

        /**
         * A bare link carries no push metadata, so id and message are null, reducedApi is 0 and
         * root is an empty object.
         */
        fun create(deepLink: String): DeepLinkArguments {
            return DeepLinkArguments(
                path = DeepLinkPath.parse(deepLink),
                id = null,
                message = null,
                reducedApi = 0,
                jsonObject = null,
                shareable = false,
                root = JsonObject()
            )
        }

        fun create(jsonRoot: JsonObject): DeepLinkArguments {
            val dmObject: JsonObject? = jsonRoot.getStringAsJson(*JSON_ROOT_KEYS)

            var tempPath = dmObject?.getString(JSON_PATH_V2)
            if (tempPath == null) {
                tempPath = dmObject?.getString(JSON_PATH)
            }

            return DeepLinkArguments(
                path = DeepLinkPath.parse(tempPath),
                id = dmObject?.getString(JSON_ID),
                message = jsonRoot.getString(*MSG_KEYS),
                reducedApi = jsonRoot.getLong(JSON_MINIMAL_API_USAGE_UNTIL_TIMESTAMP) ?: 0,
                jsonObject = dmObject,
                shareable = dmObject?.getBoolean(JSON_SHAREABLE) ?: false,
                root = jsonRoot
            )
        }
    }

    /**
     * Writes the path, message, nested object (or "EMPTY") and full root to the log at error
     * level, all under one tag.
     */
    fun dump() {
        Log.e("DEEPLINK_DUMP_1", "URL : ${path.relativeUrl}")

        Log.e("DEEPLINK_DUMP_1", " MSG: ${message}")
        val jsonObjectMsg: String = when (jsonObject == null) {
            true -> "EMPTY"
            false -> Gson().toJson(jsonObject)
        }
        Log.e("DEEPLINK_DUMP_1", " JSON: $jsonObjectMsg")

        Log.e("DEEPLINK_DUMP_1", " ROOT ${Gson().toJson(root)}")
    }
}
