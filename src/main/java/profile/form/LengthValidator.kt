/*
 * Checks a trimmed value against a minimum of three characters, a maximum length and, when
 * checkOriginal is true, the original value. It reports exactly one outcome to the callback and
 * returns true only for onValid.
 */
package profile.form

class LengthValidator(private val originalValue: String?, private val maxLength: Int, private val callback: Callback) {

    fun validate(value: String?, checkOriginal: Boolean = true): Boolean {
        val newValue = value?.trim()?.toString()
        when {
            // For example, " ab " trims to 2 characters and fails as too short.
            newValue.isNullOrEmpty() || newValue.length < 3 -> { return onFailLength {callback.onTooShort()} }
            newValue.length > maxLength-> { return onFailLength {callback.onTooLong()} }

            // A null original never counts as unchanged.
            checkOriginal && originalValue?.equals(newValue) ?: false -> {
                callback.onUnchanged()
                return false
            }
        }

        callback.onValid()
        return true
    }

    inline fun onFailLength(blockCall:()->Unit): Boolean {
        blockCall()
        return false
    }

    interface Callback {
        fun onValid()
        fun onUnchanged()
        fun onTooShort()
        fun onTooLong()
    }
}
