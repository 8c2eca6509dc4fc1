/*
 * Collects track fields in mutable properties that start at false, zero or an empty string. build
 * copies their current values into a new TrackInfo, and any field that is never set keeps its
 * default.
 */
package music2

class TrackInfoBuilder {
    var isPlayable: Boolean = false
    var trackNumber: Int = 0
    var discNumber: Int = 0
    var albumYear: Int = 0
    var trackTitle: String = ""
    var durationSeconds: Int = 0
    var alternativeImageUrl: String = ""
    var isDownloaded: Boolean = false
    var albumTitle: String = ""
    var albumId: String = ""
    var coverImageUrl: String = ""
    var albumInfo: String = ""
    var albumCredits: String = ""
    var trackIndex: Int = 0
    var isOffline: Boolean = false
    var isHidden: Boolean = false
    var isLocked: Boolean = false
    var isPremium: Boolean = false
    var isExpired: Boolean = false

    /**
     * The arguments are positional, so their order must match TrackInfo's constructor. Swapping
     * two of the same type, such as trackNumber and discNumber, would still compile. Each call
     * returns a new instance.
     */
    fun build(): TrackInfo {
        return TrackInfo(isPlayable,
            trackNumber,
            discNumber,
            albumYear,
            trackTitle,
            durationSeconds,
            alternativeImageUrl,
            isDownloaded,
            albumTitle,
            albumId,
            coverImageUrl,
            albumInfo,
            albumCredits,
            trackIndex,
            isOffline,
            isHidden,
            isLocked,
            isPremium,
            isExpired)
    }
}
