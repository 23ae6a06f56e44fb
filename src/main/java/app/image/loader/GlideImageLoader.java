/*
 * Implements Matisse's ImageEngine with Glide, and each load method makes one Glide request into
 * the given ImageView. Thumbnails load as bitmaps cropped to a resize-by-resize square, behind a
 * placeholder. Full images scale to fit resizeX by resizeY at high priority, and GIFs go through
 * asGif so they can animate.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * 图片加载
 */

public class GlideImageLoader implements ImageEngine {
    /**
     * Square resize with a placeholder. loadThumbnail builds the same request.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Decoding as a Bitmap shows a GIF as one still frame instead of animating it.
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap();
        bitmapRequestBuilder.load(uri);
        // centerCrop fills the whole box and trims the overflow: a 400×200 image with resize 100
        // ends up 100×100.
        bitmapRequestBuilder.apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop()).into(imageView);

    }

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap();
        bitmapRequestBuilder.load(uri);
        bitmapRequestBuilder.apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop()).into(imageView);
    }

    /**
     * Width and height can differ here. loadImage builds its request from load(uri) instead of the
     * asGif() builder.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestBuilder<GifDrawable> gifDrawableRequestBuilder = Glide.with(context).asGif();
        gifDrawableRequestBuilder.load(uri);
        // fitCenter keeps the aspect ratio inside resizeX by resizeY, so one side may come out
        // smaller.
        gifDrawableRequestBuilder.apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter()).into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter()).into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Tells the engine's caller that animated GIFs are supported.
        return true;
    }
}
