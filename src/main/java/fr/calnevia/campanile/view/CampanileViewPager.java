package fr.calnevia.campanile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager (hotel photos, CMS banners). Its SimpleOnPageChangeListener and
 * PageTransformer are ViewPager's.
 */
public class CampanileViewPager extends ViewPager {

    public CampanileViewPager(Context context) {
        super(context);
    }

    public CampanileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slides to the next page; after the last one it goes back to the first.
     */
    public void pageRight() {
        setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
    }
}
