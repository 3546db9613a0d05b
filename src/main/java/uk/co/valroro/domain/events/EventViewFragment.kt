/*
 * Shows one event's details in a fragment. The event id arrives through the arguments bundle built
 * by createArguments, is read in onCreate, and drives loading once the view exists. onViewCreated
 * binds the views and subscribes to the shared view model's loadedEvent and updatedEvent streams,
 * which both end in bindEvent. bindEvent fills the widgets and rewires the click listeners each
 * time an event arrives, so each handler captures the event it was bound with. RSVP taps send the
 * new state to the view model and show a spinner until an observer delivers the next event.
 */
package uk.co.valroro.domain.events

import account.AccountRepository
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.fragment.BaseFragment
import billing5.SubscriptionPlan
import events.EventListItem
import events.RsvpState
import app.events.EventsPagerViewModel
import javax.inject.Provider
import javax.inject.Inject
import app.events2.observeEvent
import app.media.NavigationHandler
import paywall.ui.PaywallNavigation
import redirect.Connectivity
import app.ui.share.ScreenConfig
import app.ui.share.setActionBarVisible
import app.ui.LambdaViewModelFactory
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import events.Event as Event2
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView

abstract class EventViewFragment : BaseFragment() {

    companion object {
        private const val ARG_EVENT_ID = "EVENT_ID"

        /**
         * Builds the arguments bundle this fragment expects. The id is stored under ARG_EVENT_ID
         * and read back in onCreate, where a missing id becomes "-1".
         */
        fun createArguments(eventId: String): Bundle {
            return Bundle().apply {
                putString(ARG_EVENT_ID, eventId)
            }
        }
    }

    override fun getLayoutMode(): Int = 0

    /**
     * The title is eventInfo, which stays empty until bindEvent stores the text returned by
     * bindGigEventDetails. bindEvent then reapplies this config so the action bar gets the new
     * title.
     */
    override fun getScreenConfig(): ScreenConfig {
            return ScreenConfig.withTitle(eventInfo).apply { leftIconMode = LeftIconMode.BACK }
        }

    private lateinit var gigeventName: TextView
    private lateinit var gigeventVenue: TextView
    private lateinit var gigeventLocation: TextView
    private lateinit var gigeventTime: TextView
    private lateinit var gigeventTimeIc: DAppCompatImageView
    private lateinit var gigeventTimeLayout: LinearLayout
    private lateinit var gigeventDate: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var eventDescription: TextView
    private lateinit var eventImage: ImageView
    private lateinit var buttonLayout:ViewGroup

    private lateinit var friendAvatar1: DImageView
    private lateinit var friendAvatar2: DImageView
    private lateinit var friendsAssistants: DTextView
    private lateinit var responseButton: LinearLayout
    private lateinit var iconResponse: DAppCompatImageView
    private lateinit var textResponse: DTextView
    private lateinit var goingButton: CardView
    private lateinit var interestedButton: CardView
    private lateinit var notGoingButton: CardView
    private lateinit var rsvpGoingButtonLayout: LinearLayout
    private lateinit var rsvpInterestedButtonLayout: LinearLayout
    private lateinit var rsvpNotGoingButtonLayout: LinearLayout
    private lateinit var responseButtonProgress: ProgressBar
    private lateinit var chooseStateLayout: LinearLayout
    private lateinit var idleStateLayout: ConstraintLayout

    /**
     * The three action buttons in slot order; index i here is matched to event.buttons[i] in
     * navigateToEventButton.
     */
    private lateinit var eventButtons: List<TextView>

    private lateinit var navigationHandler: NavigationHandler

    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject lateinit var viewModelProvider: Provider<EventsPagerViewModel>

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory

    /**
     * Created in onCreate from the injected factory, so it must not be used before onCreate has
     * run.
     */
    private lateinit var paywallNavigation: PaywallNavigation



    /**
     * Scoped to the parent fragment when there is one, so sibling fragments under the same parent
     * share one EventsPagerViewModel and its cached events. A fragment with no parent gets its own
     * instance. LambdaViewModelFactory takes new instances from the injected Provider.
     */
    private val viewModel: EventsPagerViewModel by lazy {
        val ownerFragment: Fragment = parentFragment ?: this
        ViewModelProvider(
            ownerFragment,
            LambdaViewModelFactory(viewModelProvider::get)
        ).get(EventsPagerViewModel::class.java)
    }

    @Inject
    lateinit var buttonNavigation: ButtonNavigation

    /**
     * Replaced in onCreate by the argument value or "-1". onViewCreated treats "-1" as no event
     * and leaves the screen.
     */
    private var eventId = "0"
    private var eventInfo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.createForFragment(this)
        // A null arguments bundle and a missing key both yield "-1".
        eventId = arguments?.getString(ARG_EVENT_ID, "-1") ?: "-1"
    }

    private fun bindViews(view: View) {

        eventButtons = listOf(
            view.findViewById<TextView>(R.id.event_button_1),
            view.findViewById<TextView>(R.id.event_button_2),
            view.findViewById<TextView>(R.id.event_button_3)
        )

        gigeventName = view.findViewById(R.id.gigevent_name_detail)
        gigeventLocation = view.findViewById(R.id.gigevent_location_detail)
        gigeventTime = view.findViewById(R.id.gigevent_time_detail)
        gigeventTimeIc = view.findViewById(R.id.gigevent_time_ic_detail)
        gigeventTimeLayout = view.findViewById(R.id.gigevent_time_layout)
        gigeventDate = view.findViewById(R.id.gigevent_date_detail)
        eventDescription = view.findViewById(R.id.event_description_detail)
        gigeventVenue = view.findViewById(R.id.gigevent_venue_detail)
        eventImage = view.findViewById(R.id.event_image)
        buttonLayout = view.findViewById(R.id.event_button_layout_id_detail)
        progressBar = view.findViewById(R.id.progress_bar)

        friendAvatar1 = view.findViewById(R.id.friend_avatar_1)
        friendAvatar2 = view.findViewById(R.id.friend_avatar_2)
        friendsAssistants = view.findViewById(R.id.friends_names_assistants)
        responseButton = view.findViewById(R.id.response_button)
        iconResponse = view.findViewById(R.id.icon_response_state)
        textResponse = view.findViewById(R.id.text_response_state)

        responseButtonProgress = view.findViewById(R.id.response_button_progress)

        goingButton = view.findViewById(R.id.rsvp_going_button)
        notGoingButton = view.findViewById(R.id.rsvp_not_going_button)
        interestedButton = view.findViewById(R.id.rsvp_interested_button)
        rsvpGoingButtonLayout = view.findViewById(R.id.rsvp_going_button_layout)
        rsvpNotGoingButtonLayout = view.findViewById(R.id.rsvp_not_going_button_layout)
        rsvpInterestedButtonLayout = view.findViewById(R.id.rsvp_interested_button_layout)
        chooseStateLayout = view.findViewById(R.id.item_gigsevent_rsvp_buttons)
        idleStateLayout = view.findViewById(R.id.item_gigsevent_rsvp)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt from the activity each time the view is created.
        navigationHandler =
            NavigationHandler.create(requireActivity())
        bindViews(view)
        configureToolbar()

        // Both observers are registered against viewLifecycleOwner rather than the fragment
        // itself. Each delivery hides the response spinner and rebinds the whole screen.
        viewModel.loadedEvent.observeEvent(viewLifecycleOwner) { event ->
            setResponseProgressVisible(false)
            bindEvent(event)
        }
        viewModel.updatedEvent.observeEvent(viewLifecycleOwner) { event ->
            setResponseProgressVisible(false)
            bindEvent(event)
        }

        // Loading starts only after the observers above are registered. With the "-1" sentinel the
        // fragment asks the activity to go back instead of loading.
        if (eventId != "-1") {
            loadEvent()
        } else {
            activity?.onBackPressed()
        }
    }


    private fun loadEvent() {
        // Tries the view model's cache first. A cached EventEntry is bound at once with no
        // request. Any other result, including a non-entry list item, asks the view model to fetch
        // the event, and the screen is bound when an observer delivers it.
        val loadedEvent = viewModel.findEvent(eventId)

        when(loadedEvent) {
            is EventListItem.EventEntry -> {
                bindEvent(loadedEvent.event)
            }
            else -> {
                viewModel.loadEvent(eventId)
            }
        }
    }

    /**
     * Only forwards the choice to the view model. The spinner shown by the RSVP handlers is hidden
     * again by whichever observer delivers the next event.
     */
    private fun setEventResponse(event: Event2, rsvpState: RsvpState) {
        viewModel.updateRsvp(event, rsvpState)
    }

    /**
     * Switches between the two RSVP layouts. True shows the going/interested/not-going chooser and
     * hides the idle summary, and false does the reverse, so exactly one is visible after each
     * call.
     */
    private fun setChooseStateVisible(isVisible: Boolean) {
        when (isVisible) {
            true -> {
                idleStateLayout.visibility = View.GONE
                chooseStateLayout.visibility = View.VISIBLE
            }
            false -> {
                idleStateLayout.visibility = View.VISIBLE
                chooseStateLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Changes nothing while offline, so an RSVP tap without a connection leaves the icon and text
     * showing. When online, true shows the spinner in place of the response icon and text, and
     * false restores them.
     */
    private fun setResponseProgressVisible(isVisible: Boolean) {
        if (Connectivity.Util.isOnline(requireActivity()) ) {
            responseButtonProgress.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            iconResponse.visibility = if (!isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            textResponse.visibility = if (isVisible) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun navigateToEventButton(event: Event2, position: Int) {
        // Position is the slot index of the tapped button. getOrNull turns a slot with no matching
        // event button into a no-op; for example, tapping slot 2 of an event with two buttons does
        // nothing.
        val eventButton = event.buttons.getOrNull(position)

        eventButton?.let {

            // A button gated by subscription plans first opens the paywall with the plan names
            // sorted by SubscriptionPlan.comparator. Only a PurchaseSuccess result reloads the
            // event and then opens the button's url; any other result leaves the screen as it is.
            if (eventButton.hasRequiredPlans() ) {
                val requiredPlans = eventButton.requiredPlans.sortedWith(SubscriptionPlan.comparator).map { it.name }.toList()

                paywallNavigation.launch(requiredPlans.toSet()) { result ->
                    if (result is PaywallNavigation.PurchaseResult.PurchaseSuccess) {
                        viewModel.loadEvent(eventId)
                        buttonNavigation.navigate(requireActivity(), eventButton.url)
                    }
                }
            }
            else {
                buttonNavigation.navigate(requireActivity(), eventButton.url)
            }
        }


    }


    private fun shareAttendance(event: Event2) {
        // The member list opens only when at least one user is going. It gets this fragment's
        // eventId, the current account id as a Long and a title built from the attending_event
        // string.
        if (event.rsvpGoingUsersCount > 0) {
            navigationHandler.openEventMembers(
                eventId,
                accountRepository.getCurrentAccount()?.id?.toLong()!!,
                getString(R.string.attending_event, event.title)
            )
        }
    }

    private fun onImageClicked(event: Event2) {
        // Prefers the height_1024 image version and falls back to the base url of the first image
        // in the list.
        val url = event.firstImageVersions?.versions?.get("height_1024")?.baseUrl ?: event.firstImageVersions?.images!!.first().baseUrl

        // Opens the viewer on a one-item list, starting at index 0.
        NavigationHandler.create(requireActivity()).openImageViewer(arrayListOf(url), 0, true)
    }

    private fun bindEvent(event: Event2) {
        // Hides the response spinner and the loading bar before the fields are bound.
        setResponseProgressVisible(false)
        progressBar.visibility = View.GONE

        setResponseProgressVisible(false)
        bindEventLocation(event, gigeventLocation, gigeventVenue, false)

        // The returned text becomes eventInfo, the action bar title used by getScreenConfig.
        eventInfo = bindGigEventDetails(
            event,
            gigeventName,
            eventDescription,
            gigeventDate,
            gigeventTime,
            gigeventTimeIc
        )

        bindEventImage(event, eventImage, ::onImageClicked)

        buttonLayout.visibility = View.VISIBLE

        // All three slots go to bindEventButtons. The listeners below are set on every slot
        // regardless, and navigateToEventButton ignores slots without a button.
        bindEventButtons(event, eventButtons)

        eventButtons[0].setOnClickListener {
            navigateToEventButton(event, 0)
        }

        eventButtons[1].setOnClickListener {
            navigateToEventButton(event, 1)
        }


        eventButtons[2].setOnClickListener {
            navigateToEventButton(event, 2)
        }

        // Each RSVP choice shows the spinner, returns to the idle layout and sends the state. The
        // three handlers differ only in the RsvpState they send.
        goingButton.setOnClickListener {
            setResponseProgressVisible(true)
            setChooseStateVisible(false)
            setEventResponse(event, RsvpState.going)
        }

        interestedButton.setOnClickListener {
            setResponseProgressVisible(true)
            setChooseStateVisible(false)
            setEventResponse(event, RsvpState.interested)
        }

        notGoingButton.setOnClickListener {
            setResponseProgressVisible(true)
            setChooseStateVisible(false)
            setEventResponse(event, RsvpState.not_going)
        }

        // Opening the chooser only swaps layouts; no request is sent until a choice is tapped.
        responseButton.setOnClickListener {
            setChooseStateVisible(true)
        }

        bindRsvpSection(
            event,
            idleStateLayout,
            friendAvatar1,
            friendAvatar2,
            friendsAssistants,
            textResponse,
            iconResponse,
            chooseStateLayout
        )

        // Both avatars and the names text open the attendee list through shareAttendance.
        friendAvatar1.setOnClickListener {
            shareAttendance(event)
        }

        friendAvatar2.setOnClickListener {
            shareAttendance(event)
        }


        friendsAssistants.setOnClickListener {
            shareAttendance(event)
        }

        // Reapplied after eventInfo is set so the action bar title shows the bound event.
        setActionBarVisible(getScreenConfig())
}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container. bindViews looks up the views once
        // onViewCreated runs.
        return inflater.inflate(
            R.layout.fragment_event_detail,
            container, false
        )
    }

    class EntryPoint : EventViewFragmentBase()
}
