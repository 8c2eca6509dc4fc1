/*
 * An id and label pair that is made Parcelable by hand, with writeToParcel and Creator reading and
 * writing the same two fields in the same order.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Choice(
    val id: Int,
    val label: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * CustomUserField writes its choices through this method, and reads them back through CREATOR.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(label)
    }

    class Creator : Parcelable.Creator<Choice> {
        override fun createFromParcel(parcel: Parcel): Choice {
            // A non-null label is written, so the !! holds for parcels made by writeToParcel.
            return Choice(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Choice?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Choice> = Creator()
    }
}
