/*
 * Binds one gig event row of an endless list and turns taps on its parts into calls of the onClick
 * callback, each with an int code from the companion object. Views are found by id only when first
 * used, and read-only getters expose them. The init block sets every listener once, and each
 * listener reads boundItem, which bind sets, so taps before the first bind are ignored. The RSVP
 * area swaps between an idle layout and a layout of choice buttons: the response button opens the
 * choices, and picking one closes them, shows the progress bar and reports the choice. bind clears
 * the response state, fills the row through the shared event bind helpers and hides the button row
 * when the event has none.
 */
package app.events

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import events.EventListItem
import redirect.Connectivity
import clicks.bind as bindClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.domain.events.bindEventButtons
import uk.co.valroro.domain.events.bindEventHeader
import uk.co.valroro.domain.events.bindEventLocation
import uk.co.valroro.domain.events.bindGigEventDetails
import uk.co.valroro.domain.events.bindRsvpSection
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DMaterialCardView
import uk.co.valroro.theme.widget.text.DTextView

/**
 * The same onClick is passed to the base holder; here it gets the entry plus one of the companion
 * codes.
 */
class GigEventViewHolder(
  val rootView: View,
  onClick: (EventListItem.EventEntry, Int) -> Unit
) : BaseEndlessListViewHolder<EventListItem.EventEntry>(rootView, onClick) {

  /**
   * Shows one of the two RSVP layouts: true shows the choice buttons and hides the idle row, false
   * does the reverse. These layouts use the same ids as itemGigseventRsvp and
   * itemGigseventRsvpButtons, so those getters see the change too.
   */
  fun setChooseStateVisible(setVisible: Boolean) {
    when (setVisible) {
      true -> {
        idleStateLayout.visibility = View.GONE
        chooseStateLayout.visibility = View.VISIBLE
      }
      else -> {
        idleStateLayout.visibility = View.VISIBLE
        chooseStateLayout.visibility = View.GONE
      }
    }
  }

  /**
   * true is the pending look, showing only the spinner; false is the settled look, showing the
   * icon and text. Offline it returns before changing anything, so the views keep whatever state
   * they already had.
   */
  fun showResponseState(setVisible: Boolean) {
    // The response state is only switched while a connection is available
    if (!Connectivity.isConnected(rootView.context))
      return

    when (setVisible) {
      true -> {
        progressBar.visibility = View.VISIBLE
        iconResponse.visibility = View.GONE
        textResponse.visibility = View.GONE
      }
      else -> {
        progressBar.visibility = View.GONE
        iconResponse.visibility = View.VISIBLE
        textResponse.visibility = View.VISIBLE
      }
    }
  }

  /**
   * Each findViewById runs on first access only; the init block reads several of these views, so
   * those are looked up while the holder is built.
   */
  private val dayOfWeekView by lazy { rootView.findViewById<TextView>(R.id.gigevent_dayofweek) }
  private val dayOfMonthView by lazy { rootView.findViewById<TextView>(R.id.gigevent_dayofmonth) }
  private val monthView by lazy { rootView.findViewById<TextView>(R.id.gigevent_month) }
  private val nameView by lazy { rootView.findViewById<TextView>(R.id.gigevent_name) }
  private val locationView by lazy { rootView.findViewById<TextView>(R.id.gigevent_location) }
  private val venueView by lazy { rootView.findViewById<TextView>(R.id.gigevent_venue) }
  private val timeView by lazy { rootView.findViewById<TextView>(R.id.gigevent_time) }
  private val timeIconView by lazy { rootView.findViewById<DAppCompatImageView>(R.id.gigevent_time_ic) }
  private val dateView by lazy { rootView.findViewById<TextView>(R.id.gigevent_date) }
  private val imageView by lazy { rootView.findViewById<DAppCompatImageView>(R.id.gigevent_image) }
  private val calendarView by lazy { rootView.findViewById<View>(R.id.event_item_calendar) }
  private val cardView by lazy { rootView.findViewById<DMaterialCardView>(R.id.event_card_view) }
  private val rsvpLayout by lazy { rootView.findViewById<ConstraintLayout>(R.id.item_gigsevent_rsvp) }
  private val rsvpButtonsLayout by lazy { rootView.findViewById<LinearLayout>(R.id.item_gigsevent_rsvp_buttons) }
  private val friendAvatar1View by lazy { rootView.findViewById<DImageView>(R.id.friend_avatar_1) }
  private val friendAvatar2View by lazy { rootView.findViewById<DImageView>(R.id.friend_avatar_2) }
  private val friendsAssistantsView by lazy { rootView.findViewById<DTextView>(R.id.friends_names_assistants) }
  private val responseButtonView by lazy { rootView.findViewById<LinearLayout>(R.id.response_button) }
  private val iconResponseView by lazy { rootView.findViewById<DAppCompatImageView>(R.id.icon_response_state) }
  private val textResponseView by lazy { rootView.findViewById<DTextView>(R.id.text_response_state) }
  private val responseProgressBar by lazy { rootView.findViewById<ProgressBar>(R.id.response_button_progress) }
  private val goingButtonView by lazy { rootView.findViewById<CardView>(R.id.rsvp_going_button) }
  private val interestedButtonView by lazy { rootView.findViewById<CardView>(R.id.rsvp_interested_button) }
  private val notGoingButtonView by lazy { rootView.findViewById<CardView>(R.id.rsvp_not_going_button) }
  /**
   * Uses the same id as rsvpButtonsLayout, so both fields reach the same view.
   */
  private val chooseStateLayoutView by lazy { rootView.findViewById<LinearLayout>(R.id.item_gigsevent_rsvp_buttons) }
  /**
   * Uses the same id as rsvpLayout, so both fields reach the same view.
   */
  private val idleStateLayoutView by lazy { rootView.findViewById<ConstraintLayout>(R.id.item_gigsevent_rsvp) }
  private val buttonsLayoutView by lazy { rootView.findViewById<View>(R.id.event_button_layout_id) }

  /**
   * Order matters: indexes 0, 1 and 2 are wired to BUTTON_1_CLICK, BUTTON_2_CLICK and
   * BUTTON_3_CLICK in init and are passed to bindEventButtons in that order.
   */
  val buttonViews by lazy {
    arrayOf(
      rootView.findViewById<TextView>(R.id.event_button_1),
      rootView.findViewById<TextView>(R.id.event_button_2),
      rootView.findViewById<TextView>(R.id.event_button_3)
    ).asList()
  }

  /**
   * Reading one of these getters for the first time triggers the lazy lookup behind it.
   */
  val gigeventDayOfWeek: TextView get() = dayOfWeekView
  val gigeventDayOfMonth: TextView get() = dayOfMonthView
  val gigeventMonth: TextView get() = monthView
  val gigeventName: TextView get() = nameView
  val gigeventLocation: TextView get() = locationView
  val gigeventVenue: TextView get() = venueView
  val gigeventTime: TextView get() = timeView
  val gigeventTimeIc: DAppCompatImageView get() = timeIconView
  val gigeventDate: TextView get() = dateView
  val gigeventImage: DAppCompatImageView get() = imageView
  val gigeventCardView: DMaterialCardView get() = cardView
  val gigeventCalendar: View get() = calendarView
  val itemGigseventRsvp: ConstraintLayout get() = rsvpLayout
  val itemGigseventRsvpButtons: LinearLayout get() = rsvpButtonsLayout
  val friendAvatar1: DImageView get() = friendAvatar1View
  val friendAvatar2: DImageView get() = friendAvatar2View
  val friendsAssistants: DTextView get() = friendsAssistantsView
  val responseButton: LinearLayout get() = responseButtonView
  val iconResponse: DAppCompatImageView get() = iconResponseView
  val textResponse: DTextView get() = textResponseView
  val progressBar: ProgressBar get() = responseProgressBar
  val goingButton: CardView get() = goingButtonView
  val interestedButton: CardView get() = interestedButtonView
  val notGoingButton: CardView get() = notGoingButtonView
  val chooseStateLayout: LinearLayout get() = chooseStateLayoutView
  val idleStateLayout: ConstraintLayout get() = idleStateLayoutView
  val buttonsLayout: View get() = buttonsLayoutView

  /**
   * Entry from the latest bind; null before the first bind, and every listener checks it, so early
   * taps do nothing.
   */
  var boundItem: EventListItem.EventEntry? = null

  /**
   * Listeners read boundItem when tapped rather than when set, so after the holder is rebound they
   * report the new entry.
   */
  init {
    rootView.setOnClickListener {
      boundItem?.let { onClick(it, VIEW_CLICK) }
    }

    buttonViews[0].setOnClickListener {
      boundItem?.let { onClick(it, BUTTON_1_CLICK) }
    }
    buttonViews[1].setOnClickListener {
      boundItem?.let { onClick(it, BUTTON_2_CLICK) }
    }
    buttonViews[2].setOnClickListener {
      boundItem?.let { onClick(it, BUTTON_3_CLICK) }
    }
    // The choice layout closes even with no bound item; only with one does the spinner show and
    // the choice get reported. The spinner stays until showResponseState(false) runs, as bind
    // does.
    goingButton.setOnClickListener {
      setChooseStateVisible(false)

      boundItem?.let {
        showResponseState(true)
        onClick(it, RSVP_GOING_CLICK)
      }
    }
    notGoingButton.setOnClickListener {
      setChooseStateVisible(false)

      boundItem?.let {
        showResponseState(true)
        onClick(it, RSVP_NOT_GOING_CLICK)
      }
    }
    interestedButton.setOnClickListener {
      setChooseStateVisible(false)

      boundItem?.let {
        showResponseState(true)
        onClick(it, RSVP_INTERESTED_CLICK)
      }
    }

    // Only opens the choice buttons; no callback fires for this tap.
    responseButton.setOnClickListener {
      setChooseStateVisible(true)
    }
    // All three friend views report RSVP_FRIENDS_CLICK, so the receiver cannot tell which of them
    // was tapped.
    friendsAssistants.bindClick {
      boundItem?.let { onClick(it, RSVP_FRIENDS_CLICK) }
    }
    friendAvatar1.bindClick {
      boundItem?.let { onClick(it, RSVP_FRIENDS_CLICK) }
    }
    friendAvatar2.bindClick {
      boundItem?.let { onClick(it, RSVP_FRIENDS_CLICK) }
    }
    gigeventImage.bindClick {
      boundItem?.let { onClick(it, EVENT_IMAGE_CLICK) }
    }
  }

  /**
   * Stores the entry for the listeners before filling any view, so a tap during or after binding
   * reports this entry.
   */
  override fun bind(element: EventListItem.EventEntry) {
    boundItem = element
    val item = element.event

    // Runs first so a reused holder drops the spinner left by an earlier RSVP tap; offline,
    // showResponseState skips it.
    showResponseState(false)
    bindEventLocation(item, gigeventLocation, gigeventVenue, false)
    bindGigEventDetails(item, gigeventName, null, gigeventDate, gigeventTime, gigeventTimeIc, true)
    bindEventHeader(item, gigeventImage, gigeventCardView, gigeventCalendar, gigeventDayOfWeek, gigeventDayOfMonth, gigeventMonth)
    bindRsvpSection(item, itemGigseventRsvp, friendAvatar1, friendAvatar2, friendsAssistants, textResponse, iconResponse, itemGigseventRsvpButtons)
    bindEventButtons(item, buttonViews)

    // An event with no buttons hides the whole row (GONE); one or more buttons show it (VISIBLE).
    buttonsLayout.visibility =
        if (item.buttons.isEmpty()) View.GONE else View.VISIBLE
  }

  /**
   * Codes sent as the second onClick argument, each value distinct; BUTTON_1_CLICK to
   * BUTTON_3_CLICK are each one more than the buttonViews index they are wired to.
   */
  companion object {
    const val VIEW_CLICK = 4
    const val BUTTON_1_CLICK = 1
    const val BUTTON_2_CLICK = 2
    const val BUTTON_3_CLICK = 3
    const val RSVP_GOING_CLICK = 5
    const val RSVP_INTERESTED_CLICK = 6
    const val RSVP_NOT_GOING_CLICK = 7
    const val RSVP_FRIENDS_CLICK = 8
    const val EVENT_IMAGE_CLICK = 9
  }
}
