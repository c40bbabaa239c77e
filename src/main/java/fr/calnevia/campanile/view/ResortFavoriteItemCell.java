/*
 * Shows one saved hotel as a list row and passes the row's touches to a listener supplied by the
 * caller. A constructor inflates the row layout once and caches its child views. refresh then
 * copies a Resort into them: the price style depends on whether a minimum price exists, the photo
 * comes from the resort's bitmap or from a URL built from its code, and a brand badge comes from
 * the brand string. setListener wires up click, long press and the remove button. Its handlers
 * read the resort stored by the latest refresh, so the two calls may happen in either order before
 * any touch.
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

public class ResortFavoriteItemCell extends RelativeLayout
{
    private TextView mHotelName;
    private TextView mDistance;
    private TextView mPrice;
    private View mResortView;
    /**
     * Set by refresh and read by the handlers when they fire, not captured, so a rebound cell
     * reports the resort it now shows.
     */
    private Resort mResort;
    private RelativeLayout mMergedImagesLayout;

    private ImageView btnRemove;
    private Context context;
    private DisplayImageOptions imageOptions;
    private LinearLayout rootLayout;
    private AsyncImageView tripAdvisorRating;

    public ResortFavoriteItemCell(Context context) {
        this(context, null);
    }

    public ResortFavoriteItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResortFavoriteItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * position is fixed when this is called, while the resort is read at tap time. Call this again
     * whenever the cell is bound to another adapter position, or longPress and removeResortClick
     * will report the earlier position.
     */
    public void setListener(final ResortFavoriteItemListener listener, final int position)
    {
        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // propagate the event to the listener
                listener.clickItem(mResort);
            }
        };

        View.OnLongClickListener lcl = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // propagate the event to the listener
                listener.longPress(mResort, position);
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire when the finger lifts.
                return true;
            }
        };

        OnClickListener CL = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                listener.removeResortClick(mResort, position);
            }
        };

        // mResortView is the cell itself, so a tap anywhere on the row outside the remove button
        // reaches these two handlers.
        mResortView.setOnClickListener(cl);
        mResortView.setOnLongClickListener(lcl);
        btnRemove.setOnClickListener(CL);

    }


    private void init(Context context){
        this.context = context;
        // Called with this as parent and attachToRoot true, inflate adds the layout's views under
        // the cell and returns the cell rather than the layout's top view.
        mResortView = LayoutInflater.from(context).inflate(R.layout.screen_favourite_resort_item, this, true);

        mHotelName = (TextView) this.findViewById(R.id.sfri_hotel_name_tv);
        mDistance = (TextView) this.findViewById(R.id.sfri_distance_tv);
        mMergedImagesLayout = (RelativeLayout) this.findViewById(R.id.sfri_images_layout);
        btnRemove = (ImageView) this.findViewById(R.id.sfri_remove_btn);
        mPrice = (TextView) this.findViewById(R.id.sfri_price_tv);
        mPrice.setVisibility(View.INVISIBLE);
        rootLayout = (LinearLayout)findViewById(R.id.sfri_root_rl);
        tripAdvisorRating = (AsyncImageView) this.findViewById(R.id.srri_trip_advisor_rating);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * resort must be non-null, because fullName and the field reads dereference it at once.
     * showRemoveBtn chooses between VISIBLE and GONE for the remove button, and GONE also frees
     * its space.
     */
    public void refresh(Resort resort, boolean showRemoveBtn){
        mResort = resort;

        mHotelName.setText(mResort.fullName());
        mDistance.setVisibility(View.GONE);

        // A price counts only if it is non-null and non-empty. For example "59" gets the theme
        // colour at 22sp, while null or "" gets grey at 13sp, and both are bold. The raw value,
        // even null, is then passed to formatPrice.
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

        // A bitmap already held by the resort is shown directly. Otherwise the photo is requested
        // from a URL built from resort.code, with the loading drawable shown until it arrives.
        AsyncImageView mHotelImage = (AsyncImageView) mMergedImagesLayout.findViewById(R.id.mi_hotel_img);
        if (mResort.hotelPicture == null) {
            mHotelImage.getMyPhoto(HttpConnection.getHotelListImageUrl(mResort.code), ImageView.ScaleType.CENTER_CROP, false, R.drawable.hotel_pic_loading);
        } else {
            mHotelImage.setImageBitmap(mResort.hotelPicture);
            mHotelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            mHotelName.setTextColor(context.getResources().getColor(R.color.text_color_black));

        ImageView hotelBrand = (ImageView) mMergedImagesLayout.findViewById(R.id.mi_brand_img);

        // The brand is compared with the toString of each ResortBrands constant. GT, TI and RT
        // share one badge, and any other value hides the badge. A null brand leaves the badge's
        // image and visibility as they were.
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

        if(showRemoveBtn){
            btnRemove.setVisibility(View.VISIBLE);
        }else{
            btnRemove.setVisibility(View.GONE);
        }

    }


    public interface ResortFavoriteItemListener {

        /**
         * User pressed a hotel for a long period of time
         * @param resort - the resort
         * @param position - adapter position for this resort
         */
        public void longPress(Resort resort, int position);

        /**
         * User clicked a hotel
         * @param resort - the resort
         */
        public void clickItem(Resort resort);

        public void removeResortClick(Resort resort, int position);
    }
}
