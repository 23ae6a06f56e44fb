/*
 * Shows the reply-deadline time row while its switch is checked and hides it when unchecked. The
 * holder passed in must be a SendFormAdapter.SwitchViewHolder, or the cast fails.
 */
package app.notice.adapter

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

class TimeSwitchListener(private val holder: RecyclerView.ViewHolder) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            (holder as SendFormAdapter.SwitchViewHolder).timeLayout.visibility = View.VISIBLE
        } else {
            (holder as SendFormAdapter.SwitchViewHolder).timeLayout.visibility = View.GONE
        }
    }
}
