/*
 * Builds DeepLinkArguments from push bundles, intent URIs, raw URLs, or a message paired with a
 * path. Every entry point except the single-string create ends in create(jsonRoot). That method
 * reads a nested object stored under a root key and pulls out the path, id and shareable flag,
 * plus a top-level message, so it defines which fields are recognised.
 */
package uk.co.valroro.disciple.core.deeplink

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class DeepLinkArgumentsFactory {

    companion object {
        val JSON_ROOT_KEYS = arrayOf("dm", "data")
        val MSG_KEYS = arrayOf("message", "mp_message")

        const val JSON_PATH_V2 = "path_v2"
        const val JSON_PATH = "path"
        const val JSON_ID = "push_notification_id"
        const val JSON_SHAREABLE = "shareable"
    }

    fun fromPushNotification(bundle: Bundle) =
        create(JsonObject().apply {
            JSON_ROOT_KEYS.forEach {
                // Only keys present in the bundle are copied, and they are copied as strings; the
                // nested data stays a string for create(jsonRoot) to parse.
                if (bundle.containsKey(it)) addProperty(it, bundle.getString(it))
            }
            MSG_KEYS.forEach {
                if (bundle.containsKey(it)) addProperty(it, bundle.getString(it))
            }
        })

    // The root keeps the deep link as a JSON string under the root key
    fun create(deepLink: String) =
        DeepLinkArguments(DeepLinkPath.parse(deepLink), null, null, false, JsonObject().apply {
            // Unlike the other overloads, this one parses the path directly, so id and message
            // stay null and shareable stays false. The root still records the link under path_v2.
            add(JSON_ROOT_KEYS.first(), JsonPrimitive(JsonObject().apply {
                addProperty(JSON_PATH_V2, deepLink)
            }.toString()))
        })

    fun findDeepLinkArguments(intent: Intent?, linkHost: String): DeepLinkArguments? {
        val host = intent?.data?.host
        var deeplinkUrl = ""
        // A matching host keeps only the path. For another host, such as a custom-scheme URI with
        // host "posts" and path "/5", the host is folded in to give "/posts/5".
        if (host != null && host == linkHost) {
            deeplinkUrl = (intent?.data?.path ?: "")
        } else if (!host.isNullOrEmpty() || !intent?.data?.path.isNullOrEmpty()) {
            deeplinkUrl = "/" + (host ?: "") + (intent?.data?.path ?: "")
        }
        // A null intent, or one with neither a host nor a path, yields null rather than empty
        // arguments.
        if (deeplinkUrl.isBlank()) return null
        return create(deeplinkUrl, false)
    }

    fun create(deepLinkUrl: String?, shareable: Boolean = false) =
        create(JsonObject().apply {
            addProperty(JSON_ROOT_KEYS[0], JsonObject().apply {
                addProperty(JSON_PATH, deepLinkUrl)
                addProperty(JSON_SHAREABLE, shareable)
            }.toString())
        })

    /**
     * The message sits at the top level under the first message key, and the path goes into the
     * nested object serialised by Gson.
     */
    fun create(message: String?, path: String) =
        create(JsonObject().apply {
            addProperty(MSG_KEYS[0], message)
            addProperty(JSON_ROOT_KEYS[0], Gson().toJson(
                JsonObject().apply {
                    addProperty(JSON_PATH, path)
                }))
        })

    fun create(jsonRoot: JsonObject): DeepLinkArguments {
        val data = jsonRoot.getStringAsJson(*JSON_ROOT_KEYS)
        // path_v2 takes precedence over path when both are present; with no nested object, path
        // and id are null and shareable is false.
        val path = data?.let { it.getString(JSON_PATH_V2) ?: data.getString(JSON_PATH) }
        val id = data?.getString(JSON_ID)
        // The message is read from the top level of the root, not from the nested object.
        val message = jsonRoot.getString(*MSG_KEYS)
        val shareable = data?.getBoolean(JSON_SHAREABLE) ?: false

        return DeepLinkArguments(
            DeepLinkPath.parse(path),
            id,
            message,
            shareable,
            jsonRoot
        )
    }
}
