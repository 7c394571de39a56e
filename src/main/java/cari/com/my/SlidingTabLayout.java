/*
 * Builds one TextView per adapter page inside a LinearLayout that scrolls sideways, and keeps the
 * pager and the strip in step both ways. setViewPager fills the strip and links each tab's click
 * to setCurrentItem, while a page change listener on the pager calls select, which recolours every
 * tab and scrolls the chosen one toward the centre. The pager must already have its adapter when
 * setViewPager is called, because the count and the titles are read from it there.
 */
package cari.com.my;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tab titles over a ViewPager: the titles come from the adapter's getPageTitle, a tap on
 * a title selects its page, and the selected title follows the pager's swipes.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        // The strip wraps its content in width, so it can grow wider than this view, which is what
        // lets the titles scroll.
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp in pixels; at density 2.0 a tab gets 32 px left and right and 16 px top and
        // bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the current page at once, because the listener fires only on later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setTextColor(i == position ? Color.WHITE : Color.argb(170, 255, 255, 255));
        }
        View selected = strip.getChildAt(position);
        if (selected != null) {
            // Centres the tab: a tab at left 300 and 100 wide, in a view 400 wide, scrolls to 300
            // - 150 = 150. A position with no tab gives null, so no scroll happens.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}
