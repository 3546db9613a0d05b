/*
 * A FrameLayout that holds a bound RequestMembershipWidgetViewModel and turns taps anywhere on the
 * card into a header refresh request. bind keeps the view model and ignores the lifecycle owner;
 * unsubscribe drops it.
 */
package imagecard

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelView
import app.membership.RequestMembershipWidgetViewModel

/**
 * The membership request card of a group wall (FeedItem.RequestMembershipWallItem); a tap asks
 * its listener to refresh the header.
 */
class ImageCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), ViewModelView<RequestMembershipWidgetViewModel> {

    override var vm: RequestMembershipWidgetViewModel? = null

    init {
        // A tap does nothing when no view model is bound or it has no listener; the listener
        // receives the view model itself.
        setOnClickListener { vm?.let { it.listener?.onHeaderRefresh(it) } }
    }

    override fun bind(lifecycleOwner: LifecycleOwner, vm: RequestMembershipWidgetViewModel) {
        this.vm = vm
    }

    override fun unsubscribe() {
        vm = null
    }
}
