/*
 * Hosts a four-tab ViewPager whose pages are the shared singleton Fav, Home, SoundFX and Songs
 * fragments, with titles supplied by the same adapter. TabLayout is linked to the pager after
 * layout, and shufflePlay forwards to whichever page's fragment matches the selected tab.
 */
package com.renrero.hockeydj.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renrero.hockeydj.R

class TabFragment : Fragment() {

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    /**
     * Page count reported by the adapter; it has to stay equal to the number of TAB_ constants.
     */
    var int_items = 4

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        /**
         * Inflate layout_tabs and setup Views.
         */
        val rootView = inflater.inflate(R.layout.layout_tabs, container, false)
        tabLayout = rootView.findViewById(R.id.tabs)
        viewPager = rootView.findViewById(R.id.viewpager)

        /**
         * Set an Adapter for the View Pager
         */
        viewPager?.let {
            // childFragmentManager is used because the pages are nested inside this fragment.
            it.adapter = MyAdapter(childFragmentManager)
        }

        // Tabs are linked to the pager once the layout has been posted
        tabLayout?.let { tab ->
            tab.post { tabLayout?.setupWithViewPager(viewPager) }
        }

        return rootView

    }

    /**
     * Each position maps to a singleton, so asking for the same position again returns the same
     * fragment instance.
     */
    inner class MyAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            when (position) {
                TAB_HOME -> return FavFragment.getInstance()
                TAB_GAME -> return HomeFragment.getInstance()
                TAB_SOUNDFX -> return SoundFXFragment.getInstance()
                TAB_SONGS -> return SongsFragment.getInstance()
            }

            // A position outside 0 to 3 falls back to the Home tab's fragment instead of failing.
            return FavFragment.getInstance()
        }

        override fun getCount(): Int {
            return int_items
        }


        /**
         * This method returns the title of the tab according to the position.
         */

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                TAB_HOME -> return "Home"
                TAB_GAME -> return "Game"
                TAB_SOUNDFX -> return "SoundFX"
                TAB_SONGS -> return "Songs"
            }
            // An unknown position returns null, which leaves that tab without a title.
            return null
        }
    }

    /**
     * When tabLayout is null, or no tab is selected (TabLayout reports -1), tabIndex matches no
     * branch and nothing plays.
     */
    fun shufflePlay() {
        val tabIndex = tabLayout?.selectedTabPosition
        if (tabIndex == TAB_HOME) {
            FavFragment.getInstance().shufflePlay()
        }
        else if (tabIndex == TAB_GAME) {
            HomeFragment.getInstance().shufflePlay()
        }
        else if (tabIndex == TAB_SOUNDFX) {
            SoundFXFragment.getInstance().shufflePlay()
        }
        else if (tabIndex == TAB_SONGS) {
            SongsFragment.getInstance().shufflePlay()
        }
    }

    companion object {
        private const val TAB_HOME = 0
        private const val TAB_GAME = 1
        private const val TAB_SOUNDFX = 2
        private const val TAB_SONGS = 3
    }

}
