/*
 * Display layouts for an archive item, keyed by lowercase strings.
 */
package uk.co.valroro.feature.archive.domain

enum class ArchiveViewType(val value: String) {
    GALLERY("gallery"),
    ARTICLE_LIST("article_list"),
    FOLDER("folder"),
    LIST("list");

    companion object {
        /**
         * Unmatched or null names fall back to FOLDER, unlike the LIST default in ArchiveItem.
         */
        fun getByName(name: String?) = values().fold(FOLDER) { acc, archiveViewType ->
            if (archiveViewType.value == name) {
                archiveViewType
            } else {
                acc
            }
        }
    }
}
