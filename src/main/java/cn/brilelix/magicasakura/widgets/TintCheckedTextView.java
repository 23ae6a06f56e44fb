package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A AppCompatCheckedTextView that the screens tint with the theme colour.
 */
public class TintCheckedTextView extends androidx.appcompat.widget.AppCompatCheckedTextView {

    public TintCheckedTextView(Context context) {
        super(context);
    }

    public TintCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
