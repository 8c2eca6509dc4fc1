package app.onboarding

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonElement
import uk.co.valroro.feature.onboarding.ui.NativeWebViewEventBus

/**
 * Deep link sent by the web view when the user taps the finish button in
 * the walk-through. Passed back to the caller as an [android.content.Intent] extra.
 */
@JvmInline
internal value class FinishButtonDeeplink(val value: String?) {

    fun createResultIntent(): Intent =
        Intent().putExtra(EXTRA_NAME, value)

    companion object {
        private const val EXTRA_NAME = "finish_button_deeplink"

        // A missing extra reads back as a null deep link.
        fun fromIntent(data: Intent): FinishButtonDeeplink = FinishButtonDeeplink(data.getStringExtra(EXTRA_NAME))

        /**
         * Parses the JSON message sent by the web view into a [FinishButtonDeeplink].
         * The payload looks like: `{"finish_button_deeplink": "..."}`.
         * A JSON null deep link gives a null value; a missing field or invalid JSON gives a failure.
         */
        fun fromJson(json: String): Result<FinishButtonDeeplink> = runCatching {
            // Throws on invalid JSON, a non-object root or a missing field; runCatching turns each
            // into a failure.
            val deeplink = Gson().fromJson(json, JsonElement::class.java).asJsonObject.get(EXTRA_NAME)
            // A JSON null maps to a null deep link; a non-string value makes asString throw, which
            // becomes a failure.
            FinishButtonDeeplink(if (deeplink.isJsonNull) null else deeplink.asString)
        }

        /**
         * Reads the deep link from the event's JSON message; an event without a message gives a null value.
         */
        fun fromEvent(event: NativeWebViewEventBus.Event): Result<FinishButtonDeeplink> = event.message.data
            ?.let { json -> fromJson(json) }
            ?: Result.success(FinishButtonDeeplink(null))
    }
}
