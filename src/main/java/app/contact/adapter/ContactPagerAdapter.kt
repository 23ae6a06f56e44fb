package app.contact.adapter

import a.k.a.g_2
import a.k.a.k_2
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * fragments and titles are read with the same position, so titles needs an entry for every
 * fragment.
 */
class ContactPagerAdapter(
    fm: g_2,
    private val fragments: List<Fragment>,
    private val titles: List<String>
): k_2(fm) {

    override fun a(): Int {
        return fragments.size
    }

    override fun c(p0: Int): Fragment {
        return fragments[p0]
    }

    override fun a(position: Int): CharSequence {
        return titles[position]
    }

    // Does not call super, so pages are never destroyed.
    override fun a(container: ViewGroup, position: Int, obj: Any) {
    }

}
