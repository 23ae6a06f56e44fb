/*
 * Downloads an update APK and starts its install. Callers set context through setContext first.
 * showUpdatePrompt then stores the URL and shows a confirm dialog, and confirming opens a progress
 * dialog that starts downloadApk on a background thread. That thread writes the file under the
 * app's external files directory, keeps the percentage in a shared field and posts messages 2 and
 * 3 to handler. handler updates the bar and, on completion, dismisses the dialog and calls
 * installApk.
 */
package app.update

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import cn.brilelix.oa.R

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class UpdateManager{
    var context:Context?=null
    private var cancelled=false
    /**
     * Percentage written by the download thread and read by handler when message 2 arrives.
     */
    private var progress:Int =0
    private var progressBar: ProgressBar?=null
    private var dialog: Dialog?=null
    private var url:String?=null
    /**
     * Stays empty until downloadApk sets it. installApk looks for the file here, so it only finds
     * it after a download.
     */
    private var saveDir="";
    val handler=object :Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Message 2 refreshes the progress bar and message 3 means the download finished. Both
            // are sent only by downloadApk.
            when(msg?.what){
                // 更新下载进度
                2->progressBar!!.progress=progress
                // 下载完成
                3->{
                    // Dismisses before installing, because installApk may end the process.
                    dialog!!.dismiss()
                    installApk()
                }
            }
        }
    }
/*
     * 安装 apk
     */
    fun installApk() {
        val apkFile = File(saveDir,"移动办公.apk")
        if (!apkFile.exists()) {
            return
        }

        // 通过Intent安装APK文件
        val intent = Intent(Intent.ACTION_VIEW)

        // From Android N on, file URIs can't be handed to other apps, so a FileProvider content
        // URI with a read grant is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val outUri:Uri? = if(context!=null) FileProvider.getUriForFile(context!!,"cn.brilelix.oa.FileProvider",apkFile) else null
            intent.setDataAndType(outUri, "application/vnd.android.package-archive")
        }
        else{
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Starts the installer only if some activity can handle the intent; otherwise the method
        // returns without effect.
        val activities = context!!.packageManager.queryIntentActivities(intent, 0)
        if(activities.size>0){
            context!!.startActivity(intent)
            // Ends this app's own process right after handing off to the installer.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
    private fun showProgressDialog(){
        val builder= AlertDialog.Builder(context!!)
        builder.setMessage("下载中...")
        val v= LayoutInflater.from(context).inflate(R.layout.dialog_progress_update,null)
        progressBar=v.findViewById(R.id.id_progress)
        builder.setView(v)
        dialog=builder.create()
        dialog!!.show()
        // The download starts only after progressBar is assigned, because handler dereferences it
        // for message 2.
        downloadApk()
    }
    fun setContext(context:Context) : UpdateManager{
        return this@UpdateManager.apply {
            UpdateManager()
            this@UpdateManager.context = context
        }
    }
    fun showUpdatePrompt(loadUrl:String){
        url=loadUrl
        var dialog= context?.let {
            val builder= AlertDialog.Builder(it)
                    .setMessage("新版本")
                    .setTitle("版本更新")
                    .setPositiveButton("确定",{ dialogInterface: DialogInterface, _: Int ->
                        showProgressDialog()
                    })
            builder.show()
        }
        // Relies on context having been set; with a null context the let yields null.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    fun setIgnored(ignored: Boolean): UpdateManager {
        return this
    }
    /*
      *下载apk
       */
    fun downloadApk() {
        Thread(Runnable {
            try {
                // When external storage isn't mounted the whole download is skipped, so no message
                // 3 or install follows.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // 保存在应用自己的目录，其他应用无法在安装前替换
                    saveDir = context!!.getExternalFilesDir("AppDownload")!!.absolutePath
                    val dir = File(saveDir)
                    if (!dir.exists()) {
                        dir.mkdir()
                    }
                    val url = URL(url)
                    val conn = url.openConnection() as HttpURLConnection
                    conn.connect()
                    val inputStream = conn.inputStream
                    val totalLength = conn.contentLength
                    val fos = FileOutputStream(File(saveDir, "移动办公.apk"))
                    var count = 0
                    val buf = ByteArray(1024)
                    while (!cancelled) {
                        val numRead = inputStream.read(buf)
                        count += numRead
                        // For example, 524288 bytes read of a 2097152-byte file gives 524288 /
                        // 2097152 * 100 = 25.
                        progress = (count.toFloat() / totalLength * 100).toInt()
                        handler.sendEmptyMessage(2)
                        // read returns -1 at the end of the stream; message 3 is then sent and
                        // leads to the install.
                        if (numRead < 0) {
                            //下载完成
                            handler.sendEmptyMessage(3)
                            break
                        }
                        fos.write(buf, 0, numRead)
                    }
                    // The streams are closed only when the loop exits normally; an exception goes
                    // straight to the catch.
                    fos.close()
                    inputStream.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }
}
