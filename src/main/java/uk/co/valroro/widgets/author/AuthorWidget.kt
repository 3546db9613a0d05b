/*
 * Shows a post author's name, relative publish date, group name, sponsored action and badges, and
 * hosts a nested avatar widget. `bind` attaches a LiveData observer to the view model's `data`,
 * and each non-null emission redraws the views through `setAuthor`. `bind` also binds the nested
 * avatar widget. The `vm` field is shared by binding and the click handlers, so taps before `bind`
 * or after `unsubscribe` do nothing.
 */
package uk.co.valroro.widgets.author

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import app.lifecycle.ViewModelView
import app.media.formatRelativeTime

import author.AuthorData
import author.AuthorViewModel
import author.setBadges

import uk.co.valroro.odins.R.id as ViewIds

import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.widgets.avatar.AvatarWidget

class AuthorWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelView<AuthorViewModel> {

    override var vm: AuthorViewModel? = null

    /**
     * Null emissions are skipped, so the views keep whatever the last non-null author set.
     */
    private val authorObserver = Observer<AuthorData> { it?.let(this::setAuthor) }

    private val avatarWidget: AvatarWidget

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_author, this, true)
        avatarWidget = findViewById(R.id.post_fan_avatar)
        // Listeners are set once here and read `vm` at tap time, so they follow whichever view
        // model is bound at that moment.
        findViewById<DTextView>(ViewIds.postFanName).setOnClickListener {
            onFanNameClick(it)
        }
        findViewById<TextView>(ViewIds.groupName).setOnClickListener {
            onActionClick(it)
        }
    }

    private fun setAuthor(author: AuthorData) {
        findViewById<DTextView>(ViewIds.postFanName).text = author.name
        findViewById<TextView>(ViewIds.postDate).text = author.publishedAt.formatRelativeTime()
        // With a group name, the name and its separator show only when `sponsored` is not true; a
        // null `sponsored` counts as not sponsored.
        if (author.groupName != null) {
            findViewById<TextView>(ViewIds.groupName).text = author.groupName
            findViewById<TextView>(ViewIds.groupName).visibility = if (author.sponsored == true) View.GONE else View.VISIBLE
            findViewById<TextView>(ViewIds.groupSeparator).visibility = if (author.sponsored == true) View.GONE else View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.groupName).visibility = View.GONE
            findViewById<TextView>(ViewIds.groupSeparator).visibility = View.GONE
        }
        // The date and the action swap: sponsored true shows the action and hides the date, while
        // false or null does the reverse.
        findViewById<TextView>(ViewIds.postDate).visibility = if (author.sponsored == true) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.action).visibility = if (author.sponsored == true) View.VISIBLE else View.GONE

        // At most three badges, ordered by position
        author.badges.takeIf { author.badgesEnabled }?.let { badges ->
            val orderedBadges = badges.sortedWith(BadgePositionComparator()).take(3)
            // For example, badges at positions 4, 1, 3 and 2 are shown as 1, 2, 3 at size 11f on
            // the name view.
            orderedBadges.let { badgesToDisplay ->
                findViewById<DTextView>(ViewIds.postFanName).setBadges(badgesToDisplay, 11f)
            }
        }
    }

    class BadgePositionComparator() : Comparator<Badge> {
        /**
         * `sortedWith` is stable, so badges with equal positions keep their incoming order.
         */
        override fun compare(o1: Badge, o2: Badge) = compareValues(o1.position, o2.position)
    }

    override fun bind(owner: LifecycleOwner, vm: AuthorViewModel) {
        // Unsubscribing first detaches the observer from any earlier view model and unbinds the
        // avatar, so a recycled view never gets updates from two sources.
        unsubscribe()

        this.vm = vm
        vm.data.observe(owner, authorObserver)
        avatarWidget.bind(owner, vm.avatarWidgetVm)
    }

    override fun unsubscribe() {
        vm?.data?.removeObserver(authorObserver)
        avatarWidget.unsubscribe()
        vm = null
    }

    private fun onFanNameClick(view: View?) {
        vm?.clear()
    }

    private fun onActionClick(view: View?) {
        vm?.onAuthorTapped()
    }
}
