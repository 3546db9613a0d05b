/*
 * Shows the notification list and a prompt header that leads to notification settings. Activities
 * are loaded through NotificationsViewModel on create, refresh and resume, and each emission shows
 * either the list or an empty message. Whether the host activity reports notifications enabled is
 * saved on create and pause and compared on resume to start or stop header tracking; postTracker
 * calls share a trackingId made anew for each view. Rx work is held in disposables and cleared
 * when the view goes, and viewModel.start is held back until the view first becomes visible.
 */
package uk.co.valroro.domain.notificationcentre

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.logging2.LogHub
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import app.pagelist.ListState
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import app.ui.attrs.getCustomThemeFromFragment
import deeplink.DeepLinkNavigator
import invite2.PostTracker
import uk.co.valroro.odins.R.id as ViewIds
import notifications.BaseNotificationsFragment
import notifications.NotificationsAdapter
import notifications.NotificationsViewModel
import notifications2.NotificationActivityRepository
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity
import uk.co.valroro.odins.R
import java.util.UUID
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class NotificationCentreFragment : BaseNotificationsFragment() {

    @Inject
    lateinit var postTracker: PostTracker

    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    /**
     * Holds the enabled state seen at the last onCreate or onPause, for onResume to compare
     * against.
     */
    private var wasHeaderShown = false

    /**
     * Cleared rather than disposed in onDestroyView, so it can take new subscriptions when the
     * view is made again.
     */
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var activitiesRepository: NotificationActivityRepository

    /**
     * The factory builds the view model straight from activitiesRepository, which must be injected
     * before the first access in onCreate.
     */
    private val viewModel : NotificationsViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory{ NotificationsViewModel(activitiesRepository) }).get(
            NotificationsViewModel::class.java
        )
    }

    /**
     * Made once with the fragment, so it outlives the view and is attached again to each new
     * recycler view in onCreateView.
     */
    private var adapter = NotificationsAdapter(
        ::onActivityClicked,
        ::notNowClicked,
        ::openNotificationSettingsClicked
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because this matches the first onResume check, the first resume starts or stops tracking
        // only if the state changed in between.
        wasHeaderShown = isActivityDisplayable()

        // Loading starts before any view exists; the activities observer added in onCreateView
        // then receives the result.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()

        viewModel.loadActivities()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each new view gets a fresh id, and every tracking call below uses it.
        trackingId = UUID.randomUUID().toString()

        val view = super.onCreateView(inflater, container, savedInstanceState)

        recyclerView()?.run {
            adapter = this@NotificationCentreFragment.adapter
        }

        // A null state and a list with no items both lead to the empty message.
        viewModel.activities.observe(viewLifecycleOwner){ activities ->
            if (activities == null || activities.items.isEmpty()) {
                showEmptyMessage(getString(R.string.no_notifications))
            } else {
                showNotifications(activities)
            }
        }

        // Any emission reloads startup on the host, which this cast requires to be a
        // BaseActionBarActivity.
        viewModel.markedAllRead.observe(viewLifecycleOwner){
            (activity as BaseActionBarActivity).loadStartup()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        disposables.clear()
    }

    override fun onPause() {
        super.onPause()

        // Saving the state here lets onResume notice a change made while the screen was paused.
        wasHeaderShown = isActivityDisplayable()
    }

    override fun onResume() {
        super.onResume()

        val displayable = isActivityDisplayable()

        loadHeaderState(displayable)

        // Paused disabled and resumed enabled starts tracking; the reverse stops it; no change
        // does neither.
        if(displayable && !wasHeaderShown) {
            postTracker.startHeaderTracking(trackingId)
        } else if(!displayable && wasHeaderShown) {
            postTracker.stopHeaderTracking(trackingId)
        }

        // The first display therefore loads twice, once through onCreate and once here.
        viewModel.loadActivities()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view?.findViewById<FrameLayout>(ViewIds.notifications_background)?.background =
            getCustomThemeFromFragment(this).getDrawable("wall_background")

        // Each tab's screen is made at start, hidden: the centre starts once the user sees it.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Global layout fires on every layout pass, so this returns until the view is
                // shown, then removes itself so start runs once per view.
                if (!view.isShown) return
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                viewModel.start()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_notification_centre
    override fun screenConfig() = ScreenConfig.withTitle(getString(R.string.notifications))
    override fun isNavigationEnabled() = false

    private fun isActivityDisplayable(): Boolean {
        // The as? cast gives false when the host is another activity type or the fragment is
        // detached.
        return (activity as? BaseActionBarActivity)
            ?.areNotificationsEnabled()
            ?: false
    }

    private fun notNowClicked() {
        postTracker.trackNotificationsLoaded(trackingId)
        // The prompt is hidden locally at once, before the dismissal reaches the repository on the
        // io thread.
        adapter.showWithoutPrompt()

        val c : Disposable = activitiesRepository.dismissSettingsPrompt()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        disposables.add(c)
    }

    private fun onActivityClicked(activity: NotificationActivity, action: Int) {
        // Only action 0 is handled; any other action value is ignored.
        if(action == 0) {
            LogHub.logWarning("NotificationCenterF", "onActivityClicked: $activity, action: $action")

            // The activity is marked read before the deep link runs.
            viewModel.markActivityRead(activity.id)

            // actionV2 is used when present, with action as the fallback.
            val notificationActivation = deepLinkExecutor.create(activity.actionV2 ?: activity.action, false)

            deepLinkExecutor.execute(DeepLinkNavigator(
                DeepLinkHandler.create(requireActivity(),NavHostFragment.findNavController (this)),
                NavigationHandler.create(requireActivity())), false, notificationActivation)
        }
    }

    private fun openNotificationSettingsClicked() {
        postTracker.trackSettingsOpened(trackingId)
        NavigationHandler.create(requireActivity()).openNotificationSettings()
    }

    private fun showNotifications(activities: ListState<NotificationActivity>) {
        recyclerView()?.visibility = View.VISIBLE
        view?.findViewById<RelativeLayout>(ViewIds.empty_layout)?.visibility = View.INVISIBLE
        view?.findViewById<TextView>(ViewIds.empty_message)?.text=""

        setRefreshing(false)

        // A failed load still shows its items, after the error is reported
        val itemsToShow: ListState<NotificationActivity>
        if (activities is ListState.Failed) {
            viewModel.showError()

            // The adapter therefore sees a Refreshing state with the same items instead of Failed.
            itemsToShow = ListState.Refreshing(activities.items)
        }

        else {
            itemsToShow = activities
        }

        adapter.submitList(itemsToShow)
    }

    private fun showEmptyMessage(message: String) {
        recyclerView()?.visibility = View.INVISIBLE
        view?.findViewById<RelativeLayout>(ViewIds.empty_layout)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.empty_message)?.text=message

        setRefreshing(false)
    }

    private fun loadHeaderState(activityDisplayable : Boolean) {

        val c : Disposable = activitiesRepository.shouldShowSettingsPrompt()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { canBeDisplayed ->
                    val showHeader = !activityDisplayable && canBeDisplayed

                    adapter.setPromptVisible(showHeader)

                    if (showHeader) {
                        postTracker.trackHeaderShown(trackingId)
                    }
                },
                { consumer :Throwable ->
                    Log.e("NotificationCentreFragment", "Failed to load canDisplayHeader()", consumer)
                }
            )

        disposables.add(c)
    }

}
