/*
 * Sets up a WebView for JavaScript, local file access, file choosing and downloads once the
 * fragment's view exists. Each setup call is skipped while webView is null, so it must be assigned
 * before onViewCreated runs. A download link opens a confirmation dialog. Confirming goes through
 * DownloadPermissionHelper, which calls back into downloadFile once permissions are granted;
 * permission results reach the helper through onRequestPermissionsResult. File inputs on the page
 * launch a system content picker.
 */
package app.ui.webview

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import app.base.fragment.TrackedFragment
import app.network.DownloadUtils
import cn.brilelix.goa.base.activity.BaseActivity
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

open class WebViewFragment : TrackedFragment() {
    var webView: WebView? = null

    /**
     * Does nothing unless context is a BaseActivity.
     */
    fun downloadFile(url: String) {
        if (context is BaseActivity) {
            DownloadUtils.downloadFile(context as BaseActivity, url, null, false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result is passed on, and the helper acts only on its own request code.
        DownloadPermissionHelper.onRequestPermissionsResult(requestCode, grantResults)
    }

    fun setFileChooserCallback(callback: ValueCallback<Array<Uri>>?) {}

    private fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Any MIME type is accepted, and the chooser result returns with request code 0.
        intent.type = "*/*"
        startActivityForResult(
            Intent.createChooser(intent, "文件选择器"),
            0
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView?.settings?.allowFileAccess = true
        webView?.settings?.javaScriptEnabled = true
        webView?.webChromeClient = FileChooserChromeClient()
        // All five download fields are logged, but only the URL is used afterwards.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d(getPageName(), "url -> $url")
            Log.d(getPageName(), "userAgent -> $userAgent")
            Log.d(getPageName(), "contentDisposition -> $contentDisposition")
            Log.d(getPageName(), "mimetype -> $mimetype")
            Log.d(getPageName(), "contentLength -> $contentLength")
            // Cancelling the dialog and pressing the negative button both show the same toast.
            AlertDialog.Builder(activity)
                .setTitle("下载附件？")
                .setPositiveButton(
                    "确定"
                ) { dialog, which ->
                    DownloadPermissionHelper.downloadWithPermission(this@WebViewFragment, url)
                }
                .setNegativeButton(
                    "取消",
                    CancelDownloadClickListener
                )
                .setOnCancelListener(CancelDownloadCancelListener)
                .show()
        }
    }

    private inner class FileChooserChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            setFileChooserCallback(filePathCallback)
            openFileChooser()
            // Returning true tells the WebView that the app is handling the file chooser.
            return true
        }
    }
}
