/*
 * Exception carrying the rejected version string alongside its message.
 */
package app.versioning

class VersionFormatException(val version: String, override val message: String) : Exception(message)
