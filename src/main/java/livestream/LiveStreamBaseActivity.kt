/*
 * Sets up the broadcast activity's Hilt component and injection by hand, and exposes base activity
 * members and helpers to the screen. It also ties Rx 1 subscriptions to the resumed state.
 * Injection runs from the context-available callback, bindLiveData subscriptions are dropped in
 * onPause, and onDestroyView runs after the activity's own onDestroy.
 */
package livestream

import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import account.AccountRepository
import app.livestream2.LiveStreamManager
import app.media.PermissionRequester
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import rx.subscriptions.CompositeSubscription
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.domain.livechat.ArtistBroadcastActivity2

/**
 * Base of the creator's broadcast screen: the app's base activity, injected once its context is
 * available as Hilt does for a launched activity, with the helpers the screen calls.
 */
abstract class LiveStreamBaseActivity : BaseActionBarActivity(), GeneratedComponentManager<Any> {

    /**
     * The activity component implements this; its one method takes the concrete broadcast
     * activity.
     */
    interface Injector {
        fun injectArtistBroadcast(activity: ArtistBroadcastActivity2)
    }

    private val componentManager by lazy { ActivityComponentManager(this) }
    private val resumeSubscriptions = CompositeSubscription()

    /**
     * ComponentActivity dispatches context-available listeners from onCreate before its body, so
     * injected members are ready in a subclass's onCreate. The cast makes any subclass other than
     * ArtistBroadcastActivity2 throw.
     */
    init {
        addOnContextAvailableListener { (generatedComponent() as Injector).injectArtistBroadcast(this as ArtistBroadcastActivity2) }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    abstract fun onStreamStateChanged(live: Boolean, streamId: String, groupKey: String?)

    abstract fun handleDeepLink(arguments: DeepLinkArguments?)

    abstract fun onError(error: Throwable)

    /** The screen's views are gone: called as the activity is destroyed. */
    open fun onDestroyView() {}

    /**
     * These accessors hand out liveStreamRepository, accountRepository and permissionHelper, which
     * this class does not declare, under the types the screen uses.
     */
    fun currentLiveStreamManager(): LiveStreamManager = liveStreamRepository

    fun accountRepository(): AccountRepository = accountRepository

    fun requestPermissionHandler(): PermissionRequester = permissionHelper

    /** The screen that owns the bandwidth test, with the group it streams to. */
    fun bandwidthFragmentOwner(): LiveStreamBaseActivity = this

    /**
     * Null when the activity was started without the group_key_param extra.
     */
    fun groupKey(): String? = intent?.getStringExtra("group_key_param")

    /**
     * message is a string resource id.
     */
    fun showToast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showError(message: String?) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    /** Follows the values while the screen is resumed. */
    fun <T> bindLiveData(values: rx.Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // Subscriptions pile up in one CompositeSubscription until onPause clears it. clear leaves
        // it usable, so binding again on the next resume works.
        resumeSubscriptions.add(values.subscribe({ onNext(it) }, { onError(it) }))
    }

    override fun onPause() {
        resumeSubscriptions.clear()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyView()
    }
}
