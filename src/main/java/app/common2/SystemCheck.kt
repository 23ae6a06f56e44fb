package app.common2

import android.os.Build

/**
 * Whether the system can draw the app behind a translucent status bar (Android 4.4 on), so that the
 * bar's height has to be left free.
 */
class SystemCheck {

    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    companion object {
        val check = SystemCheck()
    }
}
