/*
 * Holds one shared mutable map of raw color strings in the companion. putColors merges entries,
 * overwriting existing keys, and colors, getColorMap and store all return that same map.
 */
package app.theme

interface RawColorSource {
    val colors: Map<String, String>

    companion object RawColorStore : RawColorSource {
        private val storedColors = mutableMapOf<String, String>()

        override val colors: Map<String, String>
            get() = storedColors

        fun getColorMap(): Map<String, String> = storedColors

        val store: MutableMap<String, String> get() = storedColors

        @JvmStatic
        fun putColors(rawColors: Map<String, String>) {
            storedColors.putAll(rawColors)
        }
    }
}
