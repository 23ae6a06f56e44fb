package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SwitchCompat that the screens tint with the theme colour.
 */
public class TintSwitchCompat extends androidx.appcompat.widget.SwitchCompat {

    public TintSwitchCompat(Context context) {
        super(context);
    }

    public TintSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
