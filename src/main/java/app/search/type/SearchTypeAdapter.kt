/*
 * Lists search categories as rows, each showing the first element of its pair. A tap is passed to
 * an optional listener together with the holder, the clicked view and the row position.
 */
package app.search.type

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

class SearchTypeAdapter(private val context: Context, val items: List<Pair<String, String?>>) : RecyclerView.Adapter<SearchTypeAdapter.SearchTypeHolder>() {

    var itemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: SearchTypeHolder, position: Int) {
        with(holder) {
            title.text = items[position].first
            with(itemView) {
                // A null listener makes taps do nothing; the position passed is the one from the
                // latest bind of this row.
                setOnClickListener { itemClickListener?.onItemClicked(holder, it, position) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTypeHolder =
            SearchTypeHolder(LayoutInflater.from(context).inflate(R.layout.item_search_type, parent, false))

    override fun getItemCount(): Int = items.size

    class SearchTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TintTextView = itemView.findViewById<TintTextView>(R.id.title)
    }
}
