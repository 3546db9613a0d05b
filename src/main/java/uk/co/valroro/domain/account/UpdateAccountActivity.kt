/*
 * Chains the profile save through view-model observers instead of direct calls. save checks the
 * birth date and custom fields, then sends the details. Each emission of account then sends the
 * custom values, and each saveSuccess registers the opted-out mailing ids and submits them. An
 * updateResult handled for the first time opens the main screen. The avatar path runs apart from
 * this: permissions, an image chooser, the picker's bitmap and an immediate upload. View-model
 * errors bring the save button back and show a snackbar.
 */
package uk.co.valroro.domain.account

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountViewModel
import app.account.AvatarPicker
import app.account.CustomFieldView
import app.account.MailingListAdapter
import app.media.PermissionCallback
import app.picker.PickRequestCode
import buffer.MediaBuffer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import upload.ProgressListener
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import app.ui.LambdaViewModelFactory
import com.google.gson.JsonObject
import form.FormValidator
import org.joda.time.DateTime
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

/**
 * Completes the profile of a signed-in account that has not finished onboarding: the account's
 * details (display name, filled from the names it is handed, birth date, sex and location), the
 * custom fields shown at onboarding (a required one may not stay empty) and the mailing lists the
 * user opts out of, and an avatar picked from the device (uploaded at once). Saving sends the
 * details, then the values, registers the opted-out lists, marks onboarding complete and opens the
 * main screen.
 */
abstract class UpdateAccountActivity : BaseActionBarActivity() {

    private lateinit var saveButton: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var fieldsContainer: LinearLayout
    /**
     * Holds the opt-out choices, which are read back when saveSuccess fires.
     */
    private val mailingListAdapter = MailingListAdapter()
    /**
     * Checks the CustomFieldView children of fieldsContainer when save runs.
     */
    private val validator = FormValidator()
    /**
     * Lazy, so it is built on the first avatar tap or activity result and not when the activity is
     * constructed.
     */
    private val avatarPicker by lazy { AvatarPicker(this, accountRepository) }
    private lateinit var avatarView: ImageView

    /**
     * ViewModelProvider hands back the same AccountViewModel after a configuration change; the
     * factory lambda runs only when none exists yet.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory { AccountViewModel(accountRepository) }).get(AccountViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_account)

        val firstName = intent.getStringExtra(FIRST_NAME).orEmpty()
        val lastName = intent.getStringExtra(LAST_NAME).orEmpty()
        // Missing extras become empty strings, and trim drops the joining space. For example,
        // "Ann" and a missing last name give "Ann ", which shows as "Ann".
        findViewById<TextView>(R.id.update_account_name).text = "$firstName $lastName".trim()

        progressBar = findViewById(R.id.progress_bar)
        fieldsContainer = findViewById(R.id.update_account_fields)
        findViewById<RecyclerView>(R.id.update_account_mailing_lists).apply {
            layoutManager = LinearLayoutManager(this@UpdateAccountActivity)
            adapter = mailingListAdapter
        }
        saveButton = findViewById(R.id.update_account_save)
        saveButton.setOnClickListener { save() }
        avatarView = findViewById(R.id.update_account_avatar)
        avatarView.setOnClickListener { pickAvatar() }

        // Only fields flagged showOnOnboarding get views, and a null list shows none.
        viewModel.customUserFields.observe(this) { fields -> showFields(fields.orEmpty().filter { it.showOnOnboarding }) }
        viewModel.mailingItems.observe(this) { mailingListAdapter.setMailingItems(it) }
        viewModel.error.observe(this) { error -> showError(error) }
        // Wrapped in an event, so the error shows once even if the observer is attached again.
        viewModel.errorResult.observe(this) { event -> event.getContentIfNotHandled()?.let { showError(it) } }
        // Each emission of account starts the second step, sending the custom values; the emitted
        // account itself is not read.
        viewModel.account.observe(this) { saveCustomValues() }
        // Runs on every saveSuccess emission: the adapter's current opted-out ids are registered
        // first, then the preferences are submitted.
        viewModel.saveSuccess.observe(this) {
            viewModel.registerMailingLists(mailingListAdapter.getOptedOutIds())
            viewModel.submitMailingPreferences()
        }
        // The last step fires once per event, so redelivery to a new observer does not open the
        // main screen again.
        viewModel.updateResult.observe(this) { event ->
            event.getContentIfNotHandled()?.let { navigationHandler.openMainScreen(null, true) }
        }
        // Both loads are requested on every onCreate, including after recreation.
        viewModel.loadCustomFields()
        viewModel.loadMailingItems()
    }

    override fun showLiveStreamBanner(isLive: Boolean, streamId: String, chatId: String?) {
        // no banners while the profile is being completed
    }

    /**
     * Rebuilds the container from scratch, so anything typed into earlier field views is lost when
     * the list is emitted again.
     */
    private fun showFields(fields: List<uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField>) {
        fieldsContainer.removeAllViews()
        for (field in fields) {
            val fieldView = CustomFieldView(this)
            fieldView.customField = field
            fieldView.inflateView()
            fieldsContainer.addView(fieldView)
        }
    }

    /**
     * Only a successful permission request launches the chooser, for any image type, with the
     * CHANGE_AVATAR ordinal as request code; a denial does nothing.
     */
    private fun pickAvatar() {
        avatarPicker.requestPermissions(permissionHelper, object : PermissionCallback {
            override fun onSuccess() {
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                startActivityForResult(Intent.createChooser(intent, null), PickRequestCode.CHANGE_AVATAR.ordinal)
            }

            override fun onDenied() {}
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to permissionHelper, the same helper that pickAvatar handed to
        // the picker.
        permissionHelper.onRequestPermissionsResult(null, this, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the picker, and its callback starts the upload with the bitmap and
        // the file name.
        avatarPicker.onActivityResult(requestCode, resultCode, data, true) { bitmap, name -> uploadAvatar(bitmap, name) }
    }

    /** Uploads the picked image (upload rights, S3, then the account's avatar) and shows it once made. */
    private fun uploadAvatar(bitmap: Bitmap, name: String) {
        // The JPEG bytes (quality 85) are made inside a lambda, so compression happens when the
        // upload asks for the buffer, not here.
        val avatar = UploadMediaFile(UploadMediaFileType.IMAGE, null, name,
            { MediaBuffer().apply { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, this) } }, null, null)
        // Runs on the IO scheduler and reports on the main thread, and progress is ignored. A
        // failed result shows its message in red. A success shows the local bitmap, not a
        // downloaded copy. A thrown error shows a toast. The subscription joins resumeDisposables.
        accountRepository.uploadAvatar(avatar, object : ProgressListener {
            override fun onProgress(progress: Int) {}
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.fold({ error -> snackbarHelper?.showRedMessage(error.errorMessage) }, { avatarView.setImageBitmap(bitmap) })
            }, { e -> showErrorToast(e) })
            .also { resumeDisposables.add(it) }
    }

    /** A form with an invalid field or birth date shows the errors and sends nothing. */
    private fun save() {
        val bornAtField = findViewById<EditText>(R.id.update_account_born_at)
        // Any text that DateTime.parse rejects, including an empty field, gives null. For example,
        // "1990-05-17" parses but "17/05/1990" does not.
        val bornAt = runCatching { DateTime.parse(bornAtField.text.toString().trim()) }.getOrNull()
        // The field's hint becomes its error text.
        if (bornAt == null) bornAtField.error = bornAtField.hint
        // The date error is set before the fields are validated, so both kinds of error show at
        // the same time.
        if (!validator.areFieldsValid(fieldsContainer, true) || bornAt == null) return
        // The save button stays hidden until showError brings it back, so it cannot be tapped
        // again mid-save. The name is read back from the view the extras filled, and the email
        // from the current account, or empty when there is none.
        setProgressVisible(true)
        // Onboarding is marked complete by the last call, once the values are saved too.
        viewModel.updateAccountDetails(bornAt, textOf(R.id.update_account_sex), textOf(R.id.update_account_location),
            textOf(R.id.update_account_name), accountRepository.getCurrentAccount()?.email.orEmpty(), false)
    }

    /**
     * Works for any TextView; an EditText is one, so this also reads the inputs.
     */
    private fun textOf(id: Int) = findViewById<TextView>(id).text.toString().trim()

    /**
     * Each CustomFieldView child adds its own entry to one object, which is sent wrapped as
     * {"values": {...}}; children of other types are skipped.
     */
    private fun saveCustomValues() {
        val values = JsonObject()
        for (i in 0 until fieldsContainer.childCount) {
            (fieldsContainer.getChildAt(i) as? CustomFieldView)?.addResult(values)
        }
        viewModel.updateAccount(JsonObject().apply { add("values", values) })
    }

    /** An error without a message (a refused update of the details) shows the generic one. */
    private fun showError(error: BasicError) {
        setProgressVisible(false)
        // ifBlank also catches messages made only of whitespace.
        snackbarHelper?.showRedMessage(error.errorMessage.ifBlank { getString(R.string.error_generic) })
    }

    /**
     * The progress bar and the save button swap, so exactly one of them is visible.
     */
    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        saveButton.visibility = if (visible) View.GONE else View.VISIBLE
    }

    companion object {
        private const val FIRST_NAME = "FIRST_NAME"
        private const val LAST_NAME = "LAST_NAME"

        /**
         * Null names are stored as null, and onCreate reads them back as empty strings.
         */
        fun createExtras(firstName: String?, lastName: String?): Bundle = Bundle().apply {
            putString(FIRST_NAME, firstName)
            putString(LAST_NAME, lastName)
        }
    }

    class EntryPoint : UpdateAccountActivityBase()
}
