/*
 * Turns a deep-link path into typed parameters chosen by its request type. Each subclass reads
 * path segments through safeLongParam and safeParam, mostly taking segment 1 as the numeric id.
 * create picks the subclass from a lookup table keyed by request type.
 */
package uk.co.valroro.disciple.core.deeplink

sealed class DeepLinkParams(val path: DeepLinkPath) {

    class Post(path: DeepLinkPath) : DeepLinkParams(path) {
        /**
         * A non-numeric segment gives a null id, as with the other types.
         */
        override val id = path.safeLongParam(1)
        /**
         * Segment 3 is kept as a string, so a comment id need not be numeric.
         */
        val commentId = path.safeParam(3)
    }

    class Friends(path: DeepLinkPath) : DeepLinkParams(path) {
        override val id = path.safeLongParam(1)
        /**
         * friendId here and conversationId in Messages hold the same value as id.
         */
        val friendId = id
    }

    class Messages(path: DeepLinkPath) : DeepLinkParams(path) {
        override val id = path.safeLongParam(1)
        val conversationId = id
    }

    /**
     * The factory builds Wall and HashTag without an id, so their id stays null; Wall's key is
     * segment 1 read as a string.
     */
    class Wall(path: DeepLinkPath, override val id: Long? = null) : DeepLinkParams(path) {
        val key = path.safeParam(1)
    }

    class HashTag(path: DeepLinkPath, override val id: Long? = null) : DeepLinkParams(path) {
        /**
         * The hash always gets a leading "#": "rock" becomes "#rock", "#rock" is unchanged, and a
         * missing segment gives null.
         */
        fun hash() = path.safeParam(1)?.let { if (!it.startsWith("#")) "#$it" else it }
    }

    class Archive(path: DeepLinkPath) : DeepLinkParams(path) {
        override
        val id = path.safeLongParam(1)
        fun hasParams() = path.safeParam(1) != null
        /**
         * Segment 1 "allcontent" gives allContent and hasParams true with a null id, while "42"
         * gives id 42 and allContent false.
         */
        fun allContent() = "allcontent" == path.safeParam(1)
    }

    class GenericId(path: DeepLinkPath) : DeepLinkParams(path) {
        override val id = path.safeLongParam(1)
    }

    abstract val id: Long?

    companion object {

        @Suppress("UNCHECKED_CAST")
        private val paramsFactory: Map<DeepLinkRequestType, (DeepLinkPath) -> DeepLinkParams> =
            mapOf(
                DeepLinkRequestType.MESSAGES to DeepLinkParams::Messages,
                DeepLinkRequestType.FRIENDS to DeepLinkParams::Friends,
                DeepLinkRequestType.WALLS to { path -> Wall(path) },
                DeepLinkRequestType.POSTS to DeepLinkParams::Post,
                DeepLinkRequestType.FAN_WALLS to { path -> Wall(path) },
                DeepLinkRequestType.GROUPS to DeepLinkParams::GenericId,
                DeepLinkRequestType.IMMERSIVE to { path -> Wall(path) },
                DeepLinkRequestType.ARCHIVE to DeepLinkParams::Archive,
                DeepLinkRequestType.HASH_TAGS to { path -> HashTag(path) }
            )

        private fun genericFactory(path: DeepLinkPath): DeepLinkParams = GenericId(path)

        // Request types without a dedicated factory fall back to GenericId
        fun create(type: DeepLinkRequestType, path: DeepLinkPath) =
            (paramsFactory[type] ?: ::genericFactory).invoke(path)
    }
}
