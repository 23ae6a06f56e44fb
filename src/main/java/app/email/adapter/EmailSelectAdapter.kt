/*
 * Offers three fixed recipient scopes as a single-choice list, where tapping the chosen row again
 * clears the choice. Only the first, custom option shows the names of the picked people and a bar
 * that opens the person picker with those people. The row count comes from the fixed options, not
 * from the people list. The picker is started for a result from the owning activity, which has to
 * handle request code 1001.
 */
package app.email.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.brilelix.goa.home.email.activity.EmailSelectPersonActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.oa.R

class EmailSelectAdapter(val context: EmailSelectPersonActivity, val list: List<SelectItem>): RecyclerView.Adapter<EmailSelectAdapter.EmailSelectViewHolder>() {

    /**
     * Rows map to these three labels by position, so position 0 is always the custom option.
     */
    private var options = listOf("自定义", "全平台所有用户", "本单位所有用户")

    /**
     * -1 means no option is chosen. Every write redraws all rows so the checked marks update.
     */
    var selectedPosition = -1
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    fun getSelectItemNames():String {
        // For example, the names A and B become "A,B". An empty list gives an empty string.
        return list.map { it.name }.joinToString(",")
    }

    override fun onBindViewHolder(vh: EmailSelectViewHolder, position: Int) {
        vh.name.text = options[position]
        if (position == 0) {
            vh.persons.text = this.getSelectItemNames()
            vh.bottomLayout.visibility = View.VISIBLE
        } else {
            vh.bottomLayout.visibility = View.GONE
        }
        vh.name.setChecked(selectedPosition == position)

        vh.bottomLayout.setOnClickListener {
            val intent = Intent(context, SelectPersonActivity::class.java)
            intent.putExtra(SelectPersonActivity.KEY_FROM, SelectPersonActivity.FROM_EMAIL)
            intent.putExtra("type", SelectPersonActivity.TYPE_EMAIL)
            // The current people are copied into an ArrayList so they can be passed as a
            // parcelable extra, letting the picker start with them already selected.
            intent.putParcelableArrayListExtra("data", ArrayList(list))
            context.startActivityForResult(intent, 1001)

        }
        
        vh.itemView.setOnClickListener {
            // Toggles the choice: tapping the chosen row sets -1, and tapping any other row
            // selects it.
            if(selectedPosition == position){
                selectedPosition = -1
            }else{
                selectedPosition = position
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmailSelectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_select, parent, false)
        return EmailSelectViewHolder(view)
    }

    override fun getItemCount() = options.size

    class EmailSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TintCheckedTextView = itemView.findViewById(R.id.title)
        var bottomLayout: RelativeLayout = itemView.findViewById(R.id.bottom)
        var persons: TextView = itemView.findViewById(R.id.persons)
    }


}
