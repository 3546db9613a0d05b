package uk.co.valroro.domain.account

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.odins.R

/**
 * Completes the profile of a signed-in account that has not finished onboarding: the user
 * confirms, the backend marks onboarding complete and the main screen opens.
 */
abstract class UpdateAccountActivity : BaseActionBarActivity() {

    private lateinit var saveButton: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_account)

        val firstName = intent.getStringExtra(FIRST_NAME).orEmpty()
        val lastName = intent.getStringExtra(LAST_NAME).orEmpty()
        findViewById<TextView>(R.id.update_account_name).text = "$firstName $lastName".trim()

        progressBar = findViewById(R.id.progress_bar)
        saveButton = findViewById(R.id.update_account_save)
        saveButton.setOnClickListener { completeOnboarding() }
    }

    override fun showLiveStreamBanner(isLive: Boolean, streamId: String, chatId: String?) {
        // no banners while the profile is being completed
    }

    private fun completeOnboarding() {
        setProgressVisible(true)
        accountRepository.completeOnboarding()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                setProgressVisible(false)
                result.fold(
                    { error -> mainHelper?.showRedMessage(error.errorMessage) },
                    { navigationHandler.openMainScreen(null, true) }
                )
            }, { e ->
                setProgressVisible(false)
                showErrorToast(e)
            })
            .also { resumeDisposables.add(it) }
    }

    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        saveButton.visibility = if (visible) View.GONE else View.VISIBLE
    }

    companion object {
        private const val FIRST_NAME = "FIRST_NAME"
        private const val LAST_NAME = "LAST_NAME"

        fun createExtras(firstName: String?, lastName: String?): Bundle = Bundle().apply {
            putString(FIRST_NAME, firstName)
            putString(LAST_NAME, lastName)
        }
    }

    class EntryPoint : UpdateAccountActivityBase()
}
