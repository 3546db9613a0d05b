/*
 * Drives the chat panel of a live stream screen from two view models, acting as a lifecycle
 * observer of the fragment it is given. On ON_CREATE, setupViews looks up the views, attaches the
 * adapter and input composer, and subscribes to chat messages, access status, send results and the
 * stream state. On ON_DESTROY the input widget is unsubscribed. The stream state decides the
 * paywall: ready or preparing streams hide it and reconnect the chat. A paywalled stream hides the
 * input bar and shows an overlay whose button passes the required plans to onPaywallClicked.
 * Access states are shown as text in the message composer.
 */
package uk.co.valroro.domain.livechat

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.emailconfirmation.showIfUnconfirmedForFragment
import app.events2.observeEvent
import app.livestream.ChatViewModel
import app.livestream.LiveChatAdapter
import app.livestream.LiveStreamViewModel
import app.pagelist.ListState
import billing5.SubscriptionPlan
import chat.ChatMessage
import chat.StreamAccessState
import app.dialog.showFragmentDialog as createDialog
import uk.co.valroro.domain.input.MessageInputWidget
import composer.PostComposer
import uk.co.valroro.odins.R

class LiveStreamChatView(
    private val fragment: Fragment,
    private val viewModel: ChatViewModel,
    private val liveStreamViewModel: LiveStreamViewModel,
    private val onPaywallClicked: (List<SubscriptionPlan>) -> Unit
) : LifecycleEventObserver {

    /**
     * Resolved on first use and then kept; requireView throws if the fragment has no view at that
     * moment, so setupViews must run only once the view exists.
     */
    private val rootView by lazy { fragment.requireView() }
    /**
     * These lateinit fields are set only in setupViews, so calling updatePaywallState or
     * showStatusMessage, or receiving ON_DESTROY, before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatView: RecyclerView
    private lateinit var writeComment: MessageInputWidget
    private lateinit var commentLayout: View
    private lateinit var premiumOverlay: View
    private lateinit var premiumContentCta: View
    private lateinit var chatAdapter: LiveChatAdapter
    private lateinit var messageInputWidgetVM: PostComposer

    fun setupViews(lifecycleOwner: LifecycleOwner) {
        val context = rootView.context
        chatView = rootView.findViewById(R.id.live_chat_view)
        writeComment = rootView.findViewById(R.id.write_comment)
        commentLayout = rootView.findViewById(R.id.bottom_bar)
        premiumContentCta = rootView.findViewById(R.id.premium_content_cta_chat)
        premiumOverlay = rootView.findViewById(R.id.premium_overlay_chat)

        chatView.layoutManager = LinearLayoutManager(context)

        chatAdapter = LiveChatAdapter(false)
        chatView.adapter = chatAdapter
        // Created before the observers below because the status observer writes into it through
        // showStatusMessage.
        messageInputWidgetVM = PostComposer(viewModel)

        writeComment.setSingleLineMode()
        writeComment.bind(lifecycleOwner, messageInputWidgetVM)

        viewModel.messagesLiveData.observe(lifecycleOwner) { submitChatMessage(it) }
        // Null states are skipped; every other state is turned into composer text.
        viewModel.statusLiveData.observe(lifecycleOwner) { state -> state?.let { showStatusMessage(it) } }

        viewModel.sendResultLiveData.observeEvent(lifecycleOwner) { success ->
            fragment.createDialog {
                setTitle(context.getString(R.string.live_stream_comment_fail))
                message = context.getString(R.string.live_stream_comment_fail_desc)
                setPositiveText(context.getString(R.string.ok_button))
            }.show()
        }

        fragment.showIfUnconfirmedForFragment()
        observeStreamState(lifecycleOwner)
    }

    fun updatePaywallState(subscriptions: List<SubscriptionPlan>) {
        val showPaywall = subscriptions.isNotEmpty()
        // Example: two required plans hide the input bar, show the overlay and disable chat in the
        // adapter; an empty list does the reverse.
        commentLayout.visibility = if(showPaywall) View.GONE else View.VISIBLE
        premiumOverlay.visibility = if(showPaywall) View.VISIBLE else View.GONE
        chatAdapter.setChatEnabled(!showPaywall)
        // The listener is replaced on each call, so the button always passes the plan list from
        // the latest call.
        premiumContentCta.setOnClickListener { onPaywallClicked(subscriptions) }
    }

    fun showStatusMessage(state: StreamAccessState) {
        // NOT_ALLOWED_PRIVATE_GROUP and STREAM_FINISHED map to the same new_comment string; any
        // state not listed yields null.
        @StringRes val messageResId = when(state) {
            StreamAccessState.NOT_ALLOWED_PRIVATE_GROUP -> R.string.new_comment
            StreamAccessState.NOT_ALLOWED_FREE_USER -> R.string.requires_premium_user
            StreamAccessState.FULL -> R.string.live_chat_too_full
            StreamAccessState.CONNECTING -> R.string.live_chat_connecting
            StreamAccessState.CONNECTION_ERROR -> R.string.live_chat_unable_to_connect
            StreamAccessState.STREAM_FINISHED -> R.string.new_comment
            else -> null
        }

        val message = messageResId?.let { rootView.context.getString(it) }
        // The status is shown as the composer's text rather than in a separate label; a null
        // message is passed through as is.
        messageInputWidgetVM.setText(message)
    }

    private fun observeStreamState(lifecycleOwner: LifecycleOwner) {
        liveStreamViewModel.state.observe(lifecycleOwner) { state ->
            when(state) {
                is LiveStreamViewModel.State.Initialized.StreamReady,
                is LiveStreamViewModel.State.Initialized.PreparingStream -> {
                    // An empty list clears any paywall shown earlier before the chat reconnects.
                    updatePaywallState(listOf())
                    viewModel.reconnect()
                }
                is LiveStreamViewModel.State.Initialized.BehindPaywall -> {
                    updatePaywallState(state.requiredSubscriptions)
                }
                is LiveStreamViewModel.State.Error, LiveStreamViewModel.State.Loading -> {
                    // probably don't do anything :)
                }
            }
        }
    }

    private fun submitChatMessage(l: ListState<ChatMessage>?) {
        l?.let(chatAdapter::submitState)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Views are built when the owner reaches ON_CREATE, and that owner becomes the one every
        // observer in setupViews is tied to.
        if (event == Lifecycle.Event.ON_CREATE) {
            setupViews(source)
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Releases the binding that setupViews made between the input widget and its composer.
            writeComment.unsubscribe()
        }
    }
}
