/*
 * Wraps one non-null string and parcels it as a single string; the private constructor reads it
 * back with !!, so a parcel holding null at that spot throws when read.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

data class BadgeIcon(val original: String) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BadgeIcon> = object : Parcelable.Creator<BadgeIcon> {
            override fun createFromParcel(source: Parcel): BadgeIcon = BadgeIcon(source)
            override fun newArray(size: Int): Array<BadgeIcon?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    private constructor(source: Parcel) : this(
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(original)
    }
}
