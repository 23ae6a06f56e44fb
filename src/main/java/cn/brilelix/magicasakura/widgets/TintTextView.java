package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A AppCompatTextView that the screens tint with the theme colour.
 */
public class TintTextView extends androidx.appcompat.widget.AppCompatTextView {

    public TintTextView(Context context) {
        super(context);
    }

    public TintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the text colour from a colour resource. */
    public void setTextColorById(@ColorRes int colorId) {
        setTextColor(ContextCompat.getColor(getContext(), colorId));
    }
}
