/*
 * Hosts a WebView that shows either HTML passed in or a page at a URL, optionally loading the URL
 * with session headers, and connects it to link routing, file picking, fullscreen video, downloads
 * and the activity's share action. Arguments built by createArguments are read in onCreate, and
 * onViewCreated then configures the WebView, installs its clients and starts loading. Each
 * finished page updates the back and forward buttons, and the first update after the view is
 * created also wipes history. A file request keeps the WebView's callback in shared state until
 * onActivityResult or a denied permission answers it. loginDataVault must be assigned before
 * onViewCreated runs.
 */
package uk.co.valroro.domain.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.media.NavigationHandler
import app.picker.PickRequestCode
import app.ui.setNavigationBarLightIcons
import app.ui.share.ScreenConfig
import app.ui3.setGone
import session.AuthenticationToken
import session.TokenStore

import app.fragment.BaseFragment
import intents.HiltWebViewBaseFragment
import intents.IntentHelper
import intents.UrlHandler

import uk.co.valroro.odins.R.id as ViewIds
import clicks.bind as onClick

import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.odins.R

/**
 * Open so subclasses can replace the layout, content loading, fullscreen handling and sharing; any
 * replacement layout still needs the webView id, because consumeBackPress and the back and forward
 * clicks look it up as non-null.
 */
open class WebViewFragment : HiltWebViewBaseFragment() {

    /**
     * Page to load and base URL for inline HTML; readArguments stores "" when the argument is
     * missing, so an unconfigured fragment loads an empty URL rather than skipping the load.
     */
    var url: String? = null

    /**
     * Applied once in onViewCreated to show or hide the controls row.
     */
    var showButtons: Boolean = false

    var allowZoom: Boolean = false

    var showSharing: Boolean = false

    /**
     * Only has effect in handleUrl, and only for http links whose host differs from the current
     * page.
     */
    var extLinksInBrowser: Boolean = false

    var showLoading: Boolean = false

    /**
     * When non-null, loadContent renders this instead of fetching url; the JavaScript bridge may
     * replace it, and handleUrl passes it to the host comparison.
     */
    var htmlContent: String? = null

    /**
     * Set on every view creation and consumed by the next updateNavButtons, so the first page
     * loaded leaves no back history.
     */
    private var historyClearPending: Boolean = false

    var shareTitle: String? = null

    /**
     * Passed negated to setGone on the activity's more button in onViewCreated.
     */
    private var shareTitleHidden: Boolean = false

    /**
     * Must be assigned before onViewCreated, which calls load() on it twice; an unassigned
     * lateinit throws there.
     */
    lateinit var loginDataVault: TokenStore

    /**
     * Built in onViewCreated and registered with the WebView under the name HtmlViewer.
     */
    private var htmlBridge: Any? = null

    /**
     * Callback that the WebView handed over for the current file request; onActivityResult answers
     * it and then clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set from the chooser mode of the latest request; only when true are clipData items returned
     * as several files.
     */
    private var allowMultipleFiles: Boolean = false

    // Request code for the file chooser result
    private val fileRequestCode = 1348

    /**
     * Returned as the single result when the chooser result carries neither data nor clipData.
     */
    private var cameraUri: String? = null

    /**
     * True from showCustomView until exitFullscreen.
     */
    private var customViewShowing: Boolean = false

    protected val linkRouter: UrlHandler = UrlHandler()

    /**
     * Receives the mail and dial links that linkRouter recognises; requireActivity throws if the
     * fragment is detached when a link fires.
     */
    private val linkListener = object : UrlHandler.Listener {
        override fun onMailto(uriString: String) {
            IntentHelper.sendEmail(requireActivity(), uriString)
        }

        override fun onDial(uri: Uri) {
            IntentHelper.dial(requireActivity(), uri)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val results: Array<Uri>? = if (resultCode == Activity.RESULT_OK && requestCode == fileRequestCode) {
            // No pending request, so there is nobody to answer and the state is left unchanged.
            if (filePathCallback == null) return

            // A result with neither data nor clipData falls back to cameraUri, or to null when
            // that is unset.
            if (data?.data == null && data?.clipData == null) {
                cameraUri?.let { arrayOf(Uri.parse(it)) }
            } else {
                val dataString = data.dataString
                Toast.makeText(activity, "FILE:$dataString", Toast.LENGTH_SHORT).show()
                when {
                    // The single-file branch runs only when the multi-file branch cannot apply, so
                    // a multi-select result is never cut down to its first item.
                    dataString != null && !(allowMultipleFiles && data.clipData != null) -> {
                        // Wrap single value in array
                        arrayOf<Uri>(Uri.parse(dataString))
                    }
                    allowMultipleFiles && data.clipData != null -> {
                        // Multiple files selected
                        val clipData = data.clipData!!
                        val count = clipData.itemCount
                        Array(count) { i ->
                            clipData.getItemAt(i).uri
                        }
                    }
                    else -> null
                }
            }
        } else {
            null
        }

        // Answered once and then dropped, so a later result cannot reach a stale callback.
        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before any view exists, so onViewCreated already sees the
        // configured flags and url.
        arguments?.let { readArguments(it) }
        setHasOptionsMenu(true)
    }

    override fun getScreenConfig(): ScreenConfig =
        ScreenConfig.default()

    open val layoutId: Int
        get() = R.layout.fragment_webview

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Reverses showCustomView: shows the activity's action bar again, empties and hides the
     * fullscreen container, drops the translucent bar flags and restores light navigation icons.
     */
    open fun exitFullscreen() {
        val actionBarLayout = activity?.findViewById<ViewGroup>(R.id.actionbar_layout)
        actionBarLayout?.visibility = View.VISIBLE

        val fullscreenContainer = view?.findViewById<FrameLayout>(ViewIds.fullscreenContainer)
        fullscreenContainer?.visibility = View.GONE
        fullscreenContainer?.removeAllViews()

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        activity?.setNavigationBarLightIcons(true)

        customViewShowing = false
    }

    /**
     * Runs after every finished page. On the first call after view creation the history is cleared
     * and back is forced off. For example, if canGoBack is true after a redirect, back still ends
     * up dimmed; on later pages the WebView's own state decides.
     */
    fun updateNavButtons(canGoBack: Boolean, canGoForward: Boolean) {
        setBackButtonEnabled(canGoBack)
        setForwardButtonEnabled(canGoForward)
        if (historyClearPending) {
            clearWebHistory()
            historyClearPending = false
            setBackButtonEnabled(false)
        }
    }

    /**
     * Clears the activity's share URL once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        runShareOnUi(null)
    }

    /**
     * Returns true when the WebView should not load the URL itself. linkRouter gets the first
     * chance, with null treated as "". Otherwise an http URL on another host opens outside the
     * app, but only when extLinksInBrowser is set, and every remaining case returns false so the
     * WebView navigates.
     */
    fun handleUrl(url: String?): Boolean {
        val handled = linkRouter.handleUrl(url ?: "", linkListener)
        if (!handled) {
            if (linkRouter.isHttpUrl(url ?: "")) {
                if (IntentHelper.isDifferentHost(url, this.url, htmlContent, "") && extLinksInBrowser) {
                    IntentHelper.openUrl(requireActivity(), url)
                    return true
                }
            }
            return false
        }
        return handled
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result, as when the permission dialog is interrupted, counts as denied.
        val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (allGranted) {
            val pickRequest = PickRequestCode.fromRequestCode(requestCode)
            // The request code is the ordinal that onShowFileChooser used, mapped back to its enum
            // value.
            if (pickRequest === PickRequestCode.WEBVIEW_FILE_LOAD) {
                IntentHelper.openFileChooser(requireActivity(), allowMultipleFiles, fileRequestCode)
            }
        } else {
            Toast.makeText(activity, R.string.pdf_permission_request_explanation, Toast.LENGTH_SHORT).show()
            // Answers the WebView with an empty selection so the page is not left waiting for a
            // result.
            filePathCallback?.onReceiveValue(arrayOf())
        }
    }

    open fun refreshShare() {
        // The share URL is the starting url, not the page currently shown, and null removes
        // sharing.
        runShareOnUi(if (!showSharing) null else url)
    }

    override fun onResume() {
        super.onResume()
        refreshShare()
    }

    fun setControlsVisible(visible: Boolean) {
        val controlsLayout = view?.findViewById<LinearLayout>(ViewIds.controlsLayout)
        controlsLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun consumeBackPress(): Boolean {
        // requireView throws if called without a view.
        val webView = requireView().findViewById<WebView>(ViewIds.webView)
        val canGoBack = webView.canGoBack()
        if (canGoBack) {
            webView.goBack()
        }
        return canGoBack
    }

    override fun getLayoutMode(): Int =
        View.GONE

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scripts call HtmlViewer.showHtml with page markup. A non-null result of getCanonicalUrl
        // replaces htmlContent; a null result keeps the old value. WebView runs such interface
        // methods off the main thread.
        htmlBridge = object {
            @JavascriptInterface
            fun showHtml(html: String) {
                htmlContent = IntentHelper.getCanonicalUrl(html) ?: htmlContent
            }
        }

        val webView = view.findViewById<WebView>(ViewIds.webView)

        // Every download the page starts is passed to openDownload.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            openDownload(url, userAgent, contentDisposition, mimeType, contentLength)
        }

        // Must be set before loading begins so that the first onPageFinished consumes it.
        historyClearPending = true
        setControlsVisible(showButtons)
        setZoomEnabled(allowZoom)
        setShareButtonVisible(showSharing)

        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                updateNavButtons(view?.canGoBack() ?: false, view?.canGoForward() ?: false)
            }

            // Returning true stops the WebView from loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUrl(url)
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {}

            override fun onHideCustomView() {
                super.onHideCustomView()
                exitFullscreen()
            }

            // Fullscreen content, such as a video, is placed in this fragment's container by
            // showCustomView.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                showCustomView(view)
            }

            // Always returns true, claiming the callback. The chooser opens at once only when
            // ensureFilePermissions passes and storage and camera are both granted; otherwise the
            // missing permissions are requested, and onRequestPermissionsResult opens the chooser
            // later.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // The parameter hides the field, hence the qualified assignment.
                this@WebViewFragment.filePathCallback = filePathCallback
                allowMultipleFiles = fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                val hasPermissions = IntentHelper.ensureFilePermissions(requireActivity())
                if (hasPermissions) {
                    val permissions = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    when {
                        // 0 is PackageManager.PERMISSION_GRANTED. When both are missing all three
                        // are requested, when only one is missing just that group is requested,
                        // and every request uses the same request code.
                        ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0 &&
                                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != 0 -> {
                            ActivityCompat.requestPermissions(requireActivity(), permissions, PickRequestCode.WEBVIEW_FILE_LOAD.ordinal)
                        }
                        ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0 -> {
                            ActivityCompat.requestPermissions(
                                requireActivity(),
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                                PickRequestCode.WEBVIEW_FILE_LOAD.ordinal
                            )
                        }
                        ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != 0 -> {
                            ActivityCompat.requestPermissions(
                                requireActivity(),
                                arrayOf(Manifest.permission.CAMERA),
                                PickRequestCode.WEBVIEW_FILE_LOAD.ordinal
                            )
                        }
                        else -> IntentHelper.openFileChooser(requireActivity(), allowMultipleFiles, fileRequestCode)
                    }
                }
                return true
            }
        }

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.databaseEnabled = true
        // Compatibility mode lets a secure page load some insecure subresources.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        htmlBridge?.let { webView?.addJavascriptInterface(it, "HtmlViewer") }

        // Third-party cookies are enabled only when the cookie manager reports that cookies are
        // not accepted.
        if (!CookieManager.getInstance().acceptCookie()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        // A stored token loads url with its headers first. loadContent then sees the token and
        // does not load url a second time, though inline HTML still replaces the page.
        loginDataVault.load()?.let { loadWithToken(it) }

        loadContent()

        // The popup's only handled item opens the starting url through NavigationHandler, and any
        // other item reports unhandled.
        val btnMore = activity?.findViewById<View>(R.id.three_dots_user_profile)
        btnMore?.setGone(!shareTitleHidden)
        btnMore?.let { more ->
            more.onClick {
                val popupMenu = PopupMenu(requireActivity(), more)
                popupMenu.inflate(R.menu.menu_web_activity)
                popupMenu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.open_in_browser) {
                        NavigationHandler.create(requireActivity()).openWebLink(url)
                        true
                    } else {
                        false
                    }
                }
                popupMenu.show()
            }
        }
    }

    /**
     * Keys must match those written by createArguments; missing booleans read as false and a
     * missing share_title as null.
     */
    open fun readArguments(args: Bundle) {
        showSharing = args.getBoolean("show_sharing")
        url = args.getString("url", "")
        showButtons = args.getBoolean("show_buttons")
        allowZoom = args.getBoolean("allow_zoom")
        extLinksInBrowser = args.getBoolean("ext_links_in_browser")
        showLoading = args.getBoolean("show_loading")
        shareTitle = args.getString("share_title")
        shareTitleHidden = args.getBoolean("share_title_hidden")
    }

    /**
     * builtInZoomControls governs pinch zoom as well as the on-screen zoom buttons.
     */
    fun setZoomEnabled(enabled: Boolean) {
        val webView = view?.findViewById<WebView>(ViewIds.webView)
        webView?.settings?.builtInZoomControls = enabled
    }

    fun setShareButtonVisible(visible: Boolean) {
        val shareButton = view?.findViewById<AppCompatImageButton?>(ViewIds.shareButton)
        if (shareButton != null) {
            shareButton.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Enabling restores full opacity and binds a click that calls goBack on the WebView; disabling
     * only dims the button to 0.3 alpha.
     */
    fun setBackButtonEnabled(enabled: Boolean) {
        if (enabled) {
            val backButton = view?.findViewById<AppCompatImageButton?>(ViewIds.backButton)
            backButton?.alpha = 1.0f
            backButton?.onClick {
                requireView().findViewById<WebView>(ViewIds.webView).goBack()
            }
        } else {
            val backButton = view?.findViewById<AppCompatImageButton?>(ViewIds.backButton)
            backButton?.alpha = 0.3f
        }
    }

    /**
     * Mirrors setBackButtonEnabled for forward navigation.
     */
    fun setForwardButtonEnabled(enabled: Boolean) {
        if (enabled) {
            val forwardButton = view?.findViewById<AppCompatImageButton?>(ViewIds.forwardButton)
            forwardButton?.alpha = 1.0f
            forwardButton?.onClick {
                requireView().findViewById<WebView>(ViewIds.webView).goForward()
            }
        } else {
            val forwardButton = view?.findViewById<AppCompatImageButton?>(ViewIds.forwardButton)
            forwardButton?.alpha = 0.3f
        }
    }

    fun loadWithToken(authenticationToken: AuthenticationToken) {
        // Does nothing when url is null; otherwise the token supplies the request headers.
        url?.let { u -> loadUrlWithHeaders(u, authenticationToken.getHeaders()) }
    }

    /**
     * Hides the activity's action bar, makes the bars translucent with dark navigation icons, and
     * shows the WebView's custom view in the fullscreen container until exitFullscreen.
     */
    open fun showCustomView(view: View?) {
        if (view == null) return

        val actionBarLayout = activity?.findViewById<ViewGroup>(R.id.actionbar_layout)
        actionBarLayout?.visibility = View.GONE

        val fullscreenContainer = this.view?.findViewById<FrameLayout>(ViewIds.fullscreenContainer)
        fullscreenContainer?.visibility = View.VISIBLE
        activity?.setNavigationBarLightIcons(false)

        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )

        fullscreenContainer?.addView(view)
        customViewShowing = true
    }

    fun openFileChooser() {
        IntentHelper.openFileChooser(requireActivity(), allowMultipleFiles, fileRequestCode)
    }

    /**
     * Hands only the URL to the system as an ACTION_VIEW intent.
     */
    private fun openDownload(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        startActivity(intent)
    }

    /**
     * Shows the given html, or loads the url when no session token did so already.
     */
    open fun loadContent() {
        // No view means nothing to load into.
        val webView = view?.findViewById<WebView>(ViewIds.webView) ?: return
        val html = htmlContent
        if (html != null) {
            // Using url as the base lets relative links and resources in the HTML resolve against
            // it.
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
        } else if (loginDataVault.load() == null) {
            url?.let { webView.loadUrl(it) }
        }
    }

    private fun loadUrlWithHeaders(url: String, headers: Map<String, String>) {
        val webView = view?.findViewById<WebView>(ViewIds.webView)
        webView?.loadUrl(url, headers)
    }

    /**
     * Posted to the UI thread; does nothing when the fragment is detached.
     */
    open fun runShareOnUi(url: String?) {
        activity?.runOnUiThread {
            shareCurrentPage(url)
        }
    }

    /**
     * Skips a finishing activity. The host must be a BaseActionBarActivity, because the cast
     * throws otherwise.
     */
    private fun shareCurrentPage(url: String?) {
        val activity = activity
        if (activity == null || activity.isFinishing) return
        (activity as BaseActionBarActivity).setShareUrl(url, shareTitle)
    }

    fun clearWebHistory() {
        val webView = view?.findViewById<WebView>(ViewIds.webView)
        webView?.clearHistory()
    }

    companion object {
        /**
         * Builds the Bundle that readArguments decodes, so the two sets of keys must stay
         * identical.
         */
        fun createArguments(
            url: String,
            showButtons: Boolean,
            allowZoom: Boolean,
            showSharing: Boolean,
            extLinksInBrowser: Boolean,
            showLoading: Boolean,
            shareTitle: String?,
            shareTitleHidden: Boolean
        ): Bundle {
            val args = Bundle()
            args.putString("url", url)
            args.putBoolean("show_buttons", showButtons)
            args.putBoolean("allow_zoom", allowZoom)
            args.putBoolean("show_sharing", showSharing)
            args.putBoolean("ext_links_in_browser", extLinksInBrowser)
            args.putBoolean("show_loading", showLoading)
            args.putString("share_title", shareTitle)
            args.putBoolean("share_title_hidden", shareTitleHidden)
            return args
        }
    }
}
