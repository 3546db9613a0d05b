/*
 * Connects a lifecycle owner to the GIF picker. The launcher is registered on ON_CREATE, because
 * AndroidX requires registration before the owner is started. open stores the callback, then
 * launches. Only the latest callback is kept, and an open before ON_CREATE does nothing because
 * the launcher is still null.
 */
package uk.co.valroro.domain.giphy

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

/**
 * Opens the GIF picker (GiphyActivity) and hands the chosen GIF, or null when none was chosen, to
 * the callback of the last open call. Observing a fragment's lifecycle, it registers for the
 * picker's result when the fragment is created.
 */
class GiphyNavigation : LifecycleEventObserver {
    private var launcher: ActivityResultLauncher<Unit?>? = null
    private var onResult: ((GifResult?) -> Unit)? = null

    class PickGifContract : ActivityResultContract<Unit?, GifResult?>() {
        override fun createIntent(context: Context, input: Unit?): Intent = Intent(context, GiphyActivity::class.java)

        /**
         * A result other than RESULT_OK, such as leaving with back, gives null, and so does a
         * missing extra.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): GifResult? =
            if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra(GiphyActivity.RESULT_KEY) else null
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE && source is ActivityResultCaller) {
            // A source that cannot register for results leaves the launcher null, so open then
            // never launches.
            launcher = source.registerForActivityResult(PickGifContract()) { onResult?.invoke(it) }
        }
    }

    fun open(onResult: (GifResult?) -> Unit) {
        this.onResult = onResult
        launcher?.launch(null)
    }
}
