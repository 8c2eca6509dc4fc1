/*
 * Moves a list of Badge values through an Android Parcel by writing the list size and then each
 * badge in turn; the private constructor reads the count first and rebuilds exactly that many
 * badges with Badge.CREATOR.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

data class BadgesResponse(val badges: List<Badge>) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BadgesResponse> = object : Parcelable.Creator<BadgesResponse> {
            override fun createFromParcel(source: Parcel): BadgesResponse = BadgesResponse(source)
            override fun newArray(size: Int): Array<BadgesResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    // The badge count is followed by each badge
    private constructor(source: Parcel) : this(
            badges = source.readInt().let { count ->
                ArrayList<Badge>(count).apply {
                    // Each call consumes one badge's bytes, so reads must follow the write order.
                    repeat(count) { add(Badge.CREATOR.createFromParcel(source)) }
                }
            }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(badges.size)
        badges.forEach { it.writeToParcel(this, flags) }
    }
}
