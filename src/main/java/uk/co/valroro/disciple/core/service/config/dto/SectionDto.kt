/*
 * Describes one section through an optional type, a title and optional target fields, and derives
 * flags from the type alone.
 */
package uk.co.valroro.disciple.core.service.config.dto

@Suppress("PROPERTY_NAME")
data class SectionDto(
    val type: SectionType? = null,

    val title: String,

    val wallId: String? = null,

    val link: String? = null,

    val artistDefaultWall: Boolean = false,

    val archiveFolderId: String? = null,

    val folderId: Long? = null,

    val url: String? = null,

    val alertMessage: String? = null
) {

    /**
     * Both wall and immersive_wall count as walls; a null type gives false.
     */
    val isWall get() = type == SectionType.wall || type == SectionType.immersive_wall

    val isLive get() = type == SectionType.live

    /**
     * Only the type is checked, not the other fields.
     */
    val isWellFormed get() = type != null

    enum class SectionType {
        wall, live, fanwall, immersive_wall, archive, music, merchandise,
        events, friends, support, web, home, onefeed, deeplink
    }
}
