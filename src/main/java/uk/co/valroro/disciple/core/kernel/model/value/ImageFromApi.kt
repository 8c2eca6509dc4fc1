package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class ImageFromApi(override val id: String,
                        val versions: ImageVersions2 = ImageVersions2()) : WithEntityId, Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageFromApi> = object : Parcelable.Creator<ImageFromApi> {
            override fun createFromParcel(source: Parcel): ImageFromApi = ImageFromApi(source)
            override fun newArray(size: Int): Array<ImageFromApi?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Reads id then versions, the same order writeToParcel writes them.
     */
    private constructor(source: Parcel) : this(
            id = source.readString()!!,
            versions = parcelableCreator<ImageVersions2>().createFromParcel(source)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        versions.writeToParcel(this, flags)
    }

    // Picks the version with the largest width plus height
    private fun theHighestSpec(it: Collection<ImageVersion2>) = it
            .associateBy { it.width + it.height }
            .toSortedMap()
            .map { it.value }
            .lastOrNull()


    /**
     * Returns the first version at least as wide and as high as given, else the biggest one
     */
    fun bestByRatioAndSpec(rightRatio: Float, rightEnoughSpecs: Float): ImageVersion2? {
        val versions = versions.versions.values
        // With no versions there is nothing to fall back to, so the result is null.
        if (versions.isEmpty()) return null

        // Example: asked for 300 and 200, a 400x250 version qualifies but 400x150 does not;
        // iteration order decides among matches.
        var result =
                versions
                        .asSequence()
                        .find { it.width >= rightRatio && it.height >= rightEnoughSpecs }

        // else take the biggest
        if (result == null) {
            // Largest width plus height wins, e.g. 800x600 (1400) beats 1000x300 (1300); versions
            // with equal sums collapse to the last one seen.
            result = theHighestSpec(versions)
        }

        return result
    }

    /**
     * Returns the tallest version whose key contains "height", else the biggest one
     */
    fun bestByHeight() : ImageVersion2? {
        // now, try to find picture with biggest height
        return versions
                .versions
                .filter { it.key.contains("height") }
                .values
                .maxByOrNull { it.height }
    ?: theHighestSpec(versions.versions.map { it.value })            // else take the biggest
    }
}
