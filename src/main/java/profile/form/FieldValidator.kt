/*
 * Validates custom profile fields held in CustomFieldEditView children of a view group, checking
 * mandatory content, maximum length and URL format. isGroupValid and isFieldValid only compute a
 * result and skip the URL rule. checkGroup and checkField also style each field: red text and an
 * error message for the first failed rule, or the normal text color and the existing helper text
 * when every rule passes. The group methods look only at direct children, and a null or empty
 * group counts as valid.
 */
package profile.form

import android.util.Patterns
import android.view.ViewGroup
import app.account2.CustomFieldEditView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import app.resources.ResourceIds
import app.styling.appComponent
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.theme.widget.text.DTextInputEditText

class FieldValidator {
    fun isGroupValid(group: ViewGroup?): Boolean {
        var isValid = true
        group?.let {
            val numChildren = group.childCount
            // The range 0..numChildren - 1 is empty when childCount is 0, so the loop body never
            // runs and the result stays true.
            for (i in 0..numChildren - 1) {
                val child = group.getChildAt(i)
                if (child is CustomFieldEditView) {
                    val isFieldValid = isFieldValid(child)
                    isValid = isValid && isFieldValid
                    // Can't use checkField because it changes text color
                }
            }
        }
        return isValid
    }

    fun checkGroup(group: ViewGroup?, allowInvalidUrl: Boolean = false): Boolean {
        var isValid = true;
        group?.let {
            val numChildren = group.childCount
            for (i in 0..numChildren - 1) {
                val child = group.getChildAt(i)
                if (child is CustomFieldEditView) {
                    // Evaluated before combining so that checkField runs, and restyles, every
                    // field even after an earlier field has failed.
                    val isFieldValid = checkField(child, allowInvalidUrl)
                    isValid = isValid && isFieldValid
                }
            }
        }
        return isValid

    }


    /**
     * Date and multiple-choice fields skip the length rule here and in checkField.
     */
    fun isFieldValid(field: CustomFieldEditView): Boolean {
        val editTextInputLayout = field.textInputLayout
        val isDate = field.customField?.valueType == ValueType.DATE
        val isMultipleOptions = field.customField?.valueType == ValueType.MULTIPLE

        // Check mandatory
        val isMandatory = isMandatoryFilled(field)

        // Check max length
        var isMaxLengthWithin = true
        if (!isDate && !isMultipleOptions) {
            isMaxLengthWithin = isWithinMaxLength(editTextInputLayout)
        }

        return isMandatory && isMaxLengthWithin
    }

    fun checkField(field: CustomFieldEditView, allowInvalidUrl: Boolean = false): Boolean {
        val editTextInputLayout = field.textInputLayout
        val isDate = field.customField?.valueType == ValueType.DATE
        val isMultipleOptions = field.customField?.valueType == ValueType.MULTIPLE

        // Check mandatory
        val isMandatory = isMandatoryFilled(field)

        // Check max length
        var isMaxLengthWithin = true
        if (!isDate && !isMultipleOptions) {
            isMaxLengthWithin = isWithinMaxLength(editTextInputLayout)
        }

        //Check if url is valid
        val isUrlValid = isUrlValid(field)

        val isFieldValid = isMandatory && isMaxLengthWithin && isUrlValid
        val ctx = field.textInputLayout.context
        val textColor = if (allowInvalidUrl) ctx.appComponent.color("post_text") else ctx.appComponent.color("post_text")
        val errorColor = ContextCompat.getColor(ctx, R.color.disciple_red)
        // Only one message is shown, chosen in the order mandatory, length, URL; a blank helper
        // text is set alongside the error.
        if (!isMandatory) {
            editTextInputLayout.editText?.setTextColor(errorColor)
            field.setHelperText(" ")
            field.setErrorText(field.context.getString(R.string.mandatory_field))
        } else if (!isMaxLengthWithin) {
            editTextInputLayout.editText?.setTextColor(errorColor)
            field.setHelperText(" ")
            field.setErrorText(field.context.getString(R.string.long_field))
        } else if (!isUrlValid) {
            editTextInputLayout.editText?.setTextColor(errorColor)
            field.setHelperText(" ")
            field.setErrorText(field.context.getString(R.string.not_valid_url))
        } else {
            field.setHelperText(field.helperText) // Keep the helper as is
            editTextInputLayout.editText?.setTextColor(textColor)
        }
        return isFieldValid
    }

    fun isWithinMaxLength(textInputLayout: TextInputLayout): Boolean {
        val editText = textInputLayout.findViewById<DTextInputEditText>(ResourceIds.fieldEditText)!!
        // Length is measured after trimming, so with counterMaxLength 3 the text "  abc " passes,
        // because it counts as 3 characters and a length equal to the maximum is allowed.
        val string: CharSequence = editText.text!!.trim()
        val maxLength = textInputLayout.counterMaxLength
        return !(string.length > maxLength)
    }

    fun isMandatoryFilled(field: CustomFieldEditView): Boolean {
        val editText = field.textInputLayout.findViewById<DTextInputEditText>(ResourceIds.fieldEditText)!!
        // A null text counts as blank.
        val isBlank = editText.text?.run { isBlank() } ?: true
        val isFieldMandatory = field.customField?.mandatory ?: false
        // Fails only when the text is blank and the field is mandatory; a field without
        // customField counts as optional.
        return !isBlank || !isFieldMandatory
    }

    fun isUrlValid(field: CustomFieldEditView): Boolean {
        val editText = field.textInputLayout.findViewById<DTextInputEditText>(ResourceIds.fieldEditText)!!
        val isBlank = editText.text?.run { isBlank() } ?: true
        val isUrlField = field.customField?.valueType == ValueType.URL
        // Blank and non-URL fields pass; otherwise the untrimmed text must fully match Android's
        // WEB_URL pattern.
        return if (!isBlank && isUrlField) {
            Patterns.WEB_URL.matcher(editText.text.toString()).matches()
        } else true
    }

}
