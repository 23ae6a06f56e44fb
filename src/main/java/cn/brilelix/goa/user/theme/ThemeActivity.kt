package cn.brilelix.goa.user.theme

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.ThemeManager
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils

/**
 * 主题：选一种主题色，由 ThemeManager 保存，各界面读取
 */
class ThemeActivity : BaseActivity() {

    private val colors = linkedMapOf(
        "#1E88E5" to "默认蓝",
        "#43A047" to "草绿",
        "#E53935" to "中国红",
        "#FB8C00" to "橙色",
        "#8E24AA" to "紫色"
    )

    override fun layoutId(): Int = R.layout.activity_theme

    override fun initViews() {
        findViewById<TextView>(R.id.toolbar_title).text = "主题"
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val current = ThemeManager.getThemeColor(this)?.color
        val container = findViewById<LinearLayout>(R.id.color_container)
        colors.forEach { (color, name) ->
            val item = LayoutInflater.from(this).inflate(R.layout.item_theme_color, container, false) as TextView
            item.text = if (color.equals(current, true)) "$name ✓" else name
            item.setBackgroundColor(Color.parseColor(color))
            item.setOnClickListener {
                ThemeManager.setThemeColor(this, color)
                ToastUtils.showShort("主题已更换")
                finish()
            }
            container.addView(item)
        }
    }
}
