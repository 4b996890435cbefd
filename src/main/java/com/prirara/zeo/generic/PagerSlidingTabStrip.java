package com.prirara.zeo.generic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import sip.SipMessageUtils;

/**
 * The row of tabs above the main screen's pager: one tab per page title, a tap selects that page,
 * and an indicator under the tabs follows the pager's scroll. Styled by the psts* attributes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;

    private final int dividerColor, dividerPadding, indicatorColor, indicatorHeight, scrollOffset;
    private final boolean shouldExpand, textAllCaps;
    private final int tabBackground, tabPadding, underlineColor, underlineHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        TypedArray a = context.obtainStyledAttributes(attrs, SipMessageUtils.TAB_STRIP_ATTRS);
        dividerColor = a.getColor(0, 0x1A000000);
        dividerPadding = a.getDimensionPixelSize(1, dp(12));
        indicatorColor = a.getColor(2, 0xFF666666);
        indicatorHeight = a.getDimensionPixelSize(3, dp(8));
        scrollOffset = a.getDimensionPixelSize(4, dp(52));
        shouldExpand = a.getBoolean(5, false);
        tabBackground = a.getResourceId(6, 0);
        tabPadding = a.getDimensionPixelSize(7, dp(24));
        textAllCaps = a.getBoolean(8, true);
        underlineColor = a.getColor(9, 0x1A000000);
        underlineHeight = a.getDimensionPixelSize(10, dp(2));
        a.recycle();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        tabsContainer.removeAllViews();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setAllCaps(textAllCaps);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                currentOffset = offset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(Math.max(0, tab.getLeft() + (int) (offset * tab.getWidth()) - scrollOffset), 0);
                }
                invalidate();
            }
        });
        currentPosition = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        int height = getHeight();
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View child = tabsContainer.getChildAt(i);
            canvas.drawLine(child.getRight(), dividerPadding, child.getRight(), height - dividerPadding, paint);
        }
    }
}
