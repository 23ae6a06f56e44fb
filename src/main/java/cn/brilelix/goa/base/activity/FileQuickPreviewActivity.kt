/*
 * Shows a quick text preview of a remote document inside a WebView, with a browser fallback.
 * initViews reads the url and fileName extras, configures the WebView and restores the saved font
 * size, then loadData runs getDocText2 in a coroutine. getDocText2 asks the dev service for the
 * document's text, wraps the returned data in HTML and renders it. If the status is not 1, or the
 * request throws, it opens the url in a browser and finishes. Menu items open the full document,
 * download and share the file, or change and persist the WebView font size.
 */
package cn.brilelix.goa.base.activity

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.common2.MimeTypes
import app.common2.PrefsHelper
import app.network.DownloadUtils
import app.network.ProgressListener
import app.network2.RetrofitClients
import app.ui.file.openBrowser
import app.ui.file.openDocument
import com.blankj.utilcode.util.UriUtils
import cn.brilelix.oa.R
import com.tencent.smtt.sdk.WebSettings
import kotlinx.android.synthetic.main.activity_file_quick_preview.*
import retrofit2.HttpException
import retrofit2.await
import java.io.File

/**
 * 快显预览
 */
class FileQuickPreviewActivity : BaseActivity() {

    /**
     * Sent as "uri" to the text service and also used by the browser fallback, openDocument and
     * the download; it stays empty when the intent has no "url" extra.
     */
    var url: String = ""
    var filePath: String = ""
    var fileName: String? = null
    /**
     * Values for WebSettings.defaultFontSize, saved under "quick_preview_size" so the chosen size
     * carries over to later previews.
     */
    private val smallFontSize = 20
    private val normalFontSize = 50
    private val largeFontSize = 100

    /**
     * Runs inside the coroutine started by loadData; await suspends until the service call
     * completes.
     */
    suspend fun getDocText2() {
        try {
            val hashMap = HashMap<String, Any>()
            hashMap["uri"] = url
            hashMap["isParseHtml"] = true
            val docText = RetrofitClients.createDevService().getDocText(hashMap)
            val result = docText.await()
            // Only status 1 renders the text; status 1 with null data changes nothing on screen.
            if (result.status == 1) {
                result.data?.let {
                    webView?.visibility = View.VISIBLE
                    doc_View?.visibility = View.GONE
                    // Wraps the returned text in a minimal page that declares UTF-8 and sets black
                    // body text, so non-ASCII content decodes correctly.
                    val sb = StringBuffer()
                        .append("<html><head><meta http-equiv='content-type' content='text/html; charset=utf-8'>")
                        .append("<meta charset='utf-8'\u00a0 content='1'></head><body style='color: black'><p></p>")
                        .append(it.toString())
                        .append("</body></html>")
                    webView.settings.defaultTextEncodingName = "utf-8"
                    webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null)
                }
            } else {
                openBrowser(this, url, fileName.toString())
                finish()
            }
        } catch (e: HttpException) {
            openBrowser(this, url, fileName.toString())
            finish()
        } catch (e: Throwable) {
            e.printStackTrace()
            openBrowser(this, url, fileName.toString())
            finish()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_file_quick_preview
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.quick_preview_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "快速预览"
        nav_search.visibility = View.GONE
        // Intent extras override the empty defaults only when present.
        url = intent.getStringExtra("url") ?: url
        filePath = intent.getStringExtra("filepath") ?: filePath
        fileName = intent.getStringExtra("fileName")

        webView?.settings?.useWideViewPort = true//设定支持viewport
        webView?.settings?.loadWithOverviewMode = true //自适应屏幕
        webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        // Restores the last size chosen from the menu, or 50 if none was saved.
        webView.settings.defaultFontSize = PrefsHelper.getInt(this, "quick_preview_size", normalFontSize)
        loadData()
    }

    private fun loadData() {
        createNewJob {
            getDocText2()
        }
    }

    /**
     * Shows a loading dialog, downloads the file under fileName, then offers it through a share
     * chooser.
     */
    private fun shareFile() {
        showLoadingDialog()

        DownloadUtils.downloadFile(this, url, object : ProgressListener {
            override fun onProgress(progress: Float, bytesRead: Long, contentLength: Long) {

            }

            override fun onComplete(file: File) {
                // UI work is posted to the main thread, because the dialog and startActivity are
                // touched from the download callback.
                runOnUiThread {
                    hideLoadingDialog()
                    val intent = Intent(Intent.ACTION_SEND)
                    val uri = UriUtils.file2Uri(file)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The MIME type is looked up from the downloaded file's extension, so the
                    // chooser lists apps that accept that type.
                    val mimeType = MimeTypes.getMimeType(file.extension)
                    intent.type = mimeType //此处可发送多种文件
                    startActivity(Intent.createChooser(intent, this@FileQuickPreviewActivity.resources.getText(R.string.item_menu_to_share)))
                }
            }
        }, customFileName = fileName)

    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.preview -> {
                openDocument(this, url, fileName)
            }
            R.id.share -> {
                shareFile()
            }
            // Each size option both applies the size now and saves it for the next initViews.
            R.id.small -> {
                webView.settings.defaultFontSize = smallFontSize
                PrefsHelper.putInt(this, "quick_preview_size", smallFontSize)
            }
            R.id.normal -> {
                webView.settings.defaultFontSize = normalFontSize
                PrefsHelper.putInt(this, "quick_preview_size", normalFontSize)
            }
            R.id.large -> {
                webView.settings.defaultFontSize = largeFontSize
                PrefsHelper.putInt(this, "quick_preview_size", largeFontSize)
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
