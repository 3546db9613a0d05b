/*
 * Keeps an account invite link and its load state for a screen. loadInviteLink checks
 * connectivity, sets LOADING, fetches the link off the main thread, then stores it in the
 * InviteModel LiveData and moves to COPY, or moves to RETRY on failure. shareInvite and
 * copyInviteLink both go through withInviteModel, so they only act in COPY. Sharing pushes text to
 * a PublishSubject; copying writes to the clipboard and posts a message. Load subscriptions are
 * held in one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package invite

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import account.AccountRepository
import app.disposable.Disposables
import app.messages.MessagePoster

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import invite2.InviteTracker

import redirect.Connectivity

import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class InviteLinkViewModel(
    private val context: Application,
    private val accountRepository: AccountRepository,
    private val inviteTracker: InviteTracker,
    initState: LinkLoadState = LinkLoadState.COPY
) : ViewModel(), MessagePoster, Disposables {

    /**
     * Holds the load subscriptions so that onCleared can drop them and no result reaches the
     * LiveData afterwards.
     */
    private val trash = CompositeDisposable()

    private val messageLiveData: MutableLiveData<MessagePoster.MessageState> = MutableLiveData()

    /**
     * Starts with the default title and an empty link, so getInviteModel has a value before any
     * load finishes.
     */
    private val inviteModelLiveData: MutableLiveData<InviteModel> =
        MutableLiveData<InviteModel>().also { it.value = InviteModel().withDefaultTitle(context) }
    /**
     * As a PublishSubject it replays nothing: only observers subscribed when shareInvite runs get
     * the text.
     */
    private val linkSubject: PublishSubject<String> = PublishSubject.create()
    private val stateLiveData = MutableLiveData<LinkLoadState>()


    init {
        // The default of COPY lets copy and share run before any load, using the empty initial
        // link.
        stateLiveData.value = initState
    }

    override val message: MutableLiveData<MessagePoster.MessageState>
        get() = messageLiveData

    override fun getTrash(): CompositeDisposable {
        return trash
    }

    /**
     * clear() disposes every held subscription but leaves the container usable.
     */
    override fun onCleared() {
        getTrash().clear()
    }

    /**
     * Link loading state live data.
     */
    fun getStateLiveData(): MutableLiveData<LinkLoadState> {
        return stateLiveData
    }

    fun getInviteModelLiveData(): MutableLiveData<InviteModel> = inviteModelLiveData

    /**
     * Returns the current InviteModel, or an empty one if none is set.
     */
    fun getInviteModel(): InviteModel = inviteModelLiveData.value ?: InviteModel()

    /**
     * Returns the subject that emits the invite share text when [shareInvite] is called.
     */
    fun getLinkSubject(): PublishSubject<String> {
        return linkSubject
    }


    /**
     * Perform action with InviteModel
     * @param action action to perform with InviteModel
     */
    fun withInviteModel(action: (InviteModel) -> Unit) {
        // A null state counts as COPY.
        when (stateLiveData.value ?: LinkLoadState.COPY) {
            LinkLoadState.COPY -> action(getInviteModel())

            // In RETRY the action is dropped and a reload starts, so the caller must trigger the
            // action again once the state becomes COPY.
            LinkLoadState.RETRY -> loadInviteLink()

            else -> postError(BasicError(1, context.getString(R.string.link_not_loaded)))
        }
    }

    /**
     * Checks for network connectivity
     *
     * @return `true` if offline, after posting the no-network message, `false` otherwise
     */
    fun ensureConnected(): Boolean {
        // Returns true when offline, so callers stop on true.
        return if (!Connectivity.isConnected(context)) {
            postNoNetwork()
            true
        } else {
            false
        }
    }

    /**
     * Shares invite.
     */
    fun shareInvite() =
        withInviteModel {
            // The share text is formatted from the app name and the current link, then emitted to
            // subscribers of getLinkSubject.
            linkSubject.onNext(
                context.getString(
                    R.string.share_invite, context.getString(R.string.app_name), it.getLink()
                )
            )
            // Tracked only after the text has been emitted.
            inviteTracker.trackShare()
        }


    /**
     * Copies link to clipboard.
     */
    fun copyInviteLink() {
        // Like sharing, this runs only in COPY.
        withInviteModel {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(
                context.getString(R.string.invite_link), inviteModelLiveData.value?.getLink() ?: ""
            )
            // If no clipboard service is returned, nothing is copied.
            clipboard?.setPrimaryClip(clip)
            postMessage(
                context.getString(R.string.invitation_link_copied),
                MessagePoster.MessageStyle.GREEN
            )
            inviteTracker.trackCopy()
        }
    }

    /**
     * Loads invite link.
     */
    fun loadInviteLink() {
        // Offline, no request is made and the state goes straight to RETRY.
        if (ensureConnected()) {
            stateLiveData.value = LinkLoadState.RETRY
            return
        }

        // Set before subscribing so that withInviteModel rejects copy and share while the request
        // runs.
        stateLiveData.value = LinkLoadState.LOADING

        // Work runs on the io scheduler and results are observed on the main thread, where
        // LiveData.value may be set.
        val disposable = accountRepository.getReferralInviteLink()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                stateLiveData.value = result.foldTo({ basicError ->
                    postError(basicError)
                    // A BasicError result is posted and leaves the state at RETRY, so the next
                    // copy or share reloads.
                    LinkLoadState.RETRY
                }) { accountInvite ->
                    inviteModelLiveData.value = getInviteModel().withLink(accountInvite.invite_link?.url ?: "")
                    LinkLoadState.COPY
                }
            }, {
                // Load errors only go to the default handling; the state is not changed here
                onThrowable(it) { LinkLoadState.RETRY }
            })
        // Without this, the subscription would outlive the ViewModel.
        getTrash().add(disposable)
    }

    /**
     * Retry control. Reloads the link.
     */
    fun retry() = loadInviteLink()
}
