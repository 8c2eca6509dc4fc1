/*
 * Immutable holder for one track's position, album details, artwork URLs and status flags.
 * TrackInfoBuilder fills each of its nineteen constructor parameters in declaration order.
 */
package music2

class TrackInfo (
    val isPlayable: Boolean,
    val trackNumber: Int,
    val discNumber: Int,
    val albumYear: Int,
    val trackTitle: String,
    val durationSeconds: Int,
    val alternativeImageUrl: String,
    val isDownloaded: Boolean,
    val albumTitle: String,
    val albumId: String,
    val coverImageUrl: String,
    val albumInfo: String,
    val albumCredits: String,
    val trackIndex: Int,
    val isOffline: Boolean,
    val isHidden: Boolean,
    val isLocked: Boolean,
    val isPremium: Boolean,
    val isExpired: Boolean
)
