/*
 * Turns a link string into an absolute URL split into base and path, or into a relative path. Both
 * forms then expose path segments, query pairs and index-checked segment lookups that return null
 * instead of throwing.
 */
package uk.co.valroro.disciple.core.deeplink

sealed class DeepLinkPath (val relativeUrl: String?) {
    /**
     * One leading slash is removed, then both "/" and "?" split, so "/posts/12?x=1" gives
     * ["posts", "12", "x=1"].
     */
    val params: List<String> = relativeUrl?.dropLeading("/")?.split("/","?") ?: emptyList()
    private val queryParams = relativeUrl?.let {
        val query = it.substring(it.indexOf("?")+1).dropLeading("/")
       return@let query.split("&")
    } ?: emptyList()

    /**
     * The key is the text before the first "=", and the value is the piece after it or null when
     * there is no "="; a repeated key keeps its last value.
     */
    val queryMap = queryParams.map {
        val param = it.split("=")
        return@map param.getOrNull(0) to param.getOrNull(1)
    }.toMap()

    fun safeIntParam(i: Int) = safeParam(i)?.toIntOrNull()
    fun safeLongParam(i: Int) = safeParam(i)?.toLongOrNull()
    fun safeParam(i: Int) = if (params.size > i) params[i] else null
    fun safeParamNoQuery(i: Int): String? {
        val s = safeParam(i)
        val qIndex: Int = s?.indexOf("?") ?: -1
        return if (qIndex != -1) s?.substring(0, qIndex) else s
    }

    class Absolute(val baseUrl: String, relativeUrl: String?): DeepLinkPath(relativeUrl) {
        override fun toString() = "$baseUrl$relativeUrl"
    }

    class Relative(relativeUrl: String?): DeepLinkPath(relativeUrl) {
        override fun toString() = relativeUrl ?: ""
    }

    companion object {
        fun parse(input: String?): DeepLinkPath = when {
            input != null && (input.startsWith("http://") || input.startsWith("https://")) -> {
                val slash = input.indexOf("/", input.indexOf("//") + 2)
                val base = if (slash != -1) input.substring(0, slash) else ""
                val path = if (slash != -1 && slash < input.length) input.substring(slash) else ""
                when {
                    base.isBlank() -> Absolute(input, "")
                    else -> Absolute(base, path)
                }
            }
            else -> Relative(input)
        }
    }
}
