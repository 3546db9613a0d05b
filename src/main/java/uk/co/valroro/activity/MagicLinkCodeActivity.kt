/*
 * Lets a user finish magic-link sign-in by entering or receiving a code, then runs a fixed chain
 * of requests before leaving the screen. Submitting calls loginWithMagicLink; a success fetches
 * startup data, a startup success loads the account, and an account success hands the account and
 * an avatar URL to the router. Each request runs on the io scheduler, reports back on the main
 * thread and is held in disposables, which onPause empties. The progress bar stays up through the
 * whole chain, and a failure at any step shows the generic error and restores the submit button.
 */
package uk.co.valroro.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.badge.MagicLinkCodeActivityBase
import com.google.android.material.textfield.TextInputEditText
import core.either.Either
import app.glide.ImageLoader
import app.media.BitmapHelper
import app.media.NavigationHandler
import app.player.SnackbarHelper
import session.AuthenticationToken
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.odins.R
import uk.co.valroro.odins.R.id as ViewIds

class MagicLinkCodeActivity : MagicLinkCodeActivityBase() {

    companion object {
        /**
         * Builds the extras this screen reads in onCreate; the key must match the one read there,
         * otherwise the email falls back to an empty string.
         */
        fun createExtras(email: String): Bundle {
            val extras = Bundle()
            extras.putString("magic_link_email", email)
            return extras
        }
    }

    /**
     * Set in onCreate before any other use; it is an empty string when the launching intent
     * carried no email, and the subtitle is then formatted with that empty value.
     */
    lateinit var email: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        email = intent.extras?.getString("magic_link_email", "") ?: ""

        setContentView(R.layout.fragment_magic_link_code)

        // Fills the code field when the launching intent carries a URI; an intent with no data
        // leaves the field for manual entry.
        handleIntent(intent)
        findViewById<TextView>(ViewIds.submit_button).setOnClickListener(this::onSubmitClick)

        BitmapHelper.setBackgroundImages(
            this,
            R.drawable.ref_welcome_signin_background,
            R.color.ref_welcome_signin_overlay_color,
            R.integer.ref_welcome_signin_overlay_color_opacity_percent,
            findViewById(ViewIds.image_background),
            findViewById(ViewIds.image_background_overlay)
        )
        findViewById<TextView>(ViewIds.subtitle).text = resources.getString(R.string.magic_link_code_subtitle, email)
    }

    override fun showLiveStreamBanner(isVisible: Boolean, streamId: String, title: String?) {
    }

    /**
     * Lets a link delivered to the already running activity replace the code in the field.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Disposing pending requests stops a result from reaching this screen after it pauses, and
        // resetting the loading state brings the submit button back so the user can retry on
        // return.
        disposables.clear()
        disposables = io.reactivex.disposables.CompositeDisposable()
        showLoading(false)
    }

    /**
     * Takes everything after the first '#' of the intent's URI: for example 'x#123456' gives
     * '123456' and 'a#b#c' gives 'b#c'. A URI without '#' leaves the field unchanged.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        val data = intent.data ?: return
        val deepLinkString = data.toString()
        // the code follows the '#' of the magic link
        if (deepLinkString.contains("#")) {
            val code = deepLinkString.substring(deepLinkString.indexOf("#") + 1)
            setCodeText(code)
        }
    }

    private fun submitCode() {
        val code = findViewById<TextInputEditText>(ViewIds.code_input).text.toString()
        // An empty field returns silently, with no request, no error and no spinner.
        if (code.isEmpty()) {
            return
        }

        // Hides the submit button before the request so it cannot be pressed again while the chain
        // runs.
        showLoading(true)

        val disposable = accountRepository
            .loginWithMagicLink(code)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::handleLoginResult)

        disposables.add(disposable)
    }

    /**
     * Second step of the chain, reached only from a successful login; its result goes to
     * handleStartupResult.
     */
    private fun fetchStartup() {
        val disposable = startupRepository
            .observeStartup()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::handleStartupResult)

        disposables.add(disposable)
    }

    /**
     * Third step, reached only after startup data loads; its result goes to handleAccountResult.
     */
    private fun refreshAccount() {
        disposables.add(
            accountRepository
                .loadAccount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleAccountResult)
        )
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<TextView>(ViewIds.submit_button).visibility = View.GONE
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
            findViewById<TextView>(ViewIds.submit_button).visibility = View.VISIBLE
        }
    }

    // region UI Actions

    private fun handleStartupResult(r: Either<BasicError, StartupResponse>) {
        r.fold(
            {
                SnackbarHelper(this).showRedMessage(getString(R.string.error_generic))
                showLoading(false)
            },
            {
                refreshAccount()
            }
        )
    }

    private fun onSubmitClick(v: View) {
        submitCode()
    }

    private fun handleLoginResult(r: Either<BasicError, AuthenticationToken>) {
        r.fold(
            {
                SnackbarHelper(this).showRedMessage(getString(R.string.error_generic))
                showLoading(false)
            },
            {
                fetchStartup()
            }
        )
    }

    private fun handleAccountResult(r: Either<BasicError, Account>) {
        // A failed account load shows the generic error and brings the submit button back.
        r.fold(
            {
                SnackbarHelper(this).showRedMessage(getString(R.string.error_generic))
                showLoading(false)
            },
            { account ->
                val avatarUrl = account.avatar?.versions
                    ?.let { ImageLoader.selectVersion(this, it) }
                    ?.baseUrl ?: ""
                // The spinner is not hidden on this path; the router receives the account and
                // avatar URL to continue after sign-in.
                NavigationHandler.AppRouterProvider
                    .from(this)
                    .navigateAfterSignIn(account, avatarUrl)
            }
        )
    }

    private fun setCodeText(code: String) {
        findViewById<TextInputEditText>(ViewIds.code_input).setText(code)
    }

    // endregion
}
