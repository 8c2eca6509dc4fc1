/*
 * Archive file types paired with their wire strings, which toString returns.
 */
package uk.co.valroro.feature.archive.domain

enum class ArchiveItemType(val value: String) {
    IMAGE("Image"),
    VIDEO("Video"),
    LIVE_STREAM("LiveStream"),
    AUDIO("Track"),
    FOLDER("Folder"),
    DOCUMENT("Document"),
    UNKNOWN("Unknown"),
    ARTICLE("Article");

    override fun toString() = value
    companion object {
        /**
         * Matches on value, not enum name, so "Track" gives AUDIO; unmatched or null names give
         * FOLDER.
         */
        fun getByName(name: String?) = values().fold(FOLDER) { acc, archiveItemType ->
            if (archiveItemType.value == name) {
                archiveItemType
            } else {
                acc
            }
        }
    }
}
