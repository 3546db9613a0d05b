/*
 * Renders a poll inside a FrameLayout from a view model's LiveData, keeping one child widget per
 * option id and choosing which section and results message are shown. bind observes two streams on
 * the given owner: uiState goes through updateState, which skips repeats, into render, while any
 * messageState emission shakes the results message. render reuses, adds and removes option widgets
 * to match the incoming questions map, then sets both switchers from the display state. Nothing
 * renders until bind has supplied an owner. Taps on the message or the footer go back to the view
 * model.
 */
package uk.co.valroro.widgets.poll

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ViewAnimator
import android.widget.ViewSwitcher
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import uk.co.valroro.odins.R.id as ViewIds
import app.lifecycle.ViewModelView
import poll.PollItemWidget
import poll.PollViewModel
import poll.PollDisplayState as PollWidgetState
import poll.PollWidgetUiData
import app.ui3.setDisplayedEnum
import app.ui3.shakeView
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DFrameLayout
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Poll wrapper
 */
class PollWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewModelView<PollViewModel> {

    /**
     * Set by bind and cleared by unsubscribe; the click listeners reach it through safe calls, so
     * taps while unbound do nothing.
     */
    override var vm: PollViewModel? = null
    /**
     * updateState renders only while this is non-null; unsubscribe leaves it set.
     */
    var owner: LifecycleOwner? = null

    /**
     * Insertion-ordered map from option id to its child view, so render can reuse views across
     * updates and find the ones whose ids disappeared.
     */
    private val optionViews = linkedMapOf<Long, PollItemWidget>()
    /**
     * Last data passed to render; updateState compares against it with equals to skip redrawing
     * identical data.
     */
    private var pollState: PollWidgetUiData? = null

    /**
     * Held in fields so unsubscribe can pass the same instances to removeObserver.
     */
    private val pollObserver: Observer<PollWidgetUiData?> = Observer { pollState -> updateState(pollState) }
    /**
     * The emitted value is ignored; every emission, even false or null, triggers the shake.
     */
    private val closeObserver: Observer<Boolean?> = Observer { hideResultsMessage() }

    init {
        // With attachToRoot true, inflate returns this widget, so findViewById searches the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_wall_post_poll, this, true)
            .findViewById<ViewAnimator>(ViewIds.results_message_switcher).setOnClickListener { vm?.reapplyState() }
        findViewById<DFrameLayout>(ViewIds.poll_footer).setOnClickListener { vm?.refresh() }
    }

    /**
     * Unsubscribing first stops a rebound widget from also reacting to the previous view model's
     * LiveData.
     */
    override fun bind(owner: LifecycleOwner, vm: PollViewModel) {
        unsubscribe()
        this.vm = vm
        this.owner = owner
        vm.uiState.observe(owner, pollObserver)
        vm.messageState.observe(owner, closeObserver)
    }

    /**
     * Only the observers and vm are dropped; pollState and the option views stay, so rebinding to
     * data equal to pollState skips render.
     */
    override fun unsubscribe() {
        vm?.uiState?.removeObserver(pollObserver)
        vm?.messageState?.removeObserver(closeObserver)
        vm = null
    }

    /**
     * Example: the same data emitted twice renders once, because pollState is stored only after
     * render has run.
     */
    fun updateState(state: PollWidgetUiData?) {
        owner?.let {
            state?.let {
                if (pollState != it) {
                    render(owner!!, it)
                    pollState = it
                }
            }
        }
    }

    fun render(owner: LifecycleOwner, pollState: PollWidgetUiData) {
        val processedOptions = mutableSetOf<Long>()

        // Assign questions to views and bind them
        pollState.questions.forEach {
            val id = it.key

            // A new id gets a fresh PollItemWidget appended at the end of the container, so with
            // views for ids 1 and 2 and an update of 3 then 1, the container ends up as 1, 3.
            var vv = optionViews[id]
            if (vv == null) {
                // create new choice view for this option
                vv = PollItemWidget(context, null, 0)
                findViewById<LinearLayout>(ViewIds.poll_options_container).addView(vv)
                // store
                optionViews[id] = vv
            } else {
                // A reused view drops its old subscription before bind attaches the new item data.
                vv.unsubscribe()
            }

            vv.bind(owner, it.value)
            processedOptions.add(it.key)
        }

        // remove the views of options not present in this update
        val toRemove = mutableListOf<Long>()
        // Stale ids are collected first because removing from the map while iterating its keys
        // would throw ConcurrentModificationException.
        optionViews.keys.forEach {
            if (!processedOptions.contains(it)) {
                toRemove.add(it)
            }
        }

        toRemove.forEach {
            findViewById<LinearLayout>(ViewIds.poll_options_container).removeView(optionViews[it])
            optionViews.remove(it)
        }

        // Pick the shown section and the results message
        when (pollState.state) {
            // VOTE!
            PollWidgetState.SHOW_SELECTION -> {
                // Every state except the hidden-status one shows poll_switcher child 0; the
                // message is picked by setDisplayedEnum with the separately imported
                // PollDisplayState enum, not the aliased one. States not listed leave both
                // switchers unchanged.
                findViewById<ViewSwitcher>(ViewIds.poll_switcher).displayedChild = 0
                findViewById<ViewAnimator>(ViewIds.results_message_switcher).setDisplayedEnum(uk.co.valroro.disciple.core.repository.posts.model.value.PollDisplayState.VOTE_FOR)
            }

            // nothing to show: votes closed
            PollWidgetState.SHOW_POLL_CLOSED -> {
                findViewById<ViewSwitcher>(ViewIds.poll_switcher).displayedChild = 0
                findViewById<ViewAnimator>(ViewIds.results_message_switcher).setDisplayedEnum(uk.co.valroro.disciple.core.repository.posts.model.value.PollDisplayState.FINISHED)
            }

            // You voted: results not visible until they are announced
            PollWidgetState.SHOW_POLL_HIDDEN_STATUS -> {
                // Filled before switching; a missing endDate sets the text to null.
                findViewById<ViewAnimator>(ViewIds.results_message_switcher).findViewById<DTextView>(ViewIds.results_announced_text).text = pollState.endDate?.let { context.getString(R.string.poll_results_announced, it) } ?: null
                findViewById<ViewSwitcher>(ViewIds.poll_switcher).displayedChild = 1
                findViewById<ViewAnimator>(ViewIds.results_message_switcher).setDisplayedEnum(uk.co.valroro.disciple.core.repository.posts.model.value.PollDisplayState.VOTED_NO_RESULTS)
            }

            PollWidgetState.SHOW_RESULT_WITH_RETURN -> {
                findViewById<ViewSwitcher>(ViewIds.poll_switcher).displayedChild = 0
                findViewById<ViewAnimator>(ViewIds.results_message_switcher).setDisplayedEnum(uk.co.valroro.disciple.core.repository.posts.model.value.PollDisplayState.CANT_SEE_RESULTS_UNTIL_VOTE)
            }

            PollWidgetState.SHOW_RESULT -> {
                findViewById<ViewSwitcher>(ViewIds.poll_switcher).displayedChild = 0
                findViewById<ViewAnimator>(ViewIds.results_message_switcher).setDisplayedEnum(uk.co.valroro.disciple.core.repository.posts.model.value.PollDisplayState.VOTED_RESULTS)
            }

            else -> {}
        }
    }

    /**
     * Only shakes the message switcher; it changes neither the message shown nor its visibility.
     */
    fun hideResultsMessage() {
        val animator = findViewById<ViewAnimator>(ViewIds.results_message_switcher)
        animator.shakeView()
    }
}
