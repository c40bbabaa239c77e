/*
 * Shows one upcoming reservation as a list row. The constructor inflates the row layout into the
 * cell and keeps its child views in fields. refresh then fills the arrival date, resort name,
 * hotel picture and brand logo from a Reservation and from the resort found by its code.
 * setupForecast fills the weather icon and temperature range, or disableForecast hides the
 * forecast area. Because the views are held in fields, refresh and setupForecast can be called
 * again on the same cell to show other data.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.api.APIForecastRequest;
import fr.calnevia.campanile.model.ForecastDto;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.PersistedResorts;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Describ an Upcoming stays row
 * Use to display MyStays list row
 */
public class UpcomingStaysItemCell extends RelativeLayout
{
    /**
     * Context passed to the constructor; refresh uses it to reach the persisted resort list.
     */
    private Context context;

    private TextView mReservationDate;
    private TextView mResortName;
    private LinearLayout layoutForecast;
    private RelativeLayout mMergedImageLayout;
    private ImageView iconWeater;
    private ProgressBar forecastProgressBar;

    public UpcomingStaysItemCell(Context context) {
        this(context, null);
    }

    public UpcomingStaysItemCell(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain into this one, so init runs once per instance whichever
     * constructor the inflater or the code uses.
     */
    public UpcomingStaysItemCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Set the field for the current cell
    private void init(Context context)
    {
        this.context = context;

        // attachToRoot is true, so the layout's views become children of this cell, and the
        // findViewById calls below search among them.
        LayoutInflater.from(context).inflate(R.layout.item_upcoming_stay, this, true);

        mReservationDate   = (TextView) findViewById(R.id.ir_reservation_date_tv);
        mResortName        = (TextView) findViewById(R.id.ir_resort_name_tv);
        layoutForecast     = (LinearLayout) findViewById(R.id.laybout_forecast);
        mMergedImageLayout = (RelativeLayout) findViewById(R.id.mi_merged_image_rl);
        iconWeater         = (ImageView) findViewById(R.id.lbwf_iw_forecast);
        forecastProgressBar     = (ProgressBar) findViewById(R.id.forecast_progress_bar);
    }

    /**
     * The resort is looked up in the persisted resort list by the reservation's resort code, and
     * it supplies the name, the picture and the brand.
     */
    public void refresh(Reservation myStay, int index) {
        // The pattern gives the day, the full month name and a four-digit year, with month names
        // in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String myStayArrival = simpleDateFormat.format(myStay.arrival);
        Resort mResort = PersistedResorts.getCurrent(context).getResortWithCode(myStay.resortCode);

        ALog.i(getClass(), "DateArival: " + myStayArrival);
        mReservationDate.setText(myStayArrival);


        ALog.i(getClass(), "ResortName: " + PersistedResorts.getCurrent(context).getResortWithCode(myStay.resortCode).fullName());
        mResortName.setText(PersistedResorts.getCurrent(context).getResortWithCode(myStay.resortCode).fullName());
        ALog.i(getClass(), "ConfirmationNo: " + myStay.confirmationNo);
        ALog.i(getClass(), "DisplayedConfirmationNo: " + myStay.displayedConfirmationNumber);
        ALog.i(getClass(), "CancelationNUmber: " + myStay.cancellationNumber);

        AsyncImageView hotePicture = (AsyncImageView) mMergedImageLayout.findViewById(R.id.mi_hotel_img);

        // A bitmap already held on the resort is shown directly. Otherwise the image is fetched
        // from the hotel list URL built from the resort code, with the loading drawable shown in
        // the meantime. Both branches crop the image to fill the view.
        if(mResort.hotelPicture != null)
        {
            hotePicture.setImageBitmap(mResort.hotelPicture);
            hotePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
            hotePicture.getMyPhoto(HttpConnection.getHotelListImageUrl(mResort.code), ImageView.ScaleType.CENTER_CROP, false, R.drawable.hotel_pic_loading);
        }

        ImageView brand = (ImageView)mMergedImageLayout.findViewById(R.id.mi_brand_img);

        // Each known brand code maps to its own logo, and GT, TI and RT share one logo. Any other
        // non-null code hides the logo view.
        if (mResort.brand != null){
            brand.setVisibility(VISIBLE);
            if(mResort.brand!= null && mResort.brand.equals(Resort.ResortBrands.CA.toString()))
                brand.setImageResource(R.drawable.ic_results_campanile);
            else if(mResort.brand!= null && mResort.brand.equals(Resort.ResortBrands.KY.toString()))
                brand.setImageResource(R.drawable.ic_results_kyriad);
            else if(mResort.brand!= null && mResort.brand.equals(Resort.ResortBrands.PC.toString()))
                brand.setImageResource(R.drawable.ic_results_premiereclasse);
            else if(mResort.brand!= null && mResort.brand.equals(Resort.ResortBrands.KP.toString()))
                brand.setImageResource(R.drawable.ic_results_kyriadprestige);
            else if(mResort.brand!= null && mResort.brand.equals(Resort.ResortBrands.JJ.toString()))
                brand.setImageResource(R.drawable.ic_results_jijiang);
            else if(mResort.brand!= null && (mResort.brand.equals(Resort.ResortBrands.GT.toString()) || mResort.brand.equals(Resort.ResortBrands.TI.toString())|| mResort.brand.equals(Resort.ResortBrands.RT.toString())))
                brand.setImageResource(R.drawable.ic_results_goldentulip);
            else
                brand.setVisibility(GONE);
        }

    }

    /**
     * Only the first entry of the daily data is read, so the row shows one day's icon and
     * temperature range.
     */
    public void setupForecast(ForecastDto forecast)
    {


        // When the icon is null, the temperature text is left unset too, and only the progress bar
        // is hidden below.
        if(forecast.getDaily().getData().get(0).getIcon() != null)
        {
            iconWeater.setVisibility(View.VISIBLE);
            // The icon string is compared with the string form of each known forecast type. An
            // unmatched icon hides the image, but the temperature is still shown.
            if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.clearDay.toString()))
            {
                iconWeater.setImageResource(R.drawable.clearday);

            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.clearNight.toString()))
            {
                iconWeater.setImageResource(R.drawable.ic_clear_night);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.fog.toString()))
            {
                iconWeater.setImageResource(R.drawable.fog);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.partlycloudyday.toString()))
            {
                iconWeater.setImageResource(R.drawable.partlycloudyday);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.partlycloudynight.toString()))
            {
                iconWeater.setImageResource(R.drawable.partlycloudynight);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.rain.toString()))
            {
                iconWeater.setImageResource(R.drawable.rain);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.sleet.toString()))
            {
                iconWeater.setImageResource(R.drawable.sleet);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.snow.toString()))
            {
                iconWeater.setImageResource(R.drawable.snow);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.wind.toString()))
            {
                iconWeater.setImageResource(R.drawable.wind);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.cloudy.toString()))
            {
                iconWeater.setImageResource(R.drawable.cloudy);
            }
            else if(forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.thunderstorm.toString()))
            {
                iconWeater.setImageResource(R.drawable.thunderstorm);
            }
            else{
                iconWeater.setVisibility(GONE);
            }

            TextView clbwf_tv_temperature = (TextView) findViewById(R.id.lbwf_temperature);
            clbwf_tv_temperature.setTypeface(Typeface.DEFAULT_BOLD);
            // The minimum and maximum are rounded separately. For example, a minimum of 3.4 and a
            // maximum of 11.6 give "3° - 12°".
            String temperature = Math.round(forecast.getDaily().getData().get(0).getTemperatureMin())
                    + "° -"
                    + " "
                    + Math.round(forecast.getDaily().getData().get(0).getTemperatureMax()) + "°";
            clbwf_tv_temperature.setText(temperature);

        }
        // This runs whether or not an icon was present, so the loading indicator is hidden once
        // any forecast is applied.
        forecastProgressBar.setVisibility(View.INVISIBLE);

    }
    /**
     * Hides the forecast container layout, for rows that get no forecast, and every view inside it
     * goes with it.
     */
    public void disableForecast(){

        layoutForecast.setVisibility(View.GONE);

    }
}
