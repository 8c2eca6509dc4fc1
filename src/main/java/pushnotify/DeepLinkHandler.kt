/*
 * Carries deep link arguments through an Intent as a JSON string extra. putArguments serializes
 * the arguments' root with Gson, readArguments parses it back and hands the object to the factory,
 * and takeArguments also removes the extra so it is consumed once.
 */
package pushnotify

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import timber.log.Timber
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import com.google.gson.JsonParseException

class DeepLinkHandler(
        private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory
) {

    fun putArguments(intent: Intent, arguments: DeepLinkArguments?) = intent.apply {

        arguments?.let { putExtra(PUSH_NOTIFY_DEEP_LINK_KEY, Gson().toJson(it.root)) }
    }

    fun takeArguments(intent: Intent): DeepLinkArguments? {
        // The extra is removed only when parsing produced arguments, so a missing or unparsable
        // extra stays on the intent.
        return readArguments(intent)?.also { intent.removeExtra(PUSH_NOTIFY_DEEP_LINK_KEY) }
    }

    fun readArguments(intent: Intent): DeepLinkArguments? {
        intent.getStringExtra(PUSH_NOTIFY_DEEP_LINK_KEY)?.let { uri ->

            try {
                // A string that parses to a JSON array or primitive gives null here rather than an
                // exception.
                val json = JsonParser.parseString(uri) as? JsonObject
                return json?.let { deepLinkArgumentsFactory.create(it) }

            } catch (ex: JsonParseException) {
                Timber.e(ex, "Failed to parse deep link $uri")
            }
        }

        return null
    }

    companion object {

        /** Intent extra key for [DeepLinkArguments]. */
        const val PUSH_NOTIFY_DEEP_LINK_KEY: String = "PN"
    }
}
