/*
 * Pages through media items in a ViewPager fed by MediaPagerAdapter, with a dot indicator and
 * left/right arrows that appear and then fade out within a few seconds. bind observes
 * ImageListVM.state. Each state replaces the adapter items, toggles the indicator, may refix the
 * pager size and restores vm.selectedIndex. Page selections write back to selectedIndex, and page
 * taps arrive through PageClickListener and go to dispatchItemClick. Pending fade animators are
 * kept in a list and cancelled whenever the arrows are recomputed or the binding is dropped.
 */
package uk.co.valroro.widgets.image

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.ui.attrs.getIntAttr
import app.ui.attrs.withStyledAttributes
import clicks.bind as clicks
import postdetail.ImageListState
import postdetail.ImageListVM
import postdetail.MediaPagerAdapter
import app.imageviewer.PageClickListener
import kotlin.math.max
import kotlin.math.min
import me.relex.circleindicator.CircleIndicator
import uk.co.valroro.odins.R.styleable as ImageListStyleable
import uk.co.valroro.odins.R.id as ViewIds
import ui.theme.ThemeColor
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DFrameLayout
import uk.co.valroro.view.ViewPagerMeasure
import app.lifecycle.ViewModelView

public class ImageHorizontalListWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), ViewModelView<ImageListVM>, PageClickListener {

    // region Boilerplate
    private var viewModel: ImageListVM? = null
    private val views = mutableMapOf<Int, View>()

    public override var vm: ImageListVM?
        get() = viewModel
        set(value) { viewModel = value }

    public fun getViewById(id: Int): View? {
        return views.getOrPut(id) { findViewById(id) ?: return null }
    }
    // endregion

    public var listType: Int = MODE_ASPECT
        set(value) {
            field = value
            // The initializer sets the field directly, bypassing this setter, so the adapter only
            // receives a mode when init reads the styled attribute.
            adapter.mode = value
        }

    private val animators = mutableListOf<ViewPropertyAnimator>()
    private val adapter: MediaPagerAdapter = MediaPagerAdapter(context)
    /**
     * -1 means the arrows have never been shown, which setMediaList uses to start a fresh display
     * window.
     */
    private var lastShownTime: Long = -1

    private val observer = Observer<ImageListState> {
        state -> onMediaChanged(state)
    }

    init {
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.widget_image_horizontal_list, this, true)

        context.withStyledAttributes(attrs, ImageListStyleable.ImageHorizontalListWidget) {
            // The first styleable attribute is read, falling back to MODE_ASPECT.
            listType = it.getIntAttr(0, MODE_ASPECT)
        }

        (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).adapter = this.adapter

        (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Passing lastShownTime keeps the original window, so scrolling re-runs the fades
                // with the remaining time instead of granting a fresh three seconds.
                updateArrows(lastShownTime)
            }

            override fun onPageSelected(position: Int) {
                // This keeps the view model's selection in step with swipes, and the arrows and
                // setMediaList both read it back.
                vm?.selectedIndex = position
                "POSITION: $position"
            }

            override fun onPageScrollStateChanged(pagerState: Int) {}
        })

        adapter.listener = this

        (getViewById(ViewIds.content_image_container_left_arrow) as DFrameLayout).run {
            // The left arrow steps back one page but never below 0.
            clicks {
                (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).currentItem = max(0, (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).currentItem - 1)
            }
        }
        (getViewById(ViewIds.content_image_container_right_arrow) as DFrameLayout).run {
            // The right arrow steps forward but is clamped to the last page. For example, with 3
            // pages and page 2 showing, the pager stays on page 2.
            clicks {
                (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).currentItem = min(adapter.count - 1, (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).currentItem + 1)
            }
        }

        setupIndicator()
    }

    override fun bind(owner: LifecycleOwner, vm: ImageListVM) {
        unsubscribe()

        this.vm = vm
        // The adapter gets the same owner so its pages can follow that lifecycle.
        adapter.lifecycleOwner = owner

        vm.state.observe(owner, observer)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Adapt the ViewPager to the new parent size.
        if (measuredWidth != adapter.screenWidth) {
            adapter.screenWidth = measuredWidth
            adapter.recalculateMaxHeight()
            (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).setFixedSize(adapter.screenWidth, adapter.maxItemHeight)
            adapter.updateLayout()
        }
    }

    override fun unsubscribe() {
        cancelAnimations()

        vm?.state?.removeObserver(observer)
        vm = null
    }

    private fun setMediaList(state: ImageListState?) {
        if (state == null) return

        cancelAnimations()

        // updateItems reports whether the new items need the pager size fixed again.
        val fixSize = adapter.updateItems(state.items)

        (getViewById(ViewIds.content_image_indicator) as CircleIndicator).visibility = if (state.showIndicator) View.VISIBLE else View.GONE

        if (fixSize) {
            (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).setFixedSize(adapter.screenWidth, adapter.maxItemHeight)
            adapter.updateLayout()
        }

        // The stored selection is reapplied after the items are replaced.
        vm?.selectedIndex?.let { (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).currentItem = it }

        // The first state starts the window now, and later states reuse the original start time.
        updateArrows(if (lastShownTime == -1L) System.currentTimeMillis() else lastShownTime)
    }

    public fun cancelAnimations() {
        // Cancelling makes FadeOutListener keep the arrow's current visibility rather than hiding
        // it.
        animators.forEach { it.cancel() }
        animators.clear()
    }

    public fun fadeOut(view: View, delay: Long) {
        // Alpha is reset so a fade cut off midway starts again from fully visible.
        view.alpha = 1f

        val animator = view.animate()
            .alpha(0f)
            .setStartDelay(delay)
            .setDuration(ANIM_FADE_OUT_DURATION)
            .setListener(FadeOutListener(view))

        animators.add(animator)
    }

    public fun onResume() {}

    public fun onPause() {}

    /**
     * Shows the first page again.
     */
    public fun scrollToStart() {
        (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).currentItem = 0
    }

    override fun onPageClick(position: Int) {
        vm?.dispatchItemClick(position)
    }

    public fun setupIndicator() {
        val indicator = findViewById<CircleIndicator>(R.id.dots_indicator)
        indicator.setViewPager((getViewById(ViewIds.content_image_pager) as ViewPagerMeasure))
        // The indicator's own observer redraws its dots on data changes. The next observer hides
        // it when there are fewer than two pages, so 1 item gives GONE.
        adapter.registerDataSetObserver(indicator.dataSetObserver)

        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                val ad = (getViewById(ViewIds.content_image_pager) as ViewPagerMeasure).adapter
                val c = if (ad == null) 0 else ad.count
                indicator.visibility = if (c > 1) View.VISIBLE else View.GONE
            }
        })

        // The selected dot uses POST_TINT, and the other dots use POST_TEXT.
        val dotSelected = ThemeColor.POST_TINT.colorInt(context)
        val dotNotSelected = ThemeColor.POST_TEXT.colorInt(context)
        indicator.tintIndicator(dotSelected, dotNotSelected)
    }

    public fun updateArrows(time: Long = System.currentTimeMillis()) {
        cancelAnimations()

        // This is the time left in the window. For example, if the window started 1200 ms ago,
        // 3000 − 1200 gives 1800 ms before the fade begins.
        val duration = SHOW_ARROW_DURATION - (System.currentTimeMillis() - time)
        lastShownTime = time

        // Once the window has passed, both arrows are hidden at once and no fade is started.
        if (duration < 0) {
            (getViewById(ViewIds.content_image_container_left_arrow) as DFrameLayout).visibility = View.GONE
            (getViewById(ViewIds.content_image_container_right_arrow) as DFrameLayout).visibility = View.GONE
            return
        }

        // The left arrow shows only past the first page, and a missing vm counts as index 0.
        if ((vm?.selectedIndex ?: 0) > 0) {
            (getViewById(ViewIds.content_image_container_left_arrow) as DFrameLayout).visibility = View.VISIBLE

            (getViewById(ViewIds.content_image_container_left_arrow) as DFrameLayout).let { fadeOut(it, duration) }
        } else {
            (getViewById(ViewIds.content_image_container_left_arrow) as DFrameLayout).visibility = View.GONE
        }

        // The right arrow shows while selectedIndex is below commentCount − 1. With commentCount 4
        // and index 3, it is hidden.
        if ((vm?.selectedIndex ?: 0) < (vm?.commentCount ?: 0) - 1) {
            (getViewById(ViewIds.content_image_container_right_arrow) as DFrameLayout).visibility = View.VISIBLE

            (getViewById(ViewIds.content_image_container_right_arrow) as DFrameLayout).let { fadeOut(it, duration) }
        } else {
            (getViewById(ViewIds.content_image_container_right_arrow) as DFrameLayout).visibility = View.GONE
        }
    }

    private fun onMediaChanged(state: ImageListState?) {
        setMediaList(state)
    }

    public companion object {

        /**
         * This is the list mode used when the layout attribute is absent.
         */
        private const val MODE_ASPECT = 1

        /**
         * Milliseconds the arrows stay before fading; the fade itself then takes
         * ANIM_FADE_OUT_DURATION.
         */
        private const val SHOW_ARROW_DURATION = 3000L
        private const val ANIM_FADE_OUT_DURATION = 600L
    }
}
