/*
 * Holds a badge's name, with optional icon URL and description.
 */
package app.profile

data class BadgeData(val name: String, val iconUrl: String?, val description: String?)
