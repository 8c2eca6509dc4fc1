package app.wall3

/**
 * List item sort order on the wall screen.
 */
enum class SortOrder { HOTTEST, LATEST }
