/*
 * Shows a single-choice list of KQType names as checkable rows. Tapping a row checks it and, when
 * the context is SendApprovalFormTypeActivity, returns that KQType under "kq_type" with RESULT_OK
 * and finishes the activity. No row is checked until a tap or a call to setSelectedPosition.
 */
package approval.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.home.cyridor.activity.SendApprovalFormTypeActivity
import cn.brilelix.goa.home.cyridor.model.KQType
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.oa.R

class ApprovalTypeAdapter constructor(private val context: Context,
                                      private val list: List<KQType>) :
        RecyclerView.Adapter<ApprovalTypeAdapter.TypeViewHolder>() {
    /**
     * -1 matches no adapter position, so every row starts unchecked.
     */
    private var selectedPosition = -1

    private fun finishWithSelection(position: Int) {
        setResultAndFinish(position)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Any other kind of context gets the intent built but nothing returned or finished.
     */
    fun setResultAndFinish(position: Int) {
        val i: Intent = Intent().apply {
            putExtra("kq_type", list[position])
        }

        if (context is SendApprovalFormTypeActivity) {
            context.setResult(Activity.RESULT_OK, i);
            context.finish()
        }
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        holder.title.text = list[position].name
        // Set on each bind so a recycled row drops a stale check mark.
        holder.title.isChecked = selectedPosition == position
        holder.itemView.setOnClickListener {
            setSelectedPosition(position)
            notifyDataSetChanged()
            // The selection is refreshed before the activity is asked to finish.
            finishWithSelection(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_send_approval_type, parent, false)
        return TypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TintCheckedTextView = itemView.findViewById(R.id.title)
    }
}
