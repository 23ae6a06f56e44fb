/*
 * Supplies a fixed list of fragments to a ViewPager, with the tab title for each page taken from
 * titles at the same index.
 */
package app.contact.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ContactPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>
): FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The page count comes from fragments, so a titles list shorter than fragments throws
     * IndexOutOfBoundsException here.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    // Does not call super, so pages are never destroyed.
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    }

}
