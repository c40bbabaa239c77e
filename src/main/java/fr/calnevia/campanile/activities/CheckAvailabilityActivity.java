/*
 * Shows the availability-search screen for one resort. It loads the resort named by the
 * "resortCode" intent extra, writes the resort's position and a favorite-hotel search kind into
 * the shared SearchCriteria, and lets the user change dates, guests, reward card and promo code
 * before searching. Dates and reward cards are edited in other activities started for result, and
 * onActivityResult only re-reads values afterward. The guest and promo dialogs call back through
 * the two listener interfaces this class implements. The search button opens the room list for
 * this resort, or a no-connection screen when the network is unavailable.
 */
package fr.calnevia.campanile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.fragment.GuestDialogFragment;
import fr.calnevia.campanile.activities.fragment.PromoCodeDialogFragmentCheckAvailability;
import fr.calnevia.campanile.listeners.OnGuestSelectedListener;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.HomeCell;

public class CheckAvailabilityActivity extends BaseActivity implements PromoCodeDialogFragmentCheckAvailability.OnPromoCodeEnteredListener,
		OnGuestSelectedListener{
	
	private Context mContext;

	private Button btnNearBy;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the date picker and
	 * the reward screen apart only by these values, so they must stay distinct.
	 */
	public static final int SET_REWARDS = 0;
	public static final int SELECT_DATES_REQUEST= 8;

	private EditText editLocation;

	private LinearLayout btnSearch;

	private ImageView getPoint;

	private HomeCell calendarCellArrival, calendarCellDeparture, adultCell, childrenCell;

	private TextView editPromo, mPromoCode;

	private EditText editTextCount;

	private Resort mResort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_check_availability);

		mContext = getApplicationContext();
		
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = getLayoutInflater().inflate(R.layout.header_title_booking_detail, null);
		TextView captionFont = ((TextView)view.findViewById(R.id.headerTitleText));
		captionFont.setText(R.string.check_availability_title);

		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.backButton);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBar.setCustomView(view);

		String resortCode = getIntent().getStringExtra("resortCode");
		mResort = PersistedResorts.getCurrent(CheckAvailabilityActivity.this).getResortWithCode(resortCode);

		// The brand code picks which brand string formats the hotel-name label. An unrecognised
		// brand falls back to the Campanile wording, and a null brand leaves the label as the
		// layout defined it.
		if (mResort.brand != null) {
			if(mResort.brand.equals(Resort.ResortBrands.CA.toString()))
				((TextView)findViewById(R.id.sca_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_campanile),
						mResort.name));
			else if(mResort.brand.equals(Resort.ResortBrands.KY.toString()))
				((TextView)findViewById(R.id.sca_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_kyriad),
						mResort.name));
			else if(mResort.brand.equals(Resort.ResortBrands.PC.toString()))
				((TextView)findViewById(R.id.sca_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_premiere_classe),
						mResort.name));
			else if(mResort.brand.equals(Resort.ResortBrands.KP.toString()))
				((TextView)findViewById(R.id.sca_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_kyriad_prestige),
						mResort.name));
			else
				((TextView)findViewById(R.id.sca_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_campanile),
						mResort.name));
		}

		// The resort's coordinates become the search location and the kind is set to favorite
		// hotel, then saved so screens that call SearchCriteria.getCurrent, such as the date
		// picker, start from these values.
		SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
		searchCriteria.setLocationPosition(new GeoLocation(mResort.latitude, mResort.longitude), mContext);
		searchCriteria.searchKind = SearchCriteria.SearchKindFavoriteHotel;
		searchCriteria.save(mContext);

		calendarCellArrival = (HomeCell) findViewById(R.id.sca_arrival_hc);
		calendarCellDeparture = (HomeCell) findViewById(R.id.sca_departure_hc);
		
		// Both date cells open the same range picker; the picker's returned intent is never read,
		// its finishing only triggers a refresh of the cells.
		View.OnClickListener calendarTouchListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CheckAvailabilityActivity.this, DateSelectionActivity.class);
	            startActivityForResult(i,SELECT_DATES_REQUEST);
			}
			
		};

		calendarCellArrival.setOnClickListener(calendarTouchListener);
		calendarCellDeparture.setOnClickListener(calendarTouchListener);
		
		editPromo = (TextView) findViewById(R.id.sca_cards_tv);
		
		editPromo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent select = new Intent(mContext, SelectRewardsActivity.class);
				startActivityForResult(select, SET_REWARDS);
			}
		});

		adultCell = (HomeCell) findViewById(R.id.sca_adults_hc);
		childrenCell = (HomeCell) findViewById(R.id.sca_children_hc);

		//Guests
		View.OnClickListener guestListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same dialog edits adults and children, so both cells share this listener.
				setGuestDialog();
			}
		};
		adultCell.setOnClickListener(guestListener);
		childrenCell.setOnClickListener(guestListener);
		
		btnSearch = (LinearLayout)findViewById(R.id.sca_search_btn);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the room list is not opened and the no-connection screen is
				// shown instead.
				if(CampanileApplication.getInstance().isNetworkAvailable()){
					Intent i = new Intent(mContext, SelectRoomByResortActivity.class);
					i.putExtra("resortCode", mResort.code);
					startActivity(i);
				}else{
					Intent intent = new Intent(CheckAvailabilityActivity.this, NoConnectionActivity.class);
					startActivity(intent);
				}
			}
		});	

		// Called once here so the guest cells show the current values before any dialog has run;
		// the guest dialog later calls the same method.
		onGuestSelected();

		mPromoCode = (TextView) findViewById(R.id.sca_promo_code);
		String promoCode = searchCriteria.getPromoCode();
		// Only a non-blank saved code replaces the label; a null or whitespace-only code leaves
		// the layout's text.
		if (promoCode != null && promoCode.trim().length()>0) {
			mPromoCode.setText(getString(R.string.promoCodeText)+" : "+promoCode);
		}
		mPromoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromoCodeDialogFragmentCheckAvailability.newInstance().show(
						getSupportFragmentManager(),
						"dialog");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode and data are ignored, so the date cells refresh even when the picker was left
		// with its back button.
		if (requestCode==SELECT_DATES_REQUEST) {
			calendarCellArrival.refreshValues();
			calendarCellDeparture.refreshValues();
        } else if (requestCode == SET_REWARDS) {
			setRewardType();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Registers this activity as the dialog's listener so onGuestSelected runs when guests are
	 * chosen.
	 */
	private void setGuestDialog() {
        GuestDialogFragment guestDialogFragment = GuestDialogFragment.newInstance();
        guestDialogFragment.setListener(this);
        guestDialogFragment.show(this.getSupportFragmentManager(), "dialog");
	}


	/**
	 * Chooses the reward label in priority order: card title with company name, then card title
	 * with last and first name, then a "logged under number" line with the card's identifier, and
	 * last the default edit-promo text. The two name branches also require a non-null cardType
	 * because its title resource is looked up.
	 */
	private void setRewardType(){
		SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
		if(searchCriteria.reservationData != null){
			if(searchCriteria.reservationData.companyName != null && !searchCriteria.reservationData.companyName.isEmpty()
					&& searchCriteria.reservationData.cardType != null){
				editPromo.setText(
						Html.fromHtml(
							String.format("<b>%1$s</b>: %2$s ",
								getResources().getString(searchCriteria.reservationData.cardType.getTitle()),
								searchCriteria.reservationData.companyName
							)
						)
					);
			} else if(searchCriteria.reservationData.firstName != null && !searchCriteria.reservationData.firstName.isEmpty()
					&& searchCriteria.reservationData.lastName != null && !searchCriteria.reservationData.lastName.isEmpty()
					&& searchCriteria.reservationData.cardType != null){
				editPromo.setText(
						Html.fromHtml(
							String.format("<b>%1$s</b>: %2$s %3$s", 
									getResources().getString(searchCriteria.reservationData.cardType.getTitle()),
									searchCriteria.reservationData.lastName, 
									searchCriteria.reservationData.firstName
							)
						)
					);
			} else {
				// The identifier shown depends on the card type. For example, HelhoPro or
				// PassForYou shows helhoCardNumber, while any type outside the four checked leaves
				// rowToLog null and falls back to the default text.
				String rowToLog = null;
				if(ReservationData.CardType.PassForYou == searchCriteria.reservationData.cardType){
					rowToLog = searchCriteria.reservationData.helhoCardNumber;
				} else if(ReservationData.CardType.HelhoPro == searchCriteria.reservationData.cardType){
					rowToLog = searchCriteria.reservationData.helhoCardNumber;
				} else if (ReservationData.CardType.CorporateId == searchCriteria.reservationData.cardType) {
					rowToLog = searchCriteria.reservationData.corporateId;
				} else if (ReservationData.CardType.Promo == searchCriteria.reservationData.cardType) {
					rowToLog = searchCriteria.reservationData.promoCode;
				}
				if(rowToLog !=null)
				{
					editPromo.setText(Html.fromHtml(String.format("<b>%1$s</b>: %2$s ", 
							getResources().getString(R.string.logged_under_number), 
							rowToLog)));
				} else {
					editPromo.setText(R.string.edit_promo_code);
				}
			}

		} else {
			editPromo.setText(R.string.edit_promo_code);
		}
	}

	@Override
	public void onPromoCodeEntered() {
		SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
		String promoCode = searchCriteria.getPromoCode();
		if (promoCode != null && promoCode.trim().length()>0) {
			mPromoCode.setText(getString(R.string.promoCodeText)+" : "+searchCriteria.getPromoCode());
		} else {
			mPromoCode.setText(getString(R.string.promoCodeAdd));
		}
	}

	@Override
	public void onGuestSelected() {
        adultCell.refreshValues();
        childrenCell.refreshValues();
	}

}
