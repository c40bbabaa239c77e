/*
 * Shows a list of picture URLs as pager pages, building one image view per page when the pager
 * asks for it and removing it when the pager lets it go.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.AsyncImageView;

import java.util.ArrayList;

/**
 * Hotel photos, one page per picture URL.
 */
public class ImagesPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mImages;
    /**
     * Applied only to pages built after setImageClickListener; pages built earlier keep the
     * listener they had, which is null when none was set.
     */
    private View.OnClickListener mImageClickListener;

    public ImagesPagerAdapter(Context context, ArrayList<String> images) {
        mContext = context;
        mImages = images;
    }

    public void setImageClickListener(View.OnClickListener listener) {
        mImageClickListener = listener;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AsyncImageView image = new AsyncImageView(mContext);
        // Loads in the background behind a placeholder; CENTER_CROP fills the page and trims
        // whatever overflows.
        image.getMyPhoto(mImages.get(position), ImageView.ScaleType.CENTER_CROP, false, R.drawable.hotel_pic_loading);
        image.setOnClickListener(mImageClickListener);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object of each page is its view, because that is what instantiateItem returns.
        return view == object;
    }
}
