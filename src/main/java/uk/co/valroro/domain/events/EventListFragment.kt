/*
 * Shows a list of events and turns taps on each row into ticket purchases, RSVP changes, the event
 * page, the attendee list or an image gallery. The events come from a view model that belongs to
 * this fragment and is created the first time it is used. onCreate sets up the paywall helper, and
 * onViewCreated creates the adapter and starts observing events, which arrive through
 * renderEvents. Every resume calls onReload, which asks the view model to refresh the list.
 */
package uk.co.valroro.domain.events

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import account.AccountRepository
import billing5.SubscriptionPlan
import events.Event
import events.EventListItem as EventListEntry
import events.RsvpState
import app.fragment.ListFragment
import app.events.EventsPagerViewModel
import app.events.GigEventViewHolder
import app.events.GigsEventsAdapter
import javax.inject.Inject
import javax.inject.Provider
import app.media.NavigationHandler
import app.pagelist.ListState
import paywall.ui.PaywallNavigation
import app.ui.share.ScreenConfig
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory

abstract class EventListFragment : ListFragment() {

    lateinit var adapter: GigsEventsAdapter

    @Inject
    lateinit var viewModelProvider: Provider<EventsPagerViewModel>

    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var navigationHandler: NavigationHandler

    @Inject
    lateinit var buttonNavigation: ButtonNavigation

    override fun getLayoutResId(): Int {
            return R.layout.fragment_events
        }

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory

    /**
     * Set in onCreate and used only when a ticket button needs a plan, so a purchase started
     * before onCreate would fail with an uninitialized property error.
     */
    private lateinit var coroutineScope: PaywallNavigation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coroutineScope = paywallNavigationFactory.createForFragment(this)
    }

    /**
     * ViewModelProvider(this) keeps one instance for this fragment, and it calls Provider.get only
     * when none exists yet, so a new view or a resume reuses the same model.
     */
    private val parentViewModel: EventsPagerViewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory(viewModelProvider::get)
        ).get(EventsPagerViewModel::class.java)
    }


    override fun getScreenConfig(): ScreenConfig {
        return ScreenConfig.create(false).apply {
            leftIconMode = LeftIconMode.BACK
            title = activity?.getString(R.string.events)
        }
    }

    /**
     * Called from onResume, so the list is refreshed each time the fragment becomes visible, not
     * just the first time.
     */
    override fun onReload() {
        super.onReload()
        parentViewModel.refresh2()
    }

    /**
     * Uses the "height_1024" version's URL and otherwise the first image's URL, so the gallery
     * always gets one entry and opens at index 0 with downloads allowed.
     */
    private fun Event.showEventImage() {
        navigationHandler.openImageGallery(
            arrayListOf(firstImageVersions?.versions?.get("height_1024")?.baseUrl
                ?: firstImageVersions?.images?.firstOrNull()?.baseUrl.orEmpty()), 0, allowDownload = true)
    }

    // Action ids are the ones reported by the adapter's click callback
    private fun eventSelected(eventAction: EventListEntry, actionId: Int) {
        // Entries other than EventEntry and action ids not listed here are ignored. BUTTON_1 to
        // BUTTON_3 map to button indexes 0 to 2.
        if (eventAction is EventListEntry.EventEntry) {
            when (actionId) {
                GigEventViewHolder.BUTTON_1_CLICK -> eventAction.event.handleTicketPurchase(0)
                GigEventViewHolder.BUTTON_2_CLICK -> eventAction.event.handleTicketPurchase(1)
                GigEventViewHolder.BUTTON_3_CLICK -> eventAction.event.handleTicketPurchase(2)
                GigEventViewHolder.VIEW_CLICK -> navigationHandler.openEventView(eventAction.event.id)
                GigEventViewHolder.RSVP_GOING_CLICK -> updateEventStatus(eventAction.event, RsvpState.going)
                GigEventViewHolder.RSVP_INTERESTED_CLICK -> updateEventStatus(
                    eventAction.event,
                    RsvpState.interested
                )
                GigEventViewHolder.RSVP_NOT_GOING_CLICK -> updateEventStatus(
                    eventAction.event,
                    RsvpState.not_going
                )
                GigEventViewHolder.RSVP_FRIENDS_CLICK -> eventAction.event.sendAttendance()
                GigEventViewHolder.EVENT_IMAGE_CLICK -> eventAction.event.showEventImage()
            }
        }
    }

    private fun updateEventStatus(event: Event, newRsvpStatus: RsvpState) {
        parentViewModel.updateRsvp(event, newRsvpStatus)
    }

    /**
     * getOrNull means a missing index does nothing, for example BUTTON_3 on an event with two
     * buttons. For a button with required plans, only plans that pass SubscriptionPlan.predicate()
     * are sent to the paywall, as a set of names, so duplicates collapse. Only PurchaseSuccess
     * opens the event, and any other result leaves the screen unchanged. A button without plans
     * opens its url.
     */
    private fun Event.handleTicketPurchase(buttonId: Int) {
        buttons.getOrNull(buttonId).let { button ->
            if (button != null) {
                if (button.hasRequiredPlans()) {
                    coroutineScope.launch(button.requiredPlans
                        .filter(SubscriptionPlan.predicate())
                        .map { it.name }.toSet()) { result ->
                        when (result) {
                            is PaywallNavigation.PurchaseResult.PurchaseSuccess -> navigationHandler.openEventView(
                                id
                            )
                            else -> {
                            }
                        }
                    }
                } else {
                    buttonNavigation.navigate(requireActivity(), button.url)
                }
            }
        }
    }

    /**
     * Does nothing when nobody is going. It needs a current account, because the !! throws
     * NullPointerException when getCurrentAccount or its id is null.
     */
    private fun Event.sendAttendance() {
        if (rsvpGoingUsersCount > 0) {
            navigationHandler.openEventMembers(id,
                accountRepository.getCurrentAccount()?.id?.toLong()!!,
                getString(R.string.attending_event, title))
        }
    }

    override fun onResume() {
        super.onResume()
        onReload()
    }

    /**
     * A Failed state shows the error and is then rendered as Refreshing with the same items, so
     * rows already loaded stay on screen. Each render writes the current account's display name
     * into every event entry, or null if there is no account.
     */
    private fun renderEvents(eventListState: ListState<EventListEntry>) {
        setTouchInterceptionEnabled(false)

        val listState = when (eventListState) {
            is ListState.Failed -> {
                parentViewModel.showError()
                ListState.Refreshing(eventListState.items)
            }
            else -> eventListState
        }
        listState.items.forEach {
            if (it is EventListEntry.EventEntry) {
                it.userName = accountRepository.getCurrentAccount()?.displayName
            }
        }
        adapter.submitState(listState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is created for each view, and observing with viewLifecycleOwner stops
        // updates when that view is destroyed. Null states are skipped.
        adapter = GigsEventsAdapter(::eventSelected)
        recyclerView?.adapter = adapter
        parentViewModel.events.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                renderEvents(state)
            }
        }
    }

    class EntryPoint : EventListFragmentBase()
}
