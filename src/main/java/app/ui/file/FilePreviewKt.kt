/*
 * Helpers that open content. A local file is opened with ACTION_VIEW through a FileProvider URI. A
 * remote document with a supported extension opens in BrowserActivity with a built preview URL,
 * and any other extension is downloaded through DownloadUtils. openQuickPreview starts
 * FileQuickPreviewActivity with the URL and name.
 */
package app.ui.file

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.common2.MimeTypes
import app.network.DownloadUtils
import app.network2.RetrofitClients
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.base.activity.FileQuickPreviewActivity
import cn.brilelix.goa.x5.BrowserActivity
import com.blankj.utilcode.util.ToastUtils
import java.io.File

fun openFile(context: Context, file: File) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        // Other apps cannot read a raw file path, so the content URI plus the read grant below
        // lets the viewer open it.
        val uri = FileProvider.getUriForFile(context, "cn.brilelix.oa.FileProvider", file)
        val type = MimeTypes.getMimeType(file.extension)
        setDataAndType(uri, type)
        // NEW_TASK allows starting from a non-activity context. addFlags follows so the read grant
        // is not overwritten.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // When no installed app handles the MIME type, a toast is shown instead of crashing.
        ToastUtils.showShort("没有应用可以打开该文件")
    }
}

fun openBrowser(context: Context, url: String, fileName: String? = null) {
    val mIntent = Intent(context, BrowserActivity::class.java).apply {
        putExtra("needShare", true)
        putExtra("url", url)
        // The browser receives both the raw URL and the preview URL built by buildPreviewUrl.
        putExtra("previewUrl", buildPreviewUrl(url))
        putExtra("fileName", fileName)
    }
    context.startActivity(mIntent)
}

fun openDocument(context: Context, url: String, fileName: String?) {
    // The extension is everything after the last dot.
    val postfix = url.subSequence(url.lastIndexOf(".") + 1, url.length).toString()
    if (isPreviewSupported(postfix)) {
        openBrowser(context, url, fileName)
    } else {
        // The cast requires the context to be a BaseActivity and throws ClassCastException
        // otherwise.
        DownloadUtils.downloadFile(context as BaseActivity, url, null, false, true, fileName)
    }
}

fun openQuickPreview(context: Context, url: String, fileName: String? = null) {
    val mIntent = Intent(context, FileQuickPreviewActivity::class.java).apply {
        putExtra("needShare", true)
        putExtra("url", url)
        putExtra("fileName", fileName)
    }
    context.startActivity(mIntent)
}

fun buildPreviewUrl(url: String): String {
    val previewUrl = RetrofitClients.url("http://10.12.4.91:7000/onlinePreview?url=")
    // Joins the preview prefix with baseDownloadPath, "/" and url, encoded as one query value.
    return Uri.parse(previewUrl + Uri.encode(MyApplication.instance.baseDownloadPath + "/" + url)).toString()
}

/**
 * The match is exact and case-sensitive, so only all-lowercase or all-uppercase forms pass. "Pdf"
 * fails and the file is downloaded instead of previewed.
 */
fun isPreviewSupported(extension: String): Boolean {
    return arrayOf(
        "doc",
        "docx",
        "pdf",
        "xls",
        "xlsx",
        "DOC",
        "DOCX",
        "PDF",
        "XLS",
        "XLSX",
        "PPT",
        "ppt",
        "pptx",
        "PPTX"
    )
        .contains(extension)
}
