/*
 * Shows one reservation, passed in by create through the arguments bundle, and lets the user act
 * on it. onCreateView reads the reservation, looks up its resort among the persisted resorts,
 * fills the text and image views, and wires buttons that hand the booking to other apps through
 * intents (maps, dialer, share, calendar, contacts), save a screenshot, print, or cancel.
 * Cancelling goes through a confirmation dialog and then Cancel.run, which reports back through
 * the three ICancelReservationTarget callbacks. A progress dialog is shown before the request and
 * dismissed by those callbacks. The departure Calendar computed in onCreateView is shared by the
 * share and calendar handlers.
 */
package fr.calnevia.campanile.activities.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.HomeActivity.HeaderType;
import fr.calnevia.campanile.adapters.MyPrintDocumentAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.ReservationRoom;
import fr.calnevia.campanile.model.Resort.ResortBrands;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.reminder.ReminderManager;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.GeneralUtils;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.Cancel;
import fr.calnevia.campanile.webservices.GetReservations;
import fr.calnevia.campanile.webservices.interfaces.ICancelReservationTarget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookingDetailsFragment extends Fragment implements ICancelReservationTarget
{
	/**
	 * Bundle key under which create stores the reservation and onCreateView reads it back; both
	 * sides must use this same key.
	 */
	private static final String RESERVATION = "reservation";

	private TextView resortName;
	private TextView viewHotelTV;
	private RelativeLayout mMergedImagesLayout;
	private TextView tvArrival;
	private TextView tvDeparture;
	private TextView tvNumNights;
	private TextView tvGuests;
	private TextView reservationNumber;
	private TextView tvBookingType;
	private TextView tvRoomType;
	private TextView resortAdress;
	private TextView tvPriceWithVat;
	private TextView tvBookingCanceled;

	private Button btnCancelBooking;

	private Button btnRoute;
	private Button btnCallResort;
	private Button btnShare;
	private Button btnSaveInGallery;
	private Button btnSaveInCalendar;
	private Button btnPrint;
	private Button btnAddToContacts;

	/**
	 * Reservation shown by this screen, read from the arguments in onCreateView; the cancel
	 * callbacks and setupBreakfastData rely on it being set there first.
	 */
	private Reservation reservation;
	/**
	 * Resort whose code matches reservation.resortCode. It supplies the name, address, phone,
	 * coordinates, brand and picture used by the views and intents.
	 */
	private Resort resort;

	/**
	 * Progress dialog shown while a cancellation request runs; it is null when none is showing,
	 * and showProgress and hideProgress use that as their guard.
	 */
	private ProgressBarAnimationDialog _progressDialog;

	private SearchCriteria criteria;

	/**
	 * Puts the reservation into the arguments bundle as a Serializable, so the fragment gets it
	 * back when the system recreates the fragment, which a constructor argument would not survive.
	 */
	public static BookingDetailsFragment create(Reservation reservation)
	{
		BookingDetailsFragment fragment = new BookingDetailsFragment();

		Bundle args = new Bundle();
		args.putSerializable(RESERVATION, reservation);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		View rootView = inflater.inflate(R.layout.screen_booking_details_fragment, container, false);

		AnalyticsManager.sendPage("Bookings.Details");

		reservation = (Reservation) getArguments().getSerializable(RESERVATION);
		// The resort is found by the code stored on the reservation, and it is also registered as
		// the activity's current resort.
		resort = PersistedResorts.getCurrent(getActivity()).getResortWithCode(reservation.resortCode);
		((HomeActivity) getActivity()).setCurrentResort(resort);

		resortName = (TextView) rootView.findViewById(R.id.sbdf_resort_name_tv);
		resortName.setText(resort.fullName());

		viewHotelTV = (TextView) rootView.findViewById(R.id.br_resort_view_hotel_tv);
		viewHotelTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((HomeActivity) getActivity()).pushFragment(
						ResortFragment.newInstance(resort, ResortFragment.TYPE_BOOKINGS_FROM_DETAILS), true, true);
			}
		});

		reservationNumber = (TextView) rootView.findViewById(R.id.sbdf_reservation_number_tv);
		reservationNumber.setText(reservation.confirmationNo);

		resortAdress = (TextView) rootView.findViewById(R.id.br_resort_address_tv);

		// The address is the street, then ", city". The street has carriage returns removed and is
		// trimmed, so "3 rue X\r\n" with city "Lyon" gives "3 rue X, Lyon". With a null street the
		// text starts with ", city".
		StringBuilder address = new StringBuilder();

		if (resort.address != null)
		{
			address.append(resort.address.replace("\r", "").trim());
		}
		if (resort.city != null)
		{
			address.append(", " + resort.city);
		}
		resortAdress.setText(address);


		btnCancelBooking = (Button) rootView.findViewById(R.id.sbdf_cancel_booking_large_btn);
		tvBookingCanceled = (TextView) rootView.findViewById(R.id.sbdf_booking_canceled_tv);


		// A non-null cancellation number means the booking is already cancelled, so the cancel
		// button is hidden and a message containing that number is shown instead.
		if (reservation.cancellationNumber != null)
		{
			btnCancelBooking.setVisibility(View.GONE);
			tvBookingCanceled.setVisibility(View.VISIBLE);

			String text = getString(R.string.booking_has_been_canceled, reservation.cancellationNumber);
			SpannableString spanText = new SpannableString(text);

			// "\d*" also matches empty strings between characters, so the length check keeps only
			// real runs of digits for the bold span.
			Matcher matcher = Pattern.compile("\\d*").matcher(spanText);
			StyleSpan bsp = new StyleSpan(Typeface.BOLD);
			while (matcher.find())
			{
				if (matcher.group().length() > 0)
				{
					spanText.setSpan(bsp, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			tvBookingCanceled.setText(spanText);

		}
		else
		{
			btnCancelBooking.setVisibility(View.VISIBLE);
			btnCancelBooking.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ConfirmCancelBookingDialogFragment fragment = ConfirmCancelBookingDialogFragment.newInstance();
					fragment.setonCancelBookingListener(new ConfirmCancelBookingDialogFragment.OnCancelBooking()
					{
						@Override
						public void onCancelClick()
						{
							showProgress();
							Cancel.run(reservation, BookingDetailsFragment.this, getActivity());
						}
					});
					fragment.show(getFragmentManager(), "dialog");

				}
			});

			// The cancellation deadline is the arrival date with its hour set to
			// Parameters.CANCELLATION_TIME, keeping the minutes and seconds of arrival. The button
			// shows only when now is not after that deadline and the reservation is flagged
			// cancellable, which overrides the VISIBLE set just above.
			Date today = new Date();
			Calendar cancellationDate = Calendar.getInstance();
			cancellationDate.setTime(reservation.arrival);
			cancellationDate.set(Calendar.HOUR_OF_DAY, Parameters.CANCELLATION_TIME);
			if (!today.after(cancellationDate.getTime()) && reservation.cancellable)
			{
				btnCancelBooking.setVisibility(View.VISIBLE);
			}
			else
			{
				btnCancelBooking.setVisibility(View.GONE);
			}
			tvBookingCanceled.setVisibility(View.GONE);

		}

		// Room type, rate name, occupancy and breakfast come from the first room only. The
		// reservation must hold at least one room, or get(0) throws.
		tvRoomType = (TextView) rootView.findViewById(R.id.sbdf_room_type_tv);
		tvRoomType.setText(AvailableRoom.getLocalizedName(reservation.rooms.get(0).roomType, getActivity()));

		tvBookingType = (TextView) rootView.findViewById(R.id.br_booking_type_tv);
		String bookingType = reservation.rooms.get(0).rateName;

		tvBookingType.setText(bookingType);

		tvNumNights = (TextView) rootView.findViewById(R.id.br_number_of_nights_tv);
		// The plural form is chosen by the night count, and the first two characters of the result
		// are made bold.
		SpannableString numberOfNights = new SpannableString(getResources().getQuantityString(R.plurals.numberOfNightsNewLine, reservation.nights, reservation.nights));
		numberOfNights.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 33);

		tvNumNights.setText(numberOfNights);

		tvArrival = (TextView) rootView.findViewById(R.id.sbdf_arrival_tv);
		tvArrival.setText(Locale.formatBookingArrivalDate(reservation.arrival, getActivity()) + "\n(" + getString(R.string.check_in_from));

		tvDeparture = (TextView) rootView.findViewById(R.id.sbdf_departure_tv);
		// Departure is arrival plus nights days: an arrival on the 10th with 3 nights gives the
		// 13th. cal is final so the share and calendar handlers below reuse this departure date.
		final Calendar cal = Calendar.getInstance();
		cal.setTime(reservation.arrival);
		cal.add(Calendar.DATE,reservation.nights);
		tvDeparture.setText(Locale.formatBookingDepartureDate(cal.getTime(), getActivity()) + "\n(" + getString(R.string.check_out_by));

		tvGuests = (TextView) rootView.findViewById(R.id.sbdf_guests_tv);
		tvGuests.setText(Locale.formatOccupancyNoColor(reservation.rooms.get(0).adults, reservation.rooms.get(0).children, getActivity()));

		tvPriceWithVat = (TextView) rootView.findViewById(R.id.sbdf_price_with_vat_tv);
		// A null total price is shown as "-" rather than a formatted amount.
		if (reservation.totalPriceWithVat != null)
		{
			SpannableStringBuilder price = Locale.formatPrice(getActivity(), reservation.totalPriceWithVat);
			tvPriceWithVat.setText(price);
		}
		else
		{
			tvPriceWithVat.setText("-");
		}

		mMergedImagesLayout = (RelativeLayout) rootView.findViewById(R.id.mi_merged_image_rl);
		final AsyncImageView hotelAsyncView = (AsyncImageView) mMergedImagesLayout.findViewById(R.id.mi_hotel_img);
		// A picture already held on the resort is shown directly. Otherwise it is fetched from the
		// hotel image URL for the resort code, with a loading drawable shown meanwhile.
		if (resort.hotelPicture == null)
			hotelAsyncView.getMyPhoto(HttpConnection.getHotelListImageUrl(resort.code), ScaleType.CENTER_CROP, false,
					R.drawable.hotel_pic_loading);

		else
		{
			hotelAsyncView.setImageBitmap(resort.hotelPicture);
			hotelAsyncView.setScaleType(ScaleType.CENTER_CROP);
		}

		ImageView brandImageView = (ImageView) mMergedImagesLayout.findViewById(R.id.mi_brand_img);
		// The brand code picks one of three logos and an unknown code hides the logo. A null brand
		// leaves the view as the layout defines it.
		if (resort.brand != null)
		{
			brandImageView.setVisibility(View.VISIBLE);
			if (resort.brand.equals(ResortBrands.CA.toString()))
			{
				brandImageView.setImageResource(R.drawable.ic_results_campanile);
			}
			else if (resort.brand.equals(ResortBrands.KY.toString()))
			{
				brandImageView.setImageResource(R.drawable.ic_results_kyriad);
			}
			else if (resort.brand.equals(ResortBrands.PC.toString()))
			{
				brandImageView.setImageResource(R.drawable.ic_results_premiereclasse);
			}
			else
			{
				brandImageView.setVisibility(View.GONE);
			}
		}

		btnRoute = (Button) rootView.findViewById(R.id.br_route_btn);
		btnRoute.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "Itinerary", resort.code);
				String uri;
				// When the search criteria hold a current location, the maps URL gets both start
				// and destination; otherwise it gets only the destination. The intent targets the
				// Maps activity by class name.
				if (SearchCriteria.getCurrent(getActivity()).myLocation != null)
				{
					uri = "http://maps.google.com/maps?saddr="
							+ SearchCriteria.getCurrent(getActivity()).myLocation.latitude + ","
							+ SearchCriteria.getCurrent(getActivity()).myLocation.longitude + "&daddr="
							+ resort.latitude + "," + resort.longitude;
				}
				else
				{
					uri = "http://maps.google.com/maps?daddr=" + resort.latitude + "," + resort.longitude;
				}
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			}
		});

		btnCallResort = (Button) rootView.findViewById(R.id.br_call_resort_btn);

		btnCallResort.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "CallHotel", resort.code);
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the resort number filled in but places no
				// call, so no call permission is involved.
				intent.setData(Uri.parse("tel:" + resort.phone));
				startActivity(intent);
			}
		});

		btnShare = (Button) rootView.findViewById(R.id.br_share_btn);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "Share", resort.code);
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");

				// The shared text joins the resort web address, a fixed message with the city and
				// with arrival and departure formatted as "EEE dd MMM yyyy" in the device locale,
				// the app name, and a store link built from this app's package name.
				String trimedLocation = resort.city;
				String trimedArrival = new SimpleDateFormat("EEE dd MMM yyyy", java.util.Locale.getDefault()).format(reservation.arrival);
				String trimedDeparture =  new SimpleDateFormat("EEE dd MMM yyyy", java.util.Locale.getDefault()).format(cal.getTime());

				String result = "Je viens de réserver à " + trimedLocation + " du " + trimedArrival + " au " + trimedDeparture
						+ " un hôtel à l’aide de l’application "+getString(R.string.app_name)+" sur mon Android.";

				String description ="\n Idéale pour vos déplacements professionnels et loisirs, l'application "+getString(R.string.app_name)+" vous donne accès aux meilleurs tarifs.";

				String playStore = "\n http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

				String すみません = result + description + "\n Disponible pour iPhone, iPad et Android" + playStore;

				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, "http://" + resort.webaddress + "  \n" + すみません);

				startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
			}
		});

		btnSaveInGallery = (Button) rootView.findViewById(R.id.br_save_btn);
		btnSaveInGallery.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "SaveInGallery", resort.code);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.screen_booking_details_fragment, null);
				layout.setDrawingCacheEnabled(true);

				// The screenshot is taken of the br_content_ll view currently in the window and
				// inserted into the device image store through MediaStore.
				View currentView = getActivity().getWindow().findViewById(R.id.br_content_ll);
				Bitmap myBitmap = getBitmapFromView(currentView);

				MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), myBitmap, "ExampleBrand", "Reservation");
				Toast.makeText(getActivity(), getString(R.string.the_booking_is_saved_in_gallery), Toast.LENGTH_SHORT).show();
			}
		});

		btnSaveInCalendar = (Button) rootView.findViewById(R.id.br_calendar_btn);
		btnSaveInCalendar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "AddToCalendar", resort.code);
				// The calendar location uses the street as stored, without the carriage-return
				// removal applied to the address text view, followed by the city.
				addEventToCalendar(resort.fullName(), ((resort.address != null ? resort.address + ", " : "") + resort.city), 
						reservation.arrival,cal.getTime());
			}
		});

		btnPrint = (Button) rootView.findViewById(R.id.br_print_btn);
		btnPrint.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "Print", resort.code);
				// PrintManager exists only from API 19, so older devices get a toast instead. The
				// printed content comes from MyPrintDocumentAdapter.
				if (Build.VERSION.SDK_INT >= 19)
				{
					PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
					String jobName = "My Booking";
					MyPrintDocumentAdapter docAdapter = new MyPrintDocumentAdapter(getActivity());
					printManager.print(jobName, docAdapter, null);
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.device_does_not_support_printing),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnAddToContacts = (Button) rootView.findViewById(R.id.br_add_to_contacts_btn);
		btnAddToContacts.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AnalyticsManager.sendActionWithHotelID("Bookings.Details", "AddToContacts", resort.code);
				// Opens the contacts insert screen prefilled with phone, postal address and resort
				// name; the contact is saved only if the user confirms there.
				String locationDetails = ((resort.address != null ? resort.address + ", " : "") + resort.city);
				Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

				intent.putExtra(ContactsContract.Intents.Insert.PHONE, resort.phone);
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, locationDetails);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, resort.fullName());
				startActivity(intent);
			}
		});

		((HomeActivity) getActivity()).switchHeader(HeaderType.MY_BOOKINGS_DETAILS);
		criteria = SearchCriteria.getCurrent(getActivity());

		setupBreakfastData(rootView);

		return rootView;
	}

	/**
	 * Returns true if any room's rate name equals the localized flexible or semi-flexible rate
	 * string. The comparison is exact text, so it depends on the strings of the current locale.
	 */
	private boolean checkRoomsFlexible()
	{
		boolean isflexible = false;
		for (int i = 0; i < reservation.rooms.size(); i++)
		{
			if (reservation.rooms.get(i).rateName.equals(getResources().getString(R.string.flexible_rate))
					|| reservation.rooms.get(i).rateName.equals(getResources().getString(R.string.semi_flexible_rate)))
			{
				isflexible = true;
			}
		}
		return isflexible;
	}

	/**
	 * Creates and starts the dialog only when none is showing, so a repeated cancel request does
	 * not stack a second dialog.
	 */
	private void showProgress()
	{
		if (_progressDialog == null)
		{
			_progressDialog = new ProgressBarAnimationDialog(getActivity());
			_progressDialog.setProgressBarText(getString(R.string.cancellation_in_progress));
			_progressDialog.show();
			_progressDialog.getBannerAnimation().start();
		}
	}

	/**
	 * Called when the cancellation fails on the network. It removes the progress dialog and shows
	 * a message whose OK button dismisses it; the booking and screen stay as they were.
	 */
	@Override
	public void cancelReservationNetworkError(Reservation reservation)
	{
		hideProgress();
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_message);
		((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.WebServiceNetworkFailure_Body));

		((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * With a cancellation number, the booking is marked cancelled and the same bold message as in
	 * onCreateView is shown. With a null number, displayedConfirmationNumber is stored as the
	 * cancellation number and the reservations are reloaded through GetReservations. In both cases
	 * the booking reminder is removed, resorts are persisted, and the bookings home screen
	 * replaces this one.
	 */
	@Override
	public void cancelReservation(Reservation reservation, String cancellationNumber)
	{
		if (reservation == null)
			return;

		boolean cancelled = false;

		if (cancellationNumber != null)
		{
			reservation.cancellationNumber = cancellationNumber;
			tvBookingCanceled.setVisibility(View.VISIBLE);
			String text = getString(R.string.booking_has_been_canceled, reservation.cancellationNumber);
			SpannableString spanText = new SpannableString(text);

			Matcher matcher = Pattern.compile("\\d*").matcher(spanText);
			StyleSpan bsp = new StyleSpan(Typeface.BOLD);
			while (matcher.find())
			{
				if (matcher.group().length() > 0)
				{
					spanText.setSpan(bsp, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			tvBookingCanceled.setText(spanText);

			// INVISIBLE keeps the button's space in the layout, unlike the GONE used in
			// onCreateView.
			btnCancelBooking.setVisibility(View.INVISIBLE);
			cancelled = true;
		}
		else
		{
			reservation.cancellationNumber = reservation.displayedConfirmationNumber;
			cancelled = false;
		}
		ReminderManager mReminderManager = ReminderManager.getInstance(getActivity());
		// confirmationNo must be made only of digits, or parseLong throws
		// NumberFormatException. The reminder is removed once the cancellation succeeds.
		mReminderManager.removeReminderByNameId(ReminderManager.BOOKING_REMINDER_ALARM, Long.parseLong(reservation.confirmationNo));
		hideProgress();
		PersistedResorts.getCurrent(getActivity()).save(getActivity());
		if (!cancelled)
		{
			GetReservations.run(false, getActivity());
		}
		((HomeActivity) getActivity()).pushFragment(BookingsHomeFragment.create(), false, false);
	}

	/**
	 * Called when the server refuses because it is too late. The in-memory reservation is flagged
	 * not cancellable and the CannotCancel message is shown.
	 */
	@Override
	public void cancelReservationTooLateToCancel(Reservation reservation)
	{
		hideProgress();
		reservation.cancellable = false;
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_message);
		((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.CannotCancel));

		((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Dismisses the dialog and clears the reference so the next showProgress builds a fresh one;
	 * when no dialog is showing it does nothing.
	 */
	private void hideProgress()
	{
		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * The view must already be laid out: a zero width or height makes Bitmap.createBitmap throw
	 * IllegalArgumentException. The background, or white when there is none, is drawn first so
	 * transparent areas come out opaque in the saved image.
	 */
	public static Bitmap getBitmapFromView(View view)
	{
		// Define a bitmap with the same size as the view
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(bitmap);
		// Get the view's background
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			// has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		else
			// does not have background drawable, then draw white background on
			// the canvas
			canvas.drawColor(Color.WHITE);
		// draw the view on the canvas
		view.draw(canvas);
		// return the bitmap
		return bitmap;
	}

	@SuppressLint("NewApi")
	private void addEventToCalendar(String title, String address, Date checkIn, Date checkOut)
	{
		// checkIn and checkOut keep their dates, and only their hour is replaced by
		// GeneralUtils.arrivalTime and GeneralUtils.departureTime before being passed as epoch
		// milliseconds.
		try
		{
			//we set checkIn and checkOut time with the wanted check in and out hour
			Date startdate =  changeTimeOfDate(checkIn,GeneralUtils.arrivalTime).getTime();
			Date endDate = changeTimeOfDate(checkOut,GeneralUtils.departureTime).getTime();
			

			// CalendarContract is available from API 14. Older devices get an edit intent on the
			// generic event item type with plain-string extra names.
			if (android.os.Build.VERSION.SDK_INT >= 14)
			{
				final Intent calIntent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startdate.getTime())
						.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime()).putExtra(Events.TITLE, title).putExtra(Events.DESCRIPTION, "").putExtra(Events.EVENT_LOCATION, address)
						.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
				startActivity(calIntent);
				
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", startdate.getTime());
				intent.putExtra("endTime", endDate.getTime());
				intent.putExtra("eventLocation", address);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Only the hour is replaced, in the default time zone; minutes, seconds and milliseconds stay.
	 * For example, 10:25:30 with hour 15 becomes 15:25:30.
	 */
	private Calendar changeTimeOfDate(Date date, int hourOfDay)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		return calendar;
	}

	/**
	 * Fills the breakfast line from the first room, or hides the whole breakfast layout when
	 * neither count is positive. With 2 adults and 1 child the text is the adult plural string, a
	 * newline, then the child singular string.
	 */
	private void setupBreakfastData(View rootView)
	{
		String breakfastText = "";

		final ReservationRoom room = reservation.rooms.get(0);

		if (room.adultsBreakfasts > 0 || room.childrenBreakfasts > 0)
		{

			TextView breakfastDataTV = (TextView) rootView.findViewById(R.id.br_breakfast_data_tv);


			if (room.adultsBreakfasts > 0)
			{
				if (room.adultsBreakfasts == 1)
					breakfastText += getString(R.string.booking_breakfast_text_adult, room.adultsBreakfasts);
				else
					breakfastText += getString(R.string.booking_breakfast_text_adult_multi, room.adultsBreakfasts);
			}

			if (room.childrenBreakfasts > 0)
			{
				// The newline is added only when adult text is already present, so a children-only
				// count starts without a blank line.
				if (!breakfastText.equals(""))
					breakfastText += "\n";
				if (room.childrenBreakfasts == 1)
					breakfastText += getString(R.string.booking_breakfast_text_child, room.childrenBreakfasts);
				else
					breakfastText += getString(R.string.booking_breakfast_text_child_multi, room.childrenBreakfasts);
			}

			breakfastDataTV.setText(breakfastText);


		}
		else
		{
			((RelativeLayout) rootView.findViewById(R.id.layout_breakfast_result)).setVisibility(View.GONE);
		}
	}

}
