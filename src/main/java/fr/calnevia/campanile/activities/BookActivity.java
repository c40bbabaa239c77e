/*
 * Shows a booking summary for one room of one resort, then flips to a form that collects guest,
 * card and breakfast details and submits the reservation. onCreate reads the resort and room from
 * the intent extras and seeds the guest fields from stored account preferences or from the shared
 * SearchCriteria reservation data. It then attaches text watchers that write each edit back into
 * criteria.reservationData. The summary button calls viewForm to switch views, and the confirm
 * button calls reserve, which validates fields, card number and terms acceptance, saves the
 * criteria, and either opens a payment web view or runs Reserve with this activity as its
 * IReserveTarget. The IReserveTarget callbacks close the progress dialog and either show an error
 * dialog or publish the result and start BookResultActivity, while breakfast counts come back from
 * BookBreakfastDialogFragment through callbackBreakfast, which recomputes the displayed total.
 */
package fr.calnevia.campanile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.fragment.BookBreakfastDialogFragment;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.AvailableRate;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Breakfast;
import fr.calnevia.campanile.model.CCVerification;
import fr.calnevia.campanile.model.CreditCardType;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.GetReservations;
import fr.calnevia.campanile.webservices.GetReservationsForAccount;
import fr.calnevia.campanile.webservices.Reserve;
import fr.calnevia.campanile.webservices.Utilities;
import fr.calnevia.campanile.webservices.interfaces.IReserveTarget;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the IReserveTarget passed to Reserve.run, so the reserve callbacks below close the
 * progress or payment dialogs and react to the outcome.
 */
public class BookActivity extends BaseActivity implements IReserveTarget {
	/**
	 * This static field and the three after it are written together in reserveDone, just before
	 * BookResultActivity is started.
	 */
	public static AvailableRoom selectedRoom;
	public static String confirmationNo;
	public static String displayConfirmationNo;
	public static String message;
	public static ArrayList<String> receipts;
	/**
	 * Reset to false in onCreate and set to true in viewForm; the action bar cancel handler reads
	 * it to choose which analytics page name to report.
	 */
	public static boolean _formViewed;
	/**
	 * This flag and the next are cleared each time the expiration picker opens; the picker
	 * dismisses itself only after both a month and a year have been checked.
	 */
	boolean _cardExpirationMonthSet;
	boolean _cardExpirationYearSet;
	/**
	 * Non-null from showActivity until hideActivity, and both the card type and expiration
	 * selectors return early while it is set, so the card choice cannot change during a
	 * reservation call.
	 */
	private ProgressBarAnimationDialog _progressDialog;
	/**
	 * Created once and reused across reserveProcessPaymentId calls; hideActivity dismisses it and
	 * sets it back to null.
	 */
	private Dialog _paymentDialog;
	/**
	 * Besides the user, personNameChanged also clears this field whenever no card number has been
	 * typed yet.
	 */
	private EditText creditCardNumberField;
	private TextView creditCardExpirationField;
	private CheckBox cgvCheckBox;
	/**
	 * Assigned in setupBookingSummary only when room.details is non-null; callbackBreakfast writes
	 * the recomputed total into it, so it must be set before a breakfast choice comes back.
	 */
	private TextView priceWithVat;
	public static final int REQUEST_CODE_BOOKING_RESULT = 1;
	/**
	 * Shared with every watcher and listener registered in onCreate; they all write into
	 * criteria.reservationData, which reserve later saves.
	 */
	private SearchCriteria criteria;
	private Resort resort;
	private AvailableRoom room;
	private Button mButtonBreakfast;
	private TextView mTextViewBreakfast;

	/**
	 * Breakfast counts chosen in the dialog fragment; updatePrices, setupViewBreakfast_changed and
	 * prepareBreakfastDataForSending read only the two counts.
	 */
	public static class BreakfastModel {
		public int breakfast_adult = 0;
		public int breakfast_child = 0;
		public String price_adult = "";
		public String price_child = "";
	};

	/**
	 * Null means no breakfast is selected, and callbackBreakfast sets it back to null when both
	 * counts come back as zero, so updatePrices then returns room.totalPrice unchanged.
	 */
	private BreakfastModel breakfast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book);
		// Starts each visit on the summary view, so a cancel reports the summary page until
		// viewForm runs.
		_formViewed = false;
		AnalyticsManager.sendPage("Search.BookingSummary");
		AnalyticsManager.sendTuneCustomEvent("step4_BookingSummary");
		criteria = SearchCriteria.getCurrent(this);
		// Guarantees reservationData exists, because every watcher and check below dereferences it
		// without testing for null.
		if (criteria.reservationData == null) {
			criteria.reservationData = new ReservationData();
		}

		// An empty string stands for no stored account value in all four preference reads, and the
		// later field-locking test relies on that.
		String accountFirstName = LouvreSharedPreferences.getStringPreference(this, Parameters.ACCOUNT_FIRST_NAME, "");
		String accountLastName = LouvreSharedPreferences.getStringPreference(this, Parameters.ACCOUNT_LAST_NAME, "");
		String accountTelephone = LouvreSharedPreferences.getStringPreference(this, Parameters.ACCOUNT_TELEPHONE, "");
		String accountEmail = LouvreSharedPreferences.getStringPreference(this, Parameters.ACCOUNT_EMAIL, "");


		// With no helhoNameId, each non-empty account value overwrites reservationData and the
		// local name fields; otherwise the names are taken from reservationData as they stand.
		if (criteria.reservationData.helhoNameId == 0) {

			if (!accountFirstName.equals(""))  {
				criteria.reservationData.firstName = accountFirstName;
				firstName = accountFirstName;
			}  else  {
				if (criteria.reservationData.firstName != null) {
					firstName = criteria.reservationData.firstName;
				}  else {
					firstName = "";
				}
				firstName = criteria.reservationData.firstName;
			}


			if (!accountLastName.equals(""))  {
				criteria.reservationData.lastName = accountLastName;
				lastName = accountLastName;
			}
			else  {
				if (criteria.reservationData.firstName != null) {
					lastName = criteria.reservationData.lastName;
				}  else {
					firstName = "";
				}
				lastName = criteria.reservationData.lastName;
			}


			// Phone and email are only overwritten when the account holds a value, so any
			// previously entered value survives otherwise.
			if (!accountTelephone.equals(""))  {
				criteria.reservationData.phone = accountTelephone;
			}

			if (!accountEmail.equals(""))  {
				criteria.reservationData.email = accountEmail;
			}

		}  else {
			firstName = criteria.reservationData.firstName;
			lastName = criteria.reservationData.lastName;
		}

		// Both extras are dereferenced below without null checks, so the caller must always pass a
		// Resort and an AvailableRoom.
		resort = (Resort) getIntent().getSerializableExtra("resort");
		ALog.i(getClass(), "scenarioId=" + resort.scenarioId);
		room = (AvailableRoom) getIntent().getSerializableExtra("availableRoom");
		// Order matters: setupBookingSummary assigns priceWithVat, which setupViewBreakfast at the
		// end of onCreate may need once the breakfast dialog reports back.
		setupActionBar();
		setupBookingSummary();
		setupTermsAndConditions();
		LinearLayout button = (LinearLayout) findViewById(R.id.b_confirm_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the booking is not attempted and NoConnectionActivity is
				// opened instead.
				if (CampanileApplication.getInstance().isNetworkAvailable()) {
					reserve();
				}  else {
					Intent intent = new Intent(BookActivity.this,NoConnectionActivity.class);
					startActivity(intent);
				}

			}
		});
		TextView tv = (TextView) findViewById(R.id.b_booking_details_tv);
		// Rate conditions arrive as HTML and are rendered with Html.fromHtml; nothing is set when
		// they are absent.
		if (room.details != null && room.details.rateConditions != null) {
			tv.setText(Html.fromHtml(room.details.rateConditions));
		}

		// If we come from the login, the name may be preloaded
		final EditText firstNameField = (EditText) findViewById(R.id.b_first_name_edt);
		// The text is set before the watcher is attached, so loading the initial value does not
		// trigger the watcher or clear the card number.
		firstNameField.setText(criteria.reservationData.firstName);
		firstNameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trims and collapses runs of spaces, so "  Jean   Paul " becomes "Jean Paul". Any
				// digit shows the invalid-data dialog on every keystroke and leaves firstName
				// unchanged while the field keeps the text.
				final String $ = firstNameField.getText().toString().trim().replaceAll(" +", " ");
				if ($.matches(".*\\d.*")) {
					showInvalidDataDialog();
				}  else {
					personNameChanged(criteria);
					// reservationData is only updated for guests without a helhoNameId, but the
					// local firstName that reserve validates is always updated.
					if (criteria.reservationData.helhoNameId == 0) {
						criteria.reservationData.firstName = $;
					}
					firstName = $;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		final EditText lastNameField = (EditText) findViewById(R.id.b_last_name_edt);
		lastNameField.setText(criteria.reservationData.lastName);
		lastNameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same normalisation and digit rule as the first name; lastName is later sent to
				// the payment activity and to GetReservations.
				final String $ = lastNameField.getText().toString().trim().replaceAll(" +", " ");
				if ($.matches(".*\\d.*")) {
					showInvalidDataDialog();
				} else {
					personNameChanged(criteria);
					if (criteria.reservationData.helhoNameId == 0) {
						criteria.reservationData.lastName = $;
					}

					ALog.e(getClass(),"last.name=2 " + Utilities.removeNonSupportedChars($));
					ALog.e(getClass(),"last.name=3 " + $) ;
					lastName = $;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A named guest without a corporate id cannot edit the name; the block below then replaces
		// the transparent background with the gray one.
		if (criteria.reservationData.corporateId == null && criteria.reservationData.helhoNameId != 0) {
			firstNameField.setEnabled(false);
			firstNameField.setBackgroundResource(android.R.color.transparent);
			lastNameField.setEnabled(false);
			lastNameField.setBackgroundResource(android.R.color.transparent);
		}
		final EditText emailField = (EditText) findViewById(R.id.b_email_edt);
		emailField.setText(criteria.reservationData.email);
		emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Stored trimmed; reserve checks the stored value against Patterns.EMAIL_ADDRESS.
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				personNameChanged(criteria);
				criteria.reservationData.email = emailField.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		final EditText phoneField = (EditText) findViewById(R.id.b_phone_edt);
		phoneField.setText(criteria.reservationData.phone);
		phoneField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				personNameChanged(criteria);
				// Stored untrimmed and not checked by reserve.
				criteria.reservationData.phone = phoneField.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Any helhoNameId or any stored account name or email locks all four identity fields,
		// including the phone, and grays them.
		if ((criteria.reservationData.helhoNameId != 0 ) || !accountFirstName.equals("") || !accountLastName.equals("") || !accountEmail.equals("")) {
			firstNameField.setEnabled(false);
			lastNameField.setEnabled(false);
			phoneField.setEnabled(false);
			emailField.setEnabled(false);

			firstNameField.setBackgroundDrawable(getResources().getDrawable(R.drawable.inputfield_gray));
			lastNameField.setBackgroundDrawable(getResources().getDrawable(R.drawable.inputfield_gray));
			phoneField.setBackgroundDrawable(getResources().getDrawable(R.drawable.inputfield_gray));
			emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.inputfield_gray));
		}


		cgvCheckBox = (CheckBox) findViewById(R.id.b_terms_and_conditions_cb);
		// The terms box starts unchecked on every visit; reserve tests the checkbox itself rather
		// than cgvValidated.
		cgvCheckBox.setChecked(false);
		cgvCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				criteria.reservationData.cgvValidated = isChecked;
			}
		});
		tv = (TextView) findViewById(R.id.b_terms_and_conditions_tv);
		// The bracketed part of booking_terms becomes a link only when the reservation carries
		// terms and conditions.
		if (criteria.reservationData.termsAndConditions != null) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(addClickablePart(getString(R.string.booking_terms)), TextView.BufferType.SPANNABLE);
		}
		creditCardNumberField = (EditText) findViewById(R.id.b_credit_card_number_edt);
		creditCardExpirationField = (TextView) findViewById(R.id.b_credit_card_expiration_tv);
		final EditText creditCardCVVField = (EditText) findViewById(R.id.b_security_code_edt);

		// With Peluni, the card sections are hidden and payment happens later in
		// BookingPaymentWebViewActivity, so the card watchers and pickers are never set up.
		if (resort.usePeluni) {
			findViewById(R.id.b_booking_details_title).setVisibility(View.GONE);
			findViewById(R.id.b_secure_payment).setVisibility(View.GONE);
			findViewById(R.id.b_credit_cards_ll).setVisibility(View.GONE);
			findViewById(R.id.b_credit_card_details_ll).setVisibility(View.GONE);
		}  else {
			findViewById(R.id.b_booking_details_title).setVisibility(View.VISIBLE);
			findViewById(R.id.b_secure_payment).setVisibility(View.VISIBLE);
			findViewById(R.id.b_credit_cards_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.b_credit_card_details_ll).setVisibility(View.VISIBLE);

			// Preselects the first allowed card type when none is stored yet.
			updateCreditCardType(criteria);
			creditCardNumberField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			creditCardNumberField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Spaces are removed before storing, so "4111 1111" is stored as "41111111".
					// _ccEntered tracks whether the field is non-empty, which stops
					// personNameChanged from wiping a typed number.
					if (creditCardNumberField.getText().length() == 0) {
						criteria.reservationData.ccNumber = null;
						_ccEntered = false;
					}  else {
						criteria.reservationData.ccNumber = creditCardNumberField.getText().toString().replace(" ", "");
						_ccEntered = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// The expiration label starts blank even if ccExpiration is already set, and reserve
			// counts a blank label as a missing expiration.
			creditCardExpirationField.setText("");
			creditCardCVVField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (creditCardCVVField.getText().length() == 0) {
						criteria.reservationData.cvcNumber = null;
					} else {
						criteria.reservationData.cvcNumber = creditCardCVVField.getText().toString();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			findViewById(R.id.b_credit_card_type_tv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCreditCardTypeSelector(criteria);
				}
			});



		   /*
		    * Show credit card infos if needed
		    */
			if (criteria.reservationData.corporateId != null) {
				// The card details block is shown only when the rate requires a card; the security
				// code field and its label are shown only when a series code is also required.
				if (room.details.requiresCreditCard) {
					findViewById(R.id.b_credit_card_details_ll).setVisibility(View.VISIBLE);
					if (room.details.requiresSeriesCode) {
						// A series code is required
						findViewById(R.id.b_security_code_edt).setVisibility(View.VISIBLE);
						findViewById(R.id.b_security_code_tv).setVisibility(View.VISIBLE);
					}
					displayCreditCardIcons();
				}  else {
					findViewById(R.id.b_credit_card_details_ll).setVisibility(View.GONE);
				}
			}  else {
				if (room.details.requiresCreditCard) {
					findViewById(R.id.b_credit_card_details_ll).setVisibility(View.VISIBLE);
					if (room.details.requiresSeriesCode) {
						// A series code is required
						findViewById(R.id.b_security_code_edt).setVisibility(View.VISIBLE);
						findViewById(R.id.b_security_code_tv).setVisibility(View.VISIBLE);
					}
					displayCreditCardIcons();
				}  else {
					findViewById(R.id.b_credit_card_details_ll).setVisibility(View.GONE);
				}
			}
			// Tapping the expiration label opens the month and year picker.
			creditCardExpirationField.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ALog.i(BookActivity.class, "creditCardExpirationField click");
					showExpirationDateSelector(criteria);
				}
			});
		}
		// Runs last because it may open the breakfast dialog, whose answer updates priceWithVat
		// and uses room and resort.
		setupViewBreakfast();
	}

	/**
	 * When breakfast can be added, the button is wired and the dialog opens immediately on
	 * entering the screen; otherwise the whole breakfast block is hidden.
	 */
	private void setupViewBreakfast() {
		if (shouldShowBreakfastOption()) {
			mButtonBreakfast = (Button) findViewById(R.id.b_booking_breakfast_btn);
			mTextViewBreakfast = (TextView) findViewById(R.id.b_booking_breakfast_text_tv);

			// Set Init layout
			setupViewBreakfast_init();

			mButtonBreakfast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AnalyticsManager.sendBookActionWithHotelID("Search.BookingSummary", "ModifyBreakfast", resort.code);
					// The id check keeps the handler to the breakfast button, although it is only
					// registered on that button.
					if (arg0.getId() == R.id.b_booking_breakfast_btn) {
						checkAndOpenBreakfastDialog();
					}
				}
			});

			// On ouvre le dialog
			checkAndOpenBreakfastDialog();
		}  else {
			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.b_booking_breakfast_layout);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the current selection (null on the first opening) and the unit price strings, each
	 * left empty when the room offers no breakfast of that kind.
	 */
	private void checkAndOpenBreakfastDialog() {

		String price_adult = "";
		String price_child = "";

		if (room.breakfastAdult != null) {
			price_adult = room.breakfastAdult.unitPrice;
		}

		if (room.breakfastChild != null) {
			price_child = room.breakfastChild.unitPrice;
		}

		BookBreakfastDialogFragment.newInstance(breakfast, price_adult, price_child, resort.code).show(getSupportFragmentManager(), "dialog");

	}

	/**
	 * The default state, also restored by callbackBreakfast when both counts come back as zero.
	 */
	private void setupViewBreakfast_init() {
		mButtonBreakfast.setText(getString(R.string.booking_breakfast_btn));
		mButtonBreakfast.setMinimumWidth(250);
		mButtonBreakfast.setBackgroundResource(R.drawable.theme_color_button_selector);

		mTextViewBreakfast.setText(getString(R.string.booking_breakfast_text));
		mTextViewBreakfast.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Builds one line per non-zero count, singular or plural; for example 2 adults and 1 child
	 * give the adult plural string, a newline, then the child singular string.
	 */
	private void setupViewBreakfast_changed() {
		if (breakfast != null)
		{
			mButtonBreakfast.setText(getString(R.string.booking_breakfast_btn_change));
			mButtonBreakfast.setBackgroundResource(R.drawable.light_gray_button);

			String b_text = "";
			if (breakfast.breakfast_adult > 0) {
				if (breakfast.breakfast_adult == 1) {
					b_text += getString(R.string.booking_breakfast_text_adult, breakfast.breakfast_adult);
				} else {
					b_text += getString(R.string.booking_breakfast_text_adult_multi, breakfast.breakfast_adult);
				}
			}

			if (breakfast.breakfast_child > 0) {
				if (!b_text.equals(""))
					b_text += "\n";
				if (breakfast.breakfast_child == 1) {
					b_text += getString(R.string.booking_breakfast_text_child, breakfast.breakfast_child);
				} else {
					b_text += getString(R.string.booking_breakfast_text_child_multi, breakfast.breakfast_child);
				}
			}

			mTextViewBreakfast.setText(b_text);
			mTextViewBreakfast.setTypeface(null, Typeface.NORMAL);

		}
	}

	/**
	 * Hidden when the rate already includes breakfast or when the room offers neither an adult nor
	 * a child breakfast.
	 */
	private boolean shouldShowBreakfastOption() {
		if (room.rateIncludesBreakfast)
			return false;
		return ((room.breakfastAdult != null) || (room.breakfastChild != null));

	}

	/**
	 * Called with the dialog result; a null model or two zero counts count as no breakfast, and
	 * either way the total price label is recomputed.
	 */
	public void callbackBreakfast(BreakfastModel b) {

		breakfast = b;

		if ((breakfast != null) && (breakfast.breakfast_adult != 0 || breakfast.breakfast_child != 0)) {
			setupViewBreakfast_changed();
			priceWithVat.setText(Locale.formatPrice(this, updatePrices()));
		}  else {
			setupViewBreakfast_init();
			breakfast = null;
			priceWithVat.setText(Locale.formatPrice(this, updatePrices()));
		}

	}

	/**
	 * Adds each selected breakfast to the room total. For example, 2 adults at 8.50 plus 1 child
	 * at 5.00 on a total of 100 gives 122.00. %.2f follows the default locale, and the currency
	 * comes from the last breakfast type with a non-zero count, so child overrides adult.
	 */
	public String updatePrices() {
		if (breakfast != null) {
			float value = 0;
			float add = 0;
			String currency = "";
			if (breakfast.breakfast_adult > 0) {
				Breakfast breakfastAdult = room.breakfastAdult;
				if (breakfast != null) {
					float unitPrice = Locale.getValue(this, breakfastAdult.unitPrice);
					add += unitPrice * breakfast.breakfast_adult;
					currency = breakfastAdult.currency;
				}
			}

			if (breakfast.breakfast_child > 0) {
				Breakfast breakfastChild = room.breakfastChild;
				if (breakfast != null) {
					float unitPrice = Locale.getValue(this, breakfastChild.unitPrice);
					add += unitPrice * breakfast.breakfast_child;
					currency = breakfastChild.currency;
				}
			}

			value = add;

			value += Locale.getValue(this, room.totalPrice);

			return String.format("%.2f", value) + " " + currency;
		}  else
			return room.totalPrice;
	}

	/**
	 * Copies the chosen counts into the room's Breakfast objects, which travel with the room into
	 * the payment activity or Reserve.run. With no selection, whatever numOfSelectedBreakfast the
	 * room already held is left as it is.
	 */
	private void prepareBreakfastDataForSending() {
		if (breakfast != null) {
			if (room.breakfastAdult != null) {
				room.breakfastAdult.numOfSelectedBreakfast = breakfast.breakfast_adult;
			}

			if (room.breakfastChild != null) {
				room.breakfastChild.numOfSelectedBreakfast = breakfast.breakfast_child;
			}
		}
	}

	/**
	 * These are the names that reserve validates and whose last name is sent on; they follow the
	 * text fields even when reservationData is not updated.
	 */
	private String firstName = "";
	private String lastName = "";

	/**
	 * True while the card number field holds text; set only by the card number watcher.
	 */
	boolean _ccEntered = false;

	/**
	 * Each call builds a new dialog, so every keystroke that leaves a digit in a name field shows
	 * another one.
	 */
	private void showInvalidDataDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_message);
		((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.AuthErrorInvalidData));
		((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The conditions start expanded; tapping the row toggles between visible and gone and swaps
	 * the chevron and label to match.
	 */
	private void setupTermsAndConditions() {
		final TextView termsInofTv = (TextView) findViewById(R.id.b_terms_info_tv);
		termsInofTv.setText(Html.fromHtml(room.details.rateConditions));

		final ImageView chevronImg = (ImageView) findViewById(R.id.b_chevron_img);

		final TextView termsTv = (TextView) findViewById(R.id.b_terms_tv);
		RelativeLayout expandRl = (RelativeLayout) findViewById(R.id.b_expand_rl);

		termsInofTv.setVisibility(View.VISIBLE);
		chevronImg.setImageResource(R.drawable.ic_arrow_up);
		termsTv.setText(R.string.hide_conditions);

		expandRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (termsInofTv.getVisibility() == View.GONE) {
					termsInofTv.setVisibility(View.VISIBLE);
					chevronImg.setImageResource(R.drawable.ic_arrow_up);
					termsTv.setText(R.string.hide_conditions);
				}  else if (termsInofTv.getVisibility() == View.VISIBLE) {
					termsInofTv.setVisibility(View.GONE);
					termsTv.setText(R.string.see_conditions);
					chevronImg.setImageResource(R.drawable.ic_arrow_down);
				}
			}
		});

	}


	/**
	 * Replaces the action bar with a custom header whose cancel text reports Back on the current
	 * page and closes the activity.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.header_summary, null);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		((TextView) view.findViewById(R.id.hs_cancel_tv)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_formViewed) {
					AnalyticsManager.sendBookActionWithHotelID("Search.PersonalData", "Back", resort.code);
				}  else {
					AnalyticsManager.sendBookActionWithHotelID("Search.BookingSummary", "Back", resort.code);
				}

				BookActivity.this.finish();
			}
		});
		actionBar.setCustomView(view);
	}

	/**
	 * Links the first bracketed part and strips the brackets. For "Accept [terms]", idx1 is 7 and
	 * idx2 is 14; removing "[" shifts "]" to 12, which is idx2 - 2, leaving "terms" linked. The
	 * text must contain a "]" after the "[".
	 */
	private SpannableStringBuilder addClickablePart(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		int idx1 = str.indexOf("[");
		if (idx1 != -1) {
			final int idx2 = str.indexOf("]", idx1) + 1;
			final String clickString = str.substring(idx1, idx2);
			ssb.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					Intent intent = new Intent(BookActivity.this, GeneralConditionsActivity.class);
					startActivity(intent);
				}
			}, idx1, idx2, 0);
			ALog.i(getClass(), "IDX2=" + idx2);
			ssb.replace(idx1, idx1 + 1, "");
			ssb.replace(idx2 - 2, idx2 - 1, "");
		}

		return ssb;
	}

	/**
	 * Fills the summary from resort, room, rate and criteria, and wires the button that moves on
	 * to the form.
	 */
	private void setupBookingSummary() {
		TextView tv = (TextView) findViewById(R.id.b_resort_name_tv);
		tv.setText(resort.fullName());
		LinearLayout bedTypeLayout = (LinearLayout) findViewById(R.id.b_bed_type_ll);
		AvailableRoom.addRoomIcons(room.roomType, bedTypeLayout, this);
		AvailableRate rate = resort.getRateForCode(room.rateCode);
		// The price and city tax rows are only filled when the room has details.
		if (room.details != null) {
			priceWithVat = (TextView) findViewById(R.id.b_price_with_vat_tv);
			TextView priceType = (TextView) findViewById(R.id.b_price_type_tv);
			if (room.vatIncluded) {
				priceType.setText(getResources().getString(R.string.total_inc_vat));
			}  else {
				priceType.setText(getResources().getString(R.string.total_exc_vat));
			}
			priceWithVat.setText(Locale.formatPrice(this, updatePrices()));
			TextView cityTaxText = (TextView) findViewById(R.id.b_price_tax);
			if (!TextUtils.isEmpty(room.details.cityTaxLabel)) {
				cityTaxText.setText(room.details.cityTaxLabel);
			}  else {
				cityTaxText.setVisibility(View.GONE);
			}
		}

		tv = (TextView) findViewById(R.id.b_arrival_tv);
		tv.setText(Locale.formatLongDate(criteria.arrival, this));
		tv = (TextView) findViewById(R.id.b_number_of_nights_tv);
		// Plural resources pick the wording from the count, for example one night or several
		// nights.
		tv.setText(getResources().getQuantityString(R.plurals.numberOfNights, criteria.nights, criteria.nights));
		tv = (TextView) findViewById(R.id.b_guests_tv);
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getQuantityString(R.plurals.numberOfAdults, criteria.adults, criteria.adults)).append(
				", ");
		sb.append(getResources().getQuantityString(R.plurals.numberOfChildren, criteria.children, criteria.children));
		tv.setText(sb.toString());
		tv = (TextView) findViewById(R.id.b_room_type_tv);
		tv.setText(AvailableRoom.getLocalizedName(room.roomType, this));
		TextView tvType = (TextView) findViewById(R.id.b_booking_type_tv);
		TextView tvLongInfo = (TextView) findViewById(R.id.b_booking_longinfo_tv);
		tvType.setText(rate.description);
		// The long info is shown only when it is non-empty and adds something beyond the
		// description.
		if (!TextUtils.isEmpty(rate.longInfo) && !rate.longInfo.equals(rate.description)) {
			tvLongInfo.setText(Html.fromHtml(rate.longInfo));
			tvLongInfo.setVisibility(View.VISIBLE);
		}  else {
			tvLongInfo.setVisibility(View.GONE);
		}

		/*
		 * Conveniences
		 */
		// WI-FI
		ImageView ir_room_service_wifi = (ImageView) findViewById(R.id.ir_room_service_wifi);
		if (resort.wifi) {
			ir_room_service_wifi.setVisibility(View.VISIBLE);
		}  else {
			ir_room_service_wifi.setVisibility(View.GONE);
		}

		// Breakfast(s)
		ImageView ir_room_service_breakfast = (ImageView) findViewById(R.id.ir_room_service_breakfast);
		if (room.rateIncludesBreakfast) {
			ir_room_service_breakfast.setVisibility(View.VISIBLE);
		}  else {
			ir_room_service_breakfast.setVisibility(View.GONE);
		}

		/*
		 * Hotel photo
		 */
		AsyncImageView img = (AsyncImageView) findViewById(R.id.b_hotel_img);
		// A cached bitmap is used when present; otherwise the image is loaded from the hotel list
		// URL with a placeholder.
		if (resort.hotelPicture == null) {
			img.getMyPhoto(HttpConnection.getHotelListImageUrl(resort.code), ScaleType.CENTER_CROP, false,  R.drawable.hotel_pic_loading);
		}  else {
			img.setImageBitmap(resort.hotelPicture);
			img.setScaleType(ScaleType.CENTER_CROP);
		}

		LinearLayout llBookingButton = (LinearLayout) findViewById(R.id.b_proceed_to_booking_btn);
		llBookingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewForm();
			}
		});
	}

	/**
	 * Builds a month column and a year column in a dialog. Each pick rewrites ccExpiration to the
	 * first of a month, keeping the other part from the current value, which is seeded from the
	 * arrival date.
	 */
	private void showExpirationDateSelector(final SearchCriteria criteria) {
		ALog.i(BookActivity.class, "About to show date selection...");
		// If no credit card information are required : no credit card selection
		if (room.details == null || room.details.allowedCcTypes == null || criteria.reservationData == null
				|| _progressDialog != null) {
			ALog.i(BookActivity.class, "No conditions to select expiration date");
			return;
		}
		// Both flags are cleared, so the dialog closes only after one month and one year have each
		// been picked in this opening.
		_cardExpirationYearSet = false;
		_cardExpirationMonthSet = false;
		final Dialog dialog = new Dialog(this);
		final TableLayout mainLayout = new TableLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setPadding(10, 10, 10, 10);
		TableRow trow = new TableRow(this);
		mainLayout.addView(trow);

		ScrollView sv1 = new ScrollView(this);
		trow.addView(sv1);
		ScrollView sv2 = new ScrollView(this);
		trow.addView(sv2);

		final RadioGroup monthSelector = new RadioGroup(this);
		final RadioGroup yearSelector = new RadioGroup(this);
		monthSelector.setPadding(4, 0, 12, 0);
		yearSelector.setPadding(4, 0, 12, 0);
		sv1.addView(monthSelector);
		sv2.addView(yearSelector);
		java.util.Locale locale = Locale.getUserLocale(this);
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", locale);
		for (int i = 0; i < 12; i++) {
			final RadioButton month = new RadioButton(this);
			monthSelector.addView(month);
			// Only the month name is formatted, so the year argument does not matter.
			month.setText(monthFormat.format(new Date(2000, i, 1)));
			final int rowMonth = i;
			month.setChecked(false);
			month.setTextColor(Color.BLACK);
			month.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (criteria.reservationData.ccExpiration == null) {
							criteria.reservationData.ccExpiration = criteria.arrival;
						}
						// java.util.Date's constructor and getYear both work with years minus
						// 1900, so the year taken from the current value round-trips unchanged.
						criteria.reservationData.ccExpiration = new Date(criteria.reservationData.ccExpiration.getYear(),
								rowMonth, 1);
						updateCreditCardExpiration(criteria);
						_cardExpirationMonthSet = true;
						if (_cardExpirationYearSet) {
							dialog.dismiss();
						}
					}
				}
			});
			month.setButtonDrawable(R.drawable.guests_radio_button);
		}

		// Offers ten years starting at the arrival year, in the same minus-1900 form that the Date
		// constructor expects.
		int firstYear = criteria.arrival.getYear();
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", locale);
		for (int i = 0; i < 10; i++) {
			final int rowYear = firstYear + i;
			final RadioButton year = new RadioButton(this);
			yearSelector.addView(year);
			year.setText(yearFormat.format(new Date(rowYear, 0, 1)));
			year.setChecked(rowYear == 0);
			year.setTextColor(Color.BLACK);
			year.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (criteria.reservationData.ccExpiration == null) {
							criteria.reservationData.ccExpiration = criteria.arrival;
						}
						criteria.reservationData.ccExpiration = new Date(rowYear, criteria.reservationData.ccExpiration
								.getMonth(), 1);
						updateCreditCardExpiration(criteria);
						_cardExpirationYearSet = true;
						if (_cardExpirationMonthSet) {
							dialog.dismiss();
						}
					}
				}
			});
			year.setButtonDrawable(R.drawable.guests_radio_button);
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mainLayout);
		dialog.show();
	}

	/**
	 * Lists the allowed card types as radio buttons; checking one stores its code, refreshes the
	 * label and closes the dialog, while OK closes without a change.
	 */
	private void showCreditCardTypeSelector(final SearchCriteria criteria) {
		if (_progressDialog != null) {
			return;
		}
		// If no credit card information are required : no credit card selection
		if (room.details == null || room.details.allowedCcTypes == null || criteria.reservationData == null) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.creditcardtypes_list);
		RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.creditcardTypesGroup);
		rgroup.setPadding(0, 0, 14, 0);
		// Converts the 36 by 30 dp icon size into pixels for this screen.
		float density = getResources().getDisplayMetrics().density;
		for (final CreditCardType creditCardType : room.details.allowedCcTypes) {
			RadioButton ccType = new RadioButton(this);
			rgroup.addView(ccType);
			ccType.setText(creditCardType.description);
			Drawable icon = getCreditCardIcon(creditCardType.code);
			if (icon != null) {
				icon.setBounds(0, 0, (int) (36 * density), (int) (30 * density));
				ccType.setCompoundDrawables(icon, null, null, null);
			}
			// Pre-checks the stored type, compared without regard to case.
			ccType.setChecked(criteria.reservationData.ccType != null
					&& criteria.reservationData.ccType.equalsIgnoreCase(creditCardType.code));
			ccType.setTextColor(Color.BLACK);
			ccType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						criteria.reservationData.ccType = creditCardType.code;
						updateCreditCardType(criteria);
						dialog.dismiss();
					}
				}
			});
			ccType.setButtonDrawable(R.drawable.guests_radio_button);
		}
		Button okBtn = (Button) dialog.findViewById(R.id.ccl_ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Called on every name, email or phone edit; if no card number was typed, it empties the
	 * field, which makes the card watcher set ccNumber to null and _ccEntered to false.
	 */
	private void personNameChanged(SearchCriteria criteria) {
		if (!_ccEntered) {
			criteria.reservationData.ccNumber = null;
			creditCardNumberField.setText("");
		}
	}

	/**
	 * Reveals the brand image for each allowed code, compared without regard to case; MA and MC
	 * share one image, as do VI and VS, and other codes show nothing.
	 */
	private void displayCreditCardIcons() {
		for (CreditCardType creditCardType : room.details.allowedCcTypes) {
			RadioButton creditCard = new RadioButton(this);
			creditCard.setText(creditCardType.description);
			String code = creditCardType.code;
			ALog.i(getClass(), "CREDIT CARD TYPE: " + code);
			if (code.equalsIgnoreCase("AX")) {
				findViewById(R.id.b_amex_img).setVisibility(View.VISIBLE);
			}  else if (code.equalsIgnoreCase("DC")) {
				findViewById(R.id.b_diners_img).setVisibility(View.VISIBLE);
			}  else if (code.equalsIgnoreCase("MA") || code.equalsIgnoreCase("MC")) {
				findViewById(R.id.b_master_img).setVisibility(View.VISIBLE);
			}  else if (code.equalsIgnoreCase("MS")) {
				findViewById(R.id.b_maestro_img).setVisibility(View.VISIBLE);
			}  else if (code.equalsIgnoreCase("VI") || code.equalsIgnoreCase("VS")) {
				findViewById(R.id.b_visa_img).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns null for every code, and both callers check for null before sizing the icon.
	 */
	private Drawable getCreditCardIcon(String code) {
		return  null;
	}

	/**
	 * Falls back to the first allowed type when none is stored. For example, with no type and
	 * allowed types VI and MC, "VI" is stored and its description is shown. An unmatched code
	 * leaves ccType unchanged and the label empty.
	 */
	private void updateCreditCardType(final SearchCriteria criteria) {
		if (room.details == null || room.details.allowedCcTypes == null) {
			return;
		}
		String ccCode = criteria.reservationData.ccType;

		if (ccCode == null || ccCode.length() == 0) {
			if (room.details.allowedCcTypes.size() > 0) {
				ccCode = room.details.allowedCcTypes.get(0).code;
			}
		}

		String description = "";
		for (CreditCardType creditCardType : room.details.allowedCcTypes) {
			if (creditCardType.code != null && creditCardType.code.equalsIgnoreCase(ccCode)) {
				description = creditCardType.description;
				criteria.reservationData.ccType = ccCode;
				break;
			}
		}
		Drawable icon = getCreditCardIcon(ccCode);
		if (icon != null) {
			icon.setBounds(0, 0, 36, 30);
		}
		TextView expTv = (TextView) findViewById(R.id.b_credit_card_type_tv);
		expTv.setCompoundDrawables(icon, null, null, null);
		expTv.setText(description);
	}

	/**
	 * Shows the month name and year in the user's locale, or clears the label when no date is set.
	 */
	private void updateCreditCardExpiration(SearchCriteria criteria) {
		if (criteria.reservationData.ccExpiration != null) {
			SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getUserLocale(BookActivity.this));
			creditCardExpirationField.setText(format.format(criteria.reservationData.ccExpiration));
		}  else {
			creditCardExpirationField.setText("");
		}
	}

	/**
	 * Closes directly, without the analytics event the header's cancel sends.
	 */
	@Override
	public void onBackPressed() {
		BookActivity.this.finish();
	}

	/**
	 * Switches from the summary to the form. The total sent to analytics adds the chosen
	 * breakfasts, or the room's numOfSelectedBreakfast when none is chosen. The currency is taken
	 * from room.totalPrice.
	 */
	private void viewForm() {
		((ViewSwitcher)findViewById(R.id.formSwitcher)).showNext();
		float totalPrice = Locale.getValue(BookActivity.this, room.totalPrice);
		if (room.breakfastAdult != null) {
			// For example, 2 adult breakfasts at 8.50 on a total of 100 report 117.
			int count = breakfast != null ? breakfast.breakfast_adult : room.breakfastAdult.numOfSelectedBreakfast;
			if (count > 0) {
				totalPrice += Locale.getValue(BookActivity.this, room.breakfastAdult.unitPrice) * count;
			}
		}
		if (room.breakfastChild != null) {
			int count = breakfast != null ? breakfast.breakfast_child : room.breakfastChild.numOfSelectedBreakfast;
			if (count > 0) {
				totalPrice += Locale.getValue(BookActivity.this, room.breakfastChild.unitPrice) * count;
			}
		}

		AnalyticsManager.sendTuneCustomEvent("step5_BookingPayment");
		AnalyticsManager.sendBookPage("Search.PersonalData");
		AnalyticsManager.sendFacebookInitiatedCheckoutEvent(getApplicationContext(), resort.code, totalPrice,
				Locale.getCurrency(getApplicationContext(), room.totalPrice),
				criteria.nights);

		_formViewed = true;
	}

	/**
	 * True for null, empty, or text with no letter or digit; " - " counts as empty and "a" does
	 * not.
	 */
	private static boolean dataIsEmpty(final String $) {
		if ($ == null) {
			return true;
		}
		for (int p = 0; p < $.length(); p++) {
			final char c = $.charAt(p);
			if (Character.isLetterOrDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validates in order: missing fields, card number, then terms acceptance, showing one dialog
	 * and stopping at the first failure. Only then does it save the criteria and hand off to
	 * payment or Reserve.
	 */
	private void reserve() {

		// Test all data before proceeding to reservation...
		SearchCriteria criteria = SearchCriteria.getCurrent(this);

		final boolean firstNameEmpty = dataIsEmpty(firstName);
		final boolean lastNameEmpty = dataIsEmpty(lastName);
		String email = criteria.reservationData.email;
		final boolean emailEmpty = dataIsEmpty(email);
		// Only non-empty addresses are pattern-checked, so an empty one is reported once, as
		// missing.
		final boolean emailInvalid = !emailEmpty && !Patterns.EMAIL_ADDRESS.matcher(email).matches();
		boolean ccTypeEmpty = false;
		boolean ccNumberEmpty = false;
		boolean ccExpirationEmpty = false;
		boolean cvcEmpty = false;
		// Set only for fields the user can type into (not the card type or expiration pickers)
		boolean mandatoryDataEmpty = false;
		ArrayList<String> missingMandatoryData = new ArrayList<String>();

		if (firstNameEmpty) {
			mandatoryDataEmpty = true;
			missingMandatoryData.add(getString(R.string.yourFirstName));
		}
		if (lastNameEmpty) {
			mandatoryDataEmpty = true;
			missingMandatoryData.add(getString(R.string.yourLastName));
		}
		if (emailEmpty || emailInvalid) {
			mandatoryDataEmpty = true;
			missingMandatoryData.add(getString(R.string.yourEmail));
		}
		// Data needed for payment only if Peluni is not used
		if (!resort.usePeluni) {
			if (room.details.requiresCreditCard && dataIsEmpty("" + creditCardNumberField.getText())) {
				mandatoryDataEmpty = true;
				ccNumberEmpty = true;
			}
			// The expiration counts as missing when no date is stored or the label shows no text.
			if (room.details.requiresCreditCard
					&& (criteria.reservationData.ccExpiration == null || dataIsEmpty("" + creditCardExpirationField
					.getText()))) {
				ccExpirationEmpty = true;
			}
			if (room.details.requiresCreditCard && dataIsEmpty(criteria.reservationData.ccType)) {
				ccTypeEmpty = true;
			}
			if (room.details.requiresSeriesCode && dataIsEmpty(criteria.reservationData.cvcNumber)) {
				mandatoryDataEmpty = true;
				cvcEmpty = true;
			}
			// Card entries are listed as type, number, code, then expiration, after the name and
			// email entries.
			if (ccTypeEmpty) {
				missingMandatoryData.add(getString(R.string.yourCcType));
			}
			if (ccNumberEmpty) {
				missingMandatoryData.add(getString(R.string.yourCcNumber));
			}
			if (cvcEmpty) {
				missingMandatoryData.add(getString(R.string.yourCvc));
			}
			if (ccExpirationEmpty) {
				missingMandatoryData.add(getString(R.string.yourCcExpiration));
			}
		}

		// Check if data are ok
		if (missingMandatoryData.size() > 0) {
			// For three items a, b and c the text is YouMustEnter, a, ListSeparator, b, ListAnd,
			// c, then ListEnd; a single item gets no separator.
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.YouMustEnter));
			for (int i = 0; i < missingMandatoryData.size(); i++) {
				if (i > 0) {
					if (i == missingMandatoryData.size() - 1) {
						// Last element to add = AND
						sb.append(getString(R.string.ListAnd));
					}  else {
						sb.append(getString(R.string.ListSeparator));
					}
				}
				sb.append(missingMandatoryData.get(i));
			}
			sb.append(getString(R.string.ListEnd));

			String tTitle;
			tTitle = (missingMandatoryData.size() > 1) ? getString(R.string.MissingFieldsTitle) : getString(R.string.MissingFieldTitle);
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_booking_form_error);
			((TextView) dialog.findViewById(R.id.dbfe_title_tv)).setText(tTitle);
			((TextView) dialog.findViewById(R.id.dbfe_subtitle_tv)).setText(sb.toString().replace("_", " "));
			// Final copies let the OK handler focus the first text field that needs input, in the
			// same order as the list.
			final boolean ccNumberMissing = ccNumberEmpty;
			final boolean cvcMissing = cvcEmpty;
			((Button) dialog.findViewById(R.id.dbfe_ok_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					if (firstNameEmpty) {
						findViewById(R.id.b_first_name_edt).requestFocus();
					} else if (lastNameEmpty) {
						findViewById(R.id.b_last_name_edt).requestFocus();
					} else if (emailEmpty || emailInvalid) {
						findViewById(R.id.b_email_edt).requestFocus();
					} else if (ccNumberMissing) {
						findViewById(R.id.b_credit_card_number_edt).requestFocus();
					} else if (cvcMissing) {
						findViewById(R.id.b_security_code_edt).requestFocus();
					}
				}
			});
			dialog.show();
		}
		if (missingMandatoryData.size() > 0) {
			// When only picker values are missing, no text field will take focus, so the keyboard
			// is hidden; either way reserve stops here.
			if (!mandatoryDataEmpty) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
			}
			return;
		}

		// Test du numéro de CC
		if (!resort.usePeluni && room.details.requiresCreditCard && !CCVerification.isCardNumberValid(criteria.reservationData.ccNumber, criteria.reservationData.ccType)) {
			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(R.layout.dialog_message);
			((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.InvalidCardNumber));
			((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					findViewById(R.id.b_credit_card_number_edt).requestFocus();
				}
			});
			dialog.show();
			return;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}

		// Acceptance is read from the checkbox itself, after the keyboard has been hidden so the
		// dialog is not covered.
		if (!cgvCheckBox.isChecked()) {
			final Dialog dialog = new Dialog(BookActivity.this, R.style.CustomDialog);
			dialog.setContentView(R.layout.dialog_message);
			((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.YouMustApproveCgv));
			((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					findViewById(R.id.b_terms_and_conditions_cb).requestFocus();
				}
			});
			dialog.show();
			return;
		}
		// OK, all data present, so proceed
		criteria.save(BookActivity.this);

		// Save breakfast data
		prepareBreakfastDataForSending();

		// The Peluni path passes the resort, room and last name and keeps this activity open; the
		// other path shows the progress dialog and waits for the IReserveTarget callbacks.
		if (resort.usePeluni) {
			Intent intent = new Intent(this, BookingPaymentWebViewActivity.class);
			intent.putExtra(BookingPaymentWebViewActivity.RESORT_EXTRA, (Serializable) resort);
			intent.putExtra(BookingPaymentWebViewActivity.ROOM_EXTRA, (Serializable) room);
			intent.putExtra(BookingPaymentWebViewActivity.LAST_NAME_EXTRA, lastName);
			startActivity(intent);
		}  else {
			showActivity();
			Reserve.run(resort, room, BookActivity.this, this);
		}
	}

	/**
	 * Nulling both fields lets showActivity build a fresh progress dialog and re-enables the card
	 * selectors.
	 */
	private void hideActivity() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
		if (_paymentDialog != null && _paymentDialog.isShowing()) {
			_paymentDialog.dismiss();
			_paymentDialog = null;
		}
	}

	/**
	 * Creates at most one progress dialog; a second call while one exists does nothing.
	 */
	private void showActivity() {
		if (_progressDialog == null) {
			_progressDialog = new ProgressBarAnimationDialog(this);
			_progressDialog.setProgressBarText(getString(R.string.booking_in_progress));
			_progressDialog.show();
			_progressDialog.getBannerAnimation().start();
		}
	}

	/**
	 * Retries and in-progress network errors need no change on this screen.
	 */
	@Override
	public void reserveNetworkErrorWillRetry() {

	}

	@Override
	public void reserveNetworkErrorWithReservationInProgress() {

	}

	/**
	 * Unlike the other error callbacks, this one does not go through runOnUiThread, so it must be
	 * called on the main thread.
	 */
	@Override
	public void reserveNetworkError() {
		hideActivity();
		final Dialog dialog = new Dialog(BookActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_message);
		((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.WebServiceNetworkFailure_Body));
		((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void reserveDone(String confirmationNo, String displayConfirmationNo, ArrayList<String> receipts, String message, boolean isAccount) {

		SearchCriteria.getCurrent(BookActivity.this);
		hideActivity();
		BookActivity.confirmationNo = confirmationNo;
		BookActivity.displayConfirmationNo = displayConfirmationNo;
		BookActivity.message = message;
		BookActivity.receipts = receipts;
		BookActivity.selectedRoom = room;
		Intent intent = new Intent(this, BookResultActivity.class);
		intent.putExtra("confirmationNo", confirmationNo);
		intent.putExtra("selectedRoom", (Serializable) room);
		intent.putExtra("resort", (Serializable) resort);
		startActivity(intent);

		if(isAccount) {
			ALog.e("isAcoount is true");
			new GetReservationsForAccount().runNow(null, BookActivity.this, false, false);
		} else {
			ALog.e("isAcoount is false");
			GetReservations.runAndAdd(lastName, confirmationNo, BookActivity.this, false);
		}

		finish();

	}

	@Override
	public void reserveProcessPaymentId(String paymentId, int paymentNumber, int paymentsCount, String paymentUrl,
										String paymentPurpose) {
		hideActivity();
		if (_paymentDialog == null) {
			_paymentDialog = new Dialog(this, R.style.CustomDialog);
			_paymentDialog.setContentView(R.layout.test_web_payment);
			_paymentDialog.setCancelable(false);
		}
		WebView webView = (WebView) _paymentDialog.findViewById(R.id.dwp_payment_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		webView.loadUrl(paymentUrl);
		if (!_paymentDialog.isShowing()) {
			_paymentDialog.show();
		}
	}

	/**
	 * The user stays on the form after dismissing, so the stay can be changed or retried.
	 */
	@Override
	public void reserveUnavailable() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideActivity();
				final Dialog dialog = new Dialog(BookActivity.this, R.style.CustomDialog);
				dialog.setContentView(R.layout.dialog_message);
				((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.ReserveError_NotAvailableAnyMore));
				((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Dismissing the timeout message also closes the booking screen.
	 */
	@Override
	public void reserveTimeout() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideActivity();
				final Dialog dialog = new Dialog(BookActivity.this, R.style.CustomDialog);
				dialog.setContentView(R.layout.dialog_message);
				((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.WebServiceTimeout_Body));
				((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						BookActivity.this.finish();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The message from the reservation service is shown verbatim.
	 */
	@Override
	public void reserveErrorWithMessage(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideActivity();
				final Dialog dialog = new Dialog(BookActivity.this, R.style.CustomDialog);
				dialog.setContentView(R.layout.dialog_message);
				((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(message);
				((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}


}
