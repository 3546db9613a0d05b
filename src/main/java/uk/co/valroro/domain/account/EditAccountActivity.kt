/*
 * Lets the user edit their custom account fields and save them through the account repository.
 * Fields and any existing values arrive as intent extras, built with createArguments, and are read
 * before the form is built. Each field becomes a CustomFieldView in one container, and that
 * container's children are the only state that later steps read. Validation and change detection
 * over those children decide whether saving is enabled. They also decide whether leaving the
 * screen first asks the user to confirm discarding unsaved edits.
 */
package uk.co.valroro.domain.account

import app.account.CustomFieldView
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import app.ui.share.ScreenConfig
import form.FormValidator
import app.ui3.hideKeyboardFrom
import dialogs.showConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.odins.R
import clicks.bind as onClick
import app.media.ToastMaker

abstract class EditAccountActivity : BaseActionBarActivity() {

    // on activity creation
    private var customFields = arrayListOf<CustomUserField>()
    private var customValues = arrayListOf<CustomValue>()

    // hold references to views
    private lateinit var saveButton: TextView
    private lateinit var fieldsContainer: LinearLayout
    private lateinit var progressBar: CircleProgressBar

    /**
     * Shared by the per-field text watchers, the save click and the save-button checks, so each
     * validates the same container.
     */
    private var validator = FormValidator()

    override fun showLiveStreamBanner(visible: Boolean, streamId: String, ownerName: String?) { /* do nothing */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val contentContainer = findViewById(R.id.container) as ViewGroup
        LayoutInflater.from(this).inflate(R.layout.activity_profile_edit, contentContainer, true)

        playerController.bindViews(this)

        saveButton = this.findViewById(R.id.profile_save_button)

        // Must run before the loop below, which builds one view per entry in customFields.
        loadFromIntent()
        fieldsContainer = this.findViewById(R.id.profile_edit_container)
        progressBar = findViewById(R.id.progress_bar)

        fieldsContainer.onClick { it?.hideKeyboardFrom() }
        saveButton.onClick {
            it?.hideKeyboardFrom()
            if (validator.areFieldsValid(fieldsContainer, false)) {
                onSubmit()
            } else {
                onSaveFailed()
            }
        }

        // Clears the container so it holds exactly one view per field, in the order the fields
        // arrived.
        fieldsContainer.removeAllViews()
        for (field in customFields) {
            val f = createFieldView(field)
            fieldsContainer.addView(f)
        }

        playerController
            .applySettings(this, ScreenConfig.editing(getString(R.string.profile_edit)))

        // Runs after the field views exist, because both checks read the container's children.
        updateSaveButtonOnChange()
    }

    private fun onSubmit() {
        val json = JsonObject()
        // Each CustomFieldView adds its own entry to one shared object; other child views are
        // skipped.
        for (i in 0..fieldsContainer.childCount - 1) {
            val view = fieldsContainer.getChildAt(i)
            if (view is CustomFieldView) {
                view.addResult(json)
            }
        }
        val body = JsonObject()
        // The combined field results are sent nested under the "values" key.
        body.add("values", json)

        setProgressVisible(true)
        val disposable = accountRepository.updateCustomUserValues(body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                // The first branch of fold handles a failed result and the second a successful
                // one; a stream error also ends in onSaveFailed, so the progress bar is always
                // hidden again.
                result-> result.fold(
                    { onSaveFailed() }
                    , { account -> onSaveSucceeded() })
            }, { onSaveFailed() })
        // Added to resumeDisposables alongside the activity's other subscriptions.
        resumeDisposables.add(disposable)
    }

    private fun onSaveFailed() {
        setProgressVisible(false)
        ToastMaker().makeToast(this, getString(R.string.error_generic), false, false).show()
    }

    private fun onSaveSucceeded() {
        setProgressVisible(false)
        finish()
    }


    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = when (visible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }


    private fun loadFromIntent() {
        val values = intent.extras?.getParcelableArrayList<CustomValue>("values")
        // A missing extra leaves the list empty rather than null, so later loops simply do
        // nothing.
        customValues = when (values) {
            null -> customValues
            else -> values
        }

        val fields = intent.extras?.getParcelableArrayList<CustomUserField>("fields")
        customFields = when (fields) {
            null -> customFields
            else -> fields
        }
    }

    /**
     * True if at least one field view reports a change; an empty container gives false, so saving
     * stays disabled.
     */
    private fun hasChanges(): Boolean {
        var result = false
        for (i in 0..fieldsContainer.childCount - 1) {
            val view = fieldsContainer.getChildAt(i)
            if (view is CustomFieldView) {
                if (view.hasChanged) {
                    result = true
                }
            }
        }
        return result
    }

    private fun createFieldView(forField: CustomUserField): View {
        // Takes the last value whose fieldId matches, so with duplicates the later entry wins;
        // with no match the view gets null.
        val customValue = customValues.findLast { it.fieldId == forField.id }
        val fieldView = CustomFieldView(this)
        fieldView.customField = forField
        fieldView.customValue = customValue
        fieldView.usePlainColours = false
        fieldView.inflateView()

        // After every edit the field is revalidated and the save button's enabled state is
        // recomputed.
        fieldView.setTextWatcher(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                validator.validateField(fieldView)
                this@EditAccountActivity.updateSaveButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* do nothing */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* do nothing */ }
        })

        return fieldView
    }


    /**
     * Uses the validator's default second argument, while the initial check and the save click
     * pass false.
     */
    fun updateSaveButton() {
        saveButton.isEnabled = validator.areFieldsValid(fieldsContainer)
            && hasChanges()
    }

    private fun updateSaveButtonOnChange() {
        saveButton.isEnabled = validator.areFieldsValid(fieldsContainer, false)
            && hasChanges()
    }


    class EntryPoint : EditAccountActivityBase()


    companion object {
        /**
         * The keys must match those read in loadFromIntent.
         */
        fun createArguments(
            customValues: ArrayList<CustomValue>,
            customFields: ArrayList<CustomUserField>
        ): Bundle {
            val args = Bundle()
            args.putParcelableArrayList("values", customValues)
            args.putParcelableArrayList("fields", customFields)
            return args
        }
    }


    override fun onBackPressed() {
        // With no changes the screen closes straight away. The back action is posted to the
        // container so it runs only after the keyboard-hide call has been made.
        if (!hasChanges()) {
            fieldsContainer.hideKeyboardFrom()
            fieldsContainer.post {
                super.onBackPressed()
            }
        } else {
            // With unsaved changes, leaving needs confirmation; confirming takes the same
            // hide-then-post path in onDiscardConfirmed.
            showConfirmDialog(
                getString(R.string.discard_changes),
                getString(R.string.changes_not_saved_confirm),
                getString(R.string.ok_button),
                onConfirm = { dialog, which -> onDiscardConfirmed(dialog, which) }
            )
        }
    }

    private fun onDiscardConfirmed(dialog: DialogInterface?, which: Int) {
        fieldsContainer.hideKeyboardFrom()
        fieldsContainer.post {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // After a configuration change each field view refreshes its date text; children that are
        // not CustomFieldView are left alone.
        for (i in 0..fieldsContainer.childCount) {
            val v = fieldsContainer.getChildAt(i)
            if (v is CustomFieldView) {
                v.updateDateText()
            }
        }
    }
}
