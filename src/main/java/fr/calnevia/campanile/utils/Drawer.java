/*
 * Highlights the selected entry of the navigation drawer. Every call to setActive first runs
 * hideAll, which resets each known entry to its default icon, plain arrow and black text. It then
 * marks the chosen entry with the active arrow and pressed text colour, and also swaps its icon
 * for WITH_IMAGE entries. Entries are looked up by view id in the given activity, so those views
 * must be present in its layout.
 */
package fr.calnevia.campanile.utils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.DrawerType;

public class Drawer {

	/**
	 * Static scratch references reused by every lookup and shared by all Drawer instances; they
	 * hold only the last view touched.
	 */
	private static ImageView		mImageView;
	private static TextView		mTextView;
	
	public void setActive(Activity activity, int IdImageview, int IdIcon, int IdIconText, int IdImageUp,  DrawerType type){
		// Resetting everything first ensures only one entry looks active at a time.
		hideAll(activity);
		switch (type) {
			case WITH_IMAGE:
				mImageView = (ImageView) activity.findViewById(IdImageview);
				mImageView.setImageResource(IdIcon);
				
				mImageView = (ImageView) activity.findViewById(IdImageUp);
				mImageView.setImageResource(R.drawable.ic_arrow_active);
				
				mTextView = (TextView) activity.findViewById(IdIconText);
				mTextView.setTextColor(activity.getResources().getColor(R.color.theme_button_bottom_line_color_pressed));
				break;
			// For entries without an icon, only the arrow and the text are highlighted.
			case OTHER:
				mImageView = (ImageView) activity.findViewById(IdImageUp);
				mImageView.setImageResource(R.drawable.ic_arrow_active);
				
				mTextView = (TextView) activity.findViewById(IdIconText);
				mTextView.setTextColor(activity.getResources().getColor(R.color.theme_button_bottom_line_color_pressed));
				break;

			// For any other type, all entries stay in the reset state left by hideAll.
			default:
				break;
		}
	}
		
	public void hideAll(Activity act){
		getViewByIdHotel(act, R.id.searchHotelsIcon, R.drawable.ic_search_drawer, R.id.searchHotelsText, R.id.searchHotelsArrow);
		getViewByIdHotel(act, R.id.myAccountIcon, R.drawable.ic_drawer_my_account, R.id.myAccountText, R.id.myAccountArrow);
		getViewByIdHotel(act, R.id.myBookingsIcon, R.drawable.ic_mybookings, R.id.myBookingsText, R.id.myBookingsArrow);
		getViewByIdHotel(act, R.id.myFavouritesHotelsIcon, R.drawable.ic_myfavhotels, R.id.myFavouritesHotelsText, R.id.myFavouritesHotelsArrow);
		getViewByIdHotel(act, R.id.myKioskIcon, R.drawable.ic_myfavhotels, R.id.myKioskText, R.id.myKioskArrow);
		// An image id of 0 marks entries that have no icon, so only their arrow and text are
		// reset.
		getViewByIdHotel(act, 0, 0, R.id.lastBrowsedHotelsText, R.id.lastBrowsedHotelsArrow);
		getViewByIdHotel(act, 0, 0, R.id.lastSearchesText, R.id.lastSearchesArrow);
		getViewByIdHotel(act, 0, 0, R.id.legalNoticeText, R.id.legalNoticeArrow);
		getViewByIdHotel(act, 0, 0, R.id.termConditionsOfSaleText, R.id.termConditionsOfSaleArrow);
		getViewByIdHotel(act, 0, 0, R.id.rateAppText, R.id.rateAppArrow);
	}
	
	public void getViewByIdHotel(Activity activity, int IdImage, int IdIcon, int IdIconText, int IdImageUp) {
		// Zero ids skip that view; the arrow id is never checked and is always reset.
		if(IdImage != 0){
			mImageView = (ImageView) activity.findViewById(IdImage);
			mImageView.setImageResource(IdIcon);
		}
		
		mImageView = (ImageView) activity.findViewById(IdImageUp);
		mImageView.setImageResource(R.drawable.ic_arrow);
		
		if(IdIconText != 0){
			mTextView = (TextView) activity.findViewById(IdIconText);
			mTextView.setTextColor(activity.getResources().getColor(R.color.black));
		}
	}

}
