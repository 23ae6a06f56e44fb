/*
 * Shows a fixed success screen that reads the receiveDocumentId extra in initViews. One button
 * forwards that id to DocRegisterActivity, and the other closes this screen.
 */
package cn.brilelix.goa.home.doc.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintButton
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class SignSuccessActivity: BaseActivity() {

    /**
     * Null if the launching intent carried no such extra; it is forwarded unchanged.
     */
    var receiveDocumentId:String? = null
    override fun layoutId(): Int {
        return R.layout.activity_sign_success
    }

    /**
     * This screen is not finished, so going back from the register screen returns here.
     */
    fun navigateToRegister(){
        val intent = Intent(this,DocRegisterActivity::class.java)
        intent.putExtra("receiveDocumentId",receiveDocumentId)
        startActivity(intent)
    }

    override fun initViews() {
        receiveDocumentId = intent.getStringExtra("receiveDocumentId")
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val title_tv = findViewById(R.id.toolbar_title) as TextView
        title_tv.text = "签收成功"
        val nav_search = findViewById(R.id.nav_search) as ImageButton
        nav_search.visibility = View.GONE //隐藏右侧按钮

        // The register button opens the next screen, while the back button only calls finish.
        findViewById<TintButton>(R.id.register).setOnClickListener {
            navigateToRegister()
        }
        findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }
    }
}
