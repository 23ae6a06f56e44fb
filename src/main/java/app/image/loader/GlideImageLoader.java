package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import c.c.a.c_2;
import c.c.a.h_2;
import c.c.a.j_2;
import c.c.a.s.f_2;

/**
 * 图片加载
 */

public class GlideImageLoader implements c.k.a.l.a_2 {
    /**
     * Square resize with a placeholder. Method b builds the same request.
     */
    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        j_2<Bitmap> bitmapRequestBuilder = c_2.e(context).d();
        bitmapRequestBuilder.a(uri);
        bitmapRequestBuilder.a(new f_2().a(resize, resize).a(placeholder).b()).a(imageView);

    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        j_2<Bitmap> bitmapRequestBuilder = c_2.e(context).d();
        bitmapRequestBuilder.a(uri);
        bitmapRequestBuilder.a(new f_2().a(resize, resize).a(placeholder).b()).a(imageView);
    }

    /**
     * Width and height can differ here. Method b builds its request from a(uri) instead of the f()
     * builder.
     */
    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        j_2<c.c.a.o.p.g.c_2> gifDrawableRequestBuilder = c_2.e(context).f();
        gifDrawableRequestBuilder.a(uri);
        gifDrawableRequestBuilder.a(new f_2().a(resizeX, resizeY).a(h_2.HIGH).c()).a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        c_2.e(context).a(uri).a(new f_2().a(resizeX, resizeY).a(h_2.HIGH).c()).a(imageView);
    }
}
