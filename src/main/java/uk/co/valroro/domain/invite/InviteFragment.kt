/*
 * Shows an invite screen with a title, an invite link, a copy button and a share button, all
 * driven by an InviteLinkViewModel. When the view is created, the fragment connects the view
 * model's message pipe to the root view and a snackbar, and starts a load through retry. It then
 * adjusts the host activity's chrome and observes the model and load-state LiveData. The copy
 * button's label and spinner follow LinkLoadState, and texts emitted by the link subject go to the
 * share helper. accountRepository and inviteTracker must be assigned before viewModel is first
 * read, because the lazy factory uses them.
 */
package uk.co.valroro.domain.invite

import account.AccountRepository
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import clicks.bind
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.ui.share.ScreenConfig
import app.fragment.getFloatingButton
import invite.BaseFragment
import invite.InviteLinkViewModel
import invite.InviteModel
import invite.LinkLoadState
import invite2.InviteTracker
import kotlinx.android.synthetic.main.invite_fragment.*
import messagepipe.MessagePipeObserverFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.media.ShareHelper
import app.ui.LambdaViewModelFactory
import app.ui.setNavigationBarColor2
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import uk.co.valroro.odins.R
import views.hide
import views.unhide

class InviteFragment : BaseFragment() {
    private lateinit var messagePipeObserver: MessagePipeHandlerObserver

    companion object {
        private const val goneFlag = View.GONE
        private const val visibleFlag = View.VISIBLE

    }

    /**
     * Read by the view model factory on first access; reading viewModel before both are assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var accountRepository: AccountRepository
    lateinit var inviteTracker: InviteTracker

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider, so one
     * instance survives view recreation.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory {
                InviteLinkViewModel(requireContext().applicationContext as Application, accountRepository, inviteTracker)
            })
            .get(InviteLinkViewModel::class.java)
    }

    private val contentObserver = Observer<InviteModel> { updateContent(it) }
    private val stateObserver = Observer<LinkLoadState> { updateCopyButton(it) }

    /**
     * Replaced with a new instance rather than disposed in onDestroyView, because a disposed
     * CompositeDisposable immediately disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()

    /**
     * Rebuilt from the context on every read.
     */
    private val screenConfig: ScreenConfig
        get() = ScreenConfig.fromContext(requireContext())

    private val actionBarVisibility: Int
        get() = visibleFlag

    private val bottomNavVisibility: Int
        get() = goneFlag

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.invite_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The same observer instances are registered again with a new viewLifecycleOwner on each
        // view creation. LiveData rejects an observer that is already attached to a different
        // owner, so they are detached here.
        viewModel.getInviteModelLiveData().removeObserver(contentObserver)
        viewModel.getStateLiveData().removeObserver(stateObserver)
        // clear disposes the share subscription; a fresh container is then assigned for the next
        // onViewCreated.
        disposables.clear()
        disposables = CompositeDisposable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getFloatingButton()?.setVisibility(goneFlag)
        // Creates the observer, which looks up invite_root, so this must run after the view
        // exists.
        messagePipeObserver = MessagePipeObserverFactory.create(
            this,
            invite_root,
            activity?.findViewById(R.id.error_snackbar)
        )
        // Pipe messages are observed only for the lifetime of this view.
        messagePipeObserver.observePipe(viewLifecycleOwner, viewModel)

        // Starts loading the link each time the view is created, even when the view model survives
        // from an earlier view.
        viewModel.retry()

        applyHostChrome()

        viewModel.getInviteModelLiveData().observe(viewLifecycleOwner, contentObserver)
        viewModel.getStateLiveData().observe(viewLifecycleOwner, stateObserver)

        // Touching the link field does not focus it, so no keyboard opens; copying goes through
        // the copy button.
        invite_link.isFocusableInTouchMode = false
        invite_link.clearFocus()
        invite_copy_button.bind { viewModel.copyInviteLink() }
        share_button.bind { viewModel.shareInvite() }

        disposables.add(
            viewModel.getLinkSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { shareInviteText(it) }
        )
    }

    /**
     * COPY and RETRY both hide the spinner and show the label, differing only in the label's text;
     * LOADING shows only the spinner.
     */
    private fun updateCopyButton(state: LinkLoadState) {
        when (state) {
            LinkLoadState.COPY -> {
                invite_copy_button_progress.hide()
                invite_copy_button_text.unhide()
                invite_copy_button_text.setText(R.string.copy_text)
            }
            LinkLoadState.LOADING -> {
                invite_copy_button_progress.unhide()
                invite_copy_button_text.hide()
            }
            LinkLoadState.RETRY -> {
                invite_copy_button_progress.hide()
                invite_copy_button_text.unhide()
                invite_copy_button_text.setText(R.string.retry)
            }
        }
    }


    private fun updateContent(content: InviteModel) {
        invite_title.text = content.getTitle()
        invite_link.setText(content.getLink())
    }


    /**
     * Hides the bottom navigation, shows the action bar and sets a black navigation bar on the
     * host activity. Each view lookup is null-safe, so a host that lacks one of these views skips
     * that step, but requireActivity throws if the fragment is detached.
     */
    private fun applyHostChrome() {
        (activity as? BaseActionBarActivity)?.apply {
            playerController.applySettings(this, screenConfig)
        }
        requireActivity().setNavigationBarColor2(Color.BLACK)
        activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.setVisibility(bottomNavVisibility)
        activity?.findViewById<View>(R.id.actionbar_layout)?.setVisibility(actionBarVisibility)
        val toolbar = activity?.findViewById<Toolbar>(R.id.tb)
        // The cast to a nullable type lets a missing toolbar pass as null, but it throws
        // ClassCastException if the toolbar's params are not AppBarLayout params. Setting the
        // flags to 0 stops the toolbar from scrolling away with the content.
        val toolbarParams = toolbar?.layoutParams as AppBarLayout.LayoutParams?
        toolbarParams?.scrollFlags = 0
        toolbar?.layoutParams = toolbarParams
    }

    private fun shareInviteText(text: String) {
        ShareHelper().apply {
            // The emitted text is passed as the body of the share.
            sendText("", requireActivity(), text)
        }
    }
}
