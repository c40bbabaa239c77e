/*
 * Shows one hotel in a search result list in one of three states: availability not yet known,
 * known unavailable, or available. init inflates the layout and caches every child view once.
 * refresh then rewrites the row from a Resort. A spinning indicator replaces the price until
 * availability is known, and the price and promo badge are sized by screen width. Distance colour,
 * background and name colour follow availability, and the brand badge, promo image and review
 * rating block are shown or hidden according to the resort's fields. getWidthOfTheScreen and
 * getPixelsFromDP supply the pixel values used for sizing.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.HttpConnection;

public class ResortResultItemCell extends RelativeLayout
{
    private TextView mDistance;
    private TextView mHotelName;
    private TextView mPrice;
    private RelativeLayout mMergedImagesLayout;

    private ImageView hotelBrand;
    private AsyncImageView hotelImage;
    private Context context;
    /**
     * Built once per cell and passed to the promo and rating image loads. It enables disc and
     * memory caching, in-sample decoding and RGB_565 bitmaps, which use two bytes per pixel and
     * have no alpha.
     */
    private DisplayImageOptions imageOptions;
    private ImageView ivSpinner;
    private AsyncImageView mPromoImage;
    private LinearLayout rootLayout;
    private TextView mFromPrice;
    private AsyncImageView tripAdvisorRating;
    private TextView mTripAdvisorText;
    private TextView mTripAdvisorReviewNumber;

    public ResortResultItemCell(Context context) {

        this(context, null);
    }

    public ResortResultItemCell(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public ResortResultItemCell(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // View.inflate with this as root attaches the layout's views to the cell, so every later
        // findViewById searches that tree.
        inflate(context, R.layout.screen_result_resort_item, this);

        mHotelName = (TextView) this.findViewById(R.id.srri_hotel_name_tv);
        mDistance = (TextView) this.findViewById(R.id.srri_distance_tv);
        mMergedImagesLayout = (RelativeLayout) this.findViewById(R.id.mi_merged_image_rl);
        mPrice = (TextView) this.findViewById(R.id.srri_price_tv);
        mFromPrice = (TextView) this.findViewById(R.id.srri_from_price);
        // The label text is lowercased using the default locale.
        mFromPrice.setText(context.getString(R.string.from2).toLowerCase());
        rootLayout = (LinearLayout)findViewById(R.id.srri_root_ll);
        ivSpinner = (ImageView) this.findViewById(R.id.srri_spinner_img);
        mPromoImage = (AsyncImageView) this.findViewById(R.id.srri_promo_img);

        hotelImage = (AsyncImageView) mMergedImagesLayout.findViewById(R.id.mi_hotel_img);
        hotelBrand = (ImageView) mMergedImagesLayout.findViewById(R.id.mi_brand_img);

        tripAdvisorRating = (AsyncImageView) this.findViewById(R.id.srri_trip_advisor_rating);
        mTripAdvisorReviewNumber = (TextView)findViewById(R.id.srri_trip_advisor_number_review);
        mTripAdvisorText = (TextView)findViewById(R.id.srri_trip_advisor_text);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * resort must be non-null. Each section below sets visibility in both of its branches, so a
     * recycled cell is redrawn from scratch, except the brand badge when brand is null.
     */
    public void refresh(Resort resort, int position){
        mHotelName.setText(resort.fullName());

        ALog.d(getClass(), "resort.code: " + resort.code + " resort.availablilityKnown: " + resort.availablilityKnown);


        // Until availability is known, the spinner replaces the price. It rotates from 0 to 359
        // degrees about its centre, 1000 ms per turn, and a repeat count of -1 means it repeats
        // forever. A new animation is started only if none is attached, so rebinding a cell that
        // is still loading does not restart it.
        if(!resort.availablilityKnown){
            mPrice.setVisibility(View.GONE);
            ivSpinner.setVisibility(View.VISIBLE);
            if(ivSpinner.getAnimation() == null){
                Animation roate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                roate.setInterpolator(new LinearInterpolator());
                roate.setDuration(1000);
                roate.setRepeatCount(-1);
                ivSpinner.startAnimation(roate);
            }
        }else{
            // The animation is detached, the spinner hidden, and both the price and the "from"
            // label shown. The label is hidden again below if there is no price.
            ivSpinner.setAnimation(null);
            ivSpinner.setVisibility(View.GONE);
            mPrice.setVisibility(View.VISIBLE);
            mFromPrice.setVisibility(View.VISIBLE);
        }

        // With a price, text size and promo badge height depend on the raw pixel width: under 500
        // px gives 15sp and 15dp, otherwise 22sp and 25dp. Without a price, the text is grey at
        // 13sp and the "from" label is hidden.
        if(resort.minPrice != null && resort.minPrice.length() > 0){
            mPrice.setTextColor(this.getResources().getColor(R.color.text_color_theme));

            if(this.getWidthOfTheScreen() < 500){
                mPrice.setTextSize(15);
                mPromoImage.getLayoutParams().height = this.getPixelsFromDP(15);

            }else{
                mPrice.setTextSize(22);
                mPromoImage.getLayoutParams().height = this.getPixelsFromDP(25);
            }

            mPrice.setTypeface(null, Typeface.BOLD);
        }else{
            mPrice.setTextColor(this.getResources().getColor(R.color.unavailable_text_gray));
            mPrice.setTextSize(13);
            mPrice.setTypeface(null, Typeface.BOLD);
            mFromPrice.setVisibility(View.GONE);
        }

        mPrice.setText(Locale.formatPrice(getContext(), resort.minPrice));

        // Distances of 1 or less are hidden with INVISIBLE, which keeps the row's spacing. A shown
        // distance is black at alpha 0x80 for a hotel known to be unavailable, and opaque black
        // otherwise, including while availability is still pending.
        if(resort.distance > 1){
            SearchCriteria sc = SearchCriteria.getCurrent(context);
            mDistance.setText(resort.getDistanceFormatted(sc, context));
            if(resort.availablilityKnown && !resort.isAvailable){
                mDistance.setTextColor(0x80000000);
            }else{
                mDistance.setTextColor(0xff000000);
            }

            mDistance.setVisibility(View.VISIBLE);
        }else{
            mDistance.setVisibility(View.INVISIBLE);
        }

        // The resort's own bitmap takes priority. Otherwise the photo is fetched, without the load
        // animation, from a URL built from resort.code, and the loading drawable shows meanwhile.
        if(resort.hotelPicture == null){
            hotelImage.getMyPhotoWithoutAnimation(HttpConnection.getHotelListImageUrl(resort.code), ImageView.ScaleType.CENTER_CROP, false, R.drawable.hotel_pic_loading);
        }else{
            hotelImage.setImageBitmap(resort.hotelPicture);
            hotelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // This condition amounts to "not known to be available". Pending and unavailable hotels
        // both get the unavailable background and name colour; only hotels known to be available
        // get white and black.
        if((resort.availablilityKnown && !resort.isAvailable) || !resort.availablilityKnown){
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.hotel_unavailable_bg));
            mHotelName.setTextColor(context.getResources().getColor(R.color.hotel_unavailable_text));
        }else{
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            mHotelName.setTextColor(context.getResources().getColor(R.color.text_color_black));
        }

        // Matched against the toString of ResortBrands constants. GT, TI and RT share one badge,
        // any other brand hides it, and a null brand leaves the previous badge state.
        if(resort.brand != null){
            hotelBrand.setVisibility(View.VISIBLE);
            if(resort.brand.equals(Resort.ResortBrands.CA.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_campanile);
            }else if(resort.brand.equals(Resort.ResortBrands.KY.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_kyriad);
            }else if(resort.brand.equals(Resort.ResortBrands.PC.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_premiereclasse);
            }else if(resort.brand.equals(Resort.ResortBrands.KP.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_kyriadprestige);
            }else if(resort.brand.equals(Resort.ResortBrands.JJ.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_jijiang);
            }else if(resort.brand.equals(Resort.ResortBrands.GT.toString()) || resort.brand.equals(Resort.ResortBrands.TI.toString())
                    || resort.brand.equals(Resort.ResortBrands.RT.toString())){
                hotelBrand.setImageResource(R.drawable.ic_results_goldentulip);
            }else{
                hotelBrand.setVisibility(View.GONE);
            }
        }

        // The promo view is hidden with INVISIBLE rather than GONE, so it keeps its place. When
        // shown, its image is stretched with FIT_XY and loaded with the cached options.
        if(resort.isPromo()){
            mPromoImage.setVisibility(View.VISIBLE);
            mPromoImage.getMyPhotoWithoutAnimation(resort.getPromoImgUrl(context), ImageView.ScaleType.FIT_XY, false, R.drawable.hotel_pic_loading, imageOptions);
        }else{
            mPromoImage.setVisibility(View.INVISIBLE);
        }

        // The rating block appears only when the item exists, the brand is not PC, and the rating
        // is non-null and not blank after trim. Comparing from the constant side means a null
        // brand does not throw and counts as not PC. Every other path hides all three views.
        if(resort.tripAdvisorItem != null){
            if(!Resort.ResortBrands.PC.toString().equals(resort.brand)){
                if(resort.tripAdvisorItem.getRating() != null){
                    if(resort.tripAdvisorItem.getRating().trim().length() > 0){

                        mTripAdvisorText.setVisibility(View.VISIBLE);
                        tripAdvisorRating.setVisibility(View.VISIBLE);
                        mTripAdvisorReviewNumber.setVisibility(View.VISIBLE);
                        tripAdvisorRating.getMyPhotoWithoutAnimation(resort.tripAdvisorItem.getRating_image_url(), ImageView.ScaleType.FIT_XY, false, R.drawable.hotel_pic_loading, imageOptions);
                        // The review text is the review count, a space, then the localised suffix
                        // string.
                        mTripAdvisorReviewNumber.setText(resort.tripAdvisorItem.getNum_reviews() + " " + context.getString(R.string.tripAdvisorNumReviewsText));

                        // The rating texts turn grey, matching the price, when no price is
                        // present.
                        if(resort.minPrice != null && resort.minPrice.length() > 0){
                            mTripAdvisorText.setTextColor(this.getResources().getColor(R.color.black));
                            mTripAdvisorReviewNumber.setTextColor(this.getResources().getColor(R.color.black));
                        }else{
                            mTripAdvisorText.setTextColor(this.getResources().getColor(R.color.unavailable_text_gray));
                            mTripAdvisorReviewNumber.setTextColor(this.getResources().getColor(R.color.unavailable_text_gray));
                        }

                    }else{
                        mTripAdvisorText.setVisibility(View.GONE);
                        tripAdvisorRating.setVisibility(View.GONE);
                        mTripAdvisorReviewNumber.setVisibility(View.GONE);
                    }
                }else{
                    mTripAdvisorText.setVisibility(View.GONE);
                    tripAdvisorRating.setVisibility(View.GONE);
                    mTripAdvisorReviewNumber.setVisibility(View.GONE);
                }
            }else{
                mTripAdvisorText.setVisibility(View.GONE);
                tripAdvisorRating.setVisibility(View.GONE);
                mTripAdvisorReviewNumber.setVisibility(View.GONE);
            }
        }else{
            mTripAdvisorText.setVisibility(View.GONE);
            tripAdvisorRating.setVisibility(View.GONE);
            mTripAdvisorReviewNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached promo view. Changes made through it last only until the next refresh sets
     * its visibility again.
     */
    public AsyncImageView getPromoImage() {
        return mPromoImage;
    }

    /**
     * Width in physical pixels, not dp, taken from the display metrics of the context's resources.
     * refresh compares it with 500.
     */
    public int getWidthOfTheScreen(){
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        return screenWidth;
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. With density 2.0, 15 dp gives 15
     * × 2 + 0.5 = 30.5, truncated to 30. With density 1.5, 25 dp gives 37.5 + 0.5 = 38.
     */
    public int getPixelsFromDP(float dp){
        // Get the screen's density scale
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int mPixels = (int) (dp * scale + 0.5f);
        return mPixels;
    }
}
