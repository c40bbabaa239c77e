package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.data.BannersDto.Response.Location.Banner;
import fr.calnevia.campanile.listeners.OnBannerClickListener;
import fr.calnevia.campanile.utils.AsyncImageView;

import java.util.ArrayList;

/**
 * CMS banners in a looping pager: with two banners or more the pages repeat the banners
 * LOOPS times, so the pager can start in the middle (getCenterPosition, on the first banner) and
 * slide either way.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private static final int LOOPS = 1000;

    private Context mContext;
    private ArrayList<Banner> mBanners;
    private OnBannerClickListener mListener;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners, OnBannerClickListener listener) {
        mContext = context;
        mBanners = banners;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mBanners.size() > 1 ? mBanners.size() * LOOPS : mBanners.size();
    }

    /**
     * A page in the middle showing the first banner.
     */
    public int getCenterPosition() {
        return mBanners.size() > 1 ? mBanners.size() * (LOOPS / 2) : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Banner banner = mBanners.get(position % mBanners.size());
        AsyncImageView image = new AsyncImageView(mContext);
        image.getMyPhoto(banner.getPicture(), ImageView.ScaleType.FIT_XY, false, R.drawable.hotel_pic_loading);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBannerClick(banner);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
