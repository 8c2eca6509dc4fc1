/*
 * Lets Gson read and write Joda DateTime values as JSON strings, in both directions.
 */
package uk.co.valroro.lib.network

import java.lang.reflect.Type
import java.util.TimeZone
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import timber.log.Timber

object DateTimeInOut : JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DateTime {
        // Parses in the device's default time zone. Input that is not a primitive, or that cannot
        // be parsed, is logged and replaced with the current time, so it does not fail the whole
        // parse.
        return try {
            DateTime(
                json.asJsonPrimitive.asString,
                DateTimeZone.forID(TimeZone.getDefault().id)
            )
        } catch (ex: IllegalStateException) {
            Timber.w(ex, "Failed to deserialize in DateTimeInOut")
            DateTime.now()
        } catch (ex: IllegalArgumentException) {
            Timber.w(ex, "Failed to deserialize in DateTimeInOut")
            DateTime.now()
        }
    }

    override fun serialize(
        src: DateTime?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null value becomes JsonNull, and any other value becomes its ISO string from toString.
        return src?.let { JsonPrimitive(it.toString()) } ?: JsonNull.INSTANCE
    }
}
