package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A Toolbar that the screens tint with the theme colour.
 */
public class TintToolbar extends androidx.appcompat.widget.Toolbar {

    public TintToolbar(Context context) {
        super(context);
    }

    public TintToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
