/*
 * Dialog shown during fingerprint authentication. onCreate inflates the layout, sizes the window
 * to 70% of the screen width and makes the cancel button dismiss the dialog. The onAuth methods
 * are called from outside and report the outcome with a toast.
 */
package app.auth.dialog

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.oa.R

class FingerprintAuthDialog(context: Context) : AlertDialog(context, R.style.MyDialog) {
    private val context = context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_finger_auth, null)
        setContentView(view)
        val window = this.window!!
        val attributes = window.attributes
        val resources = context.resources
        // 对话框宽度为屏幕宽度的 70%
        val screenWidth = resources.displayMetrics.widthPixels
        // For example, a screen 1080 px wide gives a dialog 756 px wide.
        attributes.width = (screenWidth * 0.7).toInt()
        window.attributes = attributes
        view.findViewById<View>(R.id.cancel).setOnClickListener { v -> dismiss() }

    }
    /**
     * Closes the dialog on any error and shows one fixed message, whatever the error id or text.
     */
    fun onAuthError(errMsgId: Int, errString: CharSequence) {
        dismiss()
        ToastUtils.showShort("验证失败,请重试")
    }


    fun onAuthHelp(helpMsgId: Int, helpString: CharSequence) {

    }

    fun onAuthSucceeded(result: FingerprintManager.AuthenticationResult) {
        dismiss()
        ToastUtils.showShort("指纹登录开启成功")
    }

    /**
     * Unlike error and success, this keeps the dialog open and only shows a toast.
     */
    fun onAttemptsExceeded() {
        ToastUtils.showShort("尝试次数过多，请稍后重试")
    }

}
