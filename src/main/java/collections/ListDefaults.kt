package collections

/** The lists a model starts with when it is given none. */
object ListDefaults {
    /** An empty, unmodifiable list. */
    fun <T> empty(): List<T> = emptyList()
}
