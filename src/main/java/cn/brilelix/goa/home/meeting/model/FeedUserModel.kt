/*
 * Binds a FeedUser to a FastAdapter list row that shows an avatar label, the user's name and their
 * feedback status. The adapter builds a ViewHolder through getViewHolder from the view inflated
 * from layoutRes. bindView then reads the wrapped model and writes text into the three TextViews
 * the holder looked up.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.ModelAbstractItem

import cn.brilelix.oa.R

class FeedUserModel(item: FeedUser) : ModelAbstractItem<FeedUser, FeedUserModel.ViewHolder>(item) {

    override val layoutRes: Int = R.layout.item_meeting_feed_user

    override val type: Int = R.id.item_meeting_feed_user

    @SuppressLint("SetTextI18n")
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Spaces are stripped before both uses, so "Li Ming" becomes "LiMing" and the avatar shows
        // "ng".
        val userName = model.receiveUserName?.replace(" ", "")
        // The avatar shows the whole name when short, otherwise its last two characters
        if (userName != null) {
            // A name that is empty after stripping matches neither branch, so iconName is not
            // written.
            if (1 <= userName.length && 2 >= userName.length) {
                holder.iconName.text = userName
            } else if (userName.isNotEmpty() && userName.length > 2) {
                holder.iconName.text = userName.substring(userName.length - 2)
            }
        }
        holder.name.text = userName
        // isReply 1 with isGo 0 means attending, and with isGo 1 means not attending, followed by
        // noGoContent as the reason. Any other isGo value leaves content unset.
        if(model.isReply == 1){
            if (model.isGo == 0){
                holder.content.text = "反馈: 参加"
            }else if (model.isGo == 1){
                holder.content.text = "反馈: 不参加,原因:" + model.noGoContent
            }
        }else{
            holder.content.text = "尚未反馈"
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up once per inflated row and reused on every bind.
         */
        var iconName: TextView = itemView.findViewById(R.id.icon_name)

        var name: TextView = itemView.findViewById(R.id.name)

        var content: TextView = itemView.findViewById(R.id.content)

    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

}
