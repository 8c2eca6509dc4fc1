/*
 * Represents a dotted numeric version string and orders versions part by part. VersionParser
 * builds instances only from strings of digits separated by dots, so compareTo can convert each
 * part with toInt.
 */
package app.versioning

import java.util.regex.Pattern
import kotlin.math.max

data class SemanticVersion(val version: String) : Comparable<SemanticVersion> {

    class VersionParser(val versionName: String) {

        @Throws(VersionFormatException::class)
        fun parseVersion() = parse(versionName)

        @Throws(VersionFormatException::class)
        fun parse(version: String) = if (VERSION_PATTERN.matcher(version).matches()) {
            SemanticVersion(version)
        } else {
            throw VersionFormatException(version, "Invalid version format: $version")
        }

        companion object {

            val VERSION_PATTERN = Pattern.compile("[0-9]+(\\.[0-9]+)*")

        }
    }

    override fun compareTo(other: SemanticVersion): Int {
        val thisParts = version.split(".").toTypedArray()
        val thatParts = other.version.split(".").toTypedArray()
        val length = max(thisParts.size, thatParts.size)
        // Missing parts count as 0, so 1.2 ranks equal to 1.2.0, and 1.10 ranks above 1.9 because
        // parts compare as numbers.
        for (i in 0 until length) {
            val thisPart = if (i < thisParts.size) thisParts[i].toInt() else 0
            val thatPart = if (i < thatParts.size) thatParts[i].toInt() else 0
            if (thisPart < thatPart) return -1
            if (thisPart > thatPart) return 1
        }

        return 0
    }
}
