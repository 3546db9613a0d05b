/*
 * Base activity that ties a screen to the app's account, live-stream, notification, deep-link,
 * billing and startup services. onCreate resolves the injected services, builds the billing
 * component and subscribes to session-end and event-bus events. onResume binds the banner views
 * and starts the per-visit work: live-stream state, notification deep links, configuration
 * updates, push registration and the player controller. onPause undoes that work. Configuration
 * updates lead to loadStartup, which may prompt for legal updates, fetch the publish key, refresh
 * billing and hand the startup response to nav-host fragments. The live-stream banner and the chat
 * banner share the screen, and only one is visible at a time.
 */
package uk.co.valroro.activity

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import account.AccountRepository
import app.account2.NotificationHub
import app.picker.ActivityResultHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import app.di.AppConnectivity
import app.di.AppDataClearer
import baseactivity.BadgeRegistrar
import app.badge.RxViewModel
import billing7.SubscriptionRepository
import billing7.SubscriptionService
import di.ComponentProvider
import redirect.Connectivity
import ui.theme.create
import deeplink.DeepLinkNavigator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import core.either.Either
import events.CommentEvent
import events.EventBus
import events.MembershipActionType
import app.fragment.BaseFragment
import app.fragment.StartupListener
import gcm.GcmManager
import app.hashtags2.HashtagRepository
import io.sentry.Sentry
import io.sentry.protocol.User
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import app.events2.observeEvent
import app.livestream2.LiveStreamManager
import app.livestream2.LiveStreamState
import locale.wrapWithLocale
import app.upload.LocationTracker
import app.logging2.LogHub
import app.logging2.reportException
import app.messaging2.MessagingService
import app.musicalbum.MusicAlbumService
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import app.media.PermissionRequester
import app.media.ShareHelper
import app.media.StringResources as StringProvider
import notification.NotificationChecker
import pubnub.PubnubKeyProvider
import io.reactivex.schedulers.Schedulers
import session.SessionEvents
import app.settings.SettingsInteractor
import app.player.SnackbarHelper
import startup3.StartupDataSource
import app.ui.setStatusBarColor
import playback2.PlaybackSession
import app.ui.attrs.getCustomThemeFromActivity
import app.ui.share.HashtagToolbarController
import app.ui.share.ShareUrlSetter
import app.ui.share.VisibilityListener
import app.dialogs.UpgradeDialogFragment
import uk.co.valroro.api.MessageServiceInstantiate
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto
import uk.co.valroro.domain.livechat.LiveStreamFragment
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.odins.R

/**
 * Subclasses extend this open class; the annotation silences lint's check for an activity class
 * that has no manifest entry.
 */
@SuppressLint("Registered")
open class BaseActionBarActivity : RxViewModel(),
  ForceUpgradeListener, ShareUrlSetter, VisibilityListener {

  /**
   * Lazy because the controller's arguments are lateinit fields that injection fills in; building
   * it in init would read them before they are set and throw.
   */
  private val playerControllerLazy: Lazy<HashtagToolbarController>

  val playerController: HashtagToolbarController
    get() = playerControllerLazy.value

  /**
   * Holds subscriptions made in onResume, such as the notification-flag update. It is cleared only
   * in onDestroy, so entries from several resumes can build up until then.
   */
  val resumeDisposables = CompositeDisposable()
  /**
   * Banner views are looked up again by bindBannerViews on every resume. Each one stays null when
   * the current layout lacks that id, and the banner methods then skip it.
   */
  private var liveStreamText: TextView? = null
  private var liveStreamBanner: View? = null
  private var liveStreamClose: View? = null

  private var chatBanner: View? = null
  private var chatBannerText: TextView? = null
  private var chatBannerClose: View? = null
  private var eqIndicator: ImageView? = null
  /**
   * Created on the first resume and kept after that. Until then showProgress and
   * updateProgressText do nothing, and onForceRefreshError falls back to a toast.
   */
  var snackbarHelper: SnackbarHelper? = null
    private set
  /**
   * Id of the stream whose live banner the user closed; showLiveStreamBanner ignores later events
   * for that id. It is reset to null on every resume.
   */
  private var currentStreamId: String? = null
  /**
   * Chat group of the live banner now shown. Leaving that chat hides the banner, and
   * hideLiveStreamBanner clears this value.
   */
  private var currentChatId: String? = null
  /**
   * Subscriptions made in onCreate. They are cleared in onDestroy and also when the session-end
   * event fires.
   */
  private val createDisposables = CompositeDisposable()
  protected var viewCache: MutableMap<Int, View> = mutableMapOf()

  @Inject lateinit var localDataStorage: PlaybackSession
  @Inject lateinit var discipleLocationService: LocationTracker
  @Inject lateinit var permissionHelper: PermissionRequester
  @Inject lateinit var activityResultRouter: ActivityResultHandler
  @Inject lateinit var settingsRepository: SettingsInteractor
  @Inject lateinit var hashtagRepository: HashtagRepository
  @Inject lateinit var subscriptionRepository: SubscriptionRepository
  @Inject lateinit var liveStreamRepository: LiveStreamManager
  @Inject lateinit var musicRepository: MusicAlbumService
  @Inject lateinit var startupRepository: StartupDataSource
  @Inject lateinit var pubnubRepository: PubnubKeyProvider
  @Inject lateinit var messageServiceInstantiate: MessageServiceInstantiate
  @Inject lateinit var accountRepository: AccountRepository
  @Inject lateinit var accountNotificationRepository: NotificationHub
  @Inject lateinit var appConnectivityError: AppConnectivity
  @Inject lateinit var gcmManager: GcmManager
  @Inject lateinit var stringProvider: StringProvider
  @Inject lateinit var appRepository: AppRepository
  @Inject lateinit var deepLinkExecutor: DeepLinkExecutor
  @Inject lateinit var messagingService: MessagingService
  @Inject lateinit var eventBus: EventBus
  @Inject lateinit var sessionObserver: SessionEvents
  @Inject lateinit var clearAppDataAndLogout: AppDataClearer
  @Inject lateinit var navigationHandler: NavigationHandler

  /**
   * Set in onCreate; the !! uses in onPause and onResume depend on onCreate having run first.
   */
  var discipleApplication: DiscipleApplication? = null
  private var configSubscription: Disposable? = null
  /**
   * Built in onCreate from billingRepositoryFactory; reading it before that throws because it is
   * lateinit.
   */
  lateinit var billingRepository: SubscriptionService
  @Inject lateinit var billingRepositoryFactory: ComponentProvider
  @Inject lateinit var shareHelper: ShareHelper

  init {
    playerControllerLazy = lazy {
      HashtagToolbarController(
        musicRepository, hashtagRepository, null, navigationHandler
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before any content is added, so this runs ahead of
    // super.onCreate and the subclass layout.
    window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
    // The status bar takes the theme colour named "top_bar_background".
    setStatusBarColor(this, getCustomThemeFromActivity(this).getColor("top_bar_background"))
    super.onCreate(savedInstanceState)
    discipleApplication = application as DiscipleApplication
    billingRepository = billingRepositoryFactory.createComponent()
    setSentryUser()
    // When the session ends, app data is cleared and the user is logged out. The onCreate
    // subscriptions are then dropped, so no more event-bus events reach this activity.
    sessionObserver.events.observeEvent(this) {
      clearAppDataAndLogout.startClearing(this)
      createDisposables.clear()
    }
    // Every bus event goes to onChatLeft, which acts only on membership decisions; errors are
    // reported and end the subscription.
    eventBus
      .events()
      .subscribe(
        { b -> this.onChatLeft(b) },
        { e -> logEventBusError(e) }
      )
      .also { disposable -> createDisposables.add(disposable) }
    BadgeRegistrar.register(this)
    // The app's state on each resume: a premium app's paywall prompt for a user without a plan.
    val appState = dagger.hilt.android.EntryPointAccessors.fromApplication(applicationContext, AppStateViewObserver.AppStateDependencies::class.java)
    // The factory ignores modelClass and casts whatever the provider returns. It therefore works
    // only for the app.AppStateViewModel requested here. ViewModelProvider keeps that instance for
    // this activity across configuration changes.
    val appStateViewModel = androidx.lifecycle.ViewModelProvider(this, object : androidx.lifecycle.ViewModelProvider.Factory {
      @Suppress("UNCHECKED_CAST")
      override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T = appState.getAppStateViewModelProvider().get() as T
    }).get(app.AppStateViewModel::class.java)
    lifecycle.addObserver(AppStateViewObserver(this, appStateViewModel, appState.getPaywallNavigationFactory()))
  }

  override fun onDestroy() {
    super.onDestroy()
    createDisposables.clear()
    resumeDisposables.clear()
    // Runs after both subscription sets are cleared, on the billing component built in onCreate.
    billingRepository.connect()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Replacing the stored intent makes later getIntent calls return the newest intent rather than
    // the one that first started the activity.
    setIntent(intent)
  }

  override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
    // The action bar's home/up arrow behaves exactly like the back button.
    if (menuItem.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(menuItem)
  }

  override fun onPause() {
    // An IllegalStateException from super.onPause is ignored so the teardown below still runs.
    try {
      super.onPause()
    } catch (ignored: IllegalStateException) {
    }

    // Each step here stops something onResume starts: the player binding, subscriptions, location
    // tracking, the configuration watch and the live-stream channels.
    playerController.cancelSubscription()
    disposeAll()
    discipleApplication!!.scheduleBackgroundCheck()
    discipleLocationService.disconnect()
    configSubscription?.dispose()
    // Nulled so the next resume's subscribeToUpdates starts a fresh configuration watch.
    configSubscription = null
    liveStreamRepository.dispose()
  }

  override fun onResume() {
    super.onResume()
    // Uses !!, so this requires discipleApplication to have been set in onCreate.
    discipleApplication!!.onActivityStarted(this, this)
    if (snackbarHelper == null) {
      snackbarHelper = SnackbarHelper(this)
    }
    discipleLocationService.start(this, appRepository)
    // Connectivity errors are observed with this activity as the lifecycle owner and handled by
    // onForceRefreshError.
    appConnectivityError.getLiveData()
      .observe(this, { e -> onForceRefreshError(e) })
    // Views are bound before the subscriptions below, whose callbacks show and hide these banners.
    bindBannerViews()
    // Live-stream state and push registration need a signed-in account; subscribeToUpdates runs
    // either way.
    if (accountRepository.getCurrentAccount() != null) {
      subscribeLiveStreams()
    }
    subscribeToUpdates()
    if (accountRepository.getCurrentAccount() != null) {
      gcmManager.register(this, null)
      // Stores the device's current notification state (see areNotificationsEnabled) in settings.
      // The outcome is only logged.
      settingsRepository
        .setNotificationEnabled(areNotificationsEnabled())
        .subscribe(
          { d -> logNotificationFlag(d) }
        )
        .also { disposable -> resumeDisposables.add(disposable) }
    }
    liveStreamRepository.subscribeToControlChannels()
    playerController.bind(this)
    // Clearing the dismissed stream lets a banner closed on an earlier visit show again.
    currentStreamId = null
  }

  private fun subscribeLiveStreams() {
    // State changes are read on the io scheduler and delivered on the main thread because the
    // handler touches views.
    disposables.add(
      liveStreamRepository
        .getStateObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { q -> onLiveStreamStateChanged(q) }
    )
  }

  /**
   * Shows the live banner only when notifications and the live-stream preference are on and the
   * stream is not the one the user closed. Views are found by id on each call. Nothing is shown
   * while the live screen is on top. Example: after closing the banner for stream "A", a LIVE
   * event for "A" returns at the third check, but one for "B" shows the banner.
   */
  open fun showLiveStreamBanner(
    isLive: Boolean,
    streamId: String,
    chatId: String?
  ) {
    if (!areNotificationsEnabled()) {
      return
    }
    if (!isLiveStreamsNotificationEnabled()) {
      return
    }
    if (currentStreamId == streamId) {
      return
    }
    val banner: View? = findViewById(R.id.live_stream_banner)
    val text = findViewById<TextView>(R.id.live_stream_text)
    val close = findViewById<View>(R.id.live_stream_close)
    if (banner != null && !isLiveStreamFragmentShown()) {
      // LIVE shows the "live streaming" header text; STANDBY shows the plain banner text.
      if (isLive) {
        val livestreaming = resources.getString(R.string.live_streaming_header)
        if (text != null) {
          text.text = livestreaming
        }
      } else {
        if (text != null) {
          text.setText(R.string.live_stream_banner)
        }
      }
      close?.setOnClickListener { view -> onLiveBannerClicked(streamId, view) }
      text?.setOnClickListener { view -> onLiveBannerTextClicked(view) }
      // A visible chat banner is hidden so the live banner appears alone.
      chatBanner?.let {
        if (it.visibility == View.VISIBLE) {
          chatBanner!!.visibility = View.GONE
        }
      }
      banner.visibility = View.VISIBLE
      currentChatId = chatId
    }
  }

  /**
   * The chat banner needs both banner views bound and never covers a visible live banner. It hides
   * itself after 5 seconds.
   */
  protected fun showChatBanner(
    listener: View.OnClickListener?,
    message: String
  ) {
    if (liveStreamBanner == null || chatBanner == null) {
      return
    }
    if (!areNotificationsEnabled()) {
      return
    }
    if (liveStreamBanner!!.visibility == View.VISIBLE) {
      return
    }
    chatBannerText?.text = message
    chatBannerClose?.setOnClickListener { view -> onChatBannerClosed(view) }
    chatBannerText?.setOnClickListener { view -> onNotificationBannerClicked(listener, view) }
    chatBanner?.let {
      it.visibility = View.VISIBLE
      // The pending hide is cancelled first, so a new message gets the full 5 seconds and is not
      // cut short by an earlier timer.
      it.removeCallbacks(hideBannerAction)
      it.postDelayed(hideBannerAction, TimeUnit.SECONDS.toMillis(5))
    }
  }

  fun onLiveBannerClicked(
    streamId: String,
    view: View
  ) {
    // Records the closed stream so its later state events cannot show the banner again before the
    // next resume.
    currentStreamId = streamId
    hideLiveStreamBanner()
  }

  fun onLiveBannerTextClicked(view: View) {
    hideLiveStreamBanner()
    // Tapping the banner text opens the live screen through DeepLinkHandler.
    DeepLinkHandler
      .create(this)
      .openLive(false, null)
  }

  fun onChatBannerClosed(view: View) {
    hideChatBanner()
  }

  protected fun onNotificationBannerClicked(
    listener: View.OnClickListener?,
    view: View
  ) {
    // The caller's listener is skipped on TermsPolicyActivity; the banner is hidden in every case.
    if (listener != null && this !is TermsPolicyActivity) {
      listener.onClick(view)
    }
    hideChatBanner()
  }

  fun onChatDeepLinkClicked(
    args: DeepLinkArguments,
    view: View
  ) {
    // The banner is hidden before the link opens and may change screens.
    hideChatBanner()
    openDeepLink(args)
  }

  private fun onLiveStreamStateChanged(q: LiveStreamState) {
    // A null stream id becomes "" so it can still be compared with currentStreamId.
    val streamId = q.streamId ?: ""
    val chatId = q.groupKey
    val account = accountRepository.getCurrentAccount()
    // Accounts with an elevated role never get the banner, and the chat group must be enabled.
    // Example: a STANDBY event for a regular member in an enabled group calls
    // showLiveStreamBanner(false, id, chat).
    val elevatedRole = account != null && account.hasElevatedRole()
    val groupEnabled = liveStreamRepository.isGroupEnabled(chatId)

    when (q.type) {
      LiveStreamStateDto.STANDBY -> if (!elevatedRole && groupEnabled) {
        showLiveStreamBanner(false, streamId, chatId)
      }
      LiveStreamStateDto.LIVE -> if (!elevatedRole && groupEnabled) {
        showLiveStreamBanner(true, streamId, chatId)
      }
      LiveStreamStateDto.OFF -> hideLiveStreamBanner()
    }
  }

  private fun onChatLeft(b: CommentEvent) {
    if (b is CommentEvent.MembershipDecision) {
      // Only leaving the chat that the shown banner belongs to hides it; leaving any other chat is
      // ignored.
      if (b.action === MembershipActionType.LEAVE && b.chatId == currentChatId) {
        hideLiveStreamBanner()
      }
    }
  }

  private fun refreshBilling() {
    LogHub.logWarning("REFRESH BILLING", "??")
    // Runs after every successful startup load: the billing component is released, then the
    // subscription repository re-emits its initial state.
    billingRepository.release()
    LogHub.logWarning("REFRESH BILLING", "UPDATE DONE ")
    subscriptionRepository.emitInitialState()
    LogHub.logWarning("SUBSCRIPTION STATE: ", "refresh startup")
  }

  private fun setSentryUser() {
    // Only the account id is set on Sentry. Without a signed-in account the Sentry user is left as
    // it was.
    accountRepository.getCurrentAccount()
      ?.let {
        val sentryUser = User()
        sentryUser.id = it.id
        Sentry.setUser(sentryUser)
      }
  }

  /**
   * On API 26 and above, returns false when notifications are off app-wide or any channel has
   * IMPORTANCE_NONE. Example: with three channels and one set to none, the result is false. Older
   * versions ask NotificationChecker instead.
   */
  fun areNotificationsEnabled(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (!mgr.areNotificationsEnabled()) {
        return false
      }
      // A single blocked channel counts as notifications being disabled
      for (notificationChannel in mgr.notificationChannels) {
        if (notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) {
          return false
        }
      }
      true
    } else {
      val notificationChecker = NotificationChecker.from(this)
      notificationChecker.areNotificationsEnabled()
    }
  }

  open fun handleFriendsLink(args: DeepLinkArguments?) {
    // The banner appears only when handleInNavHost returns true.
    if (handleInNavHost(args)) {
      showDeepLinkMessage(args)
    }
  }

  // Returns true when the deep link was not consumed by the current fragment
  open fun handleInNavHost(args: DeepLinkArguments?): Boolean {
    // Starts as true, so the result stays true when there is no nav host, no primary fragment, or
    // a top fragment that is not a BaseFragment. Otherwise it is the fragment's handleDeepLink
    // answer, and it is also true when args is null.
    var result = true
    val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
    if (navHostFragment != null) {
      val topFragment = navHostFragment.childFragmentManager.primaryNavigationFragment
      if (topFragment != null && topFragment is BaseFragment) {
        result = args == null || topFragment.handleDeepLink(args)
      }
    }
    return result
  }

  private fun handleMessagesDeepLink(args: DeepLinkArguments) {
    if (handleInNavHost(args)) {
      showDeepLinkMessage(args)
    }
  }

  private fun handleLiveLink(args: DeepLinkArguments) {
    // A live link only shows its message, and not while the live screen is already on top.
    if (!isLiveStreamFragmentShown()) {
      showDeepLinkMessage(args)
    }
  }

  open fun showDeepLinkMessage(args: DeepLinkArguments?) {
    // A null or empty message shows nothing. Tapping the banner hides it and opens the link
    // through openDeepLink.
    if (args != null && (args.message ?: "").isNotEmpty()) {
      showChatBanner(
        View.OnClickListener { view -> onChatDeepLinkClicked(args, view) },
        args.message ?: ""
      )
    }
  }

  open fun pauseMediaPlayer() {
    // Sends the "pause" action to the media player service through the application context.
    val intent = Intent(this, MediaPlayerService3::class.java)
    intent.action = "pause"
    application.startService(intent)
  }

  private fun checkConnectivity() {
    // Only when offline, a new SnackbarHelper shows the no-internet message.
    if (!Connectivity.Util.isOnline(this)) {
      SnackbarHelper(this).showNoInternetIfOffline()
    }
  }

  /**
   * True when the account's agreed privacy version is below the published one and the published
   * URL is non-empty. Example: agreed 2, published 3 with a URL gives true; agreed 3, published 3
   * gives false. With no account, agreement or published policy the result is false.
   */
  private fun isPrivacyPolicyUpdateRequired(): Boolean {
    val legal = appRepository.appRegistration().legal()
    val account = accountRepository.getCurrentAccount()
    val agreedLegal = account?.agreedLegal

    if (legal != null && agreedLegal != null && legal.privacyPolicy != null) {
      val newVersion = agreedLegal.privacyPolicyVersion
      // A published policy without a version counts as 0.
      val oldVersion = legal.privacyPolicy?.version ?: 0
      val url = legal.privacyPolicy?.url
      val nonEmptyUrl = url != null && !url.isEmpty()
      return newVersion < oldVersion && nonEmptyUrl
    }
    return false
  }

  /**
   * Same rule as the privacy check, applied to terms and conditions.
   */
  private fun isTermsUpdateRequired(): Boolean {
    val account = accountRepository.getCurrentAccount()
    val agreedLegal = account?.agreedLegal
    val legal = appRepository.appRegistration().legal()

    if (legal != null && agreedLegal != null && legal.termsConditions != null) {
      val newVersion = agreedLegal.termsConditionsVersion
      val oldVersion = legal.termsConditions?.version ?: 0
      val url = legal.termsConditions?.url
      val nonEmptyUrl = url != null && !url.isEmpty()
      return newVersion < oldVersion && nonEmptyUrl
    }
    return false
  }

  private fun showLegalUpdate() {
    val account = accountRepository.getCurrentAccount() ?: return
    val privacyPolicyUpdateRequired = isPrivacyPolicyUpdateRequired()
    val termsPolicyUpdateRequired = isTermsUpdateRequired()
    val legal = appRepository.appRegistration().legal()
    var legalType: TermsPolicyActivity.LegalType? = null

    // Traced cases: both checks true sets both, and neither branch below overrides it. Terms only
    // gives tc, privacy only gives pp, and neither leaves null, so nothing is opened.
    if (termsPolicyUpdateRequired && privacyPolicyUpdateRequired) {
      legalType = TermsPolicyActivity.LegalType.both
    }
    if (!termsPolicyUpdateRequired && privacyPolicyUpdateRequired) {
      legalType = TermsPolicyActivity.LegalType.pp
    } else if (termsPolicyUpdateRequired && !privacyPolicyUpdateRequired) {
      legalType = TermsPolicyActivity.LegalType.tc
    }
    if (legalType != null) {
      navigationHandler.openTermsPolicy(legalType, legal, false, true)
    }
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // The router sees each result first. Then every child fragment of the selected nav host gets
    // the same result, so each fragment must check requestCode itself.
    activityResultRouter.onActivityResult(requestCode, resultCode, data, this)
    // The selected tab's host (each bottom navigation tab has its own).
    val navHostFragment = supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
    if (navHostFragment != null) {
      val fragmentManager = navHostFragment.childFragmentManager
      if (fragmentManager != null) {
        val fragmentList = fragmentManager.fragments
        if (fragmentList != null) {
          for (fragment in fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data)
          }
        }
      }
    }
  }

  fun openDeepLink(args: DeepLinkArguments) {
    val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
    // navController is null when the layout has no nav host, and the handler is built with that
    // null.
    val navController =
      if (navHostFragment == null) null else navHostFragment.findNavController()
    deepLinkExecutor.execute(
      DeepLinkNavigator(
        DeepLinkHandler.create(this, navController),
        NavigationHandler.AppRouterProvider.provide(this)
      ),
      false,
      args
    )
  }

  override fun onShowForceUpgrade(type: ForceUpgradeListener.ForceUpgradeType?) {
    // Skipped while finishing. An existing dialog found by tag gets new arguments instead of a
    // second copy, and closing it finishes every activity in this task.
    if (!isFinishing) {
      var dialog: UpgradeDialogFragment? =
        supportFragmentManager.findFragmentByTag("forceUpgradeDialog") as UpgradeDialogFragment?
      if (dialog == null) {
        dialog = UpgradeDialogFragment.create(appRepository.enterpriseDistribution)
        dialog.show(supportFragmentManager, "forceUpgradeDialog")
      } else {
        val args = UpgradeDialogFragment.update(appRepository.enterpriseDistribution)
        dialog.updateArguments(args)
      }
      dialog.setCloseListener { view -> this.finishAffinityOnClick(view) }
    }
  }

  private fun finishAffinityOnClick(view: View) {
    finishAffinity()
  }

  override fun attachBaseContext(newBase: Context) {
    // The locale wrapper is applied first and then create, before the base context is attached, so
    // resources loaded later reflect both.
    super.attachBaseContext(create(wrapWithLocale(newBase)))
  }

  protected fun onForceRefreshError(e: Exception) {
    val snackbarHelper = this.snackbarHelper
    // Before the first resume creates the helper, the error falls back to a toast.
    if (snackbarHelper == null) {
      showErrorToast(e)
    } else {
      snackbarHelper.showNoInternetIfOffline()
    }
  }

  open fun showErrorToast(th: Throwable) {
    // The toast shows the throwable's localized message.
    Toast.makeText(this, th.localizedMessage, Toast.LENGTH_LONG).show()
  }

  private fun bindBannerViews() {
    liveStreamText = findViewById(R.id.live_stream_text)
    liveStreamBanner = findViewById(R.id.live_stream_banner)
    liveStreamClose = findViewById(R.id.live_stream_close)
    chatBanner = findViewById(R.id.notification_banner_chat)
    chatBannerText = findViewById(R.id.notification_banner_chat_text)
    chatBannerClose = findViewById(R.id.notification_banner_chat_close)
    eqIndicator = findViewById(R.id.eq_indicator)
  }

  open fun subscribeToUpdates() {
    // Notification deep links are read on io and sent to dispatchDeepLink on the main thread;
    // errors show a toast.
    disposables.add(
      accountNotificationRepository
        .deepLinks
        .doOnError { e -> showErrorToast(e) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { args -> dispatchDeepLink(args) }
    )
    // Kept apart from disposables so onPause can dispose and null it. Each configuration update
    // reloads startup data when an account is signed in.
    configSubscription = appRepository
      .watchConfigurationUpdate()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { config -> onConfigurationUpdated(config) },
        { e -> logConfigError(e) }
      )
  }

  private fun subscribePubnubKey() {
    disposables.add(
      pubnubRepository
        .getPubNubPublishKey()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { d -> onPubnubKeyReceived(d) }
    )
  }

  private fun onPubnubKeyReceived(d: Either<*, *>) {
    // The message service is started as soon as the key request emits; the Either's content is not
    // inspected.
    messageServiceInstantiate.execute()
  }

  private fun onConfigurationUpdated(config: ConfigurationDto) {
    if (accountRepository.getCurrentAccount() != null) {
      loadStartup()
    }
  }

  fun loadStartup() {
    // With no account, the account is reloaded and the result is only logged. Startup is observed
    // in either case.
    if (accountRepository.getCurrentAccount() == null) {
      accountRepository.loadAccount()
        .subscribe { d -> logUserReloaded(d) }
        .also { disposable -> disposables.add(disposable) }
    }
    disposables.add(
      startupRepository
        .observeStartup()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { d -> loadStartupData(d) }
    )
  }

  private fun loadStartupData(d: Either<BasicError, StartupResponse>) {
    // Errors are ignored. On success the steps run in order: legal prompt (never on
    // TermsPolicyActivity), publish-key fetch, notification subscription, billing refresh, then
    // the fragment dispatch.
    d.fold(
      { },
      { startupResponse: StartupResponse ->
        if (this !is TermsPolicyActivity) {
          showLegalUpdate()
        }
        val hasmoderator: Boolean = startupResponse.user?.hasElevatedRole() ?: false
        val iscreator: Boolean = startupResponse.user?.isCreator() ?: false

        // Only a user who is both moderator and creator fetches the publish key, and only when
        // none is stored yet.
        if (hasmoderator && iscreator) {
          val publishKey = pubnubRepository.getPublishKey()
          if (publishKey.isNullOrEmpty()) {
            subscribePubnubKey()
          }
        }
        accountNotificationRepository.subscribeToUpdates()

        refreshBilling()
        dispatchStartupResponse(startupResponse)
      }
    )
  }

  open fun dispatchStartupResponse(startupResponse: StartupResponse) {
    // Only direct children of nav_host_fragment that implement StartupListener receive the
    // response.
    val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
    if (navHostFragment != null) {
      val fragmentManager = navHostFragment.childFragmentManager
      if (fragmentManager != null) {
        val fragmentList = fragmentManager.fragments
        if (fragmentList != null) {
          for (fragment in fragmentList) {
            if (fragment is StartupListener) {
              fragment.onStartupLoaded(startupResponse)
            }
          }
        }
      }
    }
  }

  private fun dispatchDeepLink(args: DeepLinkArguments?) {
    // MESSAGES and FRIENDS links are offered to the nav host first. LIVE shows its message unless
    // the live screen is up, and every other type only shows the banner.
    when (args!!.type) {
      DeepLinkRequestType.MESSAGES -> {
        handleMessagesDeepLink(args)
      }
      DeepLinkRequestType.FRIENDS -> {
        handleFriendsLink(args)
      }
      DeepLinkRequestType.LIVE -> {
        handleLiveLink(args)
      }
      DeepLinkRequestType.UNKNOWN -> {
        showDeepLinkMessage(args)
      }
      else -> {
        showDeepLinkMessage(args)
      }
    }
  }

  /**
   * One shared Runnable, so showChatBanner can cancel a pending hide with removeCallbacks.
   */
  private val hideBannerAction = Runnable { chatBanner?.visibility = View.GONE }

  /**
   * Redraws the action bar's items for the screen now shown.
   */
  fun updateActionBar() {
    invalidateOptionsMenu()
  }

  fun hideChatBanner() {
    chatBanner?.visibility = View.GONE
  }

  fun hideLiveStreamBanner() {
    // currentChatId is cleared only when the banner view is bound.
    liveStreamBanner?.let {
      it.visibility = View.GONE
      currentChatId = null
    }
  }

  private fun isLiveStreamFragmentShown(): Boolean {
    // Looks only at the first child of each NavHostFragment directly under this activity.
    val fragmentList = supportFragmentManager.fragments
    for (fragment in fragmentList) {
      if (fragment is NavHostFragment) {
        if (fragment.childFragmentManager.fragments.size > 0) {
          val result = fragment.childFragmentManager.fragments[0]
          if (result is LiveStreamFragment) {
              return true
          }
        }
      }
    }
    return false
  }

  private fun isLiveStreamsNotificationEnabled(): Boolean {
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    // The preference counts as on when it has never been set.
    return sharedPreferences.getBoolean(getString(R.string.pn_settings_live_streams), true)
  }

  fun showProgress(message: Int) {
    // message is a string resource id; nothing is shown before the helper exists.
    snackbarHelper?.showOkResource(message)
  }

  override fun setShareUrl(url: String?, title: String?, colourId: String) {
    // A null url hides the indicator. Otherwise it is tinted with the theme colour named by
    // colourId and shares the item when tapped.
    val shareIndicator = findViewById<ImageView>(R.id.share_indicator)
    if (shareIndicator != null) {
      if (url != null) {
        shareIndicator.visibility = View.VISIBLE
        shareIndicator.setColorFilter(getCustomThemeFromActivity(this).getColor(colourId))
        shareIndicator.setOnClickListener { view ->
          shareItem( url, title, view)
        }
      } else {
        shareIndicator.visibility = View.GONE
      }
    }
  }

  open fun shareItem(url: String?, title: String?, view: View) {
    // A null title is replaced with "Title".
    shareHelper.shareWithAppName(url, title ?: "Title", this)

  }

  fun updateProgressText(text: String) {
    snackbarHelper?.showOkMessage(text)
  }

  // Nothing to do when the visibility changes
  override fun onVisibilityChanged(visible: Boolean) {}

  /**
   * Whether the bottom navigation consumed the back press; screens without one never do.
   */
  open fun isBottomNavigationSelected(): Boolean = false

  /**
   * Asks once per process for the notification permission (Android 13 and later) while this
   * app's notifications are off.
   */
  fun showNotificationPrompt() {
    if (Build.VERSION.SDK_INT >= 33 && !notificationPromptShown && !areNotificationsEnabled()) {
      // Set before the request, so later calls in this process do not ask again whatever the user
      // answers.
      notificationPromptShown = true
      requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), NOTIFICATION_PERMISSION_REQUEST)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // The selected tab's host (each bottom navigation tab has its own), as for activity results.
    val navHostFragment = supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
    if (navHostFragment != null) {
      val fragmentManager = navHostFragment.childFragmentManager
      if (fragmentManager != null) {
        val fragmentList = fragmentManager.fragments
        if (fragmentList != null) {
          for (fragment in fragmentList) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
          }
        }
      }
    }
  }


  companion object {
    /**
     * Request code for the notification permission; this activity does not check it, and the
     * forwarded fragments receive it.
     */
    private const val NOTIFICATION_PERMISSION_REQUEST = 1001
    /**
     * Lives in the companion object, so one flag is shared by every activity instance for the life
     * of the process.
     */
    private var notificationPromptShown = false

    private fun logEventBusError(e: Throwable) {
      // Event-bus errors are reported against this class with the "eventBus.event" label.
      reportException(
        BaseActionBarActivity::class,
        e,
        "eventBus.event"
      )
    }

    private fun logConfigError(e: Throwable) {
      LogHub.logError(
        "BaseActionBarActivity",
        "Error fetching new config " + e.message
      )
    }

    /**
     * Log-only callbacks; the Either passed in is ignored.
     */
    private fun logNotificationFlag(d: Either<*, *>) {
      LogHub.logWarning(
        "SettingsRepository",
        "notificaation flag set "
      )
    }

    private fun logUserReloaded(d: Either<*, *>) {
      LogHub.logError(
        "BaseActionBarActivity",
        "user reloaded"
      )
    }
  }
}
