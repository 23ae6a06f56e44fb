/*
 * Asks the user to re-enter their password before fingerprint or face login is switched on or off.
 * The "enable" and "index" intent extras choose the action, and the "next" menu item runs
 * verifyPassword, which checks the input against the password UserStore loads. When enabling with
 * index 0, it opens FingerPrintActivity, which sets the flag itself. When disabling, index 0
 * clears fingerPrintEnable and any other index clears faceAuthEnable. After a matching password
 * the activity always finishes.
 */
package cn.brilelix.goa.user.accountsafe.activity

import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.user.UserStore
import app.common2.PrefsHelper
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class IdVerifyActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_id_verify;
    }

    override fun initViews() {
        // Missing extras default to false and 0, which means disabling fingerprint login.
        enableExtra = intent.getBooleanExtra("enable", false)
        indexExtra = intent.getIntExtra("index", 0)
        findViewById<TextView>(R.id.toolbar_title).text = "身份验证"
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupListeners()
    }

    /**
     * 0 picks fingerprint; on the disable path any other value picks face auth.
     */
    var indexExtra = 0
    var enableExtra = false;
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.next_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.next -> {
                verifyPassword()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun verifyPassword() {
        val editText = findViewById<EditText>(R.id.editText)
        // Empty input stops here with a toast, before any comparison.
        if (editText.text == null || TextUtils.isEmpty(editText.text.toString())) {
            ToastUtils.showShort("请输入密码")
            return
        }
        // If no user is loaded the password is null, so any non-empty input counts as a mismatch.
        var password = UserStore.loadUser(this)?.password
        if (password != editText.text.toString()) {
            ToastUtils.showShort("密码不正确")
            return
        }
        if (enableExtra) {
            // When enabling, only index 0 does anything; other indexes just finish.
            when (indexExtra) {
                0 -> {
                    startActivity(Intent(this, FingerPrintActivity::class.java))
                }
            }

        } else {
            when (indexExtra) {
                0 -> {
                    PrefsHelper.putBoolean(this, "fingerPrintEnable", false)
                }
                else -> {
                    PrefsHelper.putBoolean(this, "faceAuthEnable", false)
                }
            }

        }


        // Also runs after FingerPrintActivity is started, so going back from it skips this screen.
        finish()
    }

    private fun setupListeners() {

    }

}
