/*
 * Lets the user edit a set of custom account fields and save them. Field definitions and their
 * current values arrive as intent extras, and onCreate builds one CustomFieldEditView per field in
 * fieldsContainer. Each edit re-validates that field and recomputes whether Save is enabled. Save
 * is enabled only when all fields pass validation and at least one has changed. Saving collects
 * every field's value into one JSON object and sends it through accountRepository; success closes
 * the screen and failure shows an error dialog.
 */
package uk.co.valroro.domain.account

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import actionbar.ActionBarSettings
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import app.account2.CustomFieldEditView
import app.dialog.AlertDialogs
import profile.form.FieldValidator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import app.clicks.binder as click
import com.google.gson.JsonObject
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import view.hideKeyboard

abstract class EditAccountActivity : BaseActionBarActivity() {

    companion object {

        /**
         * Stores both lists under the VALUES and FIELDS keys, which readExtras reads back from the
         * intent extras.
         */
        fun createArguments(customValues: ArrayList<CustomValue>, customFields: ArrayList<CustomUserField>): Bundle {
            val args = Bundle()
            args.putParcelableArrayList(VALUES, customValues)
            args.putParcelableArrayList(FIELDS, customFields)
            return args
        }

        private const val VALUES = "values"
        private const val FIELDS = "fields"
    }

    private var fieldValidator = FieldValidator()
    private var customValues: ArrayList<CustomValue> = ArrayList()
    private var customFields: ArrayList<CustomUserField> = ArrayList()
    private lateinit var fieldsContainer: LinearLayout
    private lateinit var saveButton: TextView
    private lateinit var progressBar: CircleProgressBar

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Walks the field views and reformats their date text after a configuration change, since
        // the date display can depend on it. This needs fieldsContainer, which onCreate sets.
        repeat(fieldsContainer.childCount) { index ->
            val view = fieldsContainer.getChildAt(index)
            if (view is CustomFieldEditView) {
                view.formatDateText()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val container = findViewById<ViewGroup>(R.id.container)
        LayoutInflater.from(this).inflate(R.layout.activity_profile_edit, container, true)

        actionBarComponent.bindViews(this)

        saveButton = requireViewById(R.id.profile_save_button)
        // readExtras must run before customFields is used at the forEach below; otherwise no field
        // views are built.
        readExtras()

        fieldsContainer = requireViewById(R.id.profile_edit_container)
        progressBar = requireViewById(R.id.progress_bar)

        fieldsContainer.click { it?.hideKeyboard() }
        saveButton.click {
            it?.hideKeyboard()

            // The group is checked again on click, so invalid input gets the error dialog instead
            // of a request.
            if (fieldValidator.checkGroup(fieldsContainer, false)) {
                submitCustomValues()
            } else {
                showErrorDialog()
            }
        }

        // The container is cleared first so that it holds only the views for the current
        // customFields.
        fieldsContainer.removeAllViews()
        customFields.forEach{ field -> fieldsContainer.addView(createFieldView(field)) }

        actionBarComponent.applySettings(this, ActionBarSettings.createCloseTitled(getString(R.string.profile_edit)))

        // This runs after the field views exist, so the first enabled state reflects the values
        // that were loaded.
        refreshSaveButton()
    }

    /**
     * The live stream banner is ignored on this screen.
     */
    override fun showLiveStreamBanner(live: Boolean, streamId: String, streamTitle: String?) = Unit

    private fun updateSaveButtonState() {
        val validFields = fieldValidator.isGroupValid(fieldsContainer)
        // For example, if every field is valid but none has changed, canSubmit is false and Save
        // stays disabled.
        val canSubmit = validFields && hasErrors()
        saveButton.isEnabled = canSubmit
    }

    // True when any field view reports that its value has changed.
    private fun hasErrors(): Boolean {
        // With no field views in the container, this returns false.
        var hasErrors = false
        repeat(fieldsContainer.childCount) { index ->
            val view = fieldsContainer.getChildAt(index)
            if (view is CustomFieldEditView && view.hasChanged()) {
                hasErrors = true
            }
        }

        return hasErrors
    }

    private fun createFieldView(field: CustomUserField): View {
        // If several values share the field's id, the last one wins. If none match, the view gets
        // a null value.
        val value = customValues.lastOrNull { it.fieldId == field.id }

        return CustomFieldEditView(this).apply {
            customField = field
            customValue = value
            usePlainColours = false

            buildView()
            setTextWatcher(object : TextWatcher {

                override fun afterTextChanged(p0: Editable?) {
                    // Every text change re-checks only this field, then recomputes the Save state
                    // for the whole group.
                    fieldValidator.checkField(this@apply)
                    updateSaveButtonState()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            })
        }
    }

    private fun closeOnSuccess() {
        setProgressVisible(false)
        finish()
    }

    private fun showErrorDialog() {
        setProgressVisible(false)
        AlertDialogs.showDialog(this, getString(R.string.error_generic), null)
    }

    private fun submitCustomValues() {
        // Each field view writes its own entry into valuesMap. The map is then nested under
        // "values", giving a body shaped like {"values": {...}}.
        val valuesMap = JsonObject()
        repeat(fieldsContainer.childCount) { index ->
            val view = fieldsContainer.getChildAt(index)
            if (view is CustomFieldEditView) {
                view.writeValue(valuesMap)
            }
        }

        val bindable = JsonObject()
        bindable.add("values", valuesMap)
        setProgressVisible(true)

        // The subscription is added to lifecycleDisposables, and results are handled on the main
        // thread. A left result or a stream error shows the error dialog, which also hides the
        // progress bar. A right result closes the screen.
        lifecycleDisposables += accountRepository.updateCustomUserValues(bindable)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe({ result ->
                 result.either({ showErrorDialog() }, { closeOnSuccess() })
             },
             {
                 showErrorDialog()
             })
    }

    private fun readExtras() {
        // On API 33 and above, the class-typed getter is used. A missing list keeps the empty
        // default instead of replacing it with null.
        intent.extras?.let { extras ->
            val values: ArrayList<CustomValue>? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) extras.getParcelableArrayList(VALUES, CustomValue::class.java)
                else extras.getParcelableArrayList(VALUES)

            val fields: ArrayList<CustomUserField>? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) extras.getParcelableArrayList(FIELDS, CustomUserField::class.java)
                else extras.getParcelableArrayList(FIELDS)

            if (values != null) {
                customValues = values
            }

            if (fields != null) {
                customFields = fields
            }
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun refreshSaveButton() {
        val isValid = fieldValidator.checkGroup(fieldsContainer, false)
        val hasErrors = hasErrors()
        val canSubmit = isValid && hasErrors
        saveButton.isEnabled = canSubmit
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // With no changed fields, the screen closes straight away. Otherwise the user must confirm
        // before discarding, and the dialog offers no negative button.
        if (!hasErrors()) {
            fieldsContainer.hideKeyboard()
            // The back action is posted so that it runs after the keyboard is hidden.
            fieldsContainer.post { super.onBackPressed() }

        } else {
            AlertDialogs.show(
                context = this,
                title = getString(R.string.discard_changes),
                message = getString(R.string.changes_not_saved_confirm),
                positiveText = getString(R.string.ok_button),
                negativeText = null,
                positiveListener = { _, _ ->
                    fieldsContainer.hideKeyboard()
                    fieldsContainer.post { super.onBackPressed() }
                },
                negativeListener = null
            )
        }
    }

    class EntryPoint : InjectableEditAccountActivity()

}
