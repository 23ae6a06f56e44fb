package cn.brilelix.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A View that the screens tint with the theme colour.
 */
public class TintView extends android.view.View {

    public TintView(Context context) {
        super(context);
    }

    public TintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
