/*
 * Small string and Gson helpers: a prefix trimmer and typed JsonObject getters that look up the
 * first present key among several alternatives.
 */
package uk.co.valroro.disciple.core.deeplink

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException

/**
 * Removes a single occurrence only, so "//a".dropLeading("/") gives "/a"; without the prefix the
 * string comes back unchanged.
 */
public fun String.dropLeading(str: String): String {
    return when {
        startsWith(str) -> substring(str.length)
        else -> this
    }
}

fun JsonObject.getBoolean(vararg keyList: String): Boolean? = getFirst(keyList)?.asBoolean
fun JsonObject.getInt(vararg keyList: String): Int? = getFirst(keyList)?.asInt
fun JsonObject.getLong(vararg keyList: String): Long? = getFirst(keyList)?.asLong
fun JsonObject.getString(vararg keyList: String) = getFirst(keyList)?.asString
fun JsonObject.getStringAsJson(vararg keyList: String): JsonObject? {
    val jsonString = getFirst(keyList)?.asString
    // Only malformed JSON is caught. An empty string gives null, and other parse errors,
    // or a value that is not an object, propagate.
    return try { jsonString?.takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(it)?.asJsonObject }} catch (ex: MalformedJsonException) { println(ex.message);null} catch (ex: JsonSyntaxException) { println(ex.message);null}
}
/**
 * Keys are tried in the order given, and the first one the object has wins even if a later key
 * also exists; the result is null when none match.
 */
fun JsonObject.getFirst(keyList: Array<out String>): JsonElement? = keyList.find { has(it) }?.let { get(it) }
