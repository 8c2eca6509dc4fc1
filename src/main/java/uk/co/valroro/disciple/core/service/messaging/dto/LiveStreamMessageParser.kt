/*
 * Turns raw control-channel JSON into a ControlChannelDto using Gson with underscore field naming
 * and a custom adapter for the action enum. Any exception while parsing is logged through Timber
 * and turned into null, so callers only need a null check.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import java.lang.reflect.Type

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import timber.log.Timber

class LiveStreamMessageParser {
    /**
     * The naming policy maps camelCase names such as groupId to group_id, but explicit
     * SerializedName annotations on ControlChannelDto take precedence.
     */
    private val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(ControlChannelActionDto::class.java, ControlChannelActionDtoSerializer())
        .create()

    class ControlChannelActionDtoSerializer :
        JsonSerializer<ControlChannelActionDto>,
        JsonDeserializer<ControlChannelActionDto> {
        // Linear search by serialName; returns null when nothing matches, including for a null
        // argument.
        private fun create(serialName: String?): ControlChannelActionDto? =
            ControlChannelActionDto.values().find { it.serialName == serialName }

        // Unknown or non-primitive values map to INVALID.
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ControlChannelActionDto =
            json?.let {
                // For example "Streaming" yields STREAMING, while "streaming" or a JSON object
                // yields INVALID because the match is case-sensitive.
                if (it.isJsonPrimitive) create(it.asString) else null
            } ?: ControlChannelActionDto.INVALID

        // An action written here reads back as the same constant; a null becomes an empty string,
        // which deserialize turns into INVALID.
        override fun serialize(
            src: ControlChannelActionDto?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement = src?.let { JsonPrimitive(it.serialName) } ?: JsonPrimitive("")
    }

    fun parse(rawJson: String): ControlChannelDto? =
        try {
            // Malformed JSON throws, and empty input makes fromJson return null so the cast
            // throws; both land in the catch and produce null.
            gson.fromJson(rawJson, ControlChannelDto::class.java) as ControlChannelDto
        } catch (e: Exception) {
            Timber.e(e, "Can not parse the message from Pub Nub")
            null
        }
}
