// Stand-in for the Android wearable support library's GridViewPager (not served): one container
// per page, every page's fragment added up front; shows one page and pages sideways on a swipe.
package android.support.wearable.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    View[][] mPages;
    int mRow, mColumn;
    DotsPageIndicator mIndicator;
    private final int mTouchSlop;
    private float mDownX;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffscreenPageCount(int count) {
        // Every page is kept alive by setAdapter, which covers any count.
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        removeAllViews();
        // The containers are in the activity's views before the transaction runs (at its start).
        FragmentTransaction transaction = adapter.mFragmentManager.beginTransaction();
        mPages = new View[adapter.getRowCount()][];
        for (int row = 0; row < mPages.length; row++) {
            mPages[row] = new View[adapter.getColumnCount(row)];
            for (int column = 0; column < mPages[row].length; column++) {
                View page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page);
                mPages[row][column] = page;
                transaction.add(page.getId(), adapter.getFragment(row, column));
            }
        }
        transaction.commit();
        setCurrentItem(0, 0);
    }

    /**
     * This stub shows the chosen page at once, with no scroll, where the library's pager animates
     * the move after its first layout.
     */
    public void setCurrentItem(int row, int column) {
        mRow = row;
        mColumn = column;
        for (View[] pages : mPages)
            for (View page : pages)
                page.setVisibility(page == mPages[row][column] ? VISIBLE : INVISIBLE);
        if (mIndicator != null)
            mIndicator.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            mDownX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > mTouchSlop) {
            // Only the column changes, so a vertical swipe does nothing here, unlike the library's
            // pager, which moves between rows.
            int column = mColumn + (dx < 0 ? 1 : -1);
            if (column >= 0 && column < mPages[mRow].length)
                setCurrentItem(mRow, column);
        }
        return true;
    }
}
