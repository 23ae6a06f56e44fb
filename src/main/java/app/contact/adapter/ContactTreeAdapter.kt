/*
 * Shows a mixed list of Contact entries, both organisation units and people, choosing the row
 * layout from each entry's type string. Organisation rows show the name with its child count and,
 * for "OrganUnit" or "Organ" entries, a type-specific icon, and they report taps to
 * itemClickListener. Person rows show the avatar, phone and job fields and open
 * ContactInfoActivity themselves when tapped, so the listener never hears about them. The flags
 * isOrganUnit and isOrgan are shared fields that are rewritten at the start of every bind before
 * the organisation holder reads them.
 */
package app.contact.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.contact.model.Contact
import cn.brilelix.oa.R

class ContactTreeAdapter(private val context: Context, private val contacts:List<Contact>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the drawable passed to OrganViewHolder.bind. It stays null until setIconDrawable is
     * called.
     */
    private var iconDrawable: Drawable? = null
    var itemClickListener: OnItemClickListener? = null

    /**
     * These flags are scratch state for one bind call. onBindViewHolder sets both of them for
     * every position, so no value carries over from an earlier row.
     */
    private var isOrganUnit = false
    private var isOrgan = false

    /**
     * Redraws every row so that rows already on screen pick up the new drawable.
     */
    fun setIconDrawable(drawable: Drawable) {
        iconDrawable = drawable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_contact_layout, parent, false)
            viewHolder = PersonViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_contact_organ, parent, false)
            viewHolder = OrganViewHolder(view)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * "PERSON" is matched ignoring case, so "person" also gets type 1 and the person layout. Every
     * other type string, including null-free unknown ones, gets 2 and the organisation layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (contacts[position].type.equals("PERSON", ignoreCase = true)) {
            return 1
        } else {
            return 2
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These comparisons are exact and case-sensitive, unlike the one in getItemViewType. A
        // type such as "organ" therefore gets the organisation layout with both flags false, so it
        // shows no icon.
        if (contacts[position].type == "OrganUnit") {
            isOrganUnit = true
            isOrgan = false
        } else if (contacts[position].type == "Organ") {
            isOrganUnit = false
            isOrgan = true
        } else {
            isOrganUnit = false
            isOrgan = false
        }
        // Only organisation rows report taps to itemClickListener. Person rows handle their own
        // taps inside PersonViewHolder.bind.
        if (holder is OrganViewHolder) {
            holder.bind(isOrganUnit, isOrgan, contacts[position], iconDrawable)
            holder.itemView.setOnClickListener {
                itemClickListener?.onItemClicked(holder, it, position)
            }
        } else if (holder is PersonViewHolder) {
            holder.bind(contacts[position])
        }
    }

    internal class OrganViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView
        private val iconView: ImageView

        init {
            nameView = itemView.findViewById(R.id.name)
            iconView = itemView.findViewById(R.id.icon)
        }

        /**
         * For units and organs the label is always "name(count)", so a unit named "Finance" with
         * childCount 5 shows "Finance(5)". Other organisation-layout entries hide the icon and
         * append the count only when it is non-zero, so "Finance" with 0 children shows just
         * "Finance".
         */
        @SuppressLint("SetTextI18n")
        fun bind(isOrganUnit: Boolean, isOrgan: Boolean, item: Contact, iconDrawable: Drawable?){
            if (isOrganUnit) {
                nameView.text = item.name + "(" + item.childCount + ")"
                if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable)
                }
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.drawable.icon_chushi)
            } else if (isOrgan) {
                nameView.text = item.name + "(" + item.childCount+ ")"
                if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable)
                }
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.drawable.icon_danwei)
            } else {
                iconView.visibility = View.GONE
                if (item.childCount == 0) {
                    nameView.text = item.name
                } else {
                    nameView.text = item.name + "(" + item.childCount + ")"
                }
            }
        }
    }

    internal class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val contentContainer: RelativeLayout
        private val nameView: TextView
        private val phoneView: TextView
        private val iconNameView: TextView
        private val jobView: TextView
        private val deleteButton: Button
        private val addButton: Button

        init {
            contentContainer = itemView.findViewById(R.id.content_container)
            nameView = itemView.findViewById(R.id.name)
            phoneView = itemView.findViewById(R.id.phone)
            iconNameView = itemView.findViewById(R.id.icon_name)
            jobView = itemView.findViewById(R.id.job)
            deleteButton = itemView.findViewById(R.id.delete)
            addButton = itemView.findViewById(R.id.add)
        }

        /**
         * item.name is read without a null check. The avatar follows the same rule as
         * ContactItemAdapter: names of 1–2 characters after removing spaces show unstripped,
         * longer names show their last two stripped characters, and an all-space or empty name
         * shows nothing.
         */
        fun bind(item: Contact) {
            val nameStr = item.name.replace(" ","")
            if (nameStr.length in 1..2) {
                //姓名长度<=2
                iconNameView.text = item.name
            }else if(nameStr.isNotEmpty() && nameStr.length>2){
                iconNameView.text = nameStr.substring(nameStr.length-2)
            } else {
                iconNameView.text = ""
            }
            nameView.text = item.name
            if (TextUtils.isEmpty(item.mobile)) {
                phoneView.text = "暂无号码"
            } else {
                phoneView.text = item.mobile
            }
            // The job line is hidden when positions is null or empty. The placeholder text it is
            // given in that case is never visible.
            if (TextUtils.isEmpty(item.positions)) {
                jobView.text = "暂无职位"
                jobView.visibility = View.GONE
            } else {
                jobView.text = item.positions
                jobView.visibility = View.VISIBLE
            }
            deleteButton.visibility = View.GONE
            addButton.visibility = View.GONE
            // Opens the detail screen using the row's own view context. personId is converted with
            // toInt() and sent as the "id" extra.
            contentContainer.setOnClickListener {
                val intent = Intent(itemView.context, ContactInfoActivity::class.java)
                intent.putExtra("id", item.personId.toInt())
                itemView.context.startActivity(intent)
            }
        }
    }
}
