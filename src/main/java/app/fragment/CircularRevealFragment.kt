package app.fragment

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.ui.share.ScreenConfig
import app.ui.share.findBottomNav
import uk.co.valroro.odins.R
import kotlin.math.max

/**
 * Fragment revealing its content with a circular clipped reveal centred on the FAB coordinates.
 *
 *
 * Pass the FAB coordinates via [createArgs]; [animateShow] and [animateHide] control the reveal.
 *
 *
 * During [onCreateView] the fragment's layout is added to the content container of the reveal layout.
 */
open class CircularRevealFragment : ListFragment() {
    /**
     * Argument keys read back in onCreateView; both must be written by createArgs or the reveal
     * centre falls back to 0,0.
     */
    companion object Factory {
        val keyFabX = "KEY_FAB_X"

        val keyFabY = "KEY_FAB_Y"

        fun createArgs(fabX: Int, fabY: Int): Bundle {
            val args = Bundle()
            args.putInt(keyFabX, fabX)
            args.putInt(keyFabY, fabY)
            return args;
        }
    }

    private var fabX: Int = 0

    private var fabY: Int = 0

    /**
     * The list view built by the parent is nested inside the reveal layout's content container, so
     * the returned root is the reveal layout, not the list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.circular_reveal_activity, container, false)
        val contentView = root.findViewById<ViewGroup>(R.id.content)
        contentView.addView(view)
        contentView.setBackgroundColor(backgroundColor())
        // Missing arguments give 0, which centres the reveal on the top-left corner of the
        // content.
        fabX = arguments?.getInt(keyFabX) ?: 0
        fabY = arguments?.getInt(keyFabY) ?: 0
        return root
    }

    /**
     * Triggers hide (not finish!) animation
     */
    fun animateHide() {
        onBeforeHide()
        val view = requireView().findViewById<View>(R.id.content)
        // Posted so width and height are measured before the radius is taken; before layout both
        // would be 0.
        view.post {
            // shrink from the full size down to the FAB position, then hide the content
            val anim = ViewAnimationUtils.createCircularReveal(view, fabX, fabY, max(view.width, view.height).toFloat(), 0f)
            anim.duration = resources
                        .getInteger(android.R.integer.config_mediumAnimTime).toLong()
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // The content stays GONE after the hide, which is the state canExit treats as
                    // ready to leave.
                    view.visibility = View.GONE
                    onRevealHidden()

                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            anim.start()
        }
    }

    open fun onBeforeHide() {
        //do nothing
    }

    open fun onRevealHidden() {
        //do nothing
    }

    /**
     * Triggers show animation
     */
    fun animateShow() {
        val contentView = requireView().findViewById<View>(R.id.content)
        // Posted for the same reason as the hide: the end radius needs the measured size.
        contentView.post {
            // grow from the FAB position (start radius is zero) to the full size
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            val anim = ViewAnimationUtils.createCircularReveal(contentView, fabX, fabY, 0f, max(contentView.width, contentView.height).toFloat())
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                // The fragment may be detached by the time the animation ends, so the hook runs
                // only while it is still added.
                override fun onAnimationEnd(animation: Animator) {
                    if (isAdded)
                        onRevealShown()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            anim.duration = resources
                        .getInteger(android.R.integer.config_mediumAnimTime).toLong()
            // Made visible just before start so a content that was GONE from a previous hide can
            // be revealed again.
            contentView.visibility = View.VISIBLE
            anim.start()
        }
    }

    open fun onRevealShown() {
        onRevealFinished()
    }

    /**
     * Called once the content is fully revealed.
     */
    open fun onRevealFinished() {
    }

    /**
     * The layout of the revealed content.
     */
    open fun layoutId(): Int = 0

    override fun getLayoutResId(): Int = layoutId()

    /**
     * The colour behind the revealed content.
     */
    open fun backgroundColor(): Int = 0

    /**
     * The bottom navigation's visibility while the screen shows.
     */
    open fun bottomBarVisibility(): Int = View.VISIBLE

    override fun getLayoutMode(): Int = bottomBarVisibility()

    /**
     * The toolbar of the screen.
     */
    open fun toolbarConfig(): ScreenConfig = ScreenConfig.forList(false)

    /**
     * Back pressed on the screen: true when the screen handled it and stays; false lets the back
     * press go on.
     */
    open fun onBackPressed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!onBackPressed()) {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    /**
     * Exit is allowed only when the content is absent or not visible; otherwise the hide animation
     * starts and the back press is held until it completes.
     */
    override fun canExit(): Boolean {
        val contentView = view?.findViewById<View>(R.id.content)
        return (contentView == null || contentView.visibility != View.VISIBLE).also { canExit ->
                if (!canExit) animateHide()
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        belowBottomBarVisibility = findBottomNav()?.visibility
        super.onViewCreated(view, savedInstanceState)
        // The reveal starts each time the view is created, including re-creation after a
        // back-stack return.
        animateShow()
    }

    /** The bottom navigation as the screen below showed it, given back when this screen's view goes. */
    private var belowBottomBarVisibility: Int? = null

    override fun onDestroyView() {
        super.onDestroyView()
        belowBottomBarVisibility?.let { findBottomNav()?.visibility = it }
    }

    override fun getScreenConfig() = toolbarConfig()
}
