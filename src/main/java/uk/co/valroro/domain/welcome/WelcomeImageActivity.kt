/*
 * Shows a fixed welcome image with a get-started button, and on a tap while online chooses the
 * first screen of the sign-up flow. If the registered legal config has a non-empty onboarding URL,
 * it opens the combined legal screen in startup mode. Otherwise it opens the first onboarding web
 * step, or login or register when there are no steps, following the same order TermsPolicyActivity
 * uses after agreement.
 */
package uk.co.valroro.domain.welcome

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat as ContextColors
import redirect.Connectivity
import javax.inject.Inject
import app.onboarding.HiltWelcomeImageActivity
import app.player.SnackbarHelper
import uk.co.valroro.odins.R

class WelcomeImageActivity : HiltWelcomeImageActivity() {
    @Inject
    lateinit var network: Connectivity

    private val backgroundResId = R.drawable.ref_welcome_signin_signup_image_background

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_image)

        val getStarted = findViewById<TextView>(R.id.getstarted)

        findViewById<ImageView>(R.id.welcome_image)
            .setImageDrawable(ContextColors.getDrawable(this, backgroundResId))

        getStarted.setOnClickListener { onGetStartedClicked(it) }
    }

    private fun onGetStartedClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        proceedToOnboarding()
    }

    private fun proceedToOnboarding() {
        // When offline, only a snackbar is shown and no navigation happens.
        if (!network.isOnline()) {
            SnackbarHelper(this).showNoInternetIfOffline()
            return
        }

        val legal = appRepository.appRegistration().legal()
        // A present onboarding legal entry with a null URL is skipped.
        if (legal?.onboarding != null && legal.onboarding?.url?.isNotEmpty() == true) {
            // The final true sets startup, so after agreement the legal screen continues into
            // onboarding or login instead of closing.
            navigationHandler.openTermsPolicy(
                TermsPolicyActivity.LegalType.both,
                legal,
                true
            )
        } else {
            // A null onboarding list is treated as empty here, as the terms screen does.
            if (appRepository.appRegistration().onboardingWebviews()?.isNotEmpty() == true) {
                // Opens entry 0 at index 0, so the onboarding screen goes on from index 1.
                navigationHandler.openOnboardingWeb(
                    appRepository.appRegistration()
                        .onboardingWebviews()!![0],
                    0,
                    appRepository.appFeatures().registrationEnabled()
                )
            } else {
                // Reached when there is no legal onboarding URL and no onboarding entries.
                navigationHandler.openLoginOrRegister(
                    appRepository.appRegistration().loginUsingMagicLinks()
                )
            }
        }
    }
}
