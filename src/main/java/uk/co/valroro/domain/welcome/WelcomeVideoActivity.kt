/*
 * Shows a welcome screen where an ExoPlayer fragment plays onboarding video, and a continue button
 * leads into onboarding navigation. onCreate adds the fragment and hands it the intent extras.
 * onStart then attaches the presenter with this activity as its OnboardingView, plus the STREAM
 * flag and initial URL from those same extras. The video callbacks restart the fragment with a
 * one-video chain, while the navigation callbacks open the web onboarding, terms or login screens.
 * createArguments builds the extras that both steps read.
 */
package uk.co.valroro.domain.welcome

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.ui.LambdaViewModelFactory
import app.onboarding.HiltWelcomeVideoActivity
import app.onboarding.OnboardingPresenter
import app.onboarding.OnboardingView
import app.video.player.ExoPlayerFragment
import app.video.player.ScaleMode
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import uk.co.valroro.disciple.core.repository.video.cache.VideoCache
import uk.co.valroro.disciple.core.repository.video.model.entity.Video
import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain
import uk.co.valroro.odins.R

class WelcomeVideoActivity : HiltWelcomeVideoActivity(), OnboardingView {
    @Inject
    lateinit var videoCache: VideoCache

    private lateinit var fragment: ExoPlayerFragment

    /**
     * Built lazily, so its first read in onStart comes after super.onCreate has run;
     * ViewModelProvider returns the same presenter across configuration changes instead of calling
     * the factory again.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory {
                OnboardingPresenter(
                    videoCache,
                    localDataStorage,
                    appRepository,
                    appRepository.appRegistration().onboardingWebviews()
                )
            }
        )
            .get(OnboardingPresenter::class.java)
    }

    private val backgroundResId = R.drawable.ref_welcome_signin_signup_image_background

    override fun prepareVideo() {
        // Nullable lookup: if the layout has no welcome_image view, the background is skipped.
        val image: ImageView? = findViewById(R.id.welcome_image)

        image?.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, backgroundResId))
    }

    override fun showOnboardingItems() {
        // Throws if onboardingWebviews is null or empty; only the first entry is opened, at offset
        // 0, and it is treated as a sign-up page when registration is enabled.
        appRepository.appRegistration().onboardingWebviews()!!.run {
            get(0).let {
                navigationHandler.openOnboardingWeb(
                    data = it,
                    offset = 0,
                    isSignUpWebPage = appRepository.appFeatures().registrationEnabled())
            }
        }
    }

    override fun showOnboardingUrl() {
        navigationHandler
            .openTermsPolicy(
                TermsPolicyActivity.LegalType.both,
                appRepository.appRegistration().legal(),
                true
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_welcome_getstarted_stream_video)
        fragment = ExoPlayerFragment().apply {
            // Passes the extras through unchanged, so the player sees the keys written by
            // createArguments.
            arguments = intent.extras
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment, fragment.javaClass.name)
            .commit()

        findViewById<View>(R.id.btn_continue).setOnClickListener { continueFlow() }
    }

    override fun onStart() {
        // Zero resources turn off the enter and exit animations for this transition.
        overridePendingTransition(0, 0)
        super.onStart()
        // The !! throws when the intent carries no extras; a bundle without STREAM gives false.
        viewModel.attach(
            this,
            intent.extras?.getBoolean("STREAM", false)!!,
            intent.extras?.getString("initialUrl")
        )
    }

    override fun showLiveStreamBanner(isStream: Boolean, streamId: String, url: String?) {
    }

    override fun onVideoSelected(video: Video) {
        fragment.start(VideoChain(video))
    }

    override fun showEmptyState() {
        navigationHandler.openLoginOrRegister(appRepository.appRegistration().loginUsingMagicLinks())
    }

    override fun onVideoEnded(video: Video) {
        fragment.start(VideoChain(video))
    }

    override fun onVideoPlayed(video: Video, isPlayed: Boolean) {
        fragment.start(VideoChain(video))
    }

    fun continueFlow() {
        viewModel.showOnboardingState()
    }

    companion object {
        fun createArguments(
            url: String,
            playerMode: ScaleMode,
            stream: Boolean
        ) = Bundle().apply {
            putInt("flags", 7)
            putString("initialUrl", url)
            putString("playerMode", playerMode.name)
            putBoolean("STREAM", stream)
            putBoolean("hideCloseButton", true)
        }
    }
}
