package uk.co.valroro.disciple.core.deeplink

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Unread post counts keyed by wall (group key).
 */
class UnreadPostCounts(val counts: MutableMap<String, Int> = mutableMapOf()) {

    companion object {
        /**
         * Reads and writes the counts as a plain JSON object, {"wallKey": count, ...}.
         */
        class UnreadPostsCountsInOut : JsonSerializer<UnreadPostCounts>, JsonDeserializer<UnreadPostCounts> {
            override fun serialize(src: UnreadPostCounts, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
                JsonObject().apply { src.counts.forEach { (key, count) -> addProperty(key, count) } }

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): UnreadPostCounts {
                val counts = mutableMapOf<String, Int>()
                if (json.isJsonObject) {
                    json.asJsonObject.entrySet().forEach { (key, value) ->
                        if (value.isJsonPrimitive) counts[key] = value.asInt
                    }
                }
                return UnreadPostCounts(counts)
            }
        }
    }
}
