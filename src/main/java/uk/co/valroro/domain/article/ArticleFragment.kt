/*
 * Shows an article in the inherited web view and adds a bottom bar with comment, like and share
 * controls driven by an injected ArticleViewModel. onViewCreated reads the arguments before
 * calling the base setup, so url and the display flags are already assigned when that setup runs;
 * it then binds the click handlers and the LiveData observers. The view model's asset updates the
 * stored assetId, comment label, like visibility, sharing and page title, while the two like
 * streams update the count and the liked state. onResume asks the view model to load the article
 * on every resume, and like and comment taps do nothing until an asset has set assetId.
 */
package uk.co.valroro.domain.article

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import clicks.bind as clicks
import app.ui.LambdaViewModelFactory
import app.ui.ThemeColorProvider
import haptics.HapticFeedback
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.android.synthetic.main.activity_article.*
import redirect.Connectivity
import app.ui.share.ScreenConfig
import app.player.SnackbarHelper
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.attrs.getCustomThemeFromView
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.domain.webview.WebViewFragment
import uk.co.valroro.odins.R
import app.media.NavigationHandler
import app.media.ShareHelper
import app.media.StringResources
import app.article.ArticleViewModel
import app.ui3.setGone

abstract class ArticleFragment : WebViewFragment(), ThemeColorProvider {

    private lateinit var articleUrl: String
    /**
     * Starts from the inherited shareTitle; readArguments and each asset emission replace it, and
     * getScreenConfig returns the latest value.
     */
    private var pageTitle: ScreenConfig = ScreenConfig.create(shareTitle)
    private var showCommentsBar = true

    private var articleId: Long = 0L
    /**
     * A value of -1 means no asset has loaded yet; the click handlers check for it and return
     * early.
     */
    private var assetId: Long = -1L

    override val layoutId: Int get() = R.layout.activity_article

    @Inject
    lateinit var stringProvider: StringResources

    @Inject
    lateinit var viewModelProvider: Provider<ArticleViewModel>
    /**
     * The view model is built on first access through a factory that calls the injected provider,
     * and ViewModelProvider returns the same instance for this fragment afterwards.
     */
    private val viewModel: ArticleViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))
                .get(ArticleViewModel::class.java)
    }

    @Inject
    lateinit var shareHelper: ShareHelper

    @Inject
    lateinit var heptic: HapticFeedback


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        readArguments(requireArguments())
        super.onViewCreated(view, savedInstanceState)

        // When the argument is absent, readArguments sets showCommentsBar to false, so the bar
        // starts hidden.
        articleBottomBar.setVisibility(if(showCommentsBar) View.VISIBLE else View.GONE)

        ensureLoggedIn()

        comment_button.clicks {
            if(assetId == -1L) return@clicks
            NavigationHandler.create(requireActivity()).openArticleComments(assetId, shareTitle)
        }

        share_post_button.setVisibility(View.GONE)
        like_post_button.clicks {
            if(assetId == -1L) return@clicks

            // While a request is running the icon is swapped for the progress bar
            if(Connectivity.isOnline(requireActivity())) {
                likeProgressBar.visibility = View.VISIBLE
                likeIcon.visibility = View.GONE
            }

            // A selected icon means the article is already liked, so the tap removes the like;
            // only creating a like vibrates.
            if(likeIcon.isSelected) {
                viewModel.removeLike(assetId.toString(), articleId.toString())
            } else {
                heptic.vibrate()
                viewModel.createLike(assetId.toString(), articleId.toString())
            }
        }

        viewModel.likesCount.observe(viewLifecycleOwner) {
            setLikeCount(it)
        }

        viewModel.fetchedLikesCount.observe(viewLifecycleOwner) {
            // Any positive count marks the article as liked, and setLiked also swaps the progress
            // bar back to the icon.
            setLiked(it > 0)
        }

        viewModel.asset.observe(viewLifecycleOwner) {
            assetId = it.id

            // With no file on the asset, liking and commenting are both allowed.
            val likeable = it.file?.likeable ?: true
            val commentable = it.file?.commentable ?: true

            if(it.file?.publicUrl != null) {
                showSharing = true
                runShareOnUi(it.file?.publicUrl)
            } else {
                showSharing = false
                runShareOnUi(null)
            }

            // The label is the plural form for commentsCount, or the fallback string resource.
            showCommentButton(
                stringProvider.getPluralStringOrFallback(
                    R.plurals.comments,
                    it.commentsCount,
                    R.string.wall_post_comment_button
                ), commentable
            )

            setLikeCount(it.likesCount)
            setLikeVisible(likeable)

            // loadWithToken runs on each asset emission, but only when the vault returns a token.
            loginDataVault.load()?.let { token ->
                loadWithToken(token)
            }

            // The asset name becomes the page title and is applied to the host's player
            // controller, but only for a BaseActionBarActivity host.
            pageTitle = ScreenConfig.create(it.name)
            val currentActivity = activity
            if (currentActivity is BaseActionBarActivity) {
                currentActivity.playerController.applySettings(currentActivity, pageTitle)
            }
        }
    }

    override fun showCustomView(view: View?) {
        // The ?. call skips the bar when the view is not available; exitFullscreen shows it again.
        articleBottomBar?.setVisibility(View.GONE)

        super.showCustomView(view)
    }

    override fun exitFullscreen() {
        articleBottomBar?.setVisibility(View.VISIBLE)

        super.exitFullscreen()
    }

    override fun runShareOnUi(articlePublicUrl: String?) {
        // A null or empty URL hides the button, and the listener is bound again on each call, so
        // it captures the newest URL.
        share_post_button.setGone(articlePublicUrl.isNullOrEmpty())

        share_post_button.clicks {
            shareHelper.shareWithAppName(articlePublicUrl, shareTitle.orEmpty(), requireActivity())
        }
    }

    override fun readArguments(bundle: Bundle) {
        articleId = bundle["ARTICLE_ID"] as? Long ?: 0L
        // Without a full URL it builds the AMP address, e.g. articleId 42 gives the
        // disciple_server string followed by /api/v2/articles/42/amp.
        articleUrl = bundle["ARTICLE_FULL_URL"] as String? ?: "${getString(R.string.disciple_server)}/api/v2/articles/$articleId/amp"
        url = articleUrl

        val sharedTitle = bundle["SHARE_TITLE"] as? String ?: ""
        shareTitle = sharedTitle
        pageTitle = ScreenConfig.create(shareTitle)
        showSharing = true
        showButtons = bundle.getBoolean("show_buttons")
        allowZoom = bundle.getBoolean("allow_zoom")
        extLinksInBrowser = bundle.getBoolean("ext_links_in_browser")
        showLoading = true

        showCommentsBar = bundle["SHOW_COMMENTS_BAR"] as? Boolean ?: false
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadArticle(articleId.toString())
    }

    fun headerVisibility(): Int = View.GONE

    override fun getAccentColor(): Int {
        return getCustomThemeFromFragment(this).getColor("post_background")
    }

    override fun getScreenConfig(): ScreenConfig {
        return pageTitle
    }

    fun setupHeader() {}


    private fun ensureLoggedIn(): Boolean {
        return if (Connectivity.isOnline(requireActivity())) true else {
            SnackbarHelper(activity).showNoInternetIfOffline()
            false
        }
    }

    private fun setLiked(liked: Boolean) {
        likeIcon.isSelected = liked

        likeIcon.visibility = View.VISIBLE
        likeProgressBar.visibility = View.GONE

        // The count uses post_tint when liked and post_detail otherwise.
        like_count.setTextColor(like_count.getCustomThemeFromView().getColor(if (liked) "post_tint" else "post_detail"))
    }

    private fun setLikeVisible(visible: Boolean) {
        like_post_button.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setLikeCount(likes: Int) {
        // A count of zero or less shows empty text.
        like_count.text = if (likes > 0) likes.toString() else ""
    }

    class EntryPoint : ArticleFragmentBase()

    companion object {

        /**
         * The keys match the ones readArguments reads, and the URL is stored only when it is
         * non-null, so readArguments builds the default address.
         */
        fun createArguments(
            articleId: Long,
            showCommentsBar: Boolean,
            shareTitle: String,
            articleUrl: String?
        ) = Bundle().apply {
            putBoolean("SHOW_COMMENTS_BAR", showCommentsBar)
            putLong("ARTICLE_ID", articleId)
            putString("SHARE_TITLE", shareTitle)
            articleUrl?.let { putString("ARTICLE_FULL_URL", articleUrl) }
        }
    }

    private fun showCommentButton(
            comments: String,
            visible: Boolean
    ) {
        textView7.setText(comments)
        comment_button.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

}
