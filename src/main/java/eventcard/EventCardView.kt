/*
 * Holds an event card row's view model: bind stores it and unsubscribe drops it, so vm is non-null
 * only between those two calls. The lifecycle owner passed to bind goes unused.
 */
package eventcard

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelView
import model.Identifiable

/**
 * The wall's event card row (WallEndlessList); it holds the row's view model while bound.
 */
class EventCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), ViewModelView<Identifiable> {

    override var vm: Identifiable? = null

    override fun bind(lifecycleOwner: LifecycleOwner, vm: Identifiable) {
        this.vm = vm
    }

    override fun unsubscribe() {
        vm = null
    }
}
