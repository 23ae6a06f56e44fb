package cn.brilelix.goa.user.userinfo.activity

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.contact.info.ContactInfoAdapter
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.home.doc.activity.OneEditActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

/**
 * 个人信息：我的名片（"data"），手机号、办公电话、办公地址可修改，由 OneEditActivity 按 key 保存到服务器
 */
class UserInfoActivity : BaseActivity(), OnItemClickListener {

    private lateinit var adapter: ContactInfoAdapter
    private var contact: ContactItem? = null

    override fun layoutId(): Int = R.layout.activity_user_info

    override fun initViews() {
        findViewById<TextView>(R.id.toolbar_title).text = "个人信息"
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        contact = intent.getParcelableExtra("data")
        adapter = ContactInfoAdapter(this)
        adapter.clickListener = this
        adapter.setContact(contact)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        recyclerView.adapter = adapter
    }

    /**
     * 第 3–5 行可修改；行号也是请求码
     */
    override fun onItemClicked(holder: RecyclerView.ViewHolder, view: View, position: Int) {
        val (key, name, value) = when (position) {
            3 -> Triple("mobile", "手机号", contact?.mobile)
            4 -> Triple("officePhone", "办公电话", contact?.officePhone)
            5 -> Triple("officeAddress", "办公地址", contact?.officeAddress)
            else -> return
        }
        val intent = Intent(this, OneEditActivity::class.java)
        intent.putExtra("name", name)
        intent.putExtra("value", value)
        intent.putExtra("hint", "请输入$name")
        intent.putExtra("key", key)
        if (key != "officeAddress") {
            intent.putExtra("type", InputType.TYPE_CLASS_NUMBER)
        }
        startActivityForResult(intent, position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        val value = data.getStringExtra("value")
        contact = when (requestCode) {
            3 -> contact?.copy(mobile = value)
            4 -> contact?.copy(officePhone = value)
            5 -> contact?.copy(officeAddress = value)
            else -> contact
        }
        adapter.setContact(contact)
    }
}
