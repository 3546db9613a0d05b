/*
 * Fills the views of an event list item from an Event: the date header or image, title and time,
 * venue and location with tappable links, the action buttons, and the RSVP section.
 * bindRsvpSection is the RSVP entry point; it shows the section only for rsvpable future events
 * and then calls bindGoingFriends and bindRsvpResponse. Location text is passed through Linkify
 * and then styleUrlSpans, which restyles each link as bold with no underline. The going text is
 * wrapped by buildIndentedText so its first line starts after the friend avatars. Most branches
 * set visibility both ways, so a view that is bound again is reset.
 */
package uk.co.valroro.domain.events

import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.LeadingMarginSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.attrs.getCustomThemeFromContext
import app.ui.attrs.getCustomThemeFromView
import events.Event
import events.RsvpState
import app.glide.ImageLoader
import app.glide.ImageScaleType
import uk.TimeDirection
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DMaterialCardView
import clicks.bind as onClick

/**
 * Pairs each TextView with the event button at the same index; surplus views are blanked and
 * hidden, and event buttons beyond the view count are ignored. With three views and two buttons,
 * the third view becomes GONE.
 */
fun bindEventButtons(event: Event, eventButtons: List<TextView>) {
        for (buttonIndex in 0 until eventButtons.size) {
            if (buttonIndex < event.buttons.size) {
                eventButtons[buttonIndex].text = event.buttons[buttonIndex].title
                eventButtons[buttonIndex].visibility = View.VISIBLE
            } else {
                eventButtons[buttonIndex].text = ""
                eventButtons[buttonIndex].visibility = View.GONE
            }
        }
}

fun bindGoingFriends(event: Event, friendAvatar1: ImageView, friendAvatar2: ImageView, goingText: TextView) {
    goingText.visibility = View.VISIBLE
    friendAvatar1.visibility = View.GONE
    friendAvatar2.visibility = View.GONE

    // Pixel values for the text indent; avatarOffset is taken off the width added for the second
    // avatar.
    val avatarSize = 10
    val avatarOffset = 18

    // Becomes the count of people not named in the text: the current user and up to two friends
    // are subtracted. With 5 going, the user going and 3 friends, it ends at 5 - 1 - 2 = 2.
    var totalGoing = event.rsvpGoingUsersCount
    var firstFriend: Account? = null
    var secondFriend: Account? = null

    val goingString = "go"

    val isAreString: String
    var goingPlural: String
    var goingCount: String

    val youString: String
    var youAnd: String
    var otherCountString: String
    var youSeparator: String
    var friendsSeparator: String

    if(event.userRsvpState == RsvpState.going) totalGoing--

    if(event.rsvpGoingFriendsCount == 1) {
        totalGoing--
        firstFriend = event.rsvpGoingFriends[0]
    }
    // Three or more friends still name only the first two; the rest fall into totalGoing.
    if(event.rsvpGoingFriendsCount > 1) {
        totalGoing -= 2
        firstFriend = event.rsvpGoingFriends[0]
        secondFriend = event.rsvpGoingFriends[1]
    }

    // Verb and plural start from the whole going count, but the branches below override
    // goingPlural for the "others" part, so exactly one other reads "1 other".
    if(event.rsvpGoingUsersCount == 1) {
        isAreString = "is"
        goingPlural = ""
    } else {
        isAreString = "are"
        goingPlural = "s"
    }

    goingCount = totalGoing.toString()

    // Builds texts such as "<friend>, <friend>, you and N others are going"
    if(totalGoing == 0){
        // No one left to count: with two friends and the user not going this gives "A and B are
        // going", and with the user going "A, B and you are going".
        if(event.userRsvpState != RsvpState.going){
            youString = ""
            youAnd = ""
            youSeparator = ""
            friendsSeparator = " and "
        } else {
            youString = "you"
            youAnd = ""
            youSeparator = " and "
            friendsSeparator = ", "
        }
        otherCountString = ""
        goingCount = ""
        goingPlural = ""
    } else if(totalGoing == 1){
        // One unnamed person, e.g. user going, one friend and 3 going in total gives "A, you and 1
        // other are going".
        if(event.userRsvpState != RsvpState.going) {
            youString = ""
            youSeparator = ""
        } else {
            youString = "you"
            youSeparator = ", "
        }
        otherCountString = " other"
        youAnd = " and "
        friendsSeparator = ", "
        goingPlural = ""
    } else {
        if(event.userRsvpState != RsvpState.going) {
            youString = ""
            youSeparator = ""
        } else {
            youString = "you"
            youSeparator = ", "
        }
        otherCountString = " other"
        youAnd = " and "
        friendsSeparator = ", "
    }

    // Text without any friend names; it is replaced below when a friend avatar is shown. With the
    // user going and 3 going in total, this reads "You and 2 others are going".
    if(event.userRsvpState == RsvpState.going){
        if (event.rsvpGoingUsersCount == 1) {
            goingText.text = buildIndentedText(friendAvatar1.context?.getString(R.string.you_are_going) ?: "", avatarSize)
        }
        if (event.rsvpGoingUsersCount > 1) {
            goingText.text = buildIndentedText("You" + youAnd + goingCount + otherCountString + goingPlural + " " + isAreString + " " + goingString + "ing", avatarSize)
        }
    } else {
        if (event.rsvpGoingUsersCount == 0) {
            goingText.text = buildIndentedText(friendAvatar1.context?.getString(R.string.be_the_first_to_go) ?: "", avatarSize)
        }
        // For example, 4 going and the user not going gives "4 members are going".
        if (event.rsvpGoingUsersCount >= 1) {
            goingText.text = buildIndentedText(event.rsvpGoingUsersCount.toString() + " member" + goingPlural + " " + isAreString + " " + goingString + "ing", avatarSize)
        }
    }

    // firstFriend is only set when rsvpGoingFriendsCount is at least 1, so both checks must hold
    // before reading its avatar.
    if (event.rsvpGoingFriends.isNotEmpty() && firstFriend != null) {
        friendAvatar1.visibility = View.VISIBLE
        ImageLoader.loadAvatar(firstFriend.avatar,
                friendAvatar1,
                firstFriend.id.toLong(),
                500f
        )

        // The indent grows by one avatar width so the first line begins after the first avatar.
        // With a 40 px dimension this is 10 + 40 = 50.
        val avatarSize1 = avatarSize + friendAvatar1.resources.getDimensionPixelSize(R.dimen.rsvp_friend_avatar_size)

        goingText.text = (buildIndentedText(firstFriend.displayName + youSeparator + youString + youAnd + goingCount + otherCountString + goingPlural + " " + isAreString + " " + goingString + "ing", avatarSize1))

        if(secondFriend != null) {
            friendAvatar2.visibility = View.VISIBLE
            ImageLoader.loadAvatar(secondFriend.avatar,
                    friendAvatar2,
                    secondFriend.id.toLong(),
                    500f
            )

            // Adds the second avatar width less avatarOffset; continuing the 40 px example, 50 +
            // 40 - 18 = 72.
            val avatarSize2 = avatarSize1 + friendAvatar2.resources.getDimensionPixelSize(R.dimen.rsvp_friend_avatar_size) - avatarOffset

            goingText.text = (buildIndentedText(firstFriend.displayName + friendsSeparator + secondFriend.displayName + youSeparator + youString + youAnd + goingCount + otherCountString + goingPlural + " " + isAreString + " " + goingString + "ing", avatarSize2))
        }
    }
}

/**
 * With a first image set, the image is shown, the calendar tile is hidden and the card is not
 * highlighted; without one, the calendar tile is shown on a highlighted card. Only null is checked
 * here, not an empty versions list.
 */
fun bindEventHeader(event: Event, eventImage: ImageView, eventCardView: DMaterialCardView, eventCalendar: View, eventDayOfWeek: TextView, eventDayOfMonth: TextView, eventMonth: TextView) {
    eventDayOfWeek.text = event.formatDayOfWeek(shortText = false)
    eventDayOfMonth.text = event.shortDayOfMonth
    eventMonth.text = event.formatMonth()

    val imageVersionMap = event.firstImageVersions
    if (imageVersionMap != null) {
        eventImage.visibility = View.VISIBLE
        eventCardView.setHighlighted(false)
        eventCalendar.visibility = View.GONE
        ImageLoader.loadImage(imageVersionMap, eventImage, ImageScaleType.PLAIN)
    } else {
        eventImage.visibility = View.GONE
        eventCalendar.visibility = View.VISIBLE
        eventCardView.setHighlighted(true)
    }
}

/**
 * The image and its click handler are used only when there is at least one image version;
 * otherwise the view is hidden and no handler is set in this call.
 */
fun bindEventImage(event: Event, eventImage: ImageView, onImageClicked: (Event) -> Unit) {
    val imageVersionMap = event.firstImageVersions
    if (imageVersionMap != null && !imageVersionMap.versions.isEmpty()) {
        eventImage.visibility = View.VISIBLE
        ImageLoader.loadImage(
                imageVersionMap,
                eventImage,
                ImageScaleType.PLAIN
        )
        eventImage.onClick {
            onImageClicked(event)
        }
    } else {
        eventImage.visibility = View.GONE
    }
}

/**
 * Copies the text into a SpannableString and, over the range of each URLSpan, adds a URLSpan
 * subclass with the same URL that draws bold and without underline. Taps still need the caller to
 * set LinkMovementMethod.
 */
fun styleUrlSpans(textView: TextView) {
    val spannedString = SpannableString(textView.text)
    spannedString.getSpans(0, spannedString.length, URLSpan::class.java)
            .forEach { urlSpan ->
                val start = spannedString.getSpanStart(urlSpan)
                val end = spannedString.getSpanEnd(urlSpan)
                spannedString.setSpan(object : URLSpan(urlSpan.url) {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    }
                }, start, end, 0)
            }
    // The SpannableString is a copy, so it must be assigned back for the new spans to show.
    textView.text = spannedString
}

/**
 * combined joins venue and location into one view, adding a comma only when both are non-empty:
 * venue "Hall" with an empty location gives "Hall". Otherwise the venue goes in eventVenue, and
 * when the venue is empty the location moves up into eventVenue and eventLocation is hidden.
 */
fun bindEventLocation(event: Event, eventLocation: TextView, eventVenue: TextView?, combined: Boolean) {
    if(combined) {
        var locationText = event.venue
        if (event.location.isNotEmpty()) {
            if (locationText.isNotEmpty()) locationText += ", "
            locationText += event.location
        }
        eventLocation.text = locationText
    } else{
        if(eventVenue != null){
            eventVenue.text = event.venue
        }
        if (event.venue.isEmpty()) {
            if(eventVenue != null) {
                eventVenue.text = event.location
            }
            eventLocation.visibility = View.GONE
        } else {
            eventLocation.visibility = View.VISIBLE
            eventLocation.text = event.location
        }
    }

    // The tint is the custom theme colour keyed "post_tint".
    eventLocation.setTextColor(eventLocation.context.getCustomThemeFromContext().getColor("post_tint"))

    // Without LinkMovementMethod the spans added by Linkify are drawn but do not respond to taps.
    eventLocation.movementMethod = LinkMovementMethod.getInstance()
    // Linkify.ALL is the combined mask for web URLs, email addresses, phone numbers and map
    // addresses. It has to run before styleUrlSpans so the spans it creates get restyled.
    Linkify.addLinks(eventLocation, Linkify.ALL)
    styleUrlSpans(eventLocation)

    if(eventVenue != null) {
        eventVenue.setTextColor(eventVenue.context.getCustomThemeFromContext().getColor("post_tint"))

        eventVenue.movementMethod = LinkMovementMethod.getInstance()
        Linkify.addLinks(eventVenue, Linkify.ALL)
        styleUrlSpans(eventVenue)
    }
}

/**
 * Sets title, description, date and time, and returns the title actually shown. A null or blank
 * title falls back to the venue; the trim drops every character up to and including a space, so a
 * title of only control characters also counts as blank.
 */
fun bindGigEventDetails(event: Event, gigeventName: TextView, gigEventDescription: TextView?, gigeventDate: TextView, gigeventTime: TextView, gigeventTimeIc: ImageView, shortFormat: Boolean = false): String {
    // Header
    val title = event.title
    val eventTitle = if (title != null && title.trim { it <= ' ' }.isNotEmpty()) {
        title
    } else {
        event.venue
    }
    gigeventName.text = eventTitle
    if (gigEventDescription != null) {
        gigEventDescription.text = event.description
    }

    // Show date and time
    gigeventDate.text = "" + event.formatDayOfWeek(shortFormat) + " " + event.shortDayOfMonth + " " +
            event.formatMonth(shortFormat) + " " + event.shortYear

    // If event doesnt have a time then dont show the hours mins secs
    gigeventTimeIc.visibility = View.VISIBLE
    // The time row and its icon are shown only when there is formatted text and the event has a
    // time; the icon is set visible above and may be hidden again here.
    if (event.formattedTime != "" && event.hasTime) {
        gigeventTimeIc.visibility = View.VISIBLE
        gigeventTime.visibility = View.VISIBLE
        gigeventTime.text = event.formattedTime
    } else {
        gigeventTimeIc.visibility = View.GONE
        gigeventTime.visibility = View.GONE
    }

    return eventTitle
}

/**
 * The RSVP row shows only for rsvpable events in the future. The buttons row is hidden in the
 * other case but left as it is when the section is shown.
 */
fun bindRsvpSection(event: Event, itemEventRsvp: ConstraintLayout, friendAvatar1: ImageView, friendAvatar2: ImageView, friendsAssistants: TextView, textResponse: TextView, iconResponse: ImageView, itemEventRsvpButtons: LinearLayout){
    if(event.rsvpable && event.timeStatus == TimeDirection.FUTURE) {
        itemEventRsvp.visibility = View.VISIBLE
        bindGoingFriends(event, friendAvatar1, friendAvatar2, friendsAssistants)
        bindRsvpResponse(textResponse, iconResponse, event)
    } else {
        itemEventRsvp.visibility = View.GONE
        itemEventRsvpButtons.visibility = View.GONE
    }
}

// RSVP
fun bindRsvpResponse(textResponse: TextView, iconResponse: ImageView, event: Event) {
    // Starts from the "respond" text, the generic icon and the "post_detail" tint; each known
    // state swaps in its own text and icon with the "post_tint" tint, and a null state keeps the
    // defaults.
    textResponse.text = textResponse.context.getString(R.string.respond)
    iconResponse.setImageResource(R.drawable.ic_event_response)
    var colorTint = textResponse.getCustomThemeFromView().getColor("post_detail")
    when(event.userRsvpState) {
        RsvpState.going -> {
            colorTint = textResponse.getCustomThemeFromView().getColor("post_tint")
            textResponse.text = textResponse.context.getString(R.string.going_button)
            iconResponse.setImageResource(R.drawable.ic_event_going)
        }
        RsvpState.not_going -> {
            colorTint = textResponse.getCustomThemeFromView().getColor("post_tint")
            textResponse.text = textResponse.context.getString(R.string.not_going_button)
            iconResponse.setImageResource(R.drawable.ic_event_not_going)
        }
        RsvpState.interested -> {
            colorTint = textResponse.getCustomThemeFromView().getColor("post_tint")
            textResponse.text = textResponse.context.getString(R.string.interested_button)
            iconResponse.setImageResource(R.drawable.ic_event_interested)
        }
        null -> {}
    }
    iconResponse.setColorFilter(colorTint)
}

/**
 * LeadingMarginSpan.Standard(indent, 0) indents only the first line by indent pixels and leaves
 * later lines at zero, over the whole string.
 */
fun buildIndentedText(s: String, indent: Int): SpannableString {
    val spannableString = SpannableString(s)
    spannableString.setSpan(LeadingMarginSpan.Standard(indent, 0), 0, spannableString.length, 0)
    return spannableString
}
