/*
 * Renders a profile header from a list of custom fields, drawing icon links into a flow layout and
 * text fields into a primary list plus a collapsible overflow list. bind registers one shared
 * observer on the view model's items LiveData. Each emission replaces fields and calls refresh,
 * which clears and rebuilds every child view from scratch. Clicks on icons, link values and
 * searchable rows go back through vm, so they do nothing once unsubscribe has cleared it.
 */
package app.profile

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.lifecycle.ViewModelView
import app.ui.attrs.getCustomThemeFromContext
import app.ui3.setGone
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DLinearLayout
import uk.co.valroro.view.flowLayout.MaxLinesFlowLayout
import clicks.bind as bindClick

class AccountHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), ViewModelView<CustomFieldsViewModel> {

    /**
     * Null until bind and again after unsubscribe, and every click handler reads it with a safe
     * call, so clicks in that state are dropped.
     */
    override var vm: CustomFieldsViewModel? = null;

    /**
     * A single observer instance is kept so unsubscribe can remove exactly the one that bind
     * added.
     */
    val itemsObserver = Observer<ArrayList<WidgetCustomField>> {
        onFieldsLoaded(it);
    }

    /**
     * Current snapshot that refresh draws from; onFieldsLoaded replaces it whole rather than
     * merging.
     */
    var fields = ArrayList<WidgetCustomField>();

    init {
        // Attaching the inflated children to this view lets the findViewById calls in refresh
        // resolve against them.
        LayoutInflater.from(context).inflate(R.layout.widget_account_header_fields, this, true);
    }

    private fun onFieldsLoaded(arrayList: ArrayList<WidgetCustomField>) {
        fields = arrayList;
        refresh();
    }

    /**
     * Colors the whole value with a theme color, the link tint for URL fields and the normal text
     * color otherwise. For URL fields it also makes the given row open the raw value, not the
     * formatted prettyString, through vm.onLinkClick.
     */
    private fun buildValueText(field: WidgetCustomField, root: View): SpannableString {
        var string = SpannableString(field.prettyString);
        if (field.isUrl) {
            string.setSpan(ForegroundColorSpan(context.getCustomThemeFromContext().getColor("post_tint")), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            root.bindClick { vm?.onLinkClick(field.value) };
        } else {
            string.setSpan(ForegroundColorSpan(context.getCustomThemeFromContext().getColor("post_text")), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    fun refresh() {
        // Both sections follow only whether the list is empty, not whether any entry is public or
        // has an icon.
        if (fields.size == 0) {
            findViewById<View>(ViewIds.fieldsSection).visibility = View.GONE;
        } else {
            findViewById<View>(ViewIds.fieldsSection).visibility = View.VISIBLE;
        }
        if (fields.size == 0) {
            findViewById<View>(ViewIds.iconsSection).visibility = View.GONE;
        } else {
            findViewById<View>(ViewIds.iconsSection).visibility = View.VISIBLE;
        }

        // Clearing all three containers first keeps repeated emissions from stacking duplicate
        // rows.
        findViewById<DLinearLayout>(ViewIds.primaryFields).removeAllViews();
        findViewById<DLinearLayout>(ViewIds.overflowFields).removeAllViews();
        findViewById<MaxLinesFlowLayout>(ViewIds.iconsLayout).removeAllViews();
        // Non-public entries are skipped; public entries with an icon URL become icons, and all
        // others become title and value rows.
        fields.forEach { item ->
            if (item.public) {
                if (item.iconUrl != null) {
                    val v = inflate(context, R.layout.item_social_icon, null);
                    val imageView = v.findViewById<ImageView>(R.id.image_view);
                    ImageLoader.load(item.iconUrl, imageView, ImageScaleType.PLAIN, 0);
                    v.bindClick {
                        vm?.onLinkClick(item.value);
                    };
                    findViewById<MaxLinesFlowLayout>(ViewIds.iconsLayout).addView(v);
                } else {
                    val v = inflate(context, R.layout.account_header_user_field, null);
                    val titleText = v.findViewById<TextView>(R.id.title);
                    val valueText = v.findViewById<TextView>(R.id.value);
                    titleText.text = item.name;
                    valueText.text = buildValueText(item, v);
                    val iconSearch = v.findViewById<DImageView>(ViewIds.iconSearch);
                    iconSearch.setGone(!item.isSearchable);
                    // Only searchable rows get the click that submits name and value to the view
                    // model; the others also have their search icon hidden.
                    if(item.isSearchable) {
                        v.bindClick {
                            vm?.submitField(item.name, item.value)
                        }
                    }
                    // The first three fields are always shown, the rest go behind the "see more" toggle
                    if (findViewById<DLinearLayout>(ViewIds.primaryFields).childCount < 3) {
                        findViewById<DLinearLayout>(ViewIds.primaryFields).addView(v);
                    } else {
                        findViewById<DLinearLayout>(ViewIds.overflowFields).addView(v);
                    }
                }
            }
        }
        // Overflow is made visible here and hidden again below if it has children; when the
        // primary list is empty, neither container's visibility is touched.
        if (findViewById<DLinearLayout>(ViewIds.primaryFields).childCount > 0) {
            findViewById<DLinearLayout>(ViewIds.primaryFields).visibility = View.VISIBLE;
            findViewById<DLinearLayout>(ViewIds.overflowFields).visibility = View.VISIBLE;
        }
        // Example: five public text fields give three primary rows and two overflow rows, so the
        // toggle appears with a down arrow and the overflow starts collapsed; a tap shows it with
        // an up arrow, and another tap hides it.
        if (findViewById<DLinearLayout>(ViewIds.overflowFields).childCount > 0) {
            findViewById<DImageView>(ViewIds.see_more).visibility = View.VISIBLE;
            findViewById<DImageView>(ViewIds.see_more).setImageResource(R.drawable.ic_header_arrow_down);
            findViewById<DLinearLayout>(ViewIds.overflowFields).visibility = View.GONE;
            // The handler is set again on every refresh and decides by the overflow list's current
            // visibility, so it keeps no separate state.
            findViewById<DImageView>(ViewIds.see_more).bindClick {
                if (findViewById<DLinearLayout>(ViewIds.overflowFields).visibility == View.VISIBLE) {
                    findViewById<DImageView>(ViewIds.see_more).setImageResource(R.drawable.ic_header_arrow_down);
                    findViewById<DLinearLayout>(ViewIds.overflowFields).visibility = View.GONE;
                } else {

                    findViewById<DImageView>(ViewIds.see_more).setImageResource(R.drawable.ic_header_arrow_up);
                    findViewById<DLinearLayout>(ViewIds.overflowFields).visibility = View.VISIBLE;
                }

            }
        } else {
            // With no overflow rows there is nothing to expand, so the toggle is hidden.
            findViewById<DImageView>(ViewIds.see_more).visibility = View.GONE;
        }

    }

    override fun bind(owner: LifecycleOwner, vm: CustomFieldsViewModel) {
        // Detaching from any previous view model first keeps the shared observer registered on at
        // most one items LiveData.
        unsubscribe();
        this.vm = vm;
        // Updates arrive only while owner is at least started, and the observer is removed
        // automatically when owner is destroyed.
        vm.items.observe(owner, itemsObserver);
    }

    override fun unsubscribe() {
        vm?.items?.removeObserver(itemsObserver);
        vm = null;
    }
}
