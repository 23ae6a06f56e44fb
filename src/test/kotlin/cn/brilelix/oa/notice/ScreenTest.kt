package cn.brilelix.oa.notice

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.oa.AppTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Finds and taps what the screens show, as a user would, for the notice and mail tests.
 */
abstract class ScreenTest : AppTest() {

    /** Every view under [root]; the lists are laid out so that all their rows exist. */
    fun views(root: View): List<View> {
        val all = mutableListOf(root)
        var i = 0
        while (i < all.size) {
            val v = all[i++]
            if (v is RecyclerView) {
                v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                v.layout(0, 0, 480, 4000)
            }
            if (v is ViewGroup) (0 until v.childCount).forEach { all += v.getChildAt(it) }
        }
        return all
    }

    private fun shown(v: View): Boolean = v.isShown

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { shown(it) }.map { it.text.toString() }

    fun Activity.texts(): List<String> = texts(window.decorView)

    /** The view under [root] that shows [text], once it is there. */
    fun find(root: View, text: String): TextView {
        var found: TextView? = null
        waitFor("\"$text\"") {
            found = views(root).firstOrNull { it is TextView && shown(it) && it.text.toString() == text } as TextView?
            found != null
        }
        return found!!
    }

    /** The nearest view from [view] up that listens for clicks, else that takes them (a tab). */
    private fun clickable(view: View): View? {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        if (v != null) return v
        v = view
        while (v != null && !v.isClickable) v = v.parent as? View
        return v
    }

    /** Taps what shows [text] as a finger would: the nearest view that listens for clicks gets it. */
    fun tap(root: View, text: String) {
        var target: View? = null
        waitFor("\"$text\" to tap") {
            target = views(root).filter { it is TextView && shown(it) && it.text.toString() == text }.firstNotNullOfOrNull { clickable(it) }
            target != null
        }
        target!!.performClick()
        waitFor { true }
    }

    fun Activity.tap(text: String) = tap(window.decorView, text)

    /** Types [text] into the field whose hint is [hint]. */
    fun Activity.fill(hint: String, text: String) {
        var field: EditText? = null
        waitFor("the field $hint") {
            field = views(window.decorView).firstOrNull { it is EditText && it.hint?.toString() == hint } as EditText?
            field != null
        }
        field!!.setText(text)
    }

    /** The dialog shown last, once there is one. */
    fun dialog(): Dialog {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps the row [text] of the sheet or dialog shown last. */
    fun choose(text: String) = tap(dialog().window!!.decorView, text)

    /** Presses the confirm button of the alert shown last, with [reason] typed into it if given. */
    fun confirm(reason: String? = null) {
        val alert = dialog() as AlertDialog
        if (reason != null) views(alert.window!!.decorView).filterIsInstance<EditText>().first().setText(reason)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    /** Picks a day and a time in the date and time pickers the form opens. */
    fun pickTime(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val date = dialog() as DatePickerDialog
        date.updateDate(year, month - 1, day)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the time picker") { ShadowDialog.getLatestDialog() is TimePickerDialog }
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    /**
     * Answers the screen that [activity] opened last, as that screen would on leaving; the data
     * travels through a parcel, as between screens of a device.
     */
    fun answer(activity: Activity, data: Intent) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel))
        parcel.recycle()
        waitFor { true }
    }

    /** Waits for the toast [text]. */
    fun toasted(text: String) = waitFor("the toast $text") { toast() == text }
}
