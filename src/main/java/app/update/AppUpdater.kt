/*
 * Checks a version file on a server, offers an update dialog, downloads the new APK to external
 * storage and launches the system installer. checkUpdate runs CheckUpdateTask on a worker thread,
 * which parses the JSON into updateInfo. Message 1 to handler then compares the remote version
 * with the installed version code and may call showUpdateDialog. Confirming leads to
 * showDownloadDialog, which sets up progressBar and progressDialog before downloadApk starts. The
 * download thread reports back through handler messages 2 (progress) and 3 (finished, which
 * installs). The fields are shared between these threads and the handler, so withContext has to
 * come before anything that shows a dialog or installs.
 */
package app.update

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.network2.RetrofitClients
import cn.brilelix.goa.MyApplication
import cn.brilelix.oa.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.loopj.android.http.HttpGet
import cz.msebera.android.httpclient.client.ClientProtocolException
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import cz.msebera.android.httpclient.util.EntityUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class AppUpdater {

    companion object {
        val tag: String = javaClass.simpleName!!
    }

    private var context: Context? = null

    /**
     * Written by CheckUpdateTask on its worker thread, then read by the handler, the dialogs and
     * the download thread. It is left unchanged when the request or parsing fails.
     */
    private var updateInfo: Update? = null
    /**
     * Checked before each read in the download loop; showUpdateDialog resets it to false.
     */
    private var cancelled = false
    /**
     * Percentage written by the download thread and copied into progressBar when handler receives
     * message 2.
     */
    private var progress = 0
    private var progressBar: ProgressBar? = null
    private var progressDialog: Dialog? = null
    /**
     * When true, the handler shows toasts for the "already latest" and failure outcomes; a
     * background check shows neither.
     */
    private var manualCheck = false
    /**
     * Filled in by downloadApk and read by installApk, so the install only finds the file after a
     * download has set this path.
     */
    private var downloadDir = ""

    /**
     * Stores the context on this instance and returns the same instance for chaining.
     */
    fun withContext(context: Context): AppUpdater {
        AppUpdater()
        this.context = context
        return this
    }

    fun setSilent(silent: Boolean): AppUpdater {
        return this
    }

    /**
     * Starts the check on a new thread. The task's get() blocks that thread until the JSON has
     * been fetched and parsed, so updateInfo is ready before message 1 reaches handler.
     */
    fun checkUpdate(manualCheck: Boolean) {

        this.manualCheck = manualCheck
        Thread {
            //服务端版本号文件
            CheckUpdateTask().execute(RetrofitClients.url("http://203.0.113.10:19999/appdownload/goa/client/checkupdate.json")).get()
            Thread.sleep(200)

            // Message 1 is sent even after a failed request. If updateInfo is still null, the
            // handler catches the resulting exception and shows the failure toast for a manual
            // check.
            val message = Message.obtain()
            message.what = 1
            handler.sendMessage(message)
        }.start()
        Thread.sleep(500)

    }

    /**
     * Streams updateInfo.downloadUrl into the AppDownload folder at the external storage root, on
     * a new thread, and only when storage is mounted.
     */
    fun downloadApk() {
        //apk下载线程
        Thread {
            try {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {

                    //外存卡根目录
                    downloadDir = Environment.getExternalStorageDirectory().absolutePath + "/"
                    //下载目录路径
                    downloadDir += "AppDownload"
                    //创建下载目录
                    with(File(downloadDir)) {
                        // Creates the folder only when it is missing; an existing folder is
                        // reused.
                        if (!exists()) this.mkdir()
                    }

                    //服务端下载应用路径
                    updateInfo!!.let {
                        val url = URL(it.downloadUrl)
                        val conn = url.openConnection() as HttpURLConnection
                        conn.connect()

                        val inputStream = conn.inputStream
                        val apkLength = conn.contentLength
                        // The file name is fixed, so each download overwrites the previous file,
                        // and installApk looks for the same name.
                        val file = File(downloadDir, "移动办公.apk")
                        val fileOutputStream = FileOutputStream(file)

                        try {
                        var receivedLength = 0
                        val buffer = ByteArray(1024)

                        // The loop ends at end of stream (read returns a negative count) or when
                        // cancelled is true.
                        while (!cancelled) {
                            val len = inputStream.read(buffer)
                            receivedLength += len

                            //更新进度条
                            progress = (receivedLength.toFloat() / apkLength.toFloat() * 100).toInt()
                            // Progress is sent before the end-of-stream check, so the last update
                            // is queued ahead of message 3.
                            handler.sendEmptyMessage(2)

                            // A negative count means end of stream. Message 3 makes the handler
                            // close the dialog and install, and the negative count is never
                            // written to the file.
                            if (len < 0) {
                                //安装应用
                                handler.sendEmptyMessage(3)
                                break
                            }
                            fileOutputStream.write(buffer, 0, len)
                        }

                        } finally {
                        // The file, the stream and the connection are released whether the loop
                        // finishes or throws.
                        fileOutputStream.close()
                        inputStream.close()
                        conn.disconnect()
                        }

                    }

                }
            } catch (e: Exception) {
                // Any failure, a null updateInfo included, is reported through handler.post,
                // because the dialog and the toast must be touched on the handler's thread.
                e.printStackTrace()
                handler.post {
                    progressDialog?.dismiss()
                    ToastUtils.showShort("下载失败")
                }
            }
        }.start()
    }

    fun installApk() {
        //安装应用
        val apk = File(downloadDir, "移动办公.apk")
        if (!apk.exists()) {
            return
        }
        //install
        val intent = Intent(Intent.ACTION_VIEW)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //provider authorities
            val apkUri = context?.let {
                // The authority string must match the FileProvider registered for the app, or
                // getUriForFile throws.
                FileProvider.getUriForFile(it, "cn.brilelix.oa.FileProvider", apk)
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context!!.let {
            // The installer is started only if some activity can handle the intent, and this
            // process is killed right after. When nothing matches, the method does nothing.
            if (it.packageManager.queryIntentActivities(intent, 0).size > 0) {
                it.startActivity(intent)
                Process.killProcess(Process.myPid())
            }
        }
    }

    /**
     * Needs a set context and the handler's thread. progressBar and progressDialog are assigned
     * before downloadApk starts, so messages 2 and 3 find them.
     */
    fun showDownloadDialog() {
        //下载中对话框
        val ctx = context!!
        val builder = AlertDialog.Builder(ctx)
        builder.setTitle("下载中...")
        val v = LayoutInflater.from(ctx).inflate(R.layout.dialog_progress_update, null)
        progressBar = v.findViewById(R.id.id_progress)
        builder.setView(v)

        progressDialog = builder.create()
        progressDialog!!.show()
        downloadApk()
    }

    /**
     * A strict update gets only a confirm button, and its dialog cannot be closed by an outside
     * touch or Back. Otherwise a cancel button is added that just dismisses. Both confirm buttons
     * open the download dialog.
     */
    fun showUpdateDialog() {
        //显示更新对话框
        var dialog: Dialog? = null
        cancelled = false
        updateInfo!!.let {
            when (it.strict) {
                true -> {//强制更新
                    dialog = context?.let { ctx ->
                        val baskBuild = AlertDialog.Builder(ctx)
                        baskBuild.setTitle("新版本")
                        baskBuild.setMessage("版本更新")
                        baskBuild.setPositiveButton("确定") { dialog, which ->
                            //下载apk
                            showDownloadDialog()
                        }
                        // show() returns the created dialog, which is kept so it can then be made
                        // non-cancelable.
                        baskBuild.show()
                    }
                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.setCancelable(false)
                }
                else -> {
                    //非强制更新
                    context?.let { ctx ->
                        val baskBuild = AlertDialog.Builder(ctx)
                        baskBuild.setTitle("新版本")
                        baskBuild.setMessage("版本更新")
                        baskBuild.setPositiveButton("确定") { dialog, which ->
                            //下载apk
                            showDownloadDialog()
                        }
                        baskBuild.setNegativeButton("取消", DismissClickListener)
                        dialog = baskBuild.create()
                        dialog?.show()
                    }
                }
            }
        }
    }

    /**
     * Shared listener that only dismisses the dialog it was clicked in.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            di?.dismiss()
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs this updater, so the updater
     * must be built on the main thread for dialogs and progress updates to run there.
     */
    val handler: Handler = object : Handler() {
        //Message Listener
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                1 -> {
                    try {
                        updateInfo!!.let {
                            // version must parse as an integer and is compared with the installed
                            // versionCode. For example, remote "42" against installed 41 shows the
                            // dialog. A null or non-numeric version goes to the catch below.
                            val remoteV = it.version!!.toInt()
                            Log.d(tag, "AppUtils.getAppVersionCode():" + AppUtils.getAppVersionCode())
                            if (remoteV > AppUtils.getAppVersionCode()) {
                                MyApplication.instance.hasNewUpdate = it
                                showUpdateDialog()
                            } else {
                                if (manualCheck) ToastUtils.showShort("已是最新版本")
                            }
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                        if (manualCheck) ToastUtils.showShort("检查更新失败")
                    }

                }
                // Copies the latest percentage from the download thread into the bar.
                2 -> progressBar!!.progress = progress
                3 -> {
                    // Closes the progress dialog before handing over to the installer.
                    progressDialog!!.dismiss()
                    //安装apk
                    installApk()

                }
            }
        }
    }

    /**
     * An inner class, so doInBackground can write this updater's updateInfo directly. params[0] is
     * the URL of the version file.
     */
    inner class CheckUpdateTask : AsyncTask<Any, Any, Any>() {
        //版本检查更新

        override fun doInBackground(vararg params: Any): Any? {
            //在这里执行更新版本号请求
            val request = HttpGet(params[0].toString())
            val httpClient = DefaultHttpClient()
            var respJson: String? = null

            try {
                //发送请求
                val response = httpClient.execute(request)
                val statusCode = response.getStatusLine().getStatusCode()

                // Only a 200 response is parsed. Other status codes fall through to the error
                // string and leave updateInfo as it was.
                if (statusCode == 200) {
                    val entity = response.getEntity()
                    respJson = EntityUtils.toString(entity)
                    // A response containing "[" is treated as a one-element array: the first and
                    // last characters are stripped and the inner object is parsed. For example,
                    // [{"version":"42"}] becomes {"version":"42"}.
                    if (respJson.contains("[")) {
                        updateInfo = Gson().fromJson(respJson.substring(1, respJson.length - 1), Update::class.java)
                    } else {
                        updateInfo = Gson().fromJson(respJson, Update::class.java)
                    }

                    return respJson
                }

            } catch (e: ClientProtocolException) {
                // Protocol errors return null without logging and leave updateInfo as it was.
                return null
            } catch (e: IOException) {
                e.printStackTrace()
                return null

            }
            return "请求出错"
        }
    }

}
