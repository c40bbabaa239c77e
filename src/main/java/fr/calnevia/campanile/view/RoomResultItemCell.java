/*
 * Builds one room-offer row from the item_room layout and fills it from an AvailableRoom, its
 * AvailableRate and the Resort each time refresh() is called. The row shows the price and VAT
 * line, the rate description with an optional expandable long text, service icons, the
 * remaining-room count, the cancellation conditions, and a book button that opens BookActivity.
 * When a promo URL is given at construction, a background HEAD request checks that URL, and only a
 * 200 answer loads the banner into the promo image. Some views are only set in some branches of
 * refresh(), so a reused cell can keep values from an earlier call.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.BookActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.AvailableRate;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.Metrics;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class RoomResultItemCell extends RelativeLayout {

    private Context mContext;

    private TextView mPriceView;
    private TextView mPriceInfoView;
    private TextView mRoomRateView;
    private TextView mRoomRateDescriptionView;
    private TextView mRoomRateLongInfoView;
    private TextView mLogInfoView;
    private TextView mRemainingRoomsCountView;
    private ImageView mChevronView;
    private TextView mConditionsView;
    private TextView mPriceTaxView;
    private RelativeLayout mExpandLayout;
    private Button mBookButton;
    private LinearLayout mBedTypeLayout;
    private AsyncImageView promoCodeImageView;
    private AsyncImageView mPromoImage;
    private TextView freeCancellation;

    /**
     * Read by init(); null skips the banner check entirely.
     */
    private String urlPromoCode;

    public RoomResultItemCell(Context context) {
        this(context, null, 0, null);
    }

    public RoomResultItemCell(Context context, String urlPromoCode) {
        this(context, null, 0, urlPromoCode);

    }

    public RoomResultItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null);
    }


    /**
     * Every other constructor funnels here, and the field is assigned before init() because init()
     * reads it to decide whether to start the banner check.
     */
    public RoomResultItemCell(Context context, AttributeSet attrs, int defStyle, String urlPromoCode) {
        super(context, attrs, defStyle);
        this.urlPromoCode = urlPromoCode;
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_room, this, true);
        mPriceView = (TextView) findViewById(R.id.ir_price_tv);

        mPriceInfoView = (TextView) findViewById(R.id.ir_price_info_tv);
        mPriceTaxView = (TextView) findViewById(R.id.ir_price_tax);
        mRoomRateView = (TextView) findViewById(R.id.ir_room_rate_tv);
        mRoomRateDescriptionView = (TextView) findViewById(R.id.ir_room_rate_description_tv);
        mRoomRateLongInfoView = (TextView) findViewById(R.id.ir_room_rate_longinfo_tv);
        mLogInfoView = (TextView) findViewById(R.id.ir_log_info_tv);
        mRemainingRoomsCountView = (TextView) findViewById(R.id.ir_remaining_rooms_count_tv);
        mExpandLayout = (RelativeLayout) findViewById(R.id.ir_expand_rl);
        mChevronView = (ImageView) findViewById(R.id.ir_chevron_img);
        mConditionsView = (TextView) findViewById(R.id.ir_conditions_tv);
        mBookButton = (Button) findViewById(R.id.ir_book_btn);
        mBedTypeLayout = (LinearLayout) findViewById(R.id.ir_bed_type_img);
        freeCancellation = (TextView) findViewById(R.id.b_free_cancellation_item_room_tv);
        mPromoImage = (AsyncImageView) findViewById(R.id.srd_promo_img);
        if (urlPromoCode != null) {
            // The network check runs off the main thread, and the image load in onPostExecute runs
            // back on the UI thread.
            new CheckAndDownloadPromoBanner(urlPromoCode).execute();
        }

    }

    /**
     * Checks the promo URL in the background, then asks mPromoImage to fetch it only if the check
     * succeeded.
     */
    private class CheckAndDownloadPromoBanner extends AsyncTask<Void, Void, Void> {
        String url;
        /**
         * Written in doInBackground and read in onPostExecute; it starts false, so a check that
         * never completes shows no banner.
         */
        Boolean isValid = false;

        public CheckAndDownloadPromoBanner(String url) {
            super();
            this.url = url;

        }

        @Override
        protected Void doInBackground(Void... params) {
            isValid = exists(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void voidz) {
            if (isValid) {
                mPromoImage.getPictoPhoto(url, ImageView.ScaleType.FIT_XY, false);
            }
        }
    }

    /**
     * Sends a HEAD request and returns true only for an exact 200 response; a redirect, a 404 or
     * any exception, including a malformed URL, gives false.
     */
    public static boolean exists(String URLName) {
        boolean result = false;
        try {
            // This is a static switch on HttpURLConnection, so it also disables redirects for
            // connections opened later elsewhere in the process.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = true;

            }
        } catch (Exception e) {
            e.printStackTrace();

            result = false;
        }
        return result;
    }

    public void refresh(final AvailableRoom room, AvailableRate rate, final Resort resort, final String scenarioId) {

        // A null daily price clears the text, so a reused cell does not show the previous room's
        // price.
        if (room.dailyPrice != null) {
            SpannableStringBuilder builder = Locale.formatPrice(getContext(), room.dailyPrice);
            mPriceView.setText(builder);
        } else {
            mPriceView.setText("");
        }

        // The info line is hidden for points rooms, or when the total equals the daily price and
        // is at least 15 characters long. For example, two identical 15-character strings hide the
        // line, while a 12-character match still shows it.
        if ((room.totalPrice != null && room.dailyPrice != null && room.totalPrice.length() >= 15 && room.totalPrice.equals(room.dailyPrice)) || room.points) {
            mPriceInfoView.setVisibility(View.GONE);
        } else {
            String strVatIncluded;
            if (room.vatIncluded) {
                strVatIncluded = getResources().getString(R.string.VATincluded);
            } else {
                strVatIncluded = getResources().getString(R.string.VATexcluded);
            }

            String strTotalAmount = "";
            // The total is appended only for stays of two or more nights, e.g. "VAT included - "
            // plus the formatted total and a newline.
            if (SearchCriteria.getCurrent(getContext()).nights > 1 && room.totalPrice != null) {
                strTotalAmount = " - " + String.format(getResources().getString(R.string.TotalPrice), room.totalPrice + "\n");
            }
            mPriceInfoView.setText(strVatIncluded + strTotalAmount);
        }

        mRoomRateView.setText(AvailableRoom.getLocalizedName(room.roomType, mContext));


        // Everything down to the matching else runs only when the rate has a description;
        // otherwise only the description text and the book button are reset.
        if (rate != null && rate.description != null) {

            mRoomRateDescriptionView.setText(Html.fromHtml(rate.description));

            // The long text is offered only when it is non-empty and differs from the short
            // description; otherwise the arrow and the click handler are removed.
            if (!TextUtils.isEmpty(rate.longInfo) && !rate.longInfo.equals(rate.description)) {
                mRoomRateDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                mRoomRateLongInfoView.setText(Html.fromHtml(rate.longInfo));
                mRoomRateLongInfoView.setVisibility(View.VISIBLE);
                mRoomRateDescriptionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between a fixed 40dp preview and full height. A view at
                        // WRAP_CONTENT collapses with a down arrow, and any other height expands
                        // with an up arrow.
                        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mRoomRateLongInfoView.getLayoutParams();
                        if (llp.height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                            llp.height = Metrics.dpToPx(40);
                            mRoomRateLongInfoView.setLayoutParams(llp);
                            mRoomRateDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        } else {
                            llp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            mRoomRateLongInfoView.setLayoutParams(llp);
                            mRoomRateDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        }
                    }
                });
            } else {
                mRoomRateDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mRoomRateDescriptionView.setOnClickListener(null);
                mRoomRateLongInfoView.setVisibility(View.GONE);
            }


            // The match is against the lowercased description, so the resource string needs to be
            // lowercase to match. On a match, the promo image replaces the description text.
            if (rate.description.toLowerCase().contains(getResources().getString(R.string.special_offer))) {
                mPromoImage.setVisibility(View.VISIBLE);
                mRoomRateDescriptionView.setVisibility(View.GONE);
            } else {
                mPromoImage.setVisibility(View.GONE);
                mRoomRateDescriptionView.setVisibility(View.VISIBLE);
            }



            ImageView app_serv_wifi = (ImageView) findViewById(R.id.ir_room_service_wifi);
            // The wifi icon follows the resort, and the breakfast icon below follows the room.
            if (resort.wifi) {
                app_serv_wifi.setVisibility(View.VISIBLE);
            } else {
                app_serv_wifi.setVisibility(View.GONE);
            }

            ImageView app_serv_breakfast = (ImageView) findViewById(R.id.ir_room_service_breakfast);
            if (room.rateIncludesBreakfast) {
                app_serv_breakfast.setVisibility(View.VISIBLE);
            } else {
                app_serv_breakfast.setVisibility(View.GONE);
            }

            // Room details gate both the city-tax label and the book button; without details the
            // button stays invisible but keeps its layout space.
            if (room.details != null) {
                if (!TextUtils.isEmpty(room.details.cityTaxLabel)) {
                    mPriceTaxView.setText(room.details.cityTaxLabel);
                    mPriceTaxView.setVisibility(View.VISIBLE);
                } else {
                    mPriceTaxView.setVisibility(View.GONE);
                }
                mBookButton.setVisibility(VISIBLE);
                mBookButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The resort code falls back to an empty string when resort is null, and
                        // the value and currency are both derived from room.totalPrice.
                        AnalyticsManager.sendFacebookAddToCartEvent(mContext, (resort != null ? resort.code : ""), Locale.getValue(mContext, room.totalPrice),
                                Locale.getCurrency(mContext, room.totalPrice));
                        Intent intent = new Intent(mContext, BookActivity.class);
                        intent.putExtra("resort", (Serializable) resort);
                        intent.putExtra("availableRoom", (Serializable) room);
                        intent.putExtra("scenarioId", scenarioId);
                        // Needed because mContext may not be an Activity, and starting an activity
                        // from any other context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });


            } else {
                mBookButton.setVisibility(INVISIBLE);
                mPriceTaxView.setVisibility(View.GONE);
            }
        } else {
            mRoomRateDescriptionView.setText("");

            mBookButton.setVisibility(INVISIBLE);
        }

        // The free-cancellation badge appears only when the conditions text contains the localized
        // no-charge phrase; with no conditions, the text and badge are both cleared.
        if(room.details != null && room.details.rateConditions != null &&  room.details.rateConditions.length() > 0){
            mLogInfoView.setText(Html.fromHtml(room.details.rateConditions));
            if(room.details.rateConditions.contains(getResources().getString(R.string.can_be_cancelled_at_no_charge))){
                freeCancellation.setVisibility(VISIBLE);
            }else{
                freeCancellation.setVisibility(GONE);
            }
        }else {
            freeCancellation.setVisibility(GONE);
            mLogInfoView.setText("");
        }

        ALog.d(getClass(), "room.roomsCount: " + room.roomsCount);
        ALog.d(getClass(), "room.roomsCountColor: " + room.roomsCountColor);

        // A count of 1 uses the singular string and 2 or more the plural; 0 or less hides the
        // view.
        if (room.roomsCount > 0) {
            if (room.roomsCount > 1) {
                mRemainingRoomsCountView.setText(getResources().getString(R.string.RoomsCount, room.roomsCount));
            } else {
                mRemainingRoomsCountView.setText(getResources().getString(R.string.RoomCount, room.roomsCount));
            }

            // Known colours map case-insensitively, with orange drawn as rgb(255,173,0) and
            // unknown names as black. A null colour leaves whatever colour the view already had.
            if (room.roomsCountColor != null) {
                if (room.roomsCountColor.equalsIgnoreCase("green")) {
                    mRemainingRoomsCountView.setTextColor(Color.GREEN);
                } else if (room.roomsCountColor.equalsIgnoreCase("orange")) {
                    mRemainingRoomsCountView.setTextColor(Color.rgb(0xFF, 0xAD, 0x00));
                } else if (room.roomsCountColor.equalsIgnoreCase("red")) {
                    mRemainingRoomsCountView.setTextColor(Color.RED);
                } else {
                    mRemainingRoomsCountView.setTextColor(Color.BLACK);
                }
            }
            mRemainingRoomsCountView.setVisibility(View.VISIBLE);

        } else {
            mRemainingRoomsCountView.setVisibility(View.GONE);
        }

        // The conditions toggle is attached only in this branch and is never removed, so a reused
        // cell keeps the earlier listener. It flips the conditions text between GONE and VISIBLE,
        // updating the chevron and label to match.
        if (rate != null && rate.description != null) {
            mExpandLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mLogInfoView.getVisibility() == View.GONE) {
                        mLogInfoView.setVisibility(View.VISIBLE);
                        mChevronView.setImageResource(R.drawable.ic_arrow_up);
                        mConditionsView.setText(R.string.hide_conditions);
                    } else if (mLogInfoView.getVisibility() == View.VISIBLE) {
                        mLogInfoView.setVisibility(View.GONE);
                        mConditionsView.setText(R.string.see_conditions);
                        mChevronView.setImageResource(R.drawable.ic_arrow_down);
                    }

                }
            });
        }

        // Fills the bed-type strip from the room type, whatever the rate branch did above.
        AvailableRoom.addRoomIcons(room.roomType, mBedTypeLayout, mContext);

    }


}
