/*
 * Shows the recipient choices listed in SendForm.names as a single-choice list, with a check mark
 * on the chosen row. When the first row is chosen, an extra panel under it shows a summary of the
 * chosen organs and persons. Tapping that panel opens NoticeCustomSelectorActivity with both
 * lists, using request code 1001, so the host activity can receive the result.
 */
package app.notice.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.brilelix.goa.home.notice.activity.NoticeCustomSelectorActivity
import cn.brilelix.goa.home.notice.activity.NoticeSelectHomeActivity
import cn.brilelix.goa.home.notice.model.SendForm
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.oa.R

class RecipientAdapter : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder> {
    // Setting the selection refreshes the whole list
    var selectedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Kept private and used only for the summary text and the selector intent, while persons is
     * public.
     */
    private val organs: List<SelectItem>
    val persons: List<SelectItem>
    val context: Context


    override fun onBindViewHolder(vh: RecipientViewHolder, position: Int) {
        vh.nameView.text = "请选择接受单位/人"
        vh.name.text = SendForm.names[position]
        // The panel shows only when row 0 is both bound and selected, so selecting row 2 hides it
        // on row 0.
        if (selectedPosition == 0 && position == 0) {
            vh.personsView.text = summaryText
            vh.bottomLayout.visibility = View.VISIBLE
        } else {
            vh.bottomLayout.visibility = View.GONE
        }
        // A value of -1 matches no position, so no row is checked.
        vh.name.isChecked = selectedPosition == position
        vh.bottomLayout.setOnClickListener {
            val intent =
                Intent(context, NoticeCustomSelectorActivity::class.java)
            // The lists are copied because putParcelableArrayListExtra takes an ArrayList, which
            // needs SelectItem to be Parcelable.
            intent.putParcelableArrayListExtra("persons", ArrayList(persons))
            intent.putParcelableArrayListExtra("organs", ArrayList(organs))
            // When the context is any other type, tapping the panel does nothing.
            if (context is NoticeSelectHomeActivity) context.startActivityForResult(
                intent,
                1001
            )
        }
        // Tapping the selected row clears the selection, any other row selects it
        vh.itemView.setOnClickListener {
            selectedPosition = if (selectedPosition == position) -1 else position
            notifyDataSetChanged()
        }
    }

    constructor(context: Context, organs: List<SelectItem>, persons: List<SelectItem>) {
        this.context = context
        this.organs = organs
        this.persons = persons
    }

    // Short description of the chosen organs and persons, e.g. "A等3个单位　B等2个人"
    val summaryText: String
        get() {
            var summary = ""
            // With both lists empty, the summary stays an empty string.
            if (!organs.isEmpty()) {
                if (organs.size == 1) summary =
                    "" + organs[0].name else if (organs.size > 1) summary =
                    organs[0].name + "等" + organs.size + "个单位"
            }
            // The full-width space is added only between an organ part and a person part.
            if (summary.isNotEmpty() && !persons.isEmpty()) {
                summary += "　"
            }
            if (!persons.isEmpty()) {
                if (persons.size == 1) summary += persons[0].name else if (persons.size > 1) summary += persons[0].name + "等" + persons.size + "个人"
            }
            return summary
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        // The view is not attached here because RecyclerView adds it to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_select, parent, false)
        return RecipientViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count comes from the shared SendForm.names, which onBindViewHolder indexes by
        // position.
        return SendForm.names.size
    }

    /**
     * Looks up each row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TintCheckedTextView = itemView.findViewById(R.id.title)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val bottomLayout: RelativeLayout = itemView.findViewById(R.id.bottom)
        val personsView: TextView = itemView.findViewById(R.id.persons)

    }
}
