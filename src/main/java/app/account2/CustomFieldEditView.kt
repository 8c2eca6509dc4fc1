/*
 * Wraps one text input in a layout that edits a single custom profile field and writes its answer
 * into a JSON object keyed by the field id. Callers set customField, customValue and
 * usePlainColours, then call buildView, which inflates the layout, looks up the child views and
 * calls bindField; the lateinit views throw if used before that. bindField configures input per
 * value type: date and multiple-choice fields route taps through a hidden focusable EditText to a
 * date picker or choice dialog. myCalendar, selectedChoice and prettyValue carry state between
 * binding, the dialogs, hasChanged and writeValue.
 */
package app.account2

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.styling.appComponent
import app.styling.withAlpha
import com.google.android.material.textfield.TextInputLayout
import oh.applyTextStyle
import oh.doOnFocusChange
import oh.setSingleLineInput
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.theme.widget.materialdatetimepicker.date.DatePickerDialog
import view.findFragmentActivity
import view.hideKeyboard
import view.setBackgroundTint
import view.setGone
import java.math.BigInteger
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.google.gson.JsonObject

class CustomFieldEditView(context: Context) : RelativeLayout(context) {
    /**
     * Holds the date for DATE fields. bindField and showDatePicker load it from customValue, and
     * the picker callback updates it. formatDateText and writeValue read it rather than the
     * displayed text.
     */
    var myCalendar: Calendar = Calendar.getInstance()
    var customField: CustomUserField? = null
    var customValue: CustomValue? = null
    /**
     * Must be set before buildView because it picks the layout. It also decides whether
     * setErrorText and setHelperText draw into helperView or into the TextInputLayout.
     */
    var usePlainColours: Boolean = false
    private var errorView: TextView? = null
    private var helperView: TextView? = null
    private var hintView: TextView? = null
    /**
     * For DATE and MULTIPLE fields, focus on this view opens the picker or dialog.
     * textInputEditText is made non-focusable, so taps are redirected here.
     */
    private lateinit var focusableEditText: EditText
    lateinit var textInputEditText: EditText
        private set
    lateinit var textInputLayout: TextInputLayout
        private set
    /**
     * Text shown when the field was bound; hasChanged compares against it.
     */
    private var prettyValue : String? = ""
    /**
     * Last label picked in the choice dialog. It preselects the dialog when customValue is null.
     */
    private var selectedChoice: String? = null

    val helperText: String
        get() {
            // Returns an empty string when no field is set.
            val field = customField ?: return ""

            // Public fields get a single space whether or not they are mandatory, so setHelperText
            // in plain-colour mode hides the helper view for them.
            return if (!field.public && !field.mandatory)
                "Not displayed on your profile"
            else if (!field.public && field.mandatory)
                "*Required. Not displayed on your profile."
            else
                " "
        }

    /** return true if value has changed. */
    fun hasChanged(): Boolean {
        // A null or empty baseline compares as "". An unset field with an empty box reports false;
        // typing "a" makes it true.
        val value = if (prettyValue.isNullOrEmpty()) "" else prettyValue
        return !value.equals(textInputEditText.text.toString())
    }

    fun bindField() {
        // Touches the lateinit views, so it must run after buildView has looked them up.
        val field = customField ?: return

        var hint = field.title
        // For example, a mandatory field titled "Age" gets the hint "Age*".
        if (field.mandatory) {
            hint += "*"
        }
        textInputLayout.hint = hint
        hintView?.text = hint
        setHelperText(helperText.toString())

        // Null when customValue is null, which leaves the box empty.
        prettyValue = customValue?.getPrettyString(field.valueType)
        textInputEditText.setText(prettyValue)

        when (field.valueType) {
            ValueType.SHORT -> { //line of text
                textInputLayout.isCounterEnabled = false
                textInputLayout.counterMaxLength = 60
                // The class and flag constants occupy distinct bits, so adding them gives the same
                // value as or-ing them.
                textInputEditText.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                textInputEditText.maxLines = 3
                textInputEditText.setLines(1)
            }
            ValueType.LONG -> {
                textInputLayout.counterMaxLength = 1000
                textInputLayout.isCounterEnabled = false
                textInputEditText.setSingleLineInput(false)
                textInputEditText.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            ValueType.NUMBER -> {
                textInputLayout.isCounterEnabled = false
                textInputLayout.counterMaxLength = 15
                textInputEditText.inputType =
                    InputType.TYPE_CLASS_NUMBER
                textInputEditText.maxLines = 1
                textInputEditText.setLines(1)
            }
            ValueType.MULTIPLE -> {
                focusableEditText.isEnabled = true
                focusableEditText.isFocusable = true
                focusableEditText.isFocusableInTouchMode = true
                focusableEditText.doOnFocusChange { v, hasFocus -> if (hasFocus) showChoiceDialog(context, customValue, field) }

                textInputLayout.isCounterEnabled = false
                textInputEditText.setFocusable(false)
                // If the hidden view is not focused, requesting focus fires the focus listener,
                // which opens the dialog. If it already has focus, no focus change happens, so the
                // dialog is opened directly. Either way, one tap opens the dialog once.
                textInputEditText.setOnClickListener { v ->
                    if (!focusableEditText.hasFocus())
                        focusableEditText.requestFocus()
                    else
                        showChoiceDialog(context, customValue, field)
                }

                //single line box
                textInputEditText.setLines(1)
            }
            ValueType.DATE -> {
                focusableEditText.isFocusable = true
                focusableEditText.isFocusableInTouchMode = true
                focusableEditText.isEnabled = true

                // Open the picker when the focusable field gains focus
                focusableEditText.doOnFocusChange { v, hasFocus -> if (hasFocus) showDatePicker(context) }

                //Disabling clicking on original TextInputEditText view
                textInputEditText.isFocusable = false

                textInputLayout.isCounterEnabled = false
                textInputEditText.setOnClickListener { v ->
                    if (!focusableEditText.hasFocus())
                        focusableEditText.requestFocus()
                    else
                        showDatePicker(context)
                }
                //single line box
                textInputEditText.setLines(1)

                // Preloads the stored date so formatDateText and the picker start from it.
                customValue?.date?.let { myCalendar.time = it }
            }
            ValueType.URL -> {
                textInputLayout.isCounterEnabled = false
                textInputLayout.counterMaxLength = 1000
                textInputEditText.inputType = InputType.TYPE_CLASS_TEXT
                textInputEditText.maxLines = 1
                textInputEditText.setLines(1)
            }
            else -> Unit
        }
    }

    fun buildView() {
        val rlLayout = RelativeLayout.LayoutParams(-1 /* match_parent */, -2 /* wrap_content */)
        val inflateViewId = if (usePlainColours) R.layout.profile_edit_text_input_plain_colours else R.layout.profile_edit_text_input

        val view = inflate(context, inflateViewId, null)

        errorView = view.findViewById(R.id.textinput_error)
        // The double-bang lookups throw if the inflated layout lacks these ids. The error, hint
        // and helper views are optional.
        textInputLayout = view.findViewById(R.id.text_input_layout)!!
        textInputEditText = view.findViewById(R.id.text_input_edittext)!!
        focusableEditText = view.findViewById(R.id.focusable_et)!!
        hintView = view.findViewById(R.id.tv_hint)
        helperView = view.findViewById(R.id.tv_helper)

        errorView?.applyTextStyle(7)

        if (usePlainColours) {
            //set the EditText to neutral background tint
            textInputEditText.setBackgroundTint(textInputEditText.context.appComponent().getColor("post_detail").withAlpha(0.2f))
        }

        rlLayout.addRule(RelativeLayout.CENTER_HORIZONTAL)
        view.layoutParams = rlLayout

        // Runs after the lookups because it uses those views, and before addView.
        bindField()

        this.addView(view)
    }

    fun formatDateText() {
        val isDateField = customField?.valueType == ValueType.DATE
        // Only reformats non-empty text, so a cleared date stays empty. The shown text becomes
        // myCalendar in the default locale's short date format.
        val hasDate = textInputEditText.text?.let { it.count() > 0 } ?: false

        if (isDateField && hasDate) {
            textInputEditText.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(myCalendar.time))
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnClick callbacks
    ///////////////////////////////////////////////////////////////////////////

    fun showDatePicker(context: Context) {
        hideKeyboard()

        // Resets the calendar from the stored date on each open. Without a stored date, it keeps
        // whatever was last picked.
        val date = customValue?.date
        if (date != null) {
            myCalendar.time = date
        }
        val datePickerDialog = DatePickerDialog.newInstance(
            //view, year, monthOfYear, dayOfMonth
            { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.YEAR, year)

                // Writes the picked date back only if a value object exists. myCalendar is updated
                // either way, and writeValue uses it.
                customValue?.let {
                    val time = myCalendar.time
                    it.date = time
                }

                textInputEditText.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(myCalendar.time))
            },
            myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )

        // Cancelling the picker clears the text and sets the stored date to the current time, so
        // writeValue sends null, because it checks the text first; a picked date stays.
        datePickerDialog.setOnCancelListener { dialog ->
            customValue?.date = Calendar.getInstance().time
            textInputEditText.setText("")
        }

        // The picker is shown only when the context resolves to a FragmentActivity; otherwise
        // nothing appears.
        val activity = context.findFragmentActivity()
        activity?.let {
            val fragmentManager = it.supportFragmentManager
            fragmentManager?.let {
                datePickerDialog.show(it, "Datetimepicker")
            }
        }
    }

    fun showChoiceDialog(context: Context, value: CustomValue?, field: CustomUserField) {
        hideKeyboard()

        // Null choices give an empty list.
        val choiceList = field.choices?.map { it.label }?.toTypedArray() ?: arrayOf()

        val builder = AlertDialog.Builder(context)
        builder.setTitle(field.title)

        // Preselection prefers the stored value, then the last pick. A label not in the list gives
        // index -1, which becomes 0, so the first item is checked.
        val selected = value?.value ?: selectedChoice
        var selectedItem = choiceList.indexOf(selected)
        //If null, map to 0 will be selected by default
        if (selectedItem < 0) selectedItem = 0
        builder.setSingleChoiceItems(choiceList, selectedItem) { dialog, selectedItemIndex ->
            selectedItem = selectedItemIndex
            selectedChoice = choiceList[selectedItem]
            // Stores the picked label in customValue immediately, before writeValue runs, and
            // shows it in the box.
            value?.value = selectedChoice!!
            textInputEditText.setText(selectedChoice)
            dialog.dismiss()
        }
        val dialog = builder.create()

        // Only optional fields get Clear. It empties the text but leaves customValue.value and
        // selectedChoice untouched. writeValue still sends null because the text is blank, but the
        // next dialog preselects the old label.
        if (!field.mandatory) {
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Clear") { _, _ ->
                textInputEditText.setText("")
            }
        }
        dialog.show()
    }

    fun setErrorText(text: String) {
        // In plain mode the error replaces the helper text in the same view, tinted red, and a
        // blank message hides it. Otherwise the TextInputLayout shows its own error.
        if (usePlainColours) {
            textInputLayout.isErrorEnabled = false
            helperView?.setTextColor(textInputLayout.context.getColor(R.color.disciple_red))
            helperView?.text = text
            helperView?.setGone(text.trim().count() == 0)
            textInputEditText.setBackgroundTint(textInputLayout.context.getColor(R.color.disciple_red))
        } else {
            textInputLayout.error = text
        }
    }

    fun setFocusChangedListener(listener: View.OnFocusChangeListener) {
        textInputEditText.onFocusChangeListener = listener
    }

    /**
     * In plain mode this also resets the tint from error red to neutral, so calling it after
     * setErrorText removes the error styling.
     */
    fun setHelperText(text: String) {
        if (usePlainColours) {
            helperView?.setTextColor(textInputLayout.context.appComponent().getColor("post_text"))
            helperView?.text = text
            helperView?.setGone(text.trim().count() == 0)
            textInputLayout.isHelperTextEnabled = false
            textInputEditText.setBackgroundTint(textInputEditText.context.appComponent().getColor("post_detail").withAlpha(0.2f))
        } else {
            textInputLayout.helperText = text
        }
    }

    /**
     * Listeners accumulate; each call adds another rather than replacing one.
     */
    fun setTextWatcher(textWatcher: TextWatcher) {
        textInputEditText.addTextChangedListener(textWatcher)
    }

    /**
     * The displayed text decides only whether the value is blank, which is sent as JSON null.
     * NUMBER text is sent as an integer. The BigInteger constructor throws NumberFormatException
     * on text such as "1.5". DATE sends myCalendar as a four-digit year, two-digit month and
     * two-digit day joined by hyphens, using US locale digits. Every other type, including
     * multiple choice, sends the raw text.
     */
    fun writeValue(result: JsonObject) {
        val cf = customField ?: return

        val key = cf.id.toString()
        val value = textInputEditText.text.toString()
        if (value.isBlank()) {
            result.add(key, null)
        } else if (cf.valueType === ValueType.NUMBER) {
            result.addProperty(key, BigInteger(value))
        } else if (cf.valueType === ValueType.DATE) {
            val time = myCalendar.time
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val formattedDate = sdf.format(time)
            result.addProperty(key, formattedDate)
        } else {
            result.addProperty(key, textInputEditText.text.toString())
        }
    }

    companion object

}
