/*
 * Lays out one week's day cells in a single row of seven equal columns, each cell square and one
 * seventh of the given width. onMeasure computes the column width, stores it in cellSize and sets
 * the row height to the tallest child; onLayout then places each child by index in its column, so
 * it depends on onMeasure having run first.
 */
package fr.calnevia.campanile.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WeekView extends ViewGroup {

    private int cellSize;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Column widths.
        cellSize = width / 7;
        int widthMeasure = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        // Row heights.
        int childCount = getChildCount();
        int maxHeight = 0;
        for (int rowIndex = 0; rowIndex < childCount; rowIndex++) {
            View row = getChildAt(rowIndex);
            row.measure(widthMeasure, widthMeasure);
            if (row.getMeasuredHeight() > maxHeight) {
                maxHeight = row.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), maxHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = (b - t);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.layout(i * cellSize, 0, cellSize * (i + 1), height);
        }
    }
}
