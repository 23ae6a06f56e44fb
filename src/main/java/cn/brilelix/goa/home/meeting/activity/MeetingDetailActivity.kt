/*
 * Hosts MeetingDetailFragment for the meeting described by the launch extras and adds a toolbar
 * button that shows the meeting's QR code. initViews reads the extras, replaces the fragment
 * container with the fragment and wires the button to showQrDialog. In the dialog a long press on
 * the image goes through saveQRWithPermissionCheck, and permission results are forwarded to the
 * meeting.qrsave helper. saveQR writes the image on a coroutine and shows a toast when done.
 */
package cn.brilelix.goa.home.meeting.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.home.fragment.MeetingDetailFragment
import meeting.qrsave.onRequestPermissionsResult
import meeting.qrsave.saveQRWithPermissionCheck
import app.common2.FileHelper
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.MeetingItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_fragment_withbar.*
import java.io.File

class MeetingDetailActivity : BaseActivity() {

    /**
     * Stays 0 when the intent has no "id" extra.
     */
    private var meetingId = 0

    private var type: String? = null
    private var code: String? = null
    private var meetingItem: MeetingItem? = null
    /**
     * Nullable, but initViews always sets it, with 0 when the extra is missing.
     */
    private var receiveId: Int? = null
    private var qrCodePath: String? = null

    // Draws the view into a bitmap, stores it under DCIM/Camera and has the media scanner index it
    private suspend fun saveViewAsImage(view: ImageView) {
        // The file name is the current time in milliseconds, giving a path ending in
        // DCIM/Camera/<millis>.jpg.
        val path = Environment.getExternalStorageDirectory().absolutePath +
                File.separator +
                Environment.DIRECTORY_DCIM +
                File.separator +
                "Camera" + File.separator + System.currentTimeMillis() + ".jpg"
        // Uses the view's current size; Bitmap.createBitmap throws when width or height is 0, so
        // the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width,
                view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The background is drawn first, or white when there is none, so transparent parts of the
        // image end up on a white fill.
        when (view.background) {
            null -> canvas.drawColor(Color.WHITE)
            else -> view.background.draw(canvas)
        }
        view.draw(canvas)
        FileHelper.saveBitmap("" + path, bitmap)
        MediaScannerConnection.scanFile(this, arrayOf(path), null,
                null)
    }

    private fun showDetailFragment() {
        val f = MeetingDetailFragment.newInstance(meetingId, type, code, meetingItem, receiveId)
        // commitAllowingStateLoss does not throw when state is already saved, but the transaction
        // can be lost if the activity is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, f)
                .commitAllowingStateLoss()
    }

    private fun showQrDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_qr_image, null)
        val imageView = view.findViewById<ImageView>(R.id.imageView)
        imageView.setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press, so no ordinary click follows it.
            override fun onLongClick(v: View): Boolean {
                this@MeetingDetailActivity.saveQRWithPermissionCheck(imageView)
                return true
            }
        })
        Glide.with(this)
                .load(MyApplication.instance.baseDownloadPath + "/" + qrCodePath)
                .into(imageView)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
    }

    fun saveQR(imageView: ImageView) {
        createNewJob {
            // saveViewAsImage finishes before the toast line runs, so the toast appears only after
            // the file is written and the scan is requested.
            saveViewAsImage(imageView)
            ToastUtils.showShort("已保存")
        }
    }

    override fun initViews() {
        meetingId = intent.getIntExtra("id", 0)
        type = intent.getStringExtra("type")
        code = intent.getStringExtra("code")
        meetingItem = intent.getParcelableExtra("item")
        receiveId = intent.getIntExtra("receiveId", 0)
        qrCodePath = intent.getStringExtra("qrCodePath")

        setSupportActionBar(toolbar)
        toolbar_title.text = "详情"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.setImageResource(R.drawable.ic_qr)
        nav_search.setOnClickListener({
            showQrDialog()
        })
        showDetailFragment()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the platform handling, request code and results go to the meeting.qrsave helper
        // that saveQRWithPermissionCheck belongs to.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun layoutId(): Int {
        return R.layout.activity_fragment_withbar
    }
}
