package cari.com.my;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView measured to the full height of its rows, so that it can sit inside a scrolling view.
 */
public class ExpandableGridView extends GridView {
    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
