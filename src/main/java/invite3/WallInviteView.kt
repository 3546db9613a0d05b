/*
 * Shows a wall invite widget whose action button calls invite on the bound view model. bind drops
 * any earlier view model and stores the new one, and unsubscribe clears it. No LiveData is
 * observed, so the LifecycleOwner argument is unused. Views are looked up once by id and then
 * cached.
 */
package invite3

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelView
import clicks.bind as onClick
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DLinearLayout

class WallInviteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<WallInviteViewModel> {
    override var vm: WallInviteViewModel? = null
    private val viewCache = mutableMapOf<Int, View?>()

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_wall_invite, this, true)

        // Reads vm when tapped rather than when the listener is set, so it always reaches the
        // current binding, or does nothing while unbound.
        findViewCached<DLinearLayout>(ViewIds.invite_member_action_button).onClick { vm?.invite() }
    }

    override fun bind(owner: LifecycleOwner, vm: WallInviteViewModel) {
        unsubscribe()

        this.vm = vm
    }

    override fun unsubscribe() {
        vm = null
    }

    /**
     * Neither attach hook does anything yet.
     */
    fun onAttached() {

    }

    fun onDetached() {

    }

    /**
     * Ids whose lookup returns null are not cached and are retried on each call.
     */
    private fun <T : View> findViewCached(@IdRes id: Int): T {
        var view = viewCache.get(id)

        if (view == null) {
            view = findViewById<T>(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }

        return view as T
    }
}
