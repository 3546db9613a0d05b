/*
 * Hosts tabbed child screens in a ViewPager, with a tab strip colored from theme keys that
 * subclasses may override. The adapter is built in onCreate on the child fragment manager.
 * onViewCreated loads the tab titles, attaches the adapter, links and colors the TabLayout, then
 * calls the base onViewCreated so the bars are configured after the tabs exist. The titles fix the
 * page count, and createPage builds each page.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.attrs.getCustomThemeFromFragment
import com.google.android.material.tabs.TabLayout
import uk.co.valroro.odins.R

abstract class TabFragment : BaseFragment() {

    var viewPager: ViewPager? = null
    var pagerAdapter: TabPagerAdapter? = null

    var tabTitles: Array<CharSequence>? = null
    var tabStrip: TabLayout? = null

    open fun getBackgroundColorKey(): String = "post_background"

    open fun getIndicatorColorKey(): String = "post_text"

    open fun getTintColorKey(): String = "post_tint"

    open fun getTextColorKey(): String = "post_text"

    val viewCache15: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pagerAdapter = TabPagerAdapter(childFragmentManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Titles must be loaded before the adapter is attached, because getCount and getPageTitle
        // read them with !! and would throw while they are null.
        tabTitles = resources.getTextArray(getTabTitlesArrayId())
        viewPager = view.findViewById(R.id.pager)
        viewPager?.adapter = pagerAdapter

        tabStrip = view.findViewById(R.id.pager_title_strip)
        tabStrip?.setupWithViewPager(viewPager)
        tabStrip?.setSelectedTabIndicatorColor(getCustomThemeFromFragment(this).getColor(getIndicatorColorKey()))
        // Unselected tabs use the text color key and the selected tab uses the tint key.
        tabStrip?.setTabTextColors(getCustomThemeFromFragment(this).getColor(getTextColorKey()),
                getCustomThemeFromFragment(this).getColor(getTintColorKey()))

        tabStrip?.setBackgroundColor(getCustomThemeFromFragment(this).getColor(getBackgroundColorKey()))

        super.onViewCreated(view, savedInstanceState)
    }

    abstract fun getTabTitlesArrayId(): Int

    abstract fun createPage(position: Int): Fragment

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache15.clear()
    }

    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {

        override fun getCount(): Int = tabTitles!!.size

        override fun getItem(position: Int): Fragment = createPage(position)

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles!![position]
        }
    }
}
