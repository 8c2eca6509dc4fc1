/*
 * Holds the privacy policy and terms and conditions versions a user agreed to, and makes them
 * Parcelable by hand: writeToParcel writes the two ints and Creator reads them back in the same
 * order.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

data class AgreedLegal(
    val privacyPolicyVersion: Int,
    var termsConditionsVersion: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel, because a Parcel has no
     * field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(privacyPolicyVersion)
        out.writeInt(termsConditionsVersion)
    }

    class Creator : Parcelable.Creator<AgreedLegal> {
        override fun createFromParcel(parcel: Parcel): AgreedLegal {
            return AgreedLegal(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AgreedLegal?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgreedLegal> = Creator()
    }
}
