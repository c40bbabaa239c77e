/*
 * Shows the confirmation screen for a finished booking. It reads the resort, the chosen room and
 * the confirmation number from the launching intent, loads the current SearchCriteria, and fills
 * the layout with hotel, stay, rate and service details. It adds the selected adult and child
 * breakfasts to the room price and reports that total to the analytics and sales-tracking calls.
 * Each action button first logs an analytics action with the resort code and then starts an
 * external intent. The header OK button and the back key both restart HomeActivity with the task
 * cleared.
 */
package fr.calnevia.campanile.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.print.PrintManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tradedoubler.sdk.MobileSDK;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.adapters.MyPrintDocumentAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.AvailableRate;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.GeneralUtils;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.KioskManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This activity will be run when customer confirms the reservation
 * thoroughly.It shows all the information about the room just booked.
 * 
 */
public final class BookResultActivity extends BaseActivity {

	/**
	 * Loaded once in onCreate and read by the share and calendar listeners; the route listener
	 * reloads its own copy at click time.
	 */
	private SearchCriteria criteria;
	/**
	 * Both room and resort come from intent extras and are dereferenced throughout without checks,
	 * so the activity needs both "selectedRoom" and "resort" to be present.
	 */
	private AvailableRoom room;
	private Resort resort;
	private Button btnShare;
	private Button btnSaveInGallery;
	private Button btnRoute;
	private Button btnCallResort;
	private Button btnSaveInCalendar;
	private Button btnPrint;
	private Button btnAddToContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_result);
		// The screen view and funnel step event are sent before any extra is read, so they are
		// logged even if the extras are bad.
		AnalyticsManager.sendBookPage("Search.BookingConfirmation");
		AnalyticsManager
				.sendTuneCustomEvent("step6_BookingConfirmation");

		criteria = SearchCriteria.getCurrent(this);
		setupActionBar();

		Intent intent = getIntent();
		resort = (Resort) intent.getSerializableExtra("resort");
		room = (AvailableRoom) intent.getSerializableExtra("selectedRoom");
		String confirmationNo = intent.getStringExtra("confirmationNo");
		KioskManager.getInstance(getApplicationContext())
				.getReservationSiteId(resort.code);

		// Reservation value is the room total plus each breakfast's unit price times its selected
		// count, for example 100 + 8×2 adult + 5×1 child = 121; a breakfast with a count of 0 adds
		// nothing.
		float reservationValue = Locale.getValue(this, room.totalPrice);
		if (room.breakfastAdult != null
				&& room.breakfastAdult.numOfSelectedBreakfast > 0) {
			reservationValue = reservationValue
					+ Locale.getValue(this, room.breakfastAdult.unitPrice)
					* room.breakfastAdult.numOfSelectedBreakfast;
		}
		if (room.breakfastChild != null
				&& room.breakfastChild.numOfSelectedBreakfast > 0) {
			reservationValue = reservationValue
					+ Locale.getValue(this, room.breakfastChild.unitPrice)
					* room.breakfastChild.numOfSelectedBreakfast;
		}

		// The currency is taken from the room's total price string, not from the breakfast
		// currencies that updatePrices uses.
		String currency = Locale.getCurrency(getApplicationContext(),
				room.totalPrice);
		AnalyticsManager.sendTuneBookingEvent(resort.code, reservationValue,
				currency, criteria.nights, Locale.getValue(this, room.dailyPrice));
		AnalyticsManager.sendFacebookBookingEvent(getApplicationContext(),
				resort.code, reservationValue, currency, criteria.nights);

		/************* Fill HotelData ********************************/
		((TextView) findViewById(R.id.br_confirmation_number_tv))
				.setText(confirmationNo);

		TextView txtv_resortName = (TextView) findViewById(R.id.br_resort_name_tv);
		txtv_resortName.setText(resort.fullName());

		TextView txtv_resortAddress = (TextView) findViewById(R.id.br_resort_address_tv);
		// Final because the calendar and contact listeners read it later. Carriage returns are
		// removed from the street part, and the city is appended after a comma, for example "12
		// Main St\r" and "Lyon" give "12 Main St, Lyon"; with no street the text starts with ", ".
		final StringBuilder address = new StringBuilder();
		if (resort.address != null) {
			address.append(resort.address.replace("\r", "").trim());
		}
		if (resort.city != null) {
			address.append(", " + resort.city);
		}
		txtv_resortAddress.setText(address);

		((TextView) findViewById(R.id.br_resort_view_hotel_tv))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks HomeActivity to open this resort's details, passing the resort as a
						// Parcelable, so Resort must be both Serializable and Parcelable.
						Intent intent = new Intent(BookResultActivity.this,
								HomeActivity.class);
						intent.putExtra(HomeActivity.SHOULD_RUN_RESORT_DETAILS, true);
						intent.putExtra(HomeActivity.RESORT_DETAILS_DATA, (Parcelable) resort);
						startActivity(intent);
					}
				});

		// fill bedtype data
		LinearLayout bedTypeImgContainer = (LinearLayout) findViewById(R.id.br_bed_type_img);
		AvailableRoom.addRoomIcons(room.roomType, bedTypeImgContainer, this);

		// The rate is looked up by the room's rate code and its description is used below without
		// a null check.
		AvailableRate rate = resort.getRateForCode(room.rateCode);
		// The price block is filled only when room details exist; setupBreakfastData may later
		// overwrite this same price text.
		if (room.details != null) {
			TextView price_tv = (TextView) findViewById(R.id.br_price_with_vat_tv);
			TextView price_with_vat_type_tv = (TextView) findViewById(R.id.br_price_with_vat_type_tv);
			if (room.vatIncluded) {
				price_with_vat_type_tv.setText(getResources().getString(
						R.string.total_inc_vat));
			} else {
				price_with_vat_type_tv.setText(getResources().getString(
						R.string.total_exc_vat));
			}
			price_tv.setText(Locale.formatPrice(this, room.totalPrice));

			TextView price_tax_tv = (TextView) findViewById(R.id.br_price_tax);

			// The city tax label is shown only when it is non-empty; otherwise its view is removed
			// from the layout.
			if (room.details.cityTaxLabel != null
					&& !TextUtils.isEmpty(room.details.cityTaxLabel)) {

				price_tax_tv.setText(room.details.cityTaxLabel);
			} else {
				price_tax_tv.setVisibility(View.GONE);

			}

		}

		TextView txtv_arrival = (TextView) findViewById(R.id.br_arrival_tv);
		// Each date is followed by a line break and the localized check-in or check-out text.
		txtv_arrival.setText(Locale.formatBookingArrivalDate(criteria.arrival,
				this) + "\n(" + getString(R.string.check_in_from));

		TextView txtv_departure = (TextView) findViewById(R.id.br_departure_tv);
		txtv_departure.setText(Locale.formatBookingDepartureDate(
				criteria.departure, this) + "\n(" + getString(R.string.check_out_by));

		TextView txtv_nights = ((TextView) findViewById(R.id.br_number_of_nights_tv));
		Spannable nightsStr = new SpannableString(getResources()
				.getQuantityString(R.plurals.numberOfNightsNewLine, criteria.nights, criteria.nights));
		// Bold covers exactly the first two characters, so "12 nights" bolds "12" and "3 nights"
		// bolds "3 " with its space.
		nightsStr.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtv_nights.setText(nightsStr);

		// Plural forms are chosen by the counts, so 1 adult and 0 children pick the singular and
		// zero forms.
		String adults = getResources().getQuantityString(
				R.plurals.numberOfAdults, criteria.adults, criteria.adults);
		String children = getResources().getQuantityString(
				R.plurals.numberOfChildren, criteria.children, criteria.children);
		((TextView) findViewById(R.id.br_guests_tv)).setText(adults + ", "
				+ children);

		((TextView) findViewById(R.id.br_room_type_tv))
				.setText(AvailableRoom.getLocalizedName(room.roomType, this));

		TextView tvw_Details = ((TextView) findViewById(R.id.br_booking_type_tv));
		TextView tvwDescr = ((TextView) findViewById(R.id.br_booking_longinfo_tv));
		tvw_Details.setText(rate.description);
		// Long info is rendered as HTML only when it is non-empty and differs from the
		// description, so the same text is never shown twice.
		if (!TextUtils.isEmpty(rate.longInfo)
				&& !rate.longInfo.equals(rate.description)) {
			tvwDescr.setText(Html.fromHtml(rate.longInfo));
			tvwDescr.setVisibility(View.VISIBLE);
		} else {
			tvwDescr.setVisibility(View.GONE);
		}

		// services
		ImageView wifiView = (ImageView) findViewById(R.id.ir_room_service_wifi);
		if (resort.wifi) {
			wifiView.setVisibility(View.VISIBLE);
		} else {
			wifiView.setVisibility(View.GONE);
		}
		ImageView breakfastView = (ImageView) findViewById(R.id.ir_room_service_breakfast);
		// The breakfast icon depends on whether the rate includes breakfast, not on the breakfasts
		// selected separately.
		if (room.rateIncludesBreakfast) {
			breakfastView.setVisibility(View.VISIBLE);
		} else {
			breakfastView.setVisibility(View.GONE);
		}

		// hotel image
		AsyncImageView hoteImg = ((AsyncImageView) findViewById(R.id.br_hotel_img));
		// Without a bitmap already held by the resort, the image is loaded from a URL built from
		// the resort code, with a loading placeholder shown meanwhile.
		if (resort.hotelPicture == null) {
			String hotelIcon = HttpConnection.getHotelListImageUrl(resort.code);
			hoteImg.getMyPhoto(hotelIcon, ScaleType.CENTER_CROP, false,
					R.drawable.hotel_pic_loading);
		} else {
			// hotel image
			hoteImg.setImageBitmap(resort.hotelPicture);
			hoteImg.setScaleType(ScaleType.CENTER_CROP);
		}
		/************* Fill HotelData ********************************/

		// "itinerary" button
		btnRoute = ((Button) findViewById(R.id.br_route_btn));
		btnRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "Itinerary",
						resort.code);
				// The destination is the resort's latitude and longitude; a start point is
				// appended only when the current criteria hold the user's location.
				String geoURI = "http://maps.google.com/maps?daddr="
						+ resort.latitude + "," + resort.longitude;

				SearchCriteria criteria = SearchCriteria
						.getCurrent(BookResultActivity.this);
				if (criteria.myLocation != null)
					geoURI += "&saddr=" + criteria.myLocation.latitude + ","
							+ criteria.myLocation.longitude;

				Intent route = new Intent("android.intent.action.VIEW", Uri.parse(geoURI));
				// The explicit class name sends the intent straight to the maps application's
				// activity instead of letting the system choose a handler.
				route.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(route);
			}
		});

		// "call resort" button
		btnCallResort = ((Button) findViewById(R.id.br_call_resort_btn));
		btnCallResort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "CallHotel",
						resort.code);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent dial = new Intent();
				dial.setAction("android.intent.action.DIAL");
				dial.setData(Uri.parse("tel:" + resort.phone));
				startActivity(dial);
			}
		});

		// "share"button
		btnShare = ((Button) findViewById(R.id.br_share_btn));
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "Share",
						resort.code);
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// Dates are formatted in the device's default locale, while the surrounding
				// message text is fixed French text.
				String dates = criteria.getLocation() + " du "
						+ new SimpleDateFormat("EEE dd MMM yyyy", java.util.Locale.getDefault()).format(criteria.arrival) + " au "
						+ new SimpleDateFormat("EEE dd MMM yyyy", java.util.Locale.getDefault()).format(criteria.departure);
				String content = "Je viens de réserver à " + dates
						+ " un hôtel à l’aide de l’application "
						+ getString(R.string.app_name) + " sur mon Android."
						+ "\n"
						+ " Idéale pour vos déplacements professionnels et loisirs, l'application "
						+ getString(R.string.app_name)
						+ " vous donne accès aux meilleurs tarifs."
						+ "\n"
						+ " Disponible pour iPhone, iPad et Android"
						+ "\n"
						+ " http://play.google.com/store/apps/details?id="
						+ getPackageName();

				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getString(R.string.app_name));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"http://" + resort.webaddress + "  \n" + content);
				startActivity(Intent.createChooser(sharingIntent,
						getString(R.string.share_via)));
			}
		});

		// save picture to gallery button
		btnSaveInGallery = ((Button) findViewById(R.id.br_save_btn));
		btnSaveInGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "SaveInGallery",
						resort.code);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FrameLayout contentView = (FrameLayout) inflater
						.inflate(R.layout.book_result, null);
				contentView.setDrawingCacheEnabled(true);
				// Captures the on-screen content container as drawn and stores it in the media
				// store, then shows the saved toast.
				Bitmap bm = getBitmapFromView(getWindow().findViewById(
						R.id.br_content_ll));
				MediaStore.Images.Media.insertImage(getContentResolver(), bm,
						"ExampleLodging", "Reservation");
				Toast.makeText(BookResultActivity.this,
						getString(R.string.the_booking_is_saved_in_gallery),
						Toast.LENGTH_SHORT).show();
			}
		});

		// add event to calendar
		btnSaveInCalendar = ((Button) findViewById(R.id.br_calendar_btn));
		btnSaveInCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "AddToCalendar",
						resort.code);
				// Uses the address built above and the stay dates; hours are set inside
				// addEventToCalendar.
				addEventToCalendar(resort.fullName(), address.toString(),
						criteria.arrival, criteria.departure);
			}
		});

		// print button
		btnPrint = ((Button) findViewById(R.id.br_print_btn));
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "Print",
						resort.code);
				// PrintManager needs API 19; on older devices only a toast is shown.
				if (Build.VERSION.SDK_INT >= 19) {
					PrintManager printManager = (PrintManager) BookResultActivity.this
							.getSystemService(Context.PRINT_SERVICE);

					String jobName = "My Booking";
					printManager.print(jobName, new MyPrintDocumentAdapter(
							BookResultActivity.this), null);

				} else {
					Toast.makeText(BookResultActivity.this,
							getString(R.string.device_does_not_support_printing),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// add to contact
		btnAddToContacts = ((Button) findViewById(R.id.br_add_to_contacts_btn));
		btnAddToContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "AddToContacts",
						resort.code);
				String resAdress = address.toString();
				// Opens the contacts insert screen prefilled with phone, postal address and name;
				// the user confirms the save there.
				Intent contactIntent = new Intent(
						ContactsContract.Intents.Insert.ACTION,
						ContactsContract.Contacts.CONTENT_URI);

				contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE,
						resort.phone);
				contactIntent.putExtra(
						ContactsContract.Intents.Insert.POSTAL, resAdress);
				contactIntent.putExtra(ContactsContract.Intents.Insert.NAME,
						resort.fullName());

				startActivity(contactIntent);
			}
		});

		// Runs after the price was set above, so when breakfasts were selected the displayed price
		// becomes the total including them.
		setupBreakfastData();
		
	 	MobileSDK sdk = MobileSDK.getInstance(this);
		String organizationID = "TRADEDOUBLER_ORGANIZATION_ID";
		String eventID = "TRADEDOUBLER_EVENT_ID";
		boolean demo 		= HttpConnection.TESTENVIRONMENT;
		int timeOut 		= 10;

		// Reports the sale with the confirmation number as its identifier; the demo flag follows
		// the app's test environment setting.
		sdk.trackSaleWithAttributionToDownload("TRADEDOUBLER_APP_ID", organizationID,
				confirmationNo, eventID, null, null,
				demo, timeOut);
		

	}

	/**
	 * Because && binds tighter than ||, the test reads "adult breakfasts selected or child
	 * breakfasts selected"; when neither holds, the breakfast section is hidden and the method
	 * returns before the price is touched.
	 */
	private void setupBreakfastData() {
		// set booked breakfast data

		if (room.breakfastAdult != null
				&& room.breakfastAdult.numOfSelectedBreakfast > 0
				|| (room.breakfastChild != null && room.breakfastChild.numOfSelectedBreakfast > 0)) {

		} else {
			((RelativeLayout) (findViewById(R.id.layout_breakfast_result)))
					.setVisibility(View.GONE);
			return;
		}

		// Builds one line per selected breakfast type, using the singular string when the count is
		// 1 and the plural string otherwise. For example, 2 adults and 1 child give the adult
		// plural text, a line break, and then the child singular text.
		TextView tb_price_with_vat_tv = (TextView) findViewById(R.id.br_breakfast_data_tv);
		String breakfastData = "";
		if (room.breakfastAdult != null
				&& room.breakfastAdult.numOfSelectedBreakfast > 0) {

			if (room.breakfastAdult.numOfSelectedBreakfast == 1) {
				breakfastData += getString(
						R.string.booking_breakfast_text_adult,
						room.breakfastAdult.numOfSelectedBreakfast);

			} else {
				breakfastData += getString(
						R.string.booking_breakfast_text_adult_multi,
						room.breakfastAdult.numOfSelectedBreakfast);
			}

		}
		if (room.breakfastChild != null
				&& room.breakfastChild.numOfSelectedBreakfast > 0) {
			if (!breakfastData.equals("")) {
				breakfastData += "\n";
			}
			if (room.breakfastChild.numOfSelectedBreakfast == 1) {
				breakfastData += getString(
						R.string.booking_breakfast_text_child,
						room.breakfastChild.numOfSelectedBreakfast);
			} else {
				breakfastData += getString(
						R.string.booking_breakfast_text_child_multi,
						room.breakfastChild.numOfSelectedBreakfast);
			}

		}
		// Replaces the room-only price set in onCreate with the total from updatePrices.
		tb_price_with_vat_tv.setText(breakfastData);
		((TextView) findViewById(R.id.br_price_with_vat_tv))
				.setText(Locale.formatPrice(BookResultActivity.this,
						updatePrices()));

	}

	/**
	 * Returns the raw total price string when both breakfast objects are null. Otherwise it adds
	 * each selected breakfast cost and formats the sum with two decimals in the default locale,
	 * followed by the currency. The child currency overrides the adult one. Example: total 100
	 * with 2 adult breakfasts at 8 gives "116.00" plus the adult currency; if neither breakfast
	 * has a count above 0, the currency stays empty.
	 */
	public String updatePrices() {
		if (room.breakfastAdult == null && room.breakfastChild == null) {
			return room.totalPrice;
		} else {
			float floatBreakfastPrice = 0;
			float floatBreakfastChild = 0;
			String currency = "";

			if (room.breakfastAdult != null
					&& room.breakfastAdult.numOfSelectedBreakfast > 0) {
				floatBreakfastPrice = Locale.getValue(this,
						room.breakfastAdult.unitPrice)
						* room.breakfastAdult.numOfSelectedBreakfast;
				currency = room.breakfastAdult.currency;
			}
			if (room.breakfastChild != null
					&& room.breakfastChild.numOfSelectedBreakfast > 0) {
				floatBreakfastChild = Locale.getValue(this,
						room.breakfastChild.unitPrice)
						* room.breakfastChild.numOfSelectedBreakfast;
				currency = room.breakfastChild.currency;
			}
			float price = Locale.getValue(this, room.totalPrice)
					+ (floatBreakfastPrice + floatBreakfastChild);
			String newPrice = String.format("%.2f", price);

			return newPrice + " " + currency;
		}
	}

	// setup header of the page
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.header_confirmation, null);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		TextView tv = (TextView) headerView.findViewById(R.id.hc_ok_tv);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendBookActionWithHotelID(
						"Search.Rates.BookingConfirmation", "Ok", resort.code);
				Intent intent = new Intent(BookResultActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		actionBar.setCustomView(headerView);

	}

	/**
	 * The bitmap takes the view's current size, so the view must already be laid out;
	 * Bitmap.createBitmap rejects a width or height of 0. The background is drawn first, or white
	 * when there is none, and then the view on top.
	 */
	public static Bitmap getBitmapFromView(View v) {

		Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(),
				v.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = v.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		v.draw(canvas);
		return returnedBitmap;
	}

	@SuppressLint("NewApi")
	private void addEventToCalendar(String title, String venue, Date arrival,
			Date departure) {
		try {
			// The event starts on the arrival day at GeneralUtils.arrivalTime and ends on the
			// departure day at GeneralUtils.departureTime.
			Date beginDate = changeTimeOfDate(arrival,
					GeneralUtils.arrivalTime).getTime();
			Date endDate = changeTimeOfDate(departure,
					GeneralUtils.departureTime).getTime();

			// API 14 and above use the CalendarContract insert intent and mark the time as free;
			// older versions use the legacy event-edit extras.
			if (Build.VERSION.SDK_INT >= 14) {
				startActivity(new Intent(Intent.ACTION_INSERT)
						.setData(CalendarContract.Events.CONTENT_URI)
						.putExtra(
								CalendarContract.EXTRA_EVENT_BEGIN_TIME,
								beginDate.getTime())
						.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
								endDate.getTime())
						.putExtra(CalendarContract.Events.TITLE, title)
						.putExtra(CalendarContract.Events.DESCRIPTION, "")
						.putExtra(CalendarContract.Events.EVENT_LOCATION, venue)
						.putExtra(CalendarContract.Events.AVAILABILITY,
								CalendarContract.Events.AVAILABILITY_FREE));
			} else {

				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", beginDate.getTime());
				intent.putExtra("endTime", endDate.getTime());
				intent.putExtra("eventLocation", venue);
				intent.putExtra("title", title);
				startActivity(intent);

			}
		} catch (Exception exp) {

		}
	}

	/**
	 * Only the hour of day is replaced; minutes, seconds and milliseconds keep the values from the
	 * given date, so a date at 00:00 with hour 14 becomes 14:00 on the same day.
	 */
	private Calendar changeTimeOfDate(Date date, int hour) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Starting HomeActivity with NEW_TASK and CLEAR_TASK removes the booking screens from the
		// back stack, so pressing back never returns into the booking flow.
		Intent intent = new Intent(BookResultActivity.this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
