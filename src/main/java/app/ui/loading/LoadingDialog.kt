/*
 * A loading dialog that shows an animated drawable through Glide. Its view is built in onCreate,
 * so loadingGif stays null until the dialog is first created. It can be closed neither by touching
 * outside nor by the back key, so the caller must dismiss it explicitly.
 */
package app.ui.loading

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import cn.brilelix.oa.R

class LoadingDialog(context: Context) : AlertDialog(context, R.style.MyDialog) {
    private var loadingGif: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    private fun setupView() {
        setContentView(R.layout.layout_loading_dialog)
        loadingGif = findViewById(R.id.loading_gif)
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(context).load(R.drawable.loading)
        requestBuilder.into(loadingGif!!)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
