/*
 * Runs an artist's live camera broadcast through the Bambuser Broadcaster, with a standby phase
 * before going live and a save-as-post question at the end. Permission success leads to goLive,
 * which asks the live stream manager for a stream, builds the Broadcaster from the returned
 * application id and attaches the camera surface; bandwidth readings must reach AVERAGE or GOOD
 * before a confirmed go-live starts the broadcast, otherwise an uplink test dialog runs. Standby
 * tells the backend first, then shows an elapsed-time overlay and a five-second countdown before
 * Go Live is enabled. Once Bambuser reports a broadcast id, the backend is told the stream is live
 * (retrying every two seconds on failure) and viewer counting starts. The flags isStreaming,
 * inStandby, applicationIdRequested and loadingOverlayVisible, plus mainHandler's retry runnables,
 * are shared across these paths, and onPause tears everything down so onResume rebuilds it.
 */
package uk.co.valroro.domain.livechat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import animation.GlowAnimation
import app.dialogs.BandwidthTestDialogFragment
import com.bambuser.broadcaster.BroadcastStatus
import com.bambuser.broadcaster.Broadcaster
import com.bambuser.broadcaster.CameraError
import com.bambuser.broadcaster.ConnectionError
import redirect.Connectivity as ConnectivityChecker
import app.media.OrientationMonitor
import app.media.PermissionCallback
import app.dialog.DialogBuilder
import app.dialog.applyListeners
import app.dialog.showActivityDialog
import io.reactivex.disposables.CompositeDisposable
import core.either.toBasicError
import uk.co.valroro.odins.R.id as ViewIds
import io.sentry.Sentry
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import livestream.LiveStreamBaseActivity
import app.livestream.showStandbyDialog
import app.livestream.ViewerCounterViewModel
import app.logging2.LogHub
import messaging.ArtistStreamMessenger
import network.BandwidthSubject
import network.NetStats
import app.picker.PickRequestCode as RequestCodes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.livestream2.CreateStreamResponse
import app.livestream2.LiveStreamState
import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import app.ui.attrs.getCustomThemeFromActivity
import app.ui.attrs.withAlpha
import app.ui.LambdaViewModelFactory
import app.result.StatsUpdater
import app.ui.setStatusBarColor
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

/**
 * Members such as currentLiveStreamManager, showToast, showError, bindLiveData, accountRepository
 * and requestPermissionHandler are not declared in this class.
 */
class ArtistBroadcastActivity2 : LiveStreamBaseActivity() {
    /**
     * Stays null until startBroadcasting receives an application id; every use goes through ?., so
     * camera, pause and resume calls do nothing before then. It is not cleared on pause, so later
     * goLive calls reuse it.
     */
    var broadcaster: Broadcaster? = null
        private set
    /**
     * Recorded only when the broadcaster is created; goToStandbyPressed refuses to continue while
     * it is null, so standby needs a broadcaster to exist first.
     */
    private var broadcastApplicationId: String? = null
    /**
     * Not assigned in this class, so these three must be set before onResume (orientation
     * monitor), subscribeOnCreate (bandwidth subject) and standby or start messages, or access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var artistStreamMessenger: ArtistStreamMessenger
    lateinit var bandwidthSubject: BandwidthSubject
    lateinit var sensorOrientationChecker: OrientationMonitor

    /**
     * Logs the target group on every fragment attach, including the bandwidth test dialog.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        LogHub.log("LiveStreamArtist","ArtistBroadcast View open, stream to group : $groupKey")
    }
    /**
     * Dismisses the test dialog, releases the broadcaster, then empties the handler;
     * removeCallbacksAndMessages(null) also drops the five-second network stats loop and any
     * pending subscribeOnCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        bandwidthFragment?.dismiss()
        bandwidthFragment = null
        broadcaster?.apply {
            onActivityDestroy()
        }
        with(mainHandler) {
            removeCallbacks(notifyGoLiveRetryAction)
            removeCallbacks(goLiveRetryAction)
            removeCallbacksAndMessages(null)// all
        }
        artistViewModel.stopViewerCounter()
    }
    override fun onBackPressed() {
        // ensure stop broadcast prompts confirmation
        if (isStreaming) {
            promptStopStreaming()
        } else {
            // Reached only when not live, so leaving from standby or preview needs no
            // confirmation.
            LogHub.log("LiveStreamArtist", "ArtistBroadcast exit by back button")
            super.onBackPressed()
        }
    }
    /**
     * Called only for configuration changes the activity handles itself; the overlay is refreshed
     * from the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateThisWayUpOverlay(newConfig)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same extra key that createIntent writes; without it groupKey stays null and
        // defaultGroupKey is used later for the post dialog.
        if (intent != null && intent.hasExtra("group_key_param")) {
            groupKey = intent.getStringExtra("group_key_param")
        }
        setContentView(R.layout.activity_artist_broadcast_2)
        bindViews()
        findViewById<View>(R.id.actionbar_layout).visibility = View.GONE
        // Keeps the display awake for the whole session so the camera preview and stream are not
        // cut by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // glow view pulsing animation
        glowAnimation = GlowAnimation(glowingLiveIndicator)
        // debug menu
        findViewById<View>(R.id.debug_stuff).visibility = View.GONE
        // Starts the camera and microphone permission request; on success this leads straight into
        // goLive.
        initialize()
        // refreshes the network stats every 5 seconds
        mainHandler.post(object : Runnable {
            override fun run() {
                netStats.text = NetStats.of(this@ArtistBroadcastActivity2)
                    .toString()
                // Reposts itself; only posted here, so once onPause empties the handler the
                // refresh does not restart on resume.
                mainHandler.postDelayed(this, 5000)
            }
        })
        // Defers the state and bandwidth subscriptions by 100 ms; if onPause runs first, the
        // handler clear cancels this call.
        mainHandler.postDelayed({ subscribeOnCreate() },100)
        StatsUpdater.start(this,1, TimeUnit.SECONDS)
        switchCameraButton.visibility = View.VISIBLE
        // fix color
        val color = getCustomThemeFromActivity(this).getColor("post_background")
        // Theme post background at 70% alpha, shared by the right bar tint and the status bar.
        val translucentColor = color.withAlpha(0.7f)
        ViewCompat.setBackgroundTintList(findViewById<RelativeLayout>(R.id.right_bar), ColorStateList.valueOf(translucentColor))
        setStatusBarColor(this, translucentColor)
    }
    /**
     * Streaming never survives backgrounding: retries, viewer counting, the orientation sensor,
     * the standby ticker and countdown all stop, the broadcast is ended and the camera surface
     * views are removed, so onResume must rebuild them.
     */
    override fun onPause() {
        super.onPause()
        LogHub.log("LiveStreamArtist", "ArtistBroadcast stopped by onPause")
        with(mainHandler) {
            removeCallbacks(goLiveRetryAction)
            removeCallbacks(notifyGoLiveRetryAction)
            removeCallbacksAndMessages(null)// all
        }
        artistViewModel.stopViewerCounter()
        sensorOrientationChecker.stopListening()
        standbyOverlay.removeCallbacks(standbyTicker)
        standbyOverlay.visibility = View.GONE
        standbyCountdown?.cancel()
        waitingPeriodForStandBy.visibility = View.GONE
        standbyCountdown = null
        broadcaster?.onActivityPause()
        // Sends the stop or end-session messages when the flags are set and resets the controls to
        // the pre-standby layout.
        stopBroadcasting()
        artistViewModel.stopLiveStream()
        // Cleared so that, if no broadcaster exists yet, the goLive in onResume may ask for an
        // application id again.
        applicationIdRequested = false
        findViewById<FrameLayout>(ViewIds.broadcast_container).removeAllViews()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the PermissionCallback given in requestCameraPermissions receives
        // onSuccess or onDenied.
        requestPermissionHandler().onRequestPermissionsResult(null, this, requestCode, grantResults)
    }
    /**
     * Order matters: goLive runs first (it does nothing without permission, and with an existing
     * broadcaster only re-checks bandwidth), then a fresh surface is inflated and attached before
     * the broadcaster is resumed.
     */
    override fun onResume() {
        super.onResume()
        LogHub.log("LiveStreamArtist", "ArtistBroadcast View return from background")
        // ensure "THIS WAY UP" portrait message
        updateThisWayUpOverlay(resources.configuration)
        sensorOrientationChecker.startListening()
        // Sensor orientation drives the overlay as well, so it updates even when the system
        // configuration does not change.
        bindLiveData(sensorOrientationChecker.observe(), { orientation ->
            onOrientationChanged(this, orientation)
        }, ::onError)
        goLive(false)
        inflateBroadcastView()
        broadcaster?.onActivityResume()
        artistViewModel.startLiveStream()
    }
    override fun onStart() {
        super.onStart()
        // The flag is cleared before the dialog is shown, so the ended message appears once per
        // interruption.
        if (interruptedByBackground) {
            LogHub.log("LiveStreamArtist", "ArtistBroadcast was interrupted by going to background")
            interruptedByBackground = false
            showActivityDialog("LIVESTREAM_ENDED") { val dialogBuilder: DialogBuilder = this
                    dialogBuilder.setTitle(getString(R.string.live_stream_ended))
                    dialogBuilder.message = (
                        getString(R.string.live_stream_ended_description)
                    )
                    dialogBuilder.setNegativeText(getString(R.string.ok_button))
                    dialogBuilder.applyListeners(this@ArtistBroadcastActivity2)
                }.show()
        }
    }

    /**
     * Every lookup uses !!, so a view id missing from the layout throws at startup rather than
     * later.
     */
    private fun bindViews() {
        broadcastSurfaceWrap = findViewById<FrameLayout>(R.id.broadcast_surface_wrap)!!
        cameraStandbyButton = findViewById<ImageView>(R.id.camera_standby_button)!!
        cameraLiveButton = findViewById<ImageView>(R.id.camera_live_button)!!
        cameraStopButton = findViewById<ImageView>(R.id.camera_stop_button)!!
        glowingLiveIndicator = findViewById<View>(R.id.glowing_live_indicator)!!
        switchCameraButton = findViewById<ImageView>(R.id.switch_camera_button)!!
        viewersCount = findViewById<TextView>(R.id.viewers_count)!!
        timeInStandBySecs = findViewById<TextView>(R.id.time_in_standby_secs)!!
        standbyOverlay = findViewById<View>(R.id.standby_overlay)!!
        thisWayUpOverlay = findViewById<View>(R.id.this_way_up_overlay)!!
        nanoStats = findViewById<TextView>(R.id.nano_stats)!!
        netStats = findViewById<TextView>(R.id.net_stats)!!
        url = findViewById<TextView>(R.id.url)!!
        livePreview = findViewById<Button>(R.id.live_preview)!!
        pubnubState = findViewById<TextView>(R.id.pubnub_state)!!
        pubnubMessage = findViewById<TextView>(R.id.pubnub_message)!!
        connectionOverlay = findViewById<View>(R.id.connection_overlay)!!
        testingOverlay = findViewById<View>(R.id.testing_overlay)!!
        testingConnectionStatus = findViewById<TextView>(R.id.testing_connection_status)!!
        testingConnectionStatus2 = findViewById<TextView>(R.id.testing_connection_status2)!!
        waitingPeriodForStandBy =
            findViewById<TextView>(R.id.standby_mode_waiting_period_text)!!
        with(findViewById<View>(R.id.toggle_pubnub)) {
            setOnClickListener {
                togglePubnub(it)
            }
        }
        with(switchCameraButton) {
            setOnClickListener {
                switchCamera()
            }
        }
        with(cameraStandbyButton) {
            setOnClickListener {
                goToStandbyPressed()
            }
        }
        with(cameraLiveButton) {
            setOnClickListener {
                showGoLiveDialog()
            }
        }
        // The stop button and the glowing live indicator both open the same stop confirmation.
        with(cameraStopButton) {
            setOnClickListener {
                showStopDialog()
            }
        }
        with(glowingLiveIndicator) {
            setOnClickListener {
                showStopDialog()
            }
        }
    }
    /**
     * Landscape fades the overlay out unless streaming or a request is loading; portrait fades it
     * in unless streaming; while streaming it is left as is. AlphaAnimation does not change the
     * view's alpha property, so each fade starts from that property (1 unless showGoLiveDialog set
     * it to 0), waits one second, runs 500 ms, and fillAfter keeps the end state.
     */
    private fun updateThisWayUpOverlay(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isStreaming && !loadingOverlayVisible) {
            val animation = AlphaAnimation(thisWayUpOverlay.alpha, 0.0f)
            animation.startOffset = 1000
            animation.duration = 500
            animation.fillAfter = true
            // Cancels a fade still in progress so the new one replaces it.
            thisWayUpOverlay.clearAnimation()
            thisWayUpOverlay.startAnimation(animation)
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !isStreaming) {
            val animation = AlphaAnimation(thisWayUpOverlay.alpha, 1.0f)
            animation.startOffset = 1000
            animation.duration = 500
            animation.fillAfter = true
            thisWayUpOverlay.clearAnimation()
            thisWayUpOverlay.startAnimation(animation)
        }
    }
    /**
     * Has three outcomes: no permission returns; an existing broadcaster is reused with no new id;
     * otherwise one createLiveStream request is made. A second call while that request is pending
     * does nothing because applicationIdRequested stays true.
     */
    private fun goLive(confirmed: Boolean) {
        if (!hasStreamPermission) {
            LogHub.info("LiveStreamArtist", "Go live fail, no permission to stream")
            return
        }
        if (broadcaster != null) {
            // we have broadcaster already, assume we previously requested correct application ID
            LogHub.info("LiveStreamArtist", "have broadcaster, use it")
            startBroadcasting(null, confirmed)
        } else if (!applicationIdRequested) {
            LogHub.info("LiveStreamArtist", "Does not have broadcaster, fetch application Id")
            // Reset only by onPause and onInitStreamError; after success the broadcaster is
            // non-null, so the flag is no longer consulted.
            applicationIdRequested = true
            setLoadingVisible(true)
            // Network work runs on the io scheduler and the result on the main thread; the
            // subscription is held in disposables so onDestroyView can cancel it.
            disposables.add(
                    currentLiveStreamManager().createLiveStream(groupKey)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { response: CreateStreamResponse ->
                                        onBroadcastApplicationIdFetched(
                                                this,
                                                confirmed,
                                                response
                                        )
                                    },
                                    { error: Throwable -> onGoLiveFetchError(this, error) }
                            )
            )
        }
    }
    /**
     * Cancels a pending retry, hides the loading overlay, stores the backend stream id in the view
     * model, tags logs with it ("" when null), then builds the broadcaster with the returned
     * application id.
     */
    private fun onBroadcastApplicationIdFetched(
        activity: ArtistBroadcastActivity2,
        confirmed: Boolean,
        response: CreateStreamResponse,
    ) {
        activity.mainHandler.removeCallbacks(activity.goLiveRetryAction)
        activity.setLoadingVisible(false)
        activity.artistViewModel.streamId = response.streamId
        val streamId = activity.artistViewModel.streamId
        LogHub.setStreamId(streamId?.toString() ?: "")
        LogHub.info("LiveStreamArtist", "Broadcaster application Id fetched ${activity.artistViewModel.streamId} ${activity.groupKey} ${response.applicationId}, start broadcast")
        activity.startBroadcasting(response.applicationId, confirmed)
    }
    /**
     * Goes through onInitStreamError, which also schedules a retry in ten seconds.
     */
    private fun onGoLiveFetchError(activity: ArtistBroadcastActivity2, error: Throwable) {
        activity.onInitStreamError(error.toBasicError())
    }
    /**
     * The broadcaster is built only once and only when an id is given; goLive with an existing
     * broadcaster passes null and skips this block. Then, until bandwidth has been judged
     * acceptable, an uplink test runs instead of a broadcast even when confirmed; otherwise the
     * broadcast starts only if confirmed is true.
     */
    private fun startBroadcasting(applicationId: String?, confirmed: Boolean) {
        if (broadcaster == null && applicationId != null) {
            broadcastApplicationId = applicationId
            broadcaster = Broadcaster(this, applicationId, broadcasterObserver)
            // The surface is inflated after the Broadcaster exists so setCameraSurface has a
            // target, and onActivityResume follows because the activity is already resumed.
            inflateBroadcastView()
            broadcaster?.onActivityResume()
            broadcaster?.setViewerCountObserver(viewerCountObserver)
        }
        if (!bandwidthAcceptable) {
            startUplinkTest()
        } else if (confirmed) {
            broadcaster?.startBroadcast()
        }
    }
    private fun showGoLiveDialog() {
        // Offline shows a toast and no dialog.
        if (!ConnectivityChecker.isOnline(this)) {
            showToast(R.string.golive_error_offline)
            return
        }
        LogHub.info("LiveStreamArtist", "Go live clicked, show popup")
        showActivityDialog("GO_LIVE") { val dialogBuilder: DialogBuilder = this
                dialogBuilder.setTitle(getString(R.string.golive_title))
                dialogBuilder.message = (getString(R.string.golive_content))
                dialogBuilder.setPositiveText(getString(R.string.yes_button))
                dialogBuilder.setNegativeText(getString(R.string.no_button))
                dialogBuilder.setPositiveListener {
                    startStreaming()
                    // Hides the orientation overlay at once instead of waiting for the delayed
                    // fade.
                    thisWayUpOverlay.alpha = 0f
                }
                dialogBuilder.applyListeners(this@ArtistBroadcastActivity2)
            }.show()
    }
    private fun goToStandbyPressed() {
        LogHub.log("LiveStreamArtist", "ArtistBroadcast go to stand by pressed")
        // Requires both connectivity and an application id, that is, a broadcaster created by
        // goLive.
        if (!ConnectivityChecker.isOnline(this) || broadcastApplicationId == null) {
            showToast(R.string.standby_error_offline)
            Sentry.captureMessage("LiveStreamArtist: onCameraStandbyButton, is offline")
            return
        }
        // ignored while a request is still loading
        if (loadingOverlayVisible) {
            LogHub.log("LiveStreamArtist", "ArtistBroadcast go to stand by press ignored, not ready")
            return
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The notification option defaults to true when the preference was never saved.
        val notificationOption = preferences.getBoolean(
                this.getString(R.string.prefs_pn_notification_option), true
        )
        val groupName = groupNameFor(groupKey)
        val descriptionText: CharSequence
        // Chooses among four texts by whether a group key exists and whether the notification
        // option is on; the group variants include the group name, set in bold.
        descriptionText = if (groupKey == null && !notificationOption) {
            getString(R.string.standby_description_with_option)
        } else if (groupKey == null && notificationOption) {
            getString(R.string.standby_description)
        } else if (groupKey != null && !notificationOption) {
            highlightGroupName(
                    getString(R.string.standby_description_with_option_group, groupName),
                    groupName
            )
        } else if (groupKey != null && notificationOption) {
            highlightGroupName(
                    getString(R.string.standby_description_group, groupName),
                    groupName
            )
        } else {
            getString(R.string.standby_description)
        }
        LogHub.log("LiveStreamArtist", "ArtistBroadcast show you are going to standby popup -  group $groupName")
        // The boolean the dialog passes back is forwarded as appNotification to notifyStandby.
        showStandbyDialog(descriptionText, notificationOption) {
            notifyStandby(groupKey, it)
        }.show()
    }

    /**
     * Despite its name, only sets uplinkTestRunning: true stops kbps readings from updating the
     * status texts and connection overlay, false lets them through again.
     */
    fun setNotifyGoLiveRetry(running: Boolean) {
        uplinkTestRunning = running
    }
    /**
     * Common end point for stream failures: logs, reports the message and any exception to Sentry,
     * shows the message, resets the broadcast state and hides the loading overlay.
     */
    fun showStreamError(throwable: BasicError) {
        LogHub.error(
            "LiveStreamArtist",
            "Stream error " + throwable.errorMessage,
                throwable.exception
        )
        Sentry.captureMessage("LiveStreamArtist: Stream error " + throwable.errorMessage)
        val exception = throwable.exception
        if (exception != null) {
            Sentry.captureException(exception)
        }
        showError(throwable.errorMessage)
        stopBroadcasting()
        setLoadingVisible(false)
    }
    /**
     * On confirmation the broadcast is stopped at once, while the post-stream dialog and
     * goLive(false) are posted so they run after this dialog callback returns; with an existing
     * broadcaster that goLive only re-checks bandwidth.
     */
    private fun promptStopStreaming() {
        showActivityDialog("PROMPT_LEAVING") { val dialogBuilder: DialogBuilder = this
                dialogBuilder.setTitle(
                    getString(R.string.golive_title)
                )
                dialogBuilder.message = (
                    getString(R.string.confirm_end_livestream)
                )
                dialogBuilder.setPositiveText(
                    getString(R.string.ok_button)
                )
                dialogBuilder.setNegativeText(
                    getString(R.string.cancel_button)
                )
                dialogBuilder.setPositiveListener {
                    stopBroadcasting()
                    mainHandler.post {
                        showPostStreamDialog()
                        goLive(false)
                    }
                }
                dialogBuilder.applyListeners(this@ArtistBroadcastActivity2)
            }.show()
    }
    /**
     * Same stop as the back-button prompt, but without calling goLive again afterwards.
     */
    private fun showStopDialog() {
        showActivityDialog("CONFIRM_STOP") { val dialogBuilder: DialogBuilder = this
                dialogBuilder.setTitle(getString(R.string.stop))
                dialogBuilder.message = (
                    getString(R.string.stop_broadcasting)
                )
                dialogBuilder.setPositiveText(
                    getString(R.string.yes_button)
                )
                dialogBuilder.setNegativeText(
                    getString(R.string.no_button)
                )
                dialogBuilder.setPositiveListener {
                    LogHub.log("LiveStreamArtist", "ArtistBroadcast stopped broadcast by clicking stop")
                    stopBroadcasting()
                    mainHandler.post { showPostStreamDialog() }
                }
                dialogBuilder.applyListeners(this@ArtistBroadcastActivity2)
            }.show()
    }
    /**
     * Asks for microphone and camera together; success records the permission and calls
     * goLive(false), which fetches the application id, while denial shows a dialog that closes the
     * activity.
     */
    private fun requestCameraPermissions() {
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.RECORD_AUDIO)
        permissions.add(Manifest.permission.CAMERA)
        requestPermissionHandler().requestPermissionsWithFlag(
                this, permissions, RequestCodes.MEDIAPICKERFRAGMENT_PHOTO_CAMERA,
                object : PermissionCallback {
                    override fun onDenied() {
                        LogHub.warn("LiveStreamArtist", "Permission fail")
                        showPermissionRejected()
                    }

                    override fun onSuccess() {
                        LogHub.info( "LiveStreamArtist", "Permission success")
                        hasStreamPermission = true
                        goLive(false)
                    }
                },
                true
        )
    }
    /**
     * Its only button finishes the activity, so streaming cannot continue without the permissions.
     */
    private fun showPermissionRejected() {
        showActivityDialog("GO_LIVE_FAILED") { val dialogBuilder: DialogBuilder = this
                dialogBuilder.setTitle(getString(R.string.golive_title))
                dialogBuilder.message = (
                    getString(R.string.golive_permission_rejected)
                )
                dialogBuilder.setPositiveText(getString(R.string.ok_button))
                dialogBuilder.setPositiveListener { finish() }
                dialogBuilder.applyListeners(this@ArtistBroadcastActivity2)
            }.show()
    }
    /**
     * Uses the stream's group or, failing that, the default group, and bolds its name; yes or no
     * both finish the activity with a result.
     */
    private fun showPostStreamDialog() {
        val defaultGroupName = groupNameFor(groupKey ?: defaultGroupKey())
        val string = this.getString(R.string.livestream_post_stream_to_groups, defaultGroupName)
        val descriptionText = highlightGroupName(string, defaultGroupName)
        // show pop-up question saving as post
        LogHub.trace(
            "LiveStreamArtist",
            "Ask to post stream $livestreamId to $defaultGroupName ($groupKey)",
            true
        )
        showActivityDialog("LIVE_STREAMING") { val dialogBuilder: DialogBuilder = this
                dialogBuilder.setTitle(
                    getString(R.string.livestream_live_streaming_title)
                )
                dialogBuilder.message = (descriptionText)
                dialogBuilder.setPositiveText(
                    getString(R.string.yes_button)
                )
                dialogBuilder.setNegativeText(
                    getString(R.string.no_button)
                )
                dialogBuilder.setPositiveListener {
                    finishWithResult(true)
                }
                dialogBuilder.setNegativeListener {
                    finishWithResult(false)
                }
                dialogBuilder.applyListeners(this@ArtistBroadcastActivity2)
            }.show()
    }
    /**
     * Bolds the first occurrence of the group name. For "Post to Fans?" and "Fans", indexOf gives
     * 8 and end is 12, so characters 8 to 11 are bold. A null name returns the plain string; a
     * name not found returns a SpannableString with no span.
     */
    private fun highlightGroupName(superString: String, groupName: String?): CharSequence {
        var descriptionText: CharSequence = superString
        groupName?.let {
            val text = SpannableString(superString)
            val start = superString.indexOf(groupName)
            val end = start + groupName.length
            if (start != -1) {
                text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            descriptionText = text
        }
        return descriptionText
    }
    private fun inflateBroadcastView() {
        // This local name shadows the field; it is the broadcast_container view, the same one
        // onPause empties.
        val broadcastSurfaceWrap = findViewById<FrameLayout>(ViewIds.broadcast_container)!!
        broadcastSurfaceWrap.removeAllViews()
        // With attachToRoot true, inflate returns the container itself, so the surface lookup
        // below searches inside it.
        val bambuserLayout =
            LayoutInflater.from(this)
                .inflate(R.layout.activity_exoplayer_bambuser, broadcastSurfaceWrap, true)!!
        // With no broadcaster yet, the inflated surface stays unused until startBroadcasting
        // inflates again.
        broadcaster?.setCameraSurface(bambuserLayout.findViewById<SurfaceView>(R.id.surface_view))
    }
    private fun switchCamera() {
        LogHub.log("LiveStreamArtist", "ArtistBroadcast switch camera")
        // Does nothing until a broadcaster exists.
        broadcaster?.switchCamera()
    }
    /**
     * Shows the standby layout with only Go Live and camera switch, opens the messaging session,
     * starts the elapsed-time ticker and disables Go Live for a five-second countdown.
     */
    private fun enterStandby(streamId: String?, groupKey: String?) {
        LogHub.setStreamId(streamId ?: "")
        LogHub.log("LiveStreamArtist", "ArtistBroadcast in standby: $streamId $groupKey")
        waitingPeriodForStandBy.visibility = View.VISIBLE
        cameraStandbyButton.visibility = View.GONE
        cameraLiveButton.visibility = View.VISIBLE
        cameraStopButton.visibility = View.GONE
        switchCameraButton.visibility = View.VISIBLE
        subscribeStreams(streamId, groupKey)
        this.inStandby = true
        standbyOverlay.visibility = View.VISIBLE
        standbyStartedAt = System.currentTimeMillis()
        standbyOverlay.post(standbyTicker)
        cameraLiveButton.isEnabled = false
        LogHub.trace("LiveStreamArtist", "enterStandby", true)
        LogHub.log("LiveStreamArtist", "ArtistBroadcast start standby counter")
        // Ticks about once a second and shows whole seconds left by integer division, e.g. 4999 ms
        // shows 4; onFinish hides the text and enables Go Live. onPause cancels it.
        standbyCountdown = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                waitingPeriodForStandBy.visibility = View.GONE
                cameraLiveButton.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                waitingPeriodForStandBy.text = (millisUntilFinished / 1000).toString()
            }
        }.start()
    }
    private fun subscribeStreams(streamId: String?, groupId: String?) {
        LogHub.log("LiveStreamArtist", "ArtistBroadcast create livestream session(init pubnub)")
        // Opens the messaging session; stopBroadcasting ends it when inStandby is set.
        artistStreamMessenger.createSession(streamId, groupId)
    }
    private fun sendStartStreamingMessage() {
        LogHub.log("LiveStreamArtist", "ArtistBroadcast start streaming message")
        // Sends the backend stream id as text, or null when none is stored.
        artistStreamMessenger.sendStartStreaming(artistViewModel.streamId?.toString())
    }
    /**
     * isStreaming is set before goLive so the back button prompts and orientation changes leave
     * the overlay alone from here on; goLive(true) starts the Bambuser broadcast only when
     * bandwidth is already acceptable.
     */
    private fun startStreaming() {
        LogHub.info(
            "LiveStreamArtist",
            "Start streaming"
        )
        isStreaming = true
        cameraStandbyButton.visibility = View.GONE
        cameraLiveButton.visibility = View.GONE
        cameraStopButton.visibility = View.VISIBLE
        glowingLiveIndicator.visibility = View.VISIBLE
        glowAnimation.start()
        standbyOverlay.removeCallbacks(standbyTicker)
        standbyOverlay.visibility = View.GONE
        goLive(true)
        streamStartedAt = System.currentTimeMillis()
        testingConnectionStatus.visibility = View.VISIBLE
        testingConnectionStatus2.visibility = View.VISIBLE
    }
    /**
     * Without a stream id, one is fetched first and onStreamIdFetched calls this method again with
     * the id set. With an id, the backend is told about standby behind the loading overlay, and
     * success enters standby.
     */
    private fun notifyStandby(groupKey: String?, appNotification: Boolean) {
        if (artistViewModel.streamId == null) {
            LogHub.log(
               "LiveStreamArtist",
                    "ArtistBroadcast can't go to standby no stream Id, fetching stream Id"
            )
            // if stream id is null and go to standby scenario.
            fetchStreamId(groupKey, appNotification)
            return
        }
        LogHub.log(
            "LiveStreamArtist",
            "ArtistBroadcast notify backed, artist in standby"
        )
        setLoadingVisible(true)
        disposables.addAll(
            currentLiveStreamManager().setStandby(
                    artistViewModel.streamId ?: 0L
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { success: Boolean -> this.onStandbyNotified(this, groupKey, success) }
                ) { error: Throwable -> this.onStandbyError(error) }
        )
    }
    /**
     * Needs both the backend stream id and the Bambuser broadcast id; if either is missing it
     * returns without scheduling a retry.
     */
    private fun notifyGoLive() {
        val groupId: String? = groupKey

        val livestreamId = broadcastId

        if (artistViewModel.streamId == null || livestreamId == null) {
            return
        }

        LogHub.info(
            "LiveStreamArtist",
                "Notify go live: $${artistViewModel.streamId} $groupId $livestreamId"
        )

        // Marks the stream live with the Bambuser id; failure schedules notifyGoLiveRetryAction
        // after two seconds, and success removes any pending one.
        disposables.add(
                currentLiveStreamManager().setLive(
                        artistViewModel.streamId ?: 0L,
                        true, livestreamId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onNotifyGoLiveSuccess(this, it) }, { onNotifyGoLiveError(it) })
        )
    }
    /**
     * Creates a stream only to obtain a stream id for standby; the application id in the response
     * is not used on this path.
     */
    private fun fetchStreamId(groupKey: String?, appNotification: Boolean) {
        setLoadingVisible(true)
        LogHub.log(
            "LiveStreamArtist",
            "ArtistBroadcast fetching livestream Id"
        )
        disposables.add(
            currentLiveStreamManager().createLiveStream(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response:CreateStreamResponse -> onStreamIdFetched(this, groupKey, appNotification, response)},{ onStreamIdFetchError(this, it)})
        )
    }
    /**
     * Always finishes the live stream in the view model. The messenger session and stop message
     * are sent only when their flags are set, and the flags are cleared, so a second call sends
     * nothing. Afterwards only the standby and camera-switch controls remain.
     */
    private fun stopBroadcasting() {
        artistViewModel.finishLiveStream()
        LogHub.trace("LiveStreamArtist", "stopBroadcasting", true)
        if (inStandby) {
            LogHub.trace("LiveStreamArtist", "stopBroadcasting: was in standby", true)
            artistStreamMessenger.endSession()
            inStandby = false
        }
        if (isStreaming) {
            LogHub.trace("LiveStreamArtist", "stopBroadcasting: was streaming", true)
            artistStreamMessenger.sendStopStreaming()
            isStreaming = false
            // Keeps the ended stream's id for finishWithResult, then clears the model's id so the
            // next standby fetches a new one.
            livestreamId = artistViewModel.streamId?.toString()
            artistViewModel.streamId = null
            LogHub.setStreamId(null)
            broadcaster?.stopBroadcast()
        }
        testingOverlay.visibility = View.GONE
        connectionOverlay.visibility = View.GONE
        cameraStandbyButton.visibility = View.VISIBLE
        cameraLiveButton.visibility = View.GONE
        cameraStopButton.visibility = View.GONE
        glowingLiveIndicator.visibility = View.GONE
        glowAnimation.stop()
        switchCameraButton.visibility = View.VISIBLE
        testingConnectionStatus.visibility = View.GONE
        testingConnectionStatus2.visibility = View.GONE
    }
    /**
     * Replaces any open test dialog with a new non-cancelable one and marks the test running,
     * which stops kbps readings from changing the status texts.
     */
    private fun startUplinkTest() {
        bandwidthFragment?.dismiss()
        bandwidthFragment = BandwidthTestDialogFragment()
        bandwidthFragment!!.isCancelable = false
        bandwidthFragment?.show(supportFragmentManager,
                "bandwidth")
        uplinkTestRunning = true
        broadcaster?.startUplinkTest()
    }

    /**
     * Left empty, so stream state notifications are ignored by this activity.
     */
    override fun onStreamStateChanged(live: Boolean, streamId: String, groupKey: String?) {
    }

    /**
     * Left empty, so deep link arguments are ignored by this activity.
     */
    override fun handleDeepLink(arguments: DeepLinkArguments?) {
    }

    /**
     * Also the error handler for the orientation LiveData bound in onResume.
     */
    override fun onError(error: Throwable) {
        showStreamError(error.toBasicError())
    }

    fun initialize() {
        requestCameraPermissions()
    }

    /**
     * Created through ViewModelProvider, so it outlives configuration changes; its streamId holds
     * the backend stream id shared by the standby, live and stop paths.
     */
    private val artistViewModel: ViewerCounterViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory { ViewerCounterViewModel(currentLiveStreamManager()) })
            .get(ViewerCounterViewModel::class.java)
    }

    private lateinit var glowAnimation: GlowAnimation

    /**
     * Read and cleared by onStart to show the stream-ended dialog once.
     */
    private var interruptedByBackground = false

    /**
     * True from startStreaming until stopBroadcasting; drives the back-button prompt, the overlay
     * rules and the stop message.
     */
    private var isStreaming = false
    /**
     * Set by enterStandby and cleared by stopBroadcasting, which ends the messenger session only
     * while it is true.
     */
    private var inStandby = false
    /**
     * Set by startUplinkTest; while true, updateConnectionStatus ignores bandwidth readings.
     */
    private var uplinkTestRunning = false
    private var standbyCountdown: CountDownTimer? = null
    /**
     * Becomes true on the first AVERAGE or GOOD status and nothing here sets it back, so later
     * go-live attempts skip the uplink test.
     */
    private var bandwidthAcceptable = false
    /**
     * Guards against a second createLiveStream while one is pending.
     */
    private var applicationIdRequested = false
    /**
     * Main-thread handler that carries the stats loop, the delayed subscription and both retry
     * runnables; onPause and onDestroy empty it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps the view model, the on-screen count and the peak in step with Bambuser's current
     * viewer count; peakViewers stores the Long count as an Int.
     */
    private val viewerCountObserver: Broadcaster.ViewerCountObserver =
            object : Broadcaster.ViewerCountObserver {
                override fun onCurrentViewersUpdated(currentViewers: Long) {
                    LogHub.debug("LiveStreamArtist", "PRESENCE_: $currentViewers")
                    val userId = accountRepository().getCurrentAccount()?.id
                    LogHub.trace("User:$userId,  occupancy: $currentViewers", true)
                    artistViewModel.updateViewerCount(currentViewers)
                    viewersCount.text = currentViewers.toString()
                    if (currentViewers > peakViewers) {
                        peakViewers = currentViewers.toInt()
                    }
                }

                // Total viewer updates are ignored.
                override fun onTotalViewersUpdated(totalViewers: Long) {}
            }
    /**
     * Camera and connection errors become BasicError with code 0 and go through showStreamError;
     * RECONNECTING only shows a toast.
     */
    private val broadcasterObserver: Broadcaster.Observer = object : Broadcaster.Observer {
        override fun onCameraError(error: CameraError) {
            LogHub.debug("Bambuser", "Received camera error: $error")
            Sentry.captureMessage("Bambuser: Received camera error: $error")
            showStreamError(BasicError(0, "Camera error"))
        }

        override fun onConnectionStatusChange(connectionStatus: BroadcastStatus) {
            LogHub.log("Bambuser", "Received status change: $connectionStatus")
            if (connectionStatus == BroadcastStatus.RECONNECTING) {
                showToast(R.string.no_internet_connection)
            }
        }

        override fun onConnectionError(message: ConnectionError, description: String?) {
            LogHub.debug("Bambuser", "Received connection error: $message, $description")
            Sentry.captureMessage("Bambuser: Received connection error: $message, $description")
            showStreamError(BasicError(0, description ?: "Connection error"))
        }

        override fun onBroadcastInfoAvailable(broadcastId: String, broadcastUrl: String) {
            LogHub.debug("Bambuser", "Received broadcast info: $broadcastId, $broadcastUrl")
        }

        override fun onResolutionsScanned() {}
        // The broadcast id completes what notifyGoLive needs, so this is where the backend is told
        // the stream is live, the start message is sent and viewer counting begins.
        override fun onBroadcastIdAvailable(broadcastId: String) {
            LogHub.debug("Bambuser", "Received broadcast id: $broadcastId")
            this@ArtistBroadcastActivity2.broadcastId = broadcastId
            notifyGoLive()
            sendStartStreamingMessage()
            artistViewModel.startViewerCounter()
        }

        override fun onCameraPreviewStateChanged() {}
        override fun onChatMessage(message: String) {
            LogHub.debug("Bambuser", "Received chat message: $message")
        }

        override fun onStreamHealthUpdate(i: Int) {}
    }
    /**
     * A var because a disposed CompositeDisposable disposes anything added later, so onDestroyView
     * swaps in a fresh one.
     */
    private var disposables = CompositeDisposable()
    /**
     * Posted by onInitStreamError after ten seconds; removed on success, pause and destroy.
     */
    private val goLiveRetryAction = Runnable { goLive(false) }
    /**
     * Posted after a failed setLive call; removed by onNotifyGoLiveSuccess.
     */
    private val notifyGoLiveRetryAction = Runnable { notifyGoLive() }

    // updates the standby elapsed time
    private val standbyTicker: Runnable = object : Runnable {
        // Whole seconds since standby began, e.g. 12 500 ms gives 12, passed both as plural
        // quantity and format argument. Reposting every 900 ms keeps the label within a second;
        // startStreaming and onPause remove it.
        override fun run() {
            val standbySecs = abs((System.currentTimeMillis() - standbyStartedAt) / 1000).toInt()
            timeInStandBySecs.text =  resources.getQuantityString(R.plurals.number_of_seconds, standbySecs, standbySecs)
            standbyOverlay.postDelayed(this, 900)
        }
    }

    /**
     * Yes returns RESULT_OK with the ended stream id and the group key (or default group); no
     * returns RESULT_CANCELED with an empty intent. Both finish the activity.
     */
    private fun finishWithResult(answer: Boolean) {
        val data = Intent()
        LogHub.info("LiveStreamArtist","Saving as post $livestreamId? => $answer")
        if (answer) {
            data.putExtra("livestream_id", livestreamId)
            data.putExtra("group_key_param", groupKey ?: defaultGroupKey())
            setResult(Activity.RESULT_OK, data)
        } else {
            setResult(Activity.RESULT_CANCELED, data)
        }
        finish()
    }

    /**
     * The returned Boolean is not checked; any successful reply cancels the pending retry.
     */
    private fun onNotifyGoLiveSuccess(
        activity: ArtistBroadcastActivity2,
        success: Boolean?
    ) {
        LogHub.info(
            "LiveStreamArtist",
                "Notify go live success"
        )
        LogHub.trace("LiveStreamArtist", "goLive", true)
        activity.mainHandler.removeCallbacks(activity.notifyGoLiveRetryAction)
    }

    /**
     * Enters standby on any successful reply, whatever the Boolean value.
     */
    private fun onStandbyNotified(
        activity: ArtistBroadcastActivity2,
        groupKey: String?,
        success: Boolean?
    ) {
        activity.setLoadingVisible(false)
        activity.enterStandby(activity.artistViewModel.streamId?.toString(), groupKey)
    }

    private fun onStandbyError(error: Throwable) {
        onStandbyFailed(error.toBasicError())
    }

    /**
     * Standby failures are logged and reported, then go through showStreamError.
     */
    private fun onStandbyFailed(error: BasicError) {
        LogHub.error(
            "LiveStreamArtist",
                "OnStandbyError: " + error.errorMessage,
            error.exception
        )
        Sentry.captureMessage("LiveStreamArtist: onStandByError ")
        showStreamError(error)
    }

    /**
     * Stores the new stream id, then calls notifyStandby again, which now passes its null check
     * and sends the standby request.
     */
    private fun onStreamIdFetched(
        activity: ArtistBroadcastActivity2,
        groupKey: String?,
        appNotification: Boolean,
        response: CreateStreamResponse
    ) {
        activity.setLoadingVisible(false)
        activity.artistViewModel.streamId = response.streamId
        val streamId = activity.artistViewModel.streamId
        LogHub.setStreamId(streamId?.toString() ?: "")
        LogHub.log(
            "LiveStreamArtist",
                "ArtistBroadcast fetch stream Id : " + activity.artistViewModel.streamId
        )
        activity.notifyStandby(groupKey, appNotification)
    }

    private fun onStreamIdFetchError(activity: ArtistBroadcastActivity2, error: Throwable) {
        activity.onFetchStreamError(error.toBasicError())
    }

    /**
     * Reports the failure, then goes through showStreamError; unlike the go-live path, no retry is
     * scheduled.
     */
    private fun onFetchStreamError(throwable: BasicError) {
        Sentry.captureMessage("LiveStreamArtist: fetchStreamError")
        showStreamError(throwable)
    }


    /**
     * Clears applicationIdRequested before scheduling the retry, otherwise the retried goLive
     * would see a request as pending and do nothing.
     */
    private fun onInitStreamError(throwable: BasicError) {
        Sentry.captureMessage("LiveStreamArtist: initStreamError")
        showStreamError(throwable)
        applicationIdRequested = false
        mainHandler.postDelayed(goLiveRetryAction, 10000)
    }

    private fun onNotifyGoLiveError(error: Throwable) {
        onNotifyGoLiveFailed(error.toBasicError())
    }

    /**
     * Logs and reports the error, then retries setLive in two seconds; this repeats on every
     * failure until a success removes the pending retry.
     */
    private fun onNotifyGoLiveFailed(error: BasicError) {
        LogHub.error(
            "LiveStreamArtist",
                "OnNotifyGoLive error " + error.errorMessage,
                error.exception
        )
        Sentry.captureMessage("LiveStreamArtist: onNotifyGoLiveError ")
        val exception = error.exception
        if (exception != null) {
            Sentry.captureException(exception)
        }
        mainHandler.postDelayed(notifyGoLiveRetryAction, 2000)
    }

    /**
     * Cancels every pending request and subscription, then starts a new container so later
     * additions are not disposed at once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    /**
     * The flag is also read by goToStandbyPressed and updateThisWayUpOverlay, so it must change
     * together with the overlay.
     */
    private fun setLoadingVisible(visible: Boolean) {
        loadingOverlayVisible = visible
        if (visible) {
            findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
        }
    }

    /**
     * Wraps a sensor reading in a bare Configuration so the overlay rules can be reused; a value
     * that is neither the landscape nor the portrait constant leaves the overlay unchanged.
     */
    private fun onOrientationChanged(
        activity: ArtistBroadcastActivity2,
        orientation: Int
    ) {
        val config = Configuration()
        config.orientation = orientation
        activity.updateThisWayUpOverlay(config)
    }

    /**
     * The state subscription has no scheduler set, so it runs wherever the observable emits; the
     * kbps LiveData is tied to this activity's lifecycle.
     */
    private fun subscribeOnCreate() {
        disposables.addAll(currentLiveStreamManager().getStateObservable()
            .subscribe { onPubnubStateChanged(this, it) })
        bandwidthSubject.kbps().observe(this){ kbps->
            onUplinkKbpsChanged(this,kbps)
        }
    }

    private fun onUplinkKbpsChanged(activity: ArtistBroadcastActivity2,kbps: Long) {
        activity.updateConnectionStatus(kbps, testingConnectionStatus, testingConnectionStatus2)
    }

    /**
     * Shows the state type's enum name in the debug label.
     */
    private fun onPubnubStateChanged(
        activity: ArtistBroadcastActivity2,
        state: LiveStreamState
    ) {
        activity.pubnubState.text = state.type.name
    }

    /**
     * Ignored while the uplink test runs; otherwise the connection overlay is shown only for POOR
     * and the status texts are updated in non-test wording.
     */
    private fun updateConnectionStatus(
        kbps: Long,
        testingConnectionStatus: TextView,
        testingConnectionStatus2: TextView
    ) {
        if (!uplinkTestRunning) {
            val status = connectionStatusFor(kbps)
            connectionOverlay.visibility = if (status == ConnectionStatus.POOR) View.VISIBLE else View.GONE
            applyConnectionStatus(false, status, testingConnectionStatus, testingConnectionStatus2)
        }
    }

    /**
     * Under 128 kbps is POOR, 128 to 255 is AVERAGE, 256 and above is GOOD; e.g. 128 gives AVERAGE
     * and 200 gives AVERAGE.
     */
    private fun connectionStatusFor(kbps: Long): ConnectionStatus {
        val status: ConnectionStatus
        if (kbps < poorBandwidthThreshold) {
            LogHub.trace("setConnectionStatus(Poor) : $kbps")
            status = ConnectionStatus.POOR
        } else if (kbps < 256) {
            LogHub.trace("setConnectionStatus(Average) : $kbps")
            status = ConnectionStatus.AVERAGE
        } else {
            LogHub.trace("setConnectionStatus(Good) : $kbps")
            status = ConnectionStatus.GOOD
        }
        return status
    }

    enum class ConnectionStatus{
        POOR,
        AVERAGE,
        GOOD
    }


    /**
     * Prefers the group key from bandwidthFragmentOwner, then the current account's first group,
     * else null.
     */
    private fun defaultGroupKey(): String? {
        val user = accountRepository().getCurrentAccount()
        val mainGroupKey = bandwidthFragmentOwner().groupKey()
        var defaultGroupKey: String? = null
        if (mainGroupKey != null) {
            defaultGroupKey = bandwidthFragmentOwner().groupKey()
        } else if (!user?.groups.isNullOrEmpty()) {
            defaultGroupKey = user?.groups?.get(0)?.key
        }
        return defaultGroupKey
    }

    /**
     * Null when there is no account, no groups, or no group whose key equals groupKey.
     */
    private fun groupNameFor(groupKey: String?): String? {
        val user = accountRepository().getCurrentAccount()
        return user?.groups?.firstOrNull { it.key == groupKey }?.name
    }

    /**
     * testing changes only the second POOR line. AVERAGE and GOOD mark bandwidth acceptable, and
     * POOR leaves the flag as it was.
     */
    fun applyConnectionStatus(
        testing: Boolean,
        connectionStatus: ConnectionStatus,
        testingConnectionStatus: TextView,
        testingConnectionStatus2: TextView
    ) {
        when (connectionStatus) {
            ConnectionStatus.POOR -> {
                testingConnectionStatus.setText(R.string.bandwidth_poor1)
                testingConnectionStatus2.setText(if (testing) R.string.bandwidth_poor2conntest else R.string.bandwidth_poor2)
                testingConnectionStatus.setTextColor(Color.RED)
            }
            ConnectionStatus.AVERAGE -> {
                testingConnectionStatus.setText(R.string.bandwidth_average1)
                testingConnectionStatus2.setText(R.string.bandwidth_average2)
                testingConnectionStatus.setTextColor(Color.YELLOW)
                bandwidthAcceptable = true
            }
            ConnectionStatus.GOOD -> {
                testingConnectionStatus.setText(R.string.bandwidth_good1)
                testingConnectionStatus2.setText(R.string.bandwidth_good2)
                testingConnectionStatus.setTextColor(Color.GREEN)
                bandwidthAcceptable = true
            }
        }
    }

    private lateinit var broadcastSurfaceWrap: FrameLayout
    private lateinit var cameraStandbyButton: ImageView
    private lateinit var cameraLiveButton: ImageView
    private lateinit var cameraStopButton: ImageView

    /**
     * The ended stream's id, copied by stopBroadcasting and sent back by finishWithResult.
     */
    private var livestreamId: String? = null

    private lateinit var glowingLiveIndicator: View
    private lateinit var switchCameraButton: ImageView
    private lateinit var viewersCount: TextView
    private lateinit var timeInStandBySecs: TextView
    /**
     * Set by enterStandby; the ticker measures elapsed time from it.
     */
    private var standbyStartedAt: Long = 0
    private var streamStartedAt: Long = 0
    /**
     * Highest current viewer count seen in this activity.
     */
    private var peakViewers = 0

    private lateinit var standbyOverlay: View
    private lateinit var thisWayUpOverlay: View
    private lateinit var nanoStats: TextView
    private lateinit var netStats: TextView
    private lateinit var url: TextView
    private lateinit var livePreview: Button
    /**
     * Flipped by togglePubnub, which colours the debug button to match.
     */
    private var pubnubToggled = false
    private lateinit var pubnubState: TextView
    private lateinit var pubnubMessage: TextView
    private lateinit var connectionOverlay: View
    private lateinit var testingOverlay: View
    private lateinit var testingConnectionStatus: TextView
    private lateinit var testingConnectionStatus2: TextView
    private lateinit var waitingPeriodForStandBy: TextView
    /**
     * Target group from the intent extra; null selects the default group in the post dialog and
     * result.
     */
    private var groupKey: String? = null
    /**
     * Bambuser broadcast id from onBroadcastIdAvailable, sent to the backend by notifyGoLive.
     */
    private var broadcastId: String? = null
    /**
     * Set only by the permission success callback; goLive does nothing until it is true.
     */
    private var hasStreamPermission = false
    private var loadingOverlayVisible = false
    /**
     * Kept so a new test or onDestroy can dismiss the current dialog.
     */
    private var bandwidthFragment: BandwidthTestDialogFragment? = null

    /**
     * Flips the flag and tints the debug button darker red when on, grey when off.
     */
    private fun togglePubnub(view: View) {
        pubnubToggled = !pubnubToggled
        view.setBackgroundColor(if (pubnubToggled) Color.rgb(80, 40, 40) else Color.rgb(80, 80, 80))
    }

    companion object {
        /**
         * Lower bound in kbps for AVERAGE; readings below it count as POOR.
         */
        val poorBandwidthThreshold = 128

        /**
         * Writes the group key under the same extra name that onCreate reads; a null key is stored
         * as is.
         */
        fun createIntent(context: Context, groupKey: String?): Intent {
            val intent = Intent(context, ArtistBroadcastActivity2::class.java)
            intent.putExtra("group_key_param",
            groupKey)
            return intent
        }
    }
}
