/*
 * A list row for one reservation. init inflates the row layout into the cell and keeps references
 * to its text views and image container. refresh then fills them from a Reservation: the arrival
 * date, the resort name looked up by resort code in the persisted resorts, either the confirmation
 * number or the cancellation number with a matching colour and label, the hotel picture taken from
 * cache or loaded in the background, and a logo for the resort's brand.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.Resort.ResortBrands;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.PersistedResorts;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReservationResultItemCell extends RelativeLayout{
	/**
	 * Kept from init for resource lookups and persisted-resort access in refresh.
	 */
	private Context context;
	private TextView mReservationDate, mResortName, mReservatioNumber,mReservationCanceled;
	private RelativeLayout mMergedImageLayout;
	
	public ReservationResultItemCell(Context context) {
		this(context, null);
	}

	public ReservationResultItemCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReservationResultItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, the inflated children become children of this cell itself.
		inflater.inflate(R.layout.item_reservation, this, true);
		
		mReservationDate = (TextView) findViewById(R.id.ir_reservation_date_tv);
		mResortName = (TextView) findViewById(R.id.ir_resort_name_tv);
		mReservatioNumber = (TextView) findViewById(R.id.ir_reservation_number_tv);
		mReservationCanceled = (TextView) findViewById(R.id.ir_reservation_canceled_tv);
		mMergedImageLayout = (RelativeLayout) findViewById(R.id.mi_merged_image_rl);
	}

	public void refresh(Reservation res, int pos)
	{
		// Day, full month name and four-digit year, in the device's default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "dd MMMM yyyy", Locale.getDefault());
		String date = dateFormat.format(res.arrival);
		// The resort is looked up once into r for the picture and the brand, and looked up again
		// for the name.
		Resort r= PersistedResorts.getCurrent(context).getResortWithCode(res.resortCode);
		ALog.i(this.getClass(), "DateArival: "+date);
		mReservationDate.setText(date);
		ALog.i(this.getClass(), "ResortName: "+PersistedResorts.getCurrent(context).getResortWithCode(res.resortCode).fullName());
		mResortName.setText(PersistedResorts.getCurrent(context).getResortWithCode(res.resortCode).fullName());
		ALog.i(this.getClass(), "ConfirmationNo: "+res.confirmationNo);
		ALog.i(this.getClass(), "DisplayedConfirmationNo: "+res.displayedConfirmationNumber);
		ALog.i(this.getClass(), "CancelationNUmber: "+res.cancellationNumber);

		// A non-null cancellation number marks the reservation as canceled: the label is shown and
		// that number replaces the confirmation number, drawn in red.
		if(res.cancellationNumber!=null){
			ALog.i(this.getClass(), "CancelationNUmber12: "+res.cancellationNumber);
			mReservationCanceled.setVisibility(View.VISIBLE);
			mReservatioNumber.setText(res.cancellationNumber);
			mReservatioNumber.setTextColor(context.getResources().getColor(R.color.text_color_red));
		}else{
			ALog.i(this.getClass(), "CancelationNUmber13: "+res.cancellationNumber);
			// INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
			// between canceled and active reservations.
			mReservationCanceled.setVisibility(View.INVISIBLE);
			mReservatioNumber.setText(res.confirmationNo);
			mReservatioNumber.setTextColor(context.getResources().getColor(R.color.text_color_theme));
		}
		
		// hotel image
		AsyncImageView hotelImg = (AsyncImageView) mMergedImageLayout.findViewById(R.id.mi_hotel_img);
		// A cached bitmap is shown directly; otherwise the image is loaded in the background from
		// the hotel list image URL for the resort code, with a loading placeholder and center-crop
		// scaling.
		if(r.hotelPicture == null){
			hotelImg.getMyPhoto(HttpConnection.getHotelListImageUrl(r.code), ScaleType.CENTER_CROP, false, R.drawable.hotel_pic_loading);
		}else{
			hotelImg.setImageBitmap(r.hotelPicture);
			hotelImg.setScaleType(ScaleType.CENTER_CROP);
		}
		
		ImageView brandImg = (ImageView) mMergedImageLayout.findViewById(R.id.mi_brand_img);
		// Brand codes are compared with the enum constants' toString values, and GT, TI and RT
		// share one logo; an unknown brand hides the logo with GONE, while a null brand leaves the
		// image view as an earlier refresh left it.
		if(r.brand!=null){
			brandImg.setVisibility(View.VISIBLE);
			if(r.brand.equals(ResortBrands.CA.toString()))
				brandImg.setImageResource(R.drawable.ic_results_campanile);
			else if(r.brand.equals(ResortBrands.KY.toString())
					)
				brandImg.setImageResource(R.drawable.ic_results_kyriad);
			else if(r.brand.equals(ResortBrands.PC.toString()))
				brandImg.setImageResource(R.drawable.ic_results_premiereclasse);
			else if(r.brand.equals(ResortBrands.KP.toString()))
				brandImg.setImageResource(R.drawable.ic_results_kyriadprestige);
			else if(r.brand.equals(ResortBrands.JJ.toString()))
				brandImg.setImageResource(R.drawable.ic_results_jijiang);
			else if(r.brand.equals(ResortBrands.GT.toString()) || r.brand.equals(ResortBrands.TI.toString()) || r.brand.equals(ResortBrands.RT.toString()))
				brandImg.setImageResource(R.drawable.ic_results_goldentulip);
			else
				brandImg.setVisibility(View.GONE);
		}
	}
}
