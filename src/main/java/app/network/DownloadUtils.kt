/*
 * Downloads a URL with a dedicated OkHttp and Retrofit client and streams the response body into
 * the app's external Downloads directory. downloadFile runs inside an activity job and awaits the
 * Retrofit call. It then hands the body to writeToDisk, which launches a GlobalScope coroutine on
 * Dispatchers.Default that calls writeBodyToFile and can open the result. The target name is
 * chosen by one rule, used both when writing and when getLocalFilePath looks the file up later: a
 * non-blank customFileName, else the name FileUtils derives from the URL. getLocalFilePath returns
 * that path only if the file exists.
 */
package app.network

import android.content.Context
import android.os.Environment
import app.network2.RetrofitClients
import app.ui.file.openFile
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.base.activity.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.await
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class DownloadUtils {
    companion object {

        /**
         * Timeouts are 5 s for connect and read and 30 s for write. Interceptors run in the order
         * added: the connectivity check, then the fixed headers with no extra pairs, then
         * full-body logging.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .cookieJar(WebViewCookieJar())
            .addInterceptor(NetworkStatusInterceptor())
            .addInterceptor(HeaderInterceptor(null))
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            .build()

        fun downloadFile(
            activity: BaseActivity,
            url: String,
            listener: ProgressListener?,
            showLoading: Boolean = false,
            openAfter: Boolean = false,
            customFileName: String? = null
        ) {
            activity.createNewJob {
                // writeToDisk returns as soon as it launches its coroutine, so the finally block
                // hides this dialog while the file may still be written. The showLoading flag
                // governs a separate dialog around the write itself.
                activity.showLoadingDialog()
                try {
                    val service =
                        RetrofitClients.createDevService(client, MyApplication.instance.baseDownloadPath)
                    // Any failure of the request or of launching the write is caught and reported
                    // with a toast.
                    val resp = service.download(url).await()
                    writeToDisk(activity, resp, url, listener, showLoading, openAfter, customFileName)
                } catch (e: Exception) {
                    ToastUtils.showShort("下载出现错误，请重试")
                    e.printStackTrace()
                } finally {
                    activity.hideLoadingDialog()
                }
            }
        }

        suspend fun writeToDisk(
            activity: BaseActivity,
            body: ResponseBody,
            url: String,
            listener: ProgressListener?,
            showLoading: Boolean,
            openAfter: Boolean,
            customFileName: String?
        ) {
            // The coroutine is not tied to the activity, so writing continues after this function
            // returns and after the activity finishes.
            GlobalScope.launch(Dispatchers.Default) {

                if (showLoading) {
                    // The coroutine runs on Default, so dialog calls are switched to Main.
                    withContext(Dispatchers.Main) {
                        activity.showLoadingDialog()
                    }
                }

                writeBodyToFile(activity, body, url, listener, customFileName)

                if (showLoading) {
                    withContext(Dispatchers.Main) {
                        activity.hideLoadingDialog()
                    }
                }

                if (openAfter) {
                    try {
                        // If the write failed, the file was deleted and getLocalFilePath returns
                        // null; File(null) then throws NullPointerException, which this catch
                        // absorbs.
                        openFile(activity, File(getLocalFilePath(url, customFileName)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun writeBodyToFile(
            context: Context,
            body: ResponseBody,
            url: String,
            listener: ProgressListener?,
            customFileName: String?
        ) {
            val path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
            var fos: FileOutputStream? = null
            val input = body.byteStream()
            // A null or blank customFileName falls back to FileUtils.getFileName(url), the same rule
            // getLocalFilePath uses to find the file later.
            val fileName = if (customFileName.isNullOrBlank()) {
                FileUtils.getFileName(url)
            } else {
                customFileName
            }
            val file = File(path, fileName)

            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }

            val buf = ByteArray(1024)
            // contentLength is -1 when the server sends no length, and progress values then come
            // out negative. Example: for a 2048-byte body, the first 1024-byte chunk gives
            // progress 1024 / 2048 * 100 = 50.0.
            val fileSize = body.contentLength()
            LogUtils.d("总大小" + fileSize)
            var totalBytes = 0L
            try {
                fos = FileOutputStream(file)
                var bytesRead = input.read(buf)
                while (bytesRead != -1) {
                    totalBytes += bytesRead
                    fos.write(buf, 0, bytesRead)
                    val progress = totalBytes * 1.0f / fileSize * 100
                    LogUtils.d("已写入文件" + progress)
                    // The next read happens before the listener call, so the last onProgress is
                    // delivered after the end-of-stream read.
                    bytesRead = input.read(buf)
                    if (listener != null) {
                        listener.onProgress(progress, totalBytes, fileSize)
                    }
                }
                // onComplete fires only when the loop ends without an exception.
                if (bytesRead == -1 && listener != null) {
                    listener.onComplete(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The partial file is removed, so getLocalFilePath will not report a broken
                // download as present.
                file.delete()
                ToastUtils.showShort("下载出现错误，请重试")
            } finally {
                // fos is still null if opening the file failed, so only the input stream needs
                // closing then.
                fos?.flush()
                fos?.close()
                input.close()
            }
        }

        /**
         * Uses the application context so callers need no activity. A null result means the file
         * is absent.
         */
        fun getLocalFilePath(url: String, customFileName: String? = null): String? {
            val context = MyApplication.instance
            val path =
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
            val fileName = if (customFileName.isNullOrBlank()) {
                FileUtils.getFileName(url)
            } else {
                customFileName
            }
            val file = File(path, fileName)

            return if (file.exists()) {
                file.absolutePath
            } else {
                null
            }
        }
    }

}
