/*
 * Describes a user profile field: its titles, value type, flags and an optional list of choices.
 * It is made Parcelable by hand, and writeToParcel and Creator must keep the same field order. The
 * choices list is nested as a presence flag, a count and then each Choice in its own parcel
 * layout.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

import uk.co.valroro.disciple.core.kernel.model.value.ValueType

data class CustomUserField(
    val id: Int,
    val title: String,
    val shortTitle: String? = null,
    val valueType: ValueType,
    val mandatory: Boolean = false,
    val showOnOnboarding: Boolean = false,
    val public: Boolean = true,
    val searchable: Boolean = false,
    val choices: List<Choice>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(shortTitle)
        // The enum goes out by name and comes back through valueOf, so a name that is not a
        // ValueType constant makes reading throw IllegalArgumentException.
        out.writeString(valueType.name)
        // Booleans are sent as 1 or 0, and the reader treats any non-zero int as true.
        out.writeInt(if (mandatory) 1 else 0)
        out.writeInt(if (showOnOnboarding) 1 else 0)
        out.writeInt(if (public) 1 else 0)
        out.writeInt(if (searchable) 1 else 0)
        // Presence flag, then the list size and its items
        if (choices == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(choices.size)
            for (choice in choices) {
                // Each Choice writes its id and label inline, with no separate size per item.
                choice.writeToParcel(out, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<CustomUserField> {
        override fun createFromParcel(parcel: Parcel): CustomUserField {
            return CustomUserField(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                ValueType.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt().let {
                    // A flag of 0 gives null. Otherwise the next int is the count: for example 1,
                    // 2 and then two id/label pairs rebuild a two-item list.
                    if (it == 0) null
                    else MutableList(parcel.readInt()) { Choice.CREATOR.createFromParcel(parcel) }
                }
            )
        }

        override fun newArray(size: Int): Array<CustomUserField?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomUserField> = Creator()
    }
}
