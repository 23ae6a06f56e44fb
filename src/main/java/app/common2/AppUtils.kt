/*
 * Keeps two PrefsHelper values, a back-press time for two-press exit and a first-use flag, and
 * formats the current app's info as text.
 */
package app.common2

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils

/**
 * 处理返回键逻辑
 * @param context 上下文
 * @return 是否允许退出应用
 */
fun handleBackPress(context: Context): Boolean {
    val lastBackPressedTime = PrefsHelper.getLong(context, "lastBackPressed",)
    val currentTime = System.currentTimeMillis()

    // Example: a press stored at 10000 and one at 12500 differ by 2500, so the activity finishes;
    // the stored time is not rewritten on this path.
    if (currentTime - lastBackPressedTime <= 3000) {
        if (context is AppCompatActivity) {
            context.finish()
            return true
        }
        return false
    }

    PrefsHelper.putLong(context,"lastBackPressed",currentTime)
    ToastUtils.showShort("再按一次，退出应用")
    return false
}

fun isFirstUse(context: Context): Boolean {
    return PrefsHelper.getBoolean(context, "isFirstUserApp",true)
}

fun markFirstUseDone(context: Context) {
    PrefsHelper.putBoolean(context, "isFirstUserApp",false)
}

fun init(context: Context) {
}


fun getAppInfoText(): String {
    val info = AppUtils.getAppInfo()
    // A null info passes explicit nulls, so the "unknown" defaults do not apply.
    return AppInfo(info?.versionName, info?.packageName, info?.isSystem).toString()
}
