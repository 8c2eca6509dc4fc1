/*
 * Converts Joda LocalDate values to and from JSON strings for Gson, with null mapped to null in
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
import org.joda.time.LocalDate
import java.lang.reflect.Type

/**
 * Gson adapter writing a LocalDate as its ISO text (e.g. "2024-05-01") and reading it back.
 */
class LocalDateSerializer : JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {

    /**
     * A null date becomes JsonNull, and any other date becomes its toString text.
     */
    override fun serialize(src: LocalDate?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        src?.let { JsonPrimitive(it.toString()) } ?: JsonNull.INSTANCE

    /**
     * Any non-null element is read as a string and parsed. Text that is not an ISO date makes
     * parse throw, and the exception leaves deserialize.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): LocalDate? =
        if (json.isJsonNull) null else LocalDate.parse(json.asString)
}
