/*
 * Shows a bottom-sheet dialog listing strings, with an optional title and a cancel button. A tap
 * on a row disables that row, dismisses the dialog and reports the row's position to the caller's
 * listener; cancel only dismisses. The optional dismiss listener is set on the dialog, so it runs
 * for either way of closing.
 */
package app.common2

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.common.listener.SimpleSheetAdapter
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.oa.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 自定义的BottomSheet
 */
class ListBottomSheet {

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    /**
     * Named Builder, so callers write ListBottomSheet.show(...); each call builds a fresh dialog
     * and view.
     */
    companion object Builder {
        fun show(
            context: Context,
            list: List<String>,
            title: String? = null,
            listener: OnItemSelectedListener,
            dismissListener: DialogInterface.OnDismissListener? = null
        ) {
            val dialog = BottomSheetDialog(context)
            val layout = LayoutInflater.from(context).inflate(R.layout.layout_list_bottom_sheet, null)
            val rv = layout.findViewById<RecyclerView>(R.id.recyclerView)
            rv.layoutManager = LinearLayoutManager(context)
            rv.addDefaultItemDecoration(context)
            val titleTv = layout.findViewById<TextView>(R.id.title)
            val line = layout.findViewById<View>(R.id.line)
            // The divider line follows the title, hidden for a null or empty title.
            if (title.isNullOrEmpty()) {
                titleTv.visibility = View.GONE
                line.visibility = View.GONE
            } else {
                titleTv.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                titleTv.text = title
            }
            val adapter = SimpleSheetAdapter(context, list)
            rv.adapter = adapter
            adapter.itemClickListener = object : OnItemClickListener {
                override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    // Disabled first so a repeat tap on the same row while the sheet closes does
                    // not report again.
                    view.isEnabled = false
                    dialog.dismiss()
                    listener.onItemSelected(position)
                }
            }
            layout.findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            })

            dialog.setContentView(layout)
            // After setContentView the layout sits in the sheet's container; if that parent is
            // missing or not a ViewGroup the cast throws and the background is left as it was.
            try {
                val parent = layout.parent as ViewGroup
                parent.setBackgroundResource(android.R.color.transparent)
            } catch (ignored: Exception) {
            }
            // A null listener leaves no dismiss callback.
            dialog.setOnDismissListener(dismissListener)
            dialog.show()
        }
    }
}
