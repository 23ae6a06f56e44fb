/*
 * Lets the user hand-write strokes on a GridPaintView, turns them into inline images in an
 * EditText, and returns the saved image files to the caller. Each lift of the finger schedules
 * MSG_CAPTURE on timerHandler one second later, and each new touch cancels it, so a capture
 * happens only after a pause. A capture exports the drawing, inserts it at the cursor, writes a
 * PNG to the cache folder and appends its path to savedPaths. The clear and remove buttons edit
 * the text and savedPaths together. Saving sends savedPaths back with RESULT_OK as the "data"
 * string-list extra.
 */
package cn.brilelix.goa.signature.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import app.common2.FileHelper
import app.common2.ScreenUtils
import com.blankj.utilcode.util.KeyboardUtils

import com.blankj.utilcode.util.ToastUtils

import app.widget.bitmap.deleteBitmap
import app.widget.bitmap.insertBitmap

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import cn.brilelix.signature.view.GridPaintView

/**
 * Description: 手写签批
 */
class SignatrueActivity : BaseActivity(){
    val MSG_IDLE = 1
    val MSG_SAVE_FAILED = 2
    val MSG_CAPTURE = 100
    private val includeBackground = true
    /**
     * Holds the paths of saved PNGs in the order they were captured. The remove button indexes
     * this list with the cursor position minus one; with the cursor after the third character, for
     * example, it drops element 2.
     */
    private val savedPaths = ArrayList<String>()
    override fun layoutId(): Int = R.layout.activity_signature

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.save_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                finishWithSignatures()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    fun finishWithSignatures() {
        // A capture still waiting out its one-second delay is cancelled and run at once. This
        // turns the last strokes into an image and a path before the text check and before the
        // result is built.
        if (timerHandler.hasMessages(MSG_CAPTURE)) {
            timerHandler.removeMessages(MSG_CAPTURE)
            timerHandler.handleMessage(timerHandler.obtainMessage(MSG_CAPTURE))
        }
        val et_view = findViewById<EditText>(R.id.et_view)
        // If the EditText is empty, a toast is shown and the activity stays open.
        if (et_view.text==null||et_view.text.length==0){
            ToastUtils.showShort("没有写入任何文字")
            return
        }
        val intent= Intent()
        intent.putStringArrayListExtra("data",savedPaths)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
    override fun initViews() {
        setSwipeBackEnable(false)
        val toolbar=findViewById<TintToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.toolbar_title).text="手写签批"
        var tv=findViewById<TextView>(R.id.nav_back_tv)
        tv.visibility=View.VISIBLE
        findViewById<TextView>(R.id.nav_back_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageButton>(R.id.nav_search).visibility=View.GONE
        findViewById<ImageButton>(R.id.clear).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_view).setText("")
                findViewById<EditText>(R.id.et_view).setSelection(0)
                // Emptying the list together with the text keeps the two matched after a clear.
                savedPaths.clear()
            }
        })
        findViewById<ImageButton>(R.id.remove).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The cursor position is read before deleteBitmap changes the text.
                val pos = findViewById<EditText>(R.id.et_view).selectionStart
                findViewById<EditText>(R.id.et_view).deleteBitmap()
                // With the cursor at 0 the index is -1 and removeAt throws; the catch logs the
                // error and leaves savedPaths unchanged.
                try {
                    savedPaths.removeAt(pos-1)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_view))
        // Touch down cancels any pending capture, so strokes drawn less than a second apart end up
        // in one image; touch up starts the one-second wait again.
        findViewById<GridPaintView>(R.id.drawview).getTimeListener=object : GridPaintView.GetTimeListener{
            override fun onTouchDown() {
                timerHandler.removeMessages(MSG_CAPTURE)
            }

            override fun onTouchUp(time: Long) {
                timerHandler.sendEmptyMessageDelayed(MSG_CAPTURE, 1000)
            }
        }
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity and handles its messages there.
     */
    private val timerHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_IDLE ->{

                }
                MSG_SAVE_FAILED -> {
                    ToastUtils.showShort("保存失败")
                }
                MSG_CAPTURE ->{
                    val drawsignatureView = findViewById<GridPaintView>(R.id.drawview)
                    // Exports the drawing with its background included, passing a 50dp value
                    // converted to pixels. A null result skips the insert and the save, but the
                    // canvas is still cleared.
                    val bitmap =
                        drawsignatureView.exportBitmap(includeBackground, ScreenUtils.dpToPx(this@SignatrueActivity,50))
                    if (bitmap != null) {
                        val et_view = findViewById<EditText>(R.id.et_view)
                        et_view.insertBitmap(bitmap)
                        // Saved as PNG in the cache folder, and its path is appended right after the
                        // image is inserted so list and text stay in step.
                        val filename = "$cacheDir/sign_${System.currentTimeMillis()}.png"
                        FileHelper.saveBitmap(filename, bitmap)
                        savedPaths.add(filename)
                    }
                    // Clearing after every capture means each image holds only the strokes drawn
                    // since the previous capture.
                    drawsignatureView.clear()
                }
                else -> {
                }
            }
        }
    };

}
