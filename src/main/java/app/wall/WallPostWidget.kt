/*
 * Renders one wall post card from a WallPostViewModel: it inflates the card layout, binds each
 * child widget to the matching child model and observes two LiveData values. The section list
 * decides which views are visible, and the post decides whether two rotated corner ribbons showing
 * its first required plan replace the dot menu. bind is the entry point and first drops any
 * earlier model, so a reused view stops reacting to an old post; unsubscribe undoes the binding.
 */
package app.wall

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import app.posts2.WallPost
import billing5.SubscriptionPlan
import paywall.ui.bindImage
import paywall.ui.displayName
import uk.co.valroro.odins.R
import uk.co.valroro.widgets.author.AuthorWidget
import uk.co.valroro.widgets.button.ButtonWidget
import uk.co.valroro.widgets.dotmenu.DotMenuWidget
import uk.co.valroro.widgets.image.ImageHorizontalListWidget
import uk.co.valroro.widgets.link.LinkWidget
import uk.co.valroro.widgets.paragraph.ParagraphWidget
import uk.co.valroro.widgets.poll.PollWidget
import uk.co.valroro.widgets.processing.ProcessingImageWidget
import uk.co.valroro.widgets.social.SocialActionWidget

class WallPostWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<WallPostViewModel> {
    /**
     * Kept so bindWidgets can rebind children later; null means unbound.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    override var vm: WallPostViewModel? = null

    private val authorWidget: AuthorWidget
    private val paragraphWidget: ParagraphWidget
    private val processingWidget: ProcessingImageWidget
    private val linkWidget: LinkWidget
    private val pollWidget: PollWidget
    private val buttonWidget: ButtonWidget
    private val imageListWidget: ImageHorizontalListWidget
    private val socialWidget: SocialActionWidget
    private val dotMenuWidget: DotMenuWidget
    private val ssRibbon1: View
    private val ssRibbonImage: ImageView
    private val ssRibbonText: TextView
    private val ssRibbon2: View
    private val noCommentsAllowedContainer: View
    private val bottomDivider: View

    /**
     * Each section is visible only when its type is in the list, so an empty list hides all nine
     * views; types with no view here, such as STICKER, change nothing, and the dot menu, ribbons
     * and divider are left alone.
     */
    private val componentsObserver = Observer<List<PostComponentType>> { componentTypeList ->
        authorWidget.visibility = if (componentTypeList.contains(PostComponentType.AUTHOR)) View.VISIBLE else View.GONE
        paragraphWidget.visibility =
            if (componentTypeList.contains(PostComponentType.PARAGRAPH)) View.VISIBLE else View.GONE
        processingWidget.visibility =
            if (componentTypeList.contains(PostComponentType.PROCESSING)) View.VISIBLE else View.GONE
        linkWidget.visibility = if (componentTypeList.contains(PostComponentType.LINKS)) View.VISIBLE else View.GONE
        pollWidget.visibility = if (componentTypeList.contains(PostComponentType.POLL)) View.VISIBLE else View.GONE
        buttonWidget.visibility = if (componentTypeList.contains(PostComponentType.BUTTON)) View.VISIBLE else View.GONE
        imageListWidget.visibility =
            if (componentTypeList.contains(PostComponentType.IMAGE_LIST)) View.VISIBLE else View.GONE
        socialWidget.visibility =
            if (componentTypeList.contains(PostComponentType.SOCIAL_ACTIONS)) View.VISIBLE else View.GONE
        noCommentsAllowedContainer.visibility =
            if (!componentTypeList.contains(PostComponentType.NO_COMMENT_ALLOWED)) View.GONE else View.VISIBLE
    }

    /**
     * Only the first required plan is shown; a null post or an empty plan list hides the ribbons
     * and shows the dot menu.
     */
    private val postObserver = Observer<WallPost?> {
        val firstPlan = it?.requiredPlans?.firstOrNull()
        setPlanRibbonPlanRestriction(firstPlan)
    }

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_wall, this, true)

        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        authorWidget = findViewById(R.id.wall_author_widget)
        paragraphWidget = findViewById(R.id.wall_paragraph_widget)
        processingWidget = findViewById(R.id.wall_processing_widget)
        linkWidget = findViewById(R.id.wall_link_widget)
        pollWidget = findViewById(R.id.wall_poll_widget)
        buttonWidget = findViewById(R.id.wall_button_widget)
        imageListWidget = findViewById(R.id.wall_image_list_widget)
        socialWidget = findViewById(R.id.wall_social_widget)
        dotMenuWidget = findViewById(R.id.wall_three_dots_menu)
        ssRibbon1 = findViewById(R.id.ribbon_top)
        ssRibbonImage = findViewById(R.id.ribbon_image)
        ssRibbonText = findViewById(R.id.ribbon_text)
        ssRibbon2 = findViewById(R.id.ribbon_bottom)
        noCommentsAllowedContainer = findViewById(R.id.no_comments_allowed)
        bottomDivider = findViewById(R.id.bottom_divider)

        // A tap anywhere on the card asks the model to load the post; with no model bound it does
        // nothing.
        setOnClickListener { vm?.loadPostIfNeeded() }
        // The ribbon transforms are registered before the first layout so they run once the
        // ribbons have a measured width.
        applyTopRibbonStyle(ssRibbon1)
        applyBottomRibbonStyle(ssRibbon2)

        ssRibbon1.setOnClickListener { vm?.openMenu() }
        ssRibbon2.setOnClickListener { vm?.openMenu() }
    }

    /**
     * Ribbons and dot menu are mutually exclusive: true shows both ribbons and hides the menu,
     * false does the reverse.
     */
    fun setRibbonVisible(visible: Boolean) {
        dotMenuWidget.visibility = if (visible.not()) View.VISIBLE else View.GONE
        ssRibbon1.visibility = if (visible) View.VISIBLE else View.GONE
        ssRibbon2.visibility = if (visible.not()) View.GONE else View.VISIBLE
    }

    private fun setPlanRibbonPlanRestriction(restrictedPlan: SubscriptionPlan?) {
        setRibbonVisible(restrictedPlan != null)
        restrictedPlan?.let {
            it.bindImage(ssRibbonImage)
            ssRibbonText.text = it.displayName(context)
        }
    }

    /**
     * Order matters: unsubscribe detaches the previous model's observers and clears vm and
     * lifecycleOwner, then both are set before bindWidgets, which returns early without an owner.
     * Removing the observers first also keeps LiveData from throwing when the same observer is
     * added again under a different owner.
     */
    override fun bind(owner: LifecycleOwner, vm: WallPostViewModel) {
        // unsubscribe is important to avoid double subscription
        unsubscribe()
        this.vm = vm
        this.lifecycleOwner = owner

        // unsubscribe is important to avoid double subscription
        unsubscribeWidgets()
        bindWidgets()

        // LiveData delivers the current value once the owner is at least started, so a rebound
        // view shows the new post at once.
        vm.componentsLiveData.observe(owner, componentsObserver)
        vm.postLiveData.observe(owner, postObserver)
    }

    fun bindWidgets() {
        // Does nothing until bind has stored both an owner and a model.
        val owner = lifecycleOwner ?: return
        vm?.let { vm ->
            authorWidget.bind(owner, vm.authorVm)
            paragraphWidget.bind(owner, vm.paragraphVm)
            processingWidget.bind(owner, vm.mediaVm)
            linkWidget.bind(owner, vm.linkVm)
            pollWidget.bind(owner, vm.pollVm)
            buttonWidget.bind(owner, vm.buttonVm)
            imageListWidget.bind(owner, vm.imageListVm)
            socialWidget.bind(owner, vm.socialVm)
            dotMenuWidget.bind(owner, vm.menuVm)
        }
    }

    fun unsubscribeWidgets() {
        authorWidget.unsubscribe()
        paragraphWidget.unsubscribe()
        processingWidget.unsubscribe()
        linkWidget.unsubscribe()
        pollWidget.unsubscribe()
        buttonWidget.unsubscribe()
        imageListWidget.unsubscribe()
        socialWidget.unsubscribe()
        dotMenuWidget.unsubscribe()
    }

    /**
     * With no model bound only the children are unsubscribed; clearing vm afterwards makes card
     * and ribbon clicks do nothing.
     */
    override fun unsubscribe() {
        vm?.run {
            componentsLiveData.removeObserver(componentsObserver)
            postLiveData.removeObserver(postObserver)
        }
        unsubscribeWidgets()
        vm = null
        lifecycleOwner = null
    }

    fun pauseImages() {
        imageListWidget.onPause()
    }

    fun resumeImages() {
        imageListWidget.onResume()
    }

    fun scrollImageListToStart() {
        imageListWidget.scrollToStart()
    }

    fun applyParagraphType() {
        paragraphWidget.setParagraphType(2)
    }

    // Turns the bottom ribbon into a diagonal corner band once it has been measured
    fun applyBottomRibbonStyle(view: View) {
        view.addOnLayoutChangeListener(object : OnLayoutChangeListener {

            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing the listener on its first call keeps later layouts from shifting the
                // view again; size changes after that are not recomputed.
                v.removeOnLayoutChangeListener(this)
                // Pivot values are in pixels, so the 45 degree clockwise turn is about a point
                // near the view's top-left corner.
                view.pivotX = 1F
                view.pivotY = 0.5F
                // Integer division on the measured width: at 320 px the band moves up 320/4 -
                // 320/32 = 80 - 10 = 70 px; at 100 px it is 25 - 3 = 22 px.
                view.y = view.y - (view.measuredWidth / 4 - view.measuredWidth / 32)
                view.rotation = 45F
            }
        })
    }

    // Turns the top ribbon into a diagonal corner band once it has been measured
    fun applyTopRibbonStyle(view: View) {
        view.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                view.pivotX = 1F
                view.pivotY = 0.5F
                // At 320 px this moves right by 160 - 10 = 150 px and then up by 40 + 10 = 50 px
                // before the same turn as the bottom ribbon.
                view.x = view.x + (view.measuredWidth / 2 - view.measuredWidth / 32)
                view.y = view.y - (view.measuredWidth / 8 + view.measuredWidth / 32)
                view.rotation = 45F
            }
        })
    }
}
