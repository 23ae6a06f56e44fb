package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A AppCompatButton that the screens tint with the theme colour.
 */
public class TintButton extends androidx.appcompat.widget.AppCompatButton {

    public TintButton(Context context) {
        super(context);
    }

    public TintButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
