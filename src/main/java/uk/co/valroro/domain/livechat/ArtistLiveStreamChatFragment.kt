/*
 * Shows a live stream's chat as a vertical list inside a fragment. The injected provider builds a
 * ChatViewModel the first time it is needed, and onViewCreated connects a RecyclerView to a
 * LiveChatAdapter that is fed the view model's message states. Every onResume asks the view model
 * to reconnect.
 */
package uk.co.valroro.domain.livechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.livestream.ChatViewModel
import app.livestream.LiveChatAdapter
import app.pagelist.ListState
import chat.ChatMessage
import app.ui.LambdaViewModelFactory
import javax.inject.Provider as a_2
import javax.inject.Inject
import uk.co.valroro.odins.R

abstract class ArtistLiveStreamChatFragment : Fragment() {

    /**
     * Must be injected before viewModel is first read, which happens in onResume or onViewCreated,
     * or reading the lateinit throws.
     */
    @Inject lateinit var chatViewModelProvider: a_2<ChatViewModel>
    /**
     * Scoped to this fragment through ViewModelProvider, so the factory lambda runs only when no
     * ChatViewModel is already stored for it; later reads return the cached instance.
     */
    private val viewModel: ChatViewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory(chatViewModelProvider::get)
        )[ChatViewModel::class.java]
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the chat reconnects after each time the
        // fragment comes back to the foreground.
        viewModel.reconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh adapter is created for each view, because the old view and its adapter go away
        // when the view is destroyed.
        val chatAdapter = LiveChatAdapter(true)
        val chatView: RecyclerView = view.findViewById(R.id.live_chat_view)

        chatView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = chatAdapter
        }

        // Bound to viewLifecycleOwner so the observer is removed with the view and never touches a
        // stale adapter.
        viewModel.messagesLiveData.observe(viewLifecycleOwner) { submitChatMessage(chatAdapter, it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_artist_livestream_chat, container, false)
    }

    companion object {
        /**
         * A null state is ignored; a non-null one replaces the adapter's current list state.
         */
        private fun submitChatMessage(chatAdapter: LiveChatAdapter, l: ListState<ChatMessage>?) {
            l?.let(chatAdapter::submitState)
        }
    }

    class EntryPoint : ArtistLiveStreamChatFragmentBase()
}
