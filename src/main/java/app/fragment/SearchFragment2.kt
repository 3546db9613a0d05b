/*
 * Turns ListFragment screens into search screens that drive the activity's shared SearchView
 * rather than a view of their own. After the list view is built, onCreateView clears the action
 * bar title and restyles the SearchView's inner parts with the theme's top_bar_text color. It then
 * routes query changes, submits and suggestion clicks to the abstract and open hooks. Because its
 * layout mode is View.GONE, BaseFragment passes false to applyBars, and getScreenConfig asks for
 * the search configuration. Subclasses must supply the hint string and handle text changes.
 */
package app.fragment

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.attrs.replaceAlpha
import app.ui.share.ScreenConfig
import app.media.BitmapHelper
import uk.co.valroro.odins.R

abstract class SearchFragment2 : ListFragment() {
    open fun onSuggestionClicked(position: Int): Boolean {
        return false
    }

    open fun isSearchIconInline(): Boolean = false

    @StringRes
    abstract fun getSearchHintRes(): Int

    abstract fun onSearchTextChanged(newText: String?)

    fun getScreenName(): String = javaClass.simpleName

    open fun onSearchSubmitted(query: String?): Boolean = false

    var searchView: SearchView? = null

    val viewCache4: MutableMap<Int, View> = mutableMapOf()

    override fun getLayoutMode(): Int = View.GONE

    override fun getScreenConfig(): ScreenConfig {
        return ScreenConfig.forSearch()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        // Looked up in the activity, not in root, so the activity's layout must contain
        // search_view; if it is absent, the whole styling block is skipped.
        searchView = activity?.findViewById(R.id.search_view)
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.title = ""
        actionBar?.subtitle = ""

        searchView?.apply {
            val searchPlate = findViewById<View>(com.appsflyer.R.id.search_plate)
            val searchEditFrame = findViewById<LinearLayout>(com.appsflyer.R.id.search_edit_frame)
            val searchMagIcon = findViewById<ImageView>(com.appsflyer.R.id.search_mag_icon)
            val searchSrcTextView = findSearchAutoComplete(this)
            val closeButton = findViewById<ImageView>(com.appsflyer.R.id.search_close_btn)
            closeButton?.setPadding(0, 0, 0, 0)
            // Non-null cast: this throws if the close button is missing or its layout params are
            // not LinearLayout params.
            val closeParams = (closeButton?.layoutParams as LinearLayout.LayoutParams)
            closeParams.leftMargin = this@SearchFragment2.resources.getDimension(R.dimen.post_side_padding).toInt()
            closeParams.rightMargin = 0
            val drawable = ResourcesCompat.getDrawable(this@SearchFragment2.resources, R.drawable.ic_close, null)
            if (drawable != null) {
                // Wrapped and mutated so the tint changes this copy only, not other users of the
                // ic_close drawable.
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                wrappedDrawable.mutate().let {
                    DrawableCompat.setTint(it, getCustomThemeFromFragment(this@SearchFragment2).getColor("top_bar_text"))
                }

                closeButton.setImageDrawable(wrappedDrawable)
            }

            searchSrcTextView?.let {
                tintCursor(it, getCustomThemeFromFragment(this@SearchFragment2).getColor("top_bar_text"))
                // The field background is the top_bar_text color with its alpha replaced by 0.20.
                // The hint uses the same color with the opacity from
                // ref_actionbar_search_hint_text_opacity_percent.
                it.setBackgroundColor(getCustomThemeFromFragment(this@SearchFragment2).getColor("top_bar_text").replaceAlpha(.20f))
                it.setTextColor(getCustomThemeFromFragment(this@SearchFragment2).getColor("top_bar_text"))
                it.setHintTextColor(BitmapHelper.colorWithResourceAlpha(this@SearchFragment2.resources, getCustomThemeFromFragment(this@SearchFragment2).getColor("top_bar_text"), R.integer.ref_actionbar_search_hint_text_opacity_percent))
                it.setTextColor(getCustomThemeFromFragment(this@SearchFragment2).getColor("top_bar_text"))
                it.hint = it.context.getString(getSearchHintRes())
            }

            searchPlate?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.fixed_color_transparent))
            // If the icon is not inline, the magnifier image is removed. If it is inline, the icon
            // and the edit frame lose their left margins. Both casts in the inline branch throw if
            // those views are absent.
            if (!isSearchIconInline()) {
                searchMagIcon?.let {
                    it.setImageDrawable(null)
                }
            } else {
                (searchMagIcon?.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
                (searchEditFrame?.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
            }

            // Keeps the field expanded instead of collapsing it to an icon.
            setIconifiedByDefault(false)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return onSearchSubmitted(query)
                }

                // Every change, including clearing the text, is passed on and reported as handled.
                override fun onQueryTextChange(newText: String): Boolean {
                    onSearchTextChanged(newText)
                    return true
                }
            })
            setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                override fun onSuggestionSelect(position: Int): Boolean {
                    return false
                }

                // Returning false lets SearchView apply its default behaviour for the clicked
                // suggestion.
                override fun onSuggestionClick(position: Int): Boolean {
                    return onSuggestionClicked(position)
                }
            })
            // Removes the width cap so the field can take the whole bar.
            maxWidth = Int.MAX_VALUE
        }
        return root
    }

    /**
     * Recolors the text cursor by reflection on TextView's private mCursorDrawableRes and mEditor
     * fields. It loads the cursor drawable as a pair, applies an SRC_IN filter of color, and
     * stores the pair in the editor's mCursorDrawable. Any failure, such as a field missing on a
     * given platform version, is swallowed and the default cursor stays.
     */
    @SuppressLint("PrivateApi")
    fun tintCursor(searchEditText: EditText, color: Int) {
        try {
            val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.isAccessible = true
            val mCursorDrawableResValue = mCursorDrawableRes.getInt(searchEditText)

            val mEditor = TextView::class.java.getDeclaredField("mEditor")
            mEditor.isAccessible = true
            val editor = mEditor.get(searchEditText)

            val mCursorDrawableField = editor::class.java.getDeclaredField("mCursorDrawable")
            mCursorDrawableField.isAccessible = true
            val cursorDrawable = arrayOf(ResourcesCompat.getDrawable(searchEditText.context.resources, mCursorDrawableResValue, null), ResourcesCompat.getDrawable(searchEditText.context.resources, mCursorDrawableResValue, null))
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            cursorDrawable[0]?.colorFilter = filter
            cursorDrawable[1]?.colorFilter = filter
            cursorDrawable[0] = ResourcesCompat.getDrawable(searchEditText.context.resources, mCursorDrawableResValue, null)
            cursorDrawable[1] = ResourcesCompat.getDrawable(searchEditText.context.resources, mCursorDrawableResValue, null)
            cursorDrawable[0]?.colorFilter = filter
            cursorDrawable[1]?.colorFilter = filter

            mCursorDrawableField.set(editor, cursorDrawable)
        } catch (ignored: Throwable) {

        }
    }

    fun findSearchAutoComplete(searchView: View): SearchView.SearchAutoComplete? {
        // Returns null when the SearchView's inner text field is not found.
        return searchView.findViewById(com.appsflyer.R.id.search_src_text)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache4.clear()
    }

}
