/*
 * Shows a single web page in the X5 WebView and lets the user upload, download and share files
 * from it. The page to load comes from intent extras: previewUrl first, then url, then defaultUrl.
 * A file request from the page is stored in uploadFile or uploadFiles and answered in
 * onActivityResult. When the needShare extra is true, a share item downloads url and offers the
 * file to other apps. The back key goes to the page's script before the activity closes.
 */
package cn.brilelix.goa.x5

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import app.common2.MimeTypes
import app.network.DownloadUtils
import app.network.ProgressListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import app.network2.RetrofitClients
import com.blankj.utilcode.util.UriUtils

import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.utils.TbsLog

import kotlinx.android.synthetic.main.activity_x5_webview.*

import java.io.File

class BrowserActivity : BaseActivity() {

    /**
     * Set by openFileChooser (single Uri form), answered and cleared in onActivityResult.
     */
    private var uploadFile: ValueCallback<Uri>? = null

    /**
     * Set by onShowFileChooser; onActivityResult answers it with a one-element array, or null when
     * nothing was picked.
     */
    private var uploadFiles: ValueCallback<Array<Uri?>>? = null

    /**
     * Read from the needShare extra in initViews; onCreateOptionsMenu adds the share menu only
     * when it is true.
     */
    private var shareEnabled : Boolean = false

    /**
     * Loaded only when both previewUrl and url are blank.
     */
    private val defaultUrl =
        RetrofitClients.url("http://preview.example/onlinePreview?url=http://203.0.113.10:9000/group1/M00/00/04/wKgI8FuphzmAO9hrAAAmAB6Lin0268.doc")

    /**
     * Taken from the previewUrl extra; when not blank it is shown in place of url.
     */
    var previewUrl =
        ""

    /**
     * Shown when previewUrl is blank, and always the address that shareDownloadedFile downloads,
     * whichever page is on screen.
     */
    private var url =
        ""

    /**
     * Passed as customFileName to the share download; stays empty when the extra is absent.
     */
    private var fileName = ""

    override fun layoutId(): Int {
        return R.layout.activity_x5_webview
    }

    private fun syncCookies() {
        CookieSyncManager.createInstance(this)  //Create a singleton CookieSyncManager within a context
        CookieSyncManager.getInstance().sync() // sync the cookie manager ,ensure sync immediately
    }

    /**
     * Cookies are synced and the clients installed before initViews loads the first URL, so the
     * chooser and download handlers are ready for that page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        syncCookies()
        setupWebView()
        initViews()
    }

    /**
     * 设置WebView.
     */
    private fun setupWebView(){
        // Both chooser entry points store their callback and open the same picker; the field that
        // is non-null decides the result shape in onActivityResult.
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String?,
                capture: String?
            ) {
                Log.i("test", "openFileChooser 3")
                uploadFile = uploadMsg
                startFileChooser()
            }

            override fun onShowFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>>?,
                params: FileChooserParams?
            ): Boolean {
                Log.i("test", "onShowFileChooser 4:" + filePathCallback!!.toString())
                uploadFiles = filePathCallback
                startFileChooser()
                // Returning true tells the WebView this activity took the request and will answer
                // filePathCallback itself.
                return true
            }



        })
        // Only the URL is used; the other download parameters are ignored. Confirming starts
        // DownloadUtils.downloadFile without a progress listener, while cancelling or dismissing
        // the dialog just shows a toast.
        webView.setDownloadListener { url, _, _, _, _ ->
            TbsLog.d(TAG, "url: $url")

            AlertDialog.Builder(this@BrowserActivity)
                    .setTitle("下载附件？")
                    .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ ->
                        DownloadUtils.downloadFile(this@BrowserActivity, url, null, true)
                    })
                    .setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
                        Toast.makeText(this@BrowserActivity, "取消下载", Toast.LENGTH_SHORT).show() })
                    .setOnCancelListener(DialogInterface.OnCancelListener {
                        Toast.makeText(this@BrowserActivity, "取消下载", Toast.LENGTH_SHORT).show() })
                    .show()

        }
    }

    /**
     * Accepts any MIME type but only openable content; request code 0 is the value
     * onActivityResult checks.
     */
    private fun startFileChooser() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        startActivityForResult(Intent.createChooser(i, "文件选择器"), 0)
    }

    /**
     * A cancelled pick has resultCode other than RESULT_OK, so the pending callback gets null. A
     * picked file gives intent.data, for example one content Uri, which uploadFiles receives as
     * arrayOf(uri). Each field is cleared afterwards so a later result with code 0 cannot answer
     * the same callback again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode != 0)
            return
        if (uploadFile != null) {
            val result =
                if (intent == null || resultCode != RESULT_OK) null else intent.data
            uploadFile?.onReceiveValue(result)
            uploadFile = null
        }
        if (uploadFiles != null) {
            // Only intent.data is read, so at most one Uri is returned.
            val result = if (intent == null || resultCode != RESULT_OK) null else intent.data
            uploadFiles?.onReceiveValue(if (result == null) null else arrayOf(result))
            uploadFiles = null
        }
    }

    /**
     * WebView的相关配置和加载.
     */
    override fun initViews() {

        // Missing extras leave url, previewUrl and fileName as empty strings.
        intent.getStringExtra("url")?.let {
            url = it
        }

        shareEnabled = intent.getBooleanExtra("needShare", false)

        intent.getStringExtra("previewUrl")?.let {
            previewUrl = it
        }

        intent.getStringExtra("fileName")?.let {
            fileName = it
        }

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar_title.text = intent.getStringExtra("title") ?: "文件预览"

        with (nav_search) {
            visibility = View.GONE
        }

        Log.v(TAG, "url: $url")

        Log.v(TAG, "previewUrl: $previewUrl")

        Log.v(TAG, "fileName: $fileName")

        // 强制硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // With previewUrl "a" and url "b", "a" loads; with both blank or whitespace only,
        // defaultUrl loads.
        when {
            previewUrl.isNotBlank() -> {
                webView?.loadUrl(previewUrl)
            }
            url.isNotBlank() -> {
                webView?.loadUrl(url)
            }
            else -> {
                webView?.loadUrl(defaultUrl)
            }
        }

    }

    /**
     * The share menu is inflated only when shareEnabled; the return value comes from super.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        if (shareEnabled) {
            menuInflater.inflate(R.menu.share_menu, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        if (webView != null) {
            webView?.destroy()
        }
        super.onDestroy()
    }

    /**
     * The script result arrives asynchronously, so the key is consumed at once by returning true.
     * Only the string "false" or "null" then closes the activity through onBackPressed; any other
     * value leaves the page open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView != null) {
                // 返回键先交给页面处理，页面未处理时才退出
                webView.evaluateJavascript(
                    "javascript:phoneBackButtonListener()",
                    object : ValueCallback<String> {
                        override fun onReceiveValue(value: String?) {
                            Log.d(TAG, "evaluateJavascript value = $value")
                            if ("false" == value || "null" == value) {
                                this@BrowserActivity.onBackPressed()
                            }
                        }
                    })
                return true
            }
            super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent?) {
        if (!(intent == null || webView == null || intent.data == null))
            webView?.loadUrl(intent.data!!.toString())
    }

    /**
     * The share item starts the download; every item is still passed to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when(item?.itemId) {
            R.id.share -> {
                shareDownloadedFile()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the loading dialog, downloads url under fileName, then, on the UI thread, hides the
     * dialog and sends the file through an ACTION_SEND chooser.
     */
    private fun shareDownloadedFile() {

        showLoadingDialog()

        DownloadUtils.downloadFile(this, url, object : ProgressListener {

            override fun onComplete(file: File) {

                runOnUiThread {

                    hideLoadingDialog()

                    val shareIntent = Intent(Intent.ACTION_SEND)

                    shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(file))

                    // The type comes from the file extension alone, e.g. "report.pdf" gives "pdf".
                    val mimeType = MimeTypes.getMimeType(file.extension)

                    shareIntent.type = mimeType

                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            resources.getText(R.string.item_menu_to_share)
                        )
                    )
                }
            }

            // Progress is ignored; the loading dialog stays up until onComplete.
            override fun onProgress(percent: Float, current: Long, total: Long) {
            }

        }, customFileName = fileName)
    }
}
