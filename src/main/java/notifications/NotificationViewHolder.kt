/*
 * Binds one notification activity into a list row. The read state decides which of two text views
 * carries the message and how the dot is toggled. The avatar loads from the image URL and user id,
 * and the timestamp becomes a short relative label. The generic bindCustomView casts its arguments
 * and forwards them to bind.
 */
package notifications

import android.view.View
import android.widget.ImageView
import app.glide.ImageLoader
import app.ui3.setGone
import clicks.bind as setOnClick
import uk.co.valroro.odins.R.id as ViewIds
import model.Identifiable
import org.joda.time.DateTime
import org.joda.time.Duration
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.ui.VerifiedImageHolder

class NotificationViewHolder(
    private val root: View,
    val onClick: (NotificationActivity, Int) -> Unit
) : BaseEndlessListViewHolder2(root) {

    fun bind(element: NotificationActivity, nothing: Nothing?) {
        super.bindCustomView(element, nothing)

        var position = 0
        val dot = root.findViewById<DImageView>(ViewIds.dot)
        // dot and text_unread take element.seen while text takes its negation, so the two text
        // views, both given the same message below, are always toggled oppositely.
        dot.setGone(element.seen)

        val bell : DTextView =  root.findViewById(ViewIds.text)
        bell.setGone(!element.seen)

        val bellOpen : DTextView = root.findViewById(ViewIds.text_unread)
        bellOpen.setGone(element.seen)

        val thumbnailImg = element.imageUrl
        val imgView = root.findViewById<VerifiedImageHolder>(ViewIds.notImage)?.findViewById<View>(ViewIds.image) as ImageView
        ImageLoader.loadAvatar(
            thumbnailImg, imgView, element.userId
        )

        root.setOnClick { onClick(element, position++) }

        bell.text = element.text
        bellOpen.text = element.text

        root.findViewById<DTextView>(ViewIds.not_item).text = formatHappenedAt(element.happenedAt)
    }

    override fun bindCustomView(element: Identifiable, data: Any?) {
        // Any element other than a NotificationActivity, or any non-null data, fails these casts.
        bind(element as NotificationActivity, data as Nothing?)
    }

    fun formatHappenedAt(date: DateTime): String {
        val interval = Duration(date, org.joda.time.DateTime.now())
        // A future date gives a negative duration and lands here as now. Units are truncated, so
        // 119 minutes gives standardHours 1 and the label 1 hour.
        if (interval.standardMinutes < 1) {
            return "now"
        }
        if (interval.standardMinutes == 1L) {
            return "1 min"
        }
        if (interval.standardMinutes < 60) {
            return "${interval.standardMinutes} mins"
        }
        if (interval.standardHours == 1L) {
            return "1 hour"
        }
        if (interval.standardHours < 24) {
            return "${interval.standardHours} hours"
        }
        // A date 30 hours old from an earlier year gets day, month and year, while one from this
        // year falls through to day and month.
        if (date.year != DateTime.now().year)
            return date.toString("d MMM YYYY")
        if (date.dayOfYear() != DateTime.now().dayOfYear())
            return date.toString("d MMM")
        // Reached only when the date is at least a day old yet shares the current year and day of
        // year.
        return ""
    }
}
