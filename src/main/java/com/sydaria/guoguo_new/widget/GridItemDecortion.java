/*
 * Draws colored bars in the gaps around RecyclerView items, sized from a dimension resource.
 * getItemOffsets reserves space on each item's left, right and bottom. onDraw paints into exactly
 * those areas before the items themselves are drawn: vertical bars beside every visible child, and
 * one full-width bar under each row, with rows found from the GridLayoutManager's span count.
 */
package com.sydaria.guoguo_new.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydaria.guoguo.R;

public class GridItemDecortion extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private int dividerWidth;

    private Paint dividerPaint = new Paint();

    /**
     * Width and height come from the same dimension, so horizontal and vertical gaps are equal.
     */
    public GridItemDecortion(Context ctx) {
        dividerPaint.setColor(ctx.getResources().getColor(R.color.common_top_bar_blue));
        dividerHeight = ctx.getResources().getDimensionPixelSize(R.dimen.margin5);
        dividerWidth = ctx.getResources().getDimensionPixelSize(R.dimen.margin5);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();
        int columns = 0;

        if (parent.getLayoutManager() instanceof GridLayoutManager){
            columns = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // This bar fills the left offset reserved in getItemOffsets. Between two neighbours in
            // a row, the left and right bars together cover a gap of twice dividerWidth.
            float left = child.getLeft() - dividerWidth;
            float right = child.getLeft();
            float right2 = child.getRight();
            float left2 = child.getRight() + dividerWidth;
            float top = child.getTop();
            float bottom = child.getBottom();
            c.drawRect(left, top, right, bottom, dividerPaint);
            // Every visible child gets a right-hand bar.
            c.drawRect(right2, top, left2, bottom, dividerPaint);
        }

        // one horizontal divider per row; without a grid every item is its own row
        for (int i = 0; i < childCount; i+=Math.max(columns, 1)) {
            // Draws a full-width bar under the first child of each row. With 3 spans and 7 visible
            // children, it draws under children 0, 3 and 6.
            View child = parent.getChildAt(i);
            float left = dividerLeft;
            float top = child.getBottom();
            float right = dividerRight;
            float bottom = child.getBottom() + dividerHeight;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No top offset is reserved, so the first row sits directly at the top padding, and the
        // row bars drawn below child bottoms fill these bottom offsets.
        outRect.bottom = dividerHeight;
        outRect.left = dividerWidth;
        outRect.right = dividerWidth;
    }
}
