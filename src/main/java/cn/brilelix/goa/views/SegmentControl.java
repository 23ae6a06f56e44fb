package cn.brilelix.goa.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of segments, one selected at a time. With a ViewPager set, a tap turns the pager to that
 * page and a page change selects its segment.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int index);
    }

    private String[] texts = new String[0];
    private int selectedIndex;
    private ViewPager viewPager;
    private OnSegmentChangedListener listener;
    private int textColor = Color.WHITE;
    private int textColorSelected = Color.BLACK;
    private int selectedTextColor = -1;
    private int selectedBackgroundColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    private int frameColor = Color.WHITE;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(texts[i]);
            tv.setGravity(Gravity.CENTER);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            final int index = i;
            tv.setOnClickListener(v -> setSelectedIndex(index));
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        if (selectedIndex >= texts.length) {
            selectedIndex = 0;
        }
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        if (index < 0 || index >= texts.length) {
            return;
        }
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        refresh();
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
        if (changed && listener != null) {
            listener.onSegmentChanged(index);
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedIndex(position);
            }
        });
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    /** Text colours of an unselected and a selected segment. */
    public void setTextColors(int normal, int selected) {
        textColor = normal;
        textColorSelected = selected;
        refresh();
    }

    /** Overrides the selected colours: the text and the background of the selected segment. */
    public void setSelectedTextColors(int text, int background) {
        selectedTextColor = text;
        selectedBackgroundColor = background;
        refresh();
    }

    /** Background colours of an unselected and a selected segment. */
    public void setBackgroundColors(int normal, int selected) {
        backgroundColor = normal;
        selectedBackgroundColor = selected;
        refresh();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        refresh();
    }

    private void refresh() {
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean selected = i == selectedIndex;
            tv.setSelected(selected);
            tv.setTextColor(selected ? (selectedTextColor != -1 ? selectedTextColor : textColorSelected) : textColor);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(selected ? selectedBackgroundColor : backgroundColor);
            bg.setStroke(stroke, frameColor);
            tv.setBackground(bg);
        }
    }
}
