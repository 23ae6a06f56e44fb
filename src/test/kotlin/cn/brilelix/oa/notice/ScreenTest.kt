package cn.brilelix.oa.notice

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.brilelix.oa.AppTest
import org.robolectric.shadows.ShadowDialog

/**
 * Fills in the forms and answers the dialogs of the screens, as a user would, for the notice and
 * mail tests.
 */
abstract class ScreenTest : AppTest() {

    /** Types [text] into the field whose hint is [hint]. */
    fun Activity.fill(hint: String, text: String) {
        var field: EditText? = null
        waitFor("the field $hint") {
            field = views(window.decorView).firstOrNull { it is EditText && it.hint?.toString() == hint } as EditText?
            field != null
        }
        field!!.setText(text)
    }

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
}
