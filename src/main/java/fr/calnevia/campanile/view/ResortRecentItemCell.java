/*
 * Shows one recently viewed hotel as a list row. A constructor inflates the layout and caches its
 * views, refresh fills them from a Resort, and setListener sends taps on the row to a single click
 * callback. Price style, photo source and brand badge follow the same rules as the favourites row,
 * but this row has no distance, no remove button and no long press.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.HttpConnection;

public class ResortRecentItemCell extends RelativeLayout
{
    private TextView mHotelName;
    private TextView mPrice;
    private View mResortView;
    /**
     * Set by refresh and read by the click handler at tap time, so a recycled cell reports the
     * resort it currently shows.
     */
    private Resort mResort;
    private RelativeLayout mMergedImagesLayout;

    private ImageView btnRemove;
    private Context context;
    private DisplayImageOptions imageOptions;
    private LinearLayout rootLayout;
    private AsyncImageView tripAdvisorRating;

    public ResortRecentItemCell(Context context) {
        this(context, null);
    }

    public ResortRecentItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResortRecentItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(final RecentResortItemListener listener)
    {
        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // propagate the event to the listener
                listener.clickItem(mResort);
            }
        };


        // mResortView is the cell itself, because inflate with attachToRoot returns the parent, so
        // the whole row is the tap target.
        mResortView.setOnClickListener(cl);
    }


    private void init(Context context){
        this.context = context;
        // Inflating into this cell with attachToRoot true adds the layout's views as its children
        // and returns the cell.
        mResortView = LayoutInflater.from(context).inflate(R.layout.screen_recently_viewed_resorts_item, this, true);


        // Lookups through mResortView and through this search the same tree, since both refer to
        // the cell.
        rootLayout = (LinearLayout)mResortView.findViewById(R.id.sfri_root_rl_recent);
        mHotelName = (TextView) this.findViewById(R.id.sfri_hotel_name_tv_recent);
        mMergedImagesLayout = (RelativeLayout) this.findViewById(R.id.sfri_images_layout_recent);
        mPrice = (TextView) this.findViewById(R.id.sfri_price_tv_recent);
        mPrice.setVisibility(View.INVISIBLE);
        tripAdvisorRating = (AsyncImageView) this.findViewById(R.id.srri_trip_advisor_rating);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * resort must be non-null. Every view below is rewritten on each call except the brand badge,
     * which is left as it was when brand is null.
     */
    public void refresh(Resort resort){
        mResort = resort;

        mHotelName.setText(mResort.fullName());

        // A non-null, non-empty minPrice gets the theme colour at 22sp; anything else gets grey at
        // 13sp. formatPrice receives the raw value in both cases.
        if(mResort.minPrice != null && mResort.minPrice.length() > 0){
            mPrice.setTextColor(this.getResources().getColor(R.color.text_color_theme));
            mPrice.setTextSize(22.0f);
            mPrice.setTypeface(null, Typeface.BOLD);
        }else{
            mPrice.setTextColor(this.getResources().getColor(R.color.unavailable_text_gray));
            mPrice.setTextSize(13.0f);
            mPrice.setTypeface(null, Typeface.BOLD);
        }

        mPrice.setText(Locale.formatPrice(getContext(), mResort.minPrice));

        // A bitmap held by the resort takes priority. Without one, the photo is requested from a
        // URL built from resort.code, and the loading drawable shows until it arrives.
        AsyncImageView mHotelImage = (AsyncImageView) mMergedImagesLayout.findViewById(R.id.mi_hotel_img);
        if (mResort.hotelPicture == null) {
            mHotelImage.getMyPhoto(HttpConnection.getHotelListImageUrl(mResort.code), ImageView.ScaleType.CENTER_CROP, false, R.drawable.hotel_pic_loading);
        } else {
            mHotelImage.setImageBitmap(mResort.hotelPicture);
            mHotelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The background is reset to white on every bind.
        rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

        ImageView hotelBrand = (ImageView) mMergedImagesLayout.findViewById(R.id.mi_brand_img);

        // Brand strings are matched against the toString of ResortBrands constants. GT, TI and RT
        // share one badge, and any other value hides it.
        if(mResort.brand != null){
            hotelBrand.setVisibility(View.VISIBLE);
            if(mResort.brand.equals(Resort.ResortBrands.CA.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_campanile);
            }else if(mResort.brand.equals(Resort.ResortBrands.KY.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_kyriad);
            }else if(mResort.brand.equals(Resort.ResortBrands.PC.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_premiereclasse);
            }else if(mResort.brand.equals(Resort.ResortBrands.KP.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_kyriadprestige);
            }else if(mResort.brand.equals(Resort.ResortBrands.JJ.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_jijiang);
            }else if(mResort.brand.equals(Resort.ResortBrands.GT.toString()) || mResort.brand.equals(Resort.ResortBrands.TI.toString())
                    || mResort.brand.equals(Resort.ResortBrands.RT.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_goldentulip);
            }else{
                hotelBrand.setVisibility(View.GONE);
            }
        }

    }


    public interface RecentResortItemListener {



        /**
         * User clicked a hotel
         * @param resort - the resort
         */
        public void clickItem(Resort resort);

    }
}
