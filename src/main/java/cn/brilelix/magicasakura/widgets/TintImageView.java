package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A AppCompatImageView that the screens tint with the theme colour.
 */
public class TintImageView extends androidx.appcompat.widget.AppCompatImageView {

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the image with a colour resource. */
    public void setImageTintList(@ColorRes int colorId) {
        setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorId)));
    }
}
