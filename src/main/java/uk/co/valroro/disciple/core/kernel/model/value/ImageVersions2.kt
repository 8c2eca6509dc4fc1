/*
 * Wraps a map of image renditions and exposes them as a list sorted by height. The list is built
 * lazily on first read of images and cached in a transient field that is not parcelled, so it is
 * rebuilt after unparcelling.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcelable
import java.util.Collections
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageVersions2(
    val versions: Map<String, ImageVersion2> = emptyMap()
) : Parcelable {

    /**
     * Null until first read; the getter fills it once, so later reads of images return the same
     * cached list.
     */
    @IgnoredOnParcel
    @Transient
    private var imageVersionList: MutableList<ImageVersion2>? = null
        get() {
            if (field == null) {
                field = versions.values.toMutableList().apply {
                    // Collections.sort is stable, so versions of equal height keep the map's
                    // iteration order.
                    Collections.sort(this, ImageVersionHeightComparator())
                }
            }
            return field
        }

    // Ordered from low to high res.
    val images: List<ImageVersion2>
        get() = imageVersionList!!

    /**
     * Orders versions by ascending height.
     */
    class ImageVersionHeightComparator : Comparator<ImageVersion2> {
        override fun compare(lhs: ImageVersion2, rhs: ImageVersion2): Int {
            return lhs compareTo rhs
        }

        /**
         * Returns only -1, 0 or 1 by comparing heights; width and URLs play no part in the order.
         */
        private infix fun ImageVersion2.compareTo(other: ImageVersion2): Int {
            return when {
                this.height < other.height -> -1
                this.height == other.height -> 0
                else -> 1
            }
        }
    }
}
