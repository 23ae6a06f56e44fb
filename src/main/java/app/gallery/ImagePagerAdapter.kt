/*
 * Pages through images named by paths, creating one full-size white-backed ImageView per page.
 * Each string is used as a drawable resource name in the app's package, and the launcher icon is
 * shown when no drawable matches. instantiateItem returns the view itself as the page key, which
 * isViewFromObject compares and destroyItem removes.
 */
package app.gallery

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

import cn.brilelix.oa.R

class ImagePagerAdapter(private val context:Context, private val paths:List<String>):PagerAdapter(){
    override fun isViewFromObject(view:View, obj:Any):Boolean {
        return view ==obj
    }

    override fun getCount():Int {
        return paths.size
    }
    override fun instantiateItem(container:ViewGroup, position:Int):Any {
        var imageView= ImageView(context)
        imageView.setBackgroundColor(Color.WHITE)
        container.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        // FIT_XY stretches the drawable to fill the page, so its aspect ratio is not kept.
        imageView.scaleType= ImageView.ScaleType.FIT_XY
        loadImage(imageView,position)
        return imageView
    }

    override fun destroyItem(container:ViewGroup, position:Int, obj:Any) {
        container.removeView(obj as View)
    }

    private fun loadImage(imageView:ImageView, position:Int){
        try{
            // getIdentifier returns 0 for an unknown name, which selects the launcher icon. Any
            // exception thrown here falls back to the same icon.
            val resId = context.resources.getIdentifier(paths[position],"drawable",context.applicationContext.packageName)
            imageView.setImageResource(if (resId != 0) resId else R.mipmap.ic_launcher)
        }catch(e:Exception){
            imageView.setImageResource(R.mipmap.ic_launcher)
        }
    }
}
