/*
 * Holds a parsed deep-link path with its id, message, shareable flag and source JSON; type and
 * params are derived from the path.
 */
package uk.co.valroro.disciple.core.deeplink

import com.google.gson.JsonObject

data class DeepLinkArguments(
    val path: DeepLinkPath,
    val id: String? = null,
    val message: String? = null,
    val shareable: Boolean = false,
    val root: JsonObject
) {
    val type = DeepLinkRequestType.create(path)
    val params = DeepLinkParams.create(type, path)
}
