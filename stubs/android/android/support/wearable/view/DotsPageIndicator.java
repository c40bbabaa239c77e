// Stand-in for the Android wearable support library's DotsPageIndicator (not served): one dot per
// page of the pager's current row, the current page's dot in white.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDot = 8 * getResources().getDisplayMetrics().density;
    private GridViewPager mPager;

    /**
     * Only View reads attrs here, so the library's dot color, radius and spacing attributes have
     * no effect in this stub.
     */
    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager) {
        mPager = pager;
        pager.mIndicator = this;
        requestLayout();
    }

    private int count() {
        return mPager == null ? 0 : mPager.mPages[mPager.mRow].length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count() * 2 * mDot), widthMeasureSpec),
                resolveSize((int) (2 * mDot), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - count() * 2 * mDot) / 2 + mDot;
        for (int i = 0; i < count(); i++) {
            mPaint.setColor(i == mPager.mColumn ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * 2 * mDot, getHeight() / 2f, mDot / 2, mPaint);
        }
    }
}
