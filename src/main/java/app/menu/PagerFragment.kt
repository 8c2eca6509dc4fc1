/*
 * Provides a base for tabbed screens that page child fragments in a ViewPager under a TabStrip.
 * onCreate builds the adapter on the child fragment manager. onViewCreated loads the tab titles,
 * attaches the adapter and colors the strip from theme keys, and only then runs BaseFragment's
 * setup. The adapter takes its page count and titles from tabTitles and asks the subclass for each
 * page through createTabFragment.
 */
package app.menu

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.styling.appComponent
import tabs.TabStrip
import uk.co.valroro.cvgnation.R

abstract class PagerFragment : BaseFragment() {

    var pagerAdapter: TabPagerAdapter? = null
    var viewPager: ViewPager? = null
    var tabStrip: TabStrip? = null
    var tabTitles: Array<CharSequence>? = null

    abstract fun createTabFragment(position: Int): Fragment
    abstract fun getTabTitlesResId(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Titles must be loaded before the adapter is attached, because getCount reads tabTitles
        // with !! and throws while it is null.
        tabTitles = resources.getTextArray(getTabTitlesResId())

        viewPager = view.findViewById(R.id.pager)
        viewPager?.adapter = pagerAdapter

        tabStrip = view.findViewById(R.id.pager_title_strip)
        // The indicator uses the text color key, while the tab text and its selected tint use
        // their own keys; subclasses change the colors by overriding those key getters.
        tabStrip?.setSelectedTabIndicatorColor(appComponent().themeColor(getTextColorKey()))
        tabStrip?.setTabColors(
            appComponent().themeColor(getTabTextColorKey()),
            appComponent().themeColor(getTintColorKey()))
        tabStrip?.setBackgroundColor(appComponent().themeColor(getBackgroundColorKey()))
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, before onViewCreated reads it; childFragmentManager makes the page
        // fragments children of this fragment.
        pagerAdapter = TabPagerAdapter(childFragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun getBackgroundColorKey(): String {
        return "post_background"
    }

    open fun getTextColorKey(): String {
        return "post_text"
    }

    open fun getTintColorKey(): String {
        return "post_tint"
    }

    open fun getTabTextColorKey(): String {
        return "post_text"
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen. getItem runs only
     * when the manager holds no fragment for that position.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            // The page count equals the number of titles, so a three-entry array gives three
            // pages.
            return tabTitles!!.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles!![position]
        }

        override fun getItem(position: Int): Fragment {
            return createTabFragment(position)
        }
    }

}
