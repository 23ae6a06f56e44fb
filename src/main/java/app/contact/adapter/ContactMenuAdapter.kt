/*
 * Shows ContactMenu entries as icon-and-name rows and opens a contact screen when a row is tapped.
 * Each row's icon comes from getIconResource, which matches the menu name against the parallel
 * names and icons lists. The tap handler picks the target activity from the menu's uri, or from
 * its name for share labels, and passes a ContactType extra, plus the menu name for
 * ContactCenterActivity.
 */
package app.contact.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.contact.activity.ContactCenterActivity
import cn.brilelix.goa.contact.activity.ContactCenterWithIndicatorActivity
import cn.brilelix.goa.contact.activity.ContactCenterWithTabbarActivity
import cn.brilelix.goa.contact.model.ContactMenu
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.magicasakura.widgets.TintImageView
import cn.brilelix.oa.R

class ContactMenuAdapter(
    val context: Context,
    private val menus: List<ContactMenu>
) : RecyclerView.Adapter<ContactMenuAdapter.MenuViewHolder>() {

    /**
     * Read in parallel with names, so icons[i] belongs to names[i] and both lists must keep the
     * same length and order; the last two labels both map to icon_4.
     */
    private val icons = listOf<Int>(
        R.drawable.icon_1,
        R.drawable.icon_2,
        R.drawable.icon_3,
        R.drawable.icon_4,
        R.drawable.icon_4
    )

    private val names = listOf<String>(
        "个人",
        "单位",
        "公共",
        "共享",
        "分享"
    )

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val menu = menus[position]
        holder.name.text = menu.name
        holder.icon.setImageResource(getIconResource(menu.name))
        holder.icon.setImageTintList(R.color.theme_color_primary_dark)
        holder.itemView.setOnClickListener {
            // Branches are tried in order, the first match wins, and matching ignores case. A uri
            // containing ggtxbPage opens the indicator screen even when the name is a share label.
            // A menu that matches no branch does nothing when tapped.
            when {
                menu.uri.contains("ggtxbPage", true) -> {
                    val intent = Intent(context, ContactCenterWithIndicatorActivity::class.java)
                    intent.putExtra("type", ContactType.PUBLIC)
                    context.startActivity(intent)
                }
                menu.name.contains("共享", true) || menu.name.contains("分享", true) -> {
                    val intent = Intent(context, ContactCenterWithTabbarActivity::class.java)
                    intent.putExtra("type", ContactType.PUBLIC)
                    context.startActivity(intent)
                }
                menu.uri.contains("grtxbPage", true) -> {
                    val intent = Intent(context, ContactCenterActivity::class.java)
                    intent.putExtra("name", menu.name)
                    intent.putExtra("type", ContactType.PEOPLE)
                    context.startActivity(intent)
                }
                menu.uri.contains("dwtxbPage", true) -> {
                    val intent = Intent(context, ContactCenterActivity::class.java)
                    intent.putExtra("name", menu.name)
                    intent.putExtra("type", ContactType.UNIT)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_top,parent,false)
        return MenuViewHolder(view)
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    // Uses the icon of the first label containing the name, else the first icon.
    fun getIconResource(name: String): Int {
        // For name "共享" the first three labels do not contain it, the fourth does, and icons[3]
        // (icon_4) is returned. A name longer than every label, such as "个人通讯", matches none and
        // gets icons[0]. An empty name matches the first label.
        names.forEach {
            if (it.contains(name)) {
                return icons[names.indexOf(it)]
            }
        }
        return icons[0]
    }

    class MenuViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<TintImageView>(R.id.icon)
        val name = itemView.findViewById<TextView>(R.id.name)
        val line = itemView.findViewById<View>(R.id.line)
    }

}
