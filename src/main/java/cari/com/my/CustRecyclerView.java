/*
 * A RecyclerView that passes all three standard constructors through unchanged and changes only
 * touch interception.
 */
package cari.com.my;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustRecyclerView extends RecyclerView {
    public CustRecyclerView(Context context) {
        super(context);
    }

    public CustRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustRecyclerView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    // Never intercept touches, so child views always receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that a child consumes stays with that child even if the finger moves as if to
        // scroll; the list still scrolls from touches that no child consumes.
        return false;
    }
}
