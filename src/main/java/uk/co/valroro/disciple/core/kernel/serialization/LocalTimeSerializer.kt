/*
 * Converts Joda LocalTime values to and from JSON strings for Gson, with null mapped to null in
 * both directions.
 */
package uk.co.valroro.disciple.core.kernel.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.LocalTime
import java.lang.reflect.Type

/**
 * Gson adapter writing a LocalTime as its ISO text (e.g. "18:30:00.000") and reading it back.
 */
class LocalTimeSerializer : JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {

    /**
     * A null time becomes JsonNull, and any other time becomes its toString text.
     */
    override fun serialize(src: LocalTime?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        src?.let { JsonPrimitive(it.toString()) } ?: JsonNull.INSTANCE

    /**
     * Any non-null element is read as a string and parsed. Text that is not an ISO time makes
     * parse throw, and the exception leaves deserialize.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): LocalTime? =
        if (json.isJsonNull) null else LocalTime.parse(json.asString)
}
