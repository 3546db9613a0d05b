/*
 * Inflates a group header layout and fills its title, info line, membership icon, logo and
 * background image from a Group observed through the bound view model. bind attaches a single
 * shared observer to the model's LiveData after detaching any earlier one, and each emitted Group
 * re-runs setHeader. A tap on the header reads the current group's key from the model and opens
 * the group info screen for it.
 */
package app.groupheader

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.lifecycle.ViewModelView
import app.media.StringResources
import app.media.NavigationHandler
import app.dialog.getFragmentActivity
import app.ui3.setGone
import mention.dpToPx
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.localizedValue
import uk.co.valroro.odins.R

class GroupHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<GroupHeaderViewModel> {

    override var vm: GroupHeaderViewModel? = null

    /**
     * The application context is used here because StringResources takes an Application.
     */
    private val quantityStrings = StringResources(context.applicationContext as Application)
    /**
     * A single observer instance is kept so that unsubscribe can remove exactly the object that
     * bind registered.
     */
    private val groupObserver: Observer<Group> = Observer { setHeader(it) }
    private val headerView: View
    private val titleView: TextView
    private val infoView: TextView
    /**
     * This view is nullable, so the logo load is skipped when the inflated layout has no such
     * view.
     */
    private val logoView: ImageView?
    private val backgroundImageView: ImageView

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_group_header, this, true)

        headerView = findViewById(R.id.group_header)
        titleView = findViewById(R.id.group_header_title)
        infoView = findViewById(R.id.group_header_info)
        logoView = findViewById(R.id.group_header_logo)
        backgroundImageView = findViewById(R.id.group_header_background_image)
        // A tap on the header opens the group's info: its membership and its members.
        headerView.setOnClickListener {
            // Nothing happens when no model is bound, or when the group or its key is null.
            vm?.groupLiveData?.value?.key?.let { NavigationHandler.create(context.getFragmentActivity()).openGroupInfo(it) }
        }
    }

    override fun bind(owner: LifecycleOwner, vm: GroupHeaderViewModel) {
        // This detaches the observer from any previously bound model, so the view never receives
        // updates from two groups at once.
        unsubscribe()

        this.vm = vm
        this.vm?.groupLiveData?.observe(owner, groupObserver)
    }

    override fun unsubscribe() {
        vm?.groupLiveData?.removeObserver(groupObserver)
        // After this runs, header clicks do nothing until bind is called again.
        vm = null
    }

    private fun setHeader(group: Group?) {
        // A null group hides the whole header. The title and info text are still reset before the
        // early return below.
        headerView.setGone(group == null)

        titleView.text = group?.name

        // Header info
        val membersStr = quantityStrings.getPluralStringOrFallback(
            R.plurals.members,
            group?.membersCount ?: 0,
            R.string.members_header
        )

        // Example: a group with 0 members and type PUBLIC gets the short info line showing only
        // the localized type. If the count is 0 and there is no type, the text becomes null. A
        // count of 12 with a type shows both the type and the plural members string. Otherwise
        // only the members string is shown.
        when {
            group != null && group.membersCount == 0 -> {
                infoView.text = group.membershipType?.let {
                    context.resources.run {
                        getString(
                            R.string.group_header_info_short,
                            getString(it.localizedValue())
                        )
                    }
                }
            }
            group?.membershipType?.value != null -> {
                infoView.text = context.resources.run {
                    getString(
                        R.string.group_header_info,
                        group.membershipType?.let { getString(it.localizedValue()) },
                        membersStr
                    )
                }
            }
            else -> infoView.text = membersStr
        }

        // membershipIconRes returns 0 for a null or unmatched type, and 0 leaves the info line
        // with no start drawable.
        infoView.setCompoundDrawablesWithIntrinsicBounds(membershipIconRes(group?.membershipType), 0, 0, 0)

        // Image loading needs a group, so the method stops here when there is none.
        if (group == null) {
            return
        }

        //get logo image versions
        group.image?.versions?.let { versions ->
            //display logo img
            logoView?.let {
                // The logo is requested at 80 dp, converted to pixels for the current screen.
                ImageLoader.loadImage(
                    versions,
                    it,
                    ImageScaleType.PLAIN,
                    context.dpToPx(80)
                )
            }
        }

        //load header picture
        ImageLoader.loadUrl(
            group.headerImage?.versions?.versions?.get("group_header_large")?.baseUrl, backgroundImageView, ImageScaleType.PLAIN
        )
    }

    /**
     * Maps each of the four listed membership types to its icon. Null or any other value gives 0.
     */
    @DrawableRes
    fun membershipIconRes(membershipType: MembershipType?): Int {
        return when {
            membershipType == MembershipType.MANDATORY -> R.drawable.ic_group_members
            membershipType == MembershipType.PUBLIC -> R.drawable.ic_group_public
            membershipType == MembershipType.PRIVATE -> R.drawable.ic_group_private
            membershipType == MembershipType.SECRET -> R.drawable.ic_group_secret
            else -> 0
        }
    }
}
