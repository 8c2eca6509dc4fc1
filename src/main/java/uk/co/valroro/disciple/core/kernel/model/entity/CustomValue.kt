/*
 * Holds a user's value for one custom field as text, with a link kind. Dates are read and written
 * through the date property, and getPrettyString turns DATE values into a short date for display.
 * It is Parcelable by hand, with the three fields written and read in the same order.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.kernel.model.value.ValueType

data class CustomValue(
    val fieldId: Int,
    var value: String,
    val urlType: UrlType = UrlType.NONE
) : Parcelable {
    /**
     * Stored as yyyy-MM-dd, e.g. "2020-03-07". Reading throws if value does not parse; the
     * stored text always uses Latin digits, whatever the default locale.
     */
    var date: Date
        get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value) ?: throw IllegalArgumentException("Required value was null.")
        set(date) {
            // Setting a date replaces value. For example, 7 March 2020 becomes "2020-03-07".
            value = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
        }

    /**
     * Only DATE values are reformatted, in the device locale's short style, so "2020-03-07" might
     * show as 3/7/20. This goes through the date getter, so a value that does not parse throws
     * here too.
     */
    fun getPrettyString(valueType: ValueType): String {
        return when (valueType) {
            ValueType.DATE -> DateFormat.getDateInstance(DateFormat.SHORT).format(date)
            else -> value
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(fieldId)
        out.writeString(value)
        // urlType is sent by enum name and rebuilt with UrlType.valueOf, which throws on an
        // unknown name.
        out.writeString(urlType.name)
    }

    class Creator : Parcelable.Creator<CustomValue> {
        override fun createFromParcel(parcel: Parcel): CustomValue {
            return CustomValue(
                parcel.readInt(),
                parcel.readString()!!,
                UrlType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<CustomValue?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomValue> = Creator()
    }
}
