package app.ui.loading

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import c.c.a.c_2
import c.c.a.j_2
import cn.brilelix.oa.R

/**
 * Dialog that cannot be dismissed by the user; whoever shows it must also dismiss it.
 */
class LoadingDialog(context: Context) : a.b.k.c_2(context, R.style.MyDialog) {
    private var loadingGif: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    private fun setupView() {
        setContentView(R.layout.layout_loading_dialog)
        loadingGif = findViewById(R.id.loading_gif)
        val requestBuilder: j_2<Drawable> = c_2.e(context).a(R.drawable.loading)
        // Throws if the layout has no view with id loading_gif.
        requestBuilder.a(loadingGif!!)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
