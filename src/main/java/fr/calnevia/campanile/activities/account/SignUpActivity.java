/*
 * Runs the sign-up form. It binds the name, phone, email and password fields and the country and
 * title pickers, and attaches AccountHelper validators that drive inline error labels. A validated
 * click posts the new account as JSON to the customer-account web service. The reply is parsed
 * into a SignUpResponse, whose success flag and status choose the alert's title and message, and
 * the alert fragment is added whether the call succeeds or fails. registrationSucceeded and
 * mAccount carry the outcome to doSomething, which hands the account details back to the caller
 * and closes the screen.
 */
package fr.calnevia.campanile.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.fragment.account.AccountAlertDialogFragment;
import fr.calnevia.campanile.adapters.CountryAdapter;
import fr.calnevia.campanile.listeners.OnChangeSomethingListener;
import fr.calnevia.campanile.model.CountryType;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.model.signup.Account;
import fr.calnevia.campanile.model.signup.SignUpResponse;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.customeraccount.api.APIRequestCustomerAccount;

public class SignUpActivity extends ActionBarActivity implements OnChangeSomethingListener{
	
	/**
	 * Created in onCreate with the application context and released in onDestroy. The field
	 * validators and the checkNow gate both go through it.
	 */
	private AccountHelper accountHelper;

	private EditText firstName;
	private EditText lastName;
	private EditText phoneNumber;
	private EditText userEmail;
	private EditText password;
	private EditText confirmPassword;
	private LinearLayout confirmValidation;
	private Spinner countrySpinner;
	private Spinner titleSpinner;
	private APIRequestCustomerAccount customerAccountAPI;
	private ProgressBarAnimationDialog dialogProgressBar;
	private boolean registrationSucceeded = false;
	private AccountAlertDialogFragment accountAlertDialogFragment;
    /**
     * Shows the dialing prefix of the selected country in parentheses; the country spinner's
     * selection callback updates it.
     */
    private TextView prefix;
    /**
     * Rebuilt on each validated click and read back in doSomething, so it holds the last account
     * sent.
     */
    private Account mAccount;

    /**
     * Time of the last accepted click on the validate button, in milliseconds from
     * SystemClock.elapsedRealtime, which counts from boot and is not moved by wall-clock changes.
     */
    private long mLastClickTime=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_signup_layout);
		// AccountHelper must exist before setUpLayout runs, because that method attaches its
		// validators to the fields.
		accountHelper = new AccountHelper(getApplicationContext());
		setupActionBar();
		customerAccountAPI = new APIRequestCustomerAccount();
		dialogProgressBar = new ProgressBarAnimationDialog(this);
		accountAlertDialogFragment = new AccountAlertDialogFragment(this);
		setUpLayout();
	}
	@Override
	public void onStop() {
		// The progress banner is dismissed when the screen stops; the web-service callbacks also
		// dismiss it when they run.
		dialogProgressBar.dismiss();
		super.onStop();
	}
	
    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        final View customActionBarView = getLayoutInflater().inflate(R.layout.header_title_booking_detail, null);
        // set your desired layout
        TextView title = (TextView)customActionBarView.findViewById(R.id.headerTitleText);
        title.setText(getString(R.string.customerAccountNewAccount));
        
        RelativeLayout backButton = (RelativeLayout)customActionBarView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finish() is called.
				hideKeyboard();
				finish();
			}
		});
        actionBar.setCustomView(customActionBarView);
    }
    
    public void setUpLayout(){
    	
    	firstName = (EditText) findViewById(R.id.first_name);
    	lastName = (EditText) findViewById(R.id.last_name);
    	phoneNumber = (EditText) findViewById(R.id.phone_number);
    	userEmail = (EditText) findViewById(R.id.user_email);
    	password = (EditText) findViewById(R.id.choose_password);
    	confirmPassword = (EditText) findViewById(R.id.confirm_password);   
    	confirmValidation = (LinearLayout) findViewById(R.id.validateRegistration);
    	countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        titleSpinner = (Spinner) findViewById(R.id.title_spinner);
        final CountryType[] countries = CountryType.getCountryTypes(getApplicationContext());
		CountryAdapter adapter = new CountryAdapter(getApplicationContext(), R.layout.support_simple_spinner_dropdown_item, countries, -1);
		adapter.setSelectedColor(R.color.text_color_label);
		countrySpinner.setAdapter(adapter);
		// Preselects the country of the current search criteria, so the prefix that is shown and
		// sent starts out matching that country.
		int index = CountryType.findIndex(countries, SearchCriteria.getCurrent(getApplicationContext()).getCountry());
		countrySpinner.setSelection(index);
    	countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection rewrites the prefix label; for example, a prefix "+33" shows as
				// "(+33)".
				prefix.setText("(" + countries[position].getPrefix() + ")");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
    	});

    	// Titles come from a string array, and the selected position is later sent as position +
    	// 1.
    	ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.customerAccountTitleArray, R.layout.item_title_light);
    	spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
    	titleSpinner.setAdapter(spinnerAdapter);
    	
    	TextView error0_firstName = (TextView) findViewById(R.id.fname_error) ;
    	TextView error1_lastName = (TextView) findViewById(R.id.lname_error) ;
    	TextView error2_userEmail = (TextView) findViewById(R.id.email_error) ;
    	TextView error4_phoneNumber = (TextView) findViewById(R.id.phone_number_error) ;
    	TextView error5_password = (TextView) findViewById(R.id.password_error) ;

    	TextView textstar = (TextView) findViewById(R.id.prefix_country);
        prefix = textstar;

    	// All inline error labels start hidden; the validators attached at the end of this method
    	// control them after that.
    	error0_firstName.setVisibility(View.GONE);
    	error1_lastName.setVisibility(View.GONE);
    	error2_userEmail.setVisibility(View.GONE);
    	error4_phoneNumber.setVisibility(View.GONE);
    	error5_password.setVisibility(View.GONE);
    	
    	confirmValidation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // mis en place pour eviter de lancer deux popup quand l'utilisateur clique 2 fois de suite
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // checkNow(true) is the form-wide gate. When it fails, a generic fill-in message
                // is shown, and nothing is sent and no progress is shown.
                if (! accountHelper.checkNow(true)) {
                    registrationSucceeded = false;
                    accountAlertDialogFragment.setTitle(getString(R.string.error_title).toUpperCase());
                    accountAlertDialogFragment.setMessage(getString(R.string.Please_fill_in_all_the_fields));
                    accountAlertDialogFragment.show(getSupportFragmentManager(), "dialog");
                    return;
                }
				// Get typed data with pseudo validation
				dialogProgressBar.show();
				dialogProgressBar.getBannerAnimation().start();

                // Names are trimmed and runs of spaces are collapsed, so "  Jean   Paul " becomes
                // "Jean Paul". The email and password are only trimmed.
                String firstNameString = firstName.getText().toString().trim().replaceAll(" +", " ");
                String lastNameString = lastName.getText().toString().trim().replaceAll(" +", " ");
                String emailString = userEmail.getText().toString().trim();
                String passwordString = password.getText().toString().trim();
                // The phone number is the selected country's prefix followed by the trimmed input,
                // with no separator. Prefix "+33" and input " 612345678 " give "+33612345678".
                String phoneNumberString = ((CountryType) countrySpinner.getSelectedItem()).getPrefix() + phoneNumber.getText().toString().trim();
                // Spinner positions start at 0, so the first title is sent as 1.
                int titleInt = titleSpinner.getSelectedItemPosition() + 1;

				// Create json object from EditText data
                mAccount = new Account(emailString, passwordString, lastNameString, firstNameString, phoneNumberString, titleInt);

				ALog.d(SignUpActivity.class, "send account creation : "+emailString);


				
				// POST request to register
				customerAccountAPI.registerUser(SignUpActivity.this, new Gson().toJson(mAccount),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								dialogProgressBar.dismiss();
								// A reply after the screen was destroyed is dropped. The dialog is
								// committed even once the state is saved, so it waits for the user's
								// return.
								if (isDestroyed()) return;
								ALog.d(SignUpActivity.class, "Register success : " + response);
                                try{
                                    // If parsing throws, the title and message already in the
                                    // fragment are kept, and the dialog is still added below.
                                    SignUpResponse signUpResponse = new Gson().fromJson(response, SignUpResponse.class);

                                    if (signUpResponse.success){
                                        accountAlertDialogFragment.setTitle(getString(R.string.customerAccountValidateProfileCreated));
                                        accountAlertDialogFragment.setMessage(getString(R.string.customerAccountValidateProfileCreatedText));
                                        registrationSucceeded = true;
                                    }
                                    else {
                                        String errorMsg;
                                        // A reply with success false picks its message from the
                                        // status, and any unknown status falls back to the
                                        // try-again text.
                                        switch (signUpResponse.status) {
                                            case SignUpResponse.STATUS_USER_ALREADY_EXIST://L'adresse e-mail est déjà utilisé
                                                errorMsg = getString(R.string.error_user_already_exist);
                                                break;
                                            case SignUpResponse.STATUS_INVALID_PHONE://Le numéro de téléphone ne doit pas être vide.
                                                errorMsg = getString(R.string.please_fill_phone_number);
                                                break;
                                            case SignUpResponse.STATUS_INVALID_EMAIL://L'adresse e-mail est incorrecte
                                                errorMsg = getString(R.string.error_email_incorrect);
                                                break;
                                            case SignUpResponse.STATUS_INVALID_FIRST_NAME:
                                                errorMsg = getString(R.string.please_fill_firstname);
                                                break;
                                            case SignUpResponse.STATUS_INVALID_LAST_NAME:
                                                errorMsg = getString(R.string.please_fill_lastname);
                                                break;
                                            default:
                                                errorMsg = getString(R.string.error_try_again_message);
                                                break;
                                        }
                                        accountAlertDialogFragment.setTitle(getString(R.string.customerAccountValidateProfileNotCreated));
                                        accountAlertDialogFragment.setMessage(errorMsg);
                                        registrationSucceeded = false;
                                    }
                                }
                                catch(JsonSyntaxException e){
                                    String errorMessage = e.getMessage();
                                    ALog.e(SignUpActivity.class, "Parsing failed : "+errorMessage);
                                }
                                // The dialog is added after a success, after a refused sign-up and
                                // after a parse error, showing whatever title and message the
                                // fragment holds at that point.
                                getSupportFragmentManager().beginTransaction().add(accountAlertDialogFragment, "dialog").commitAllowingStateLoss();
							}
						}, new Response.ErrorListener() {							
							@Override
							public void onErrorResponse(VolleyError error) {
								dialogProgressBar.dismiss();
								if (isDestroyed()) return;
								accountAlertDialogFragment.setTitle(getString(R.string.customerAccountValidateProfileNotCreated));
								accountAlertDialogFragment.setMessage( getString(R.string.error_try_again_message) );
								// A transport failure is always reported as "not created" with the
								// try-again message, since no status is available here.
								registrationSucceeded = false;
								getSupportFragmentManager().beginTransaction().add(accountAlertDialogFragment, "dialog").commitAllowingStateLoss();
								String errorMessage = error.getMessage();
								ALog.e(SignUpActivity.class, "Error register: No response "+errorMessage, error);
							}
						});
    		
    		
    	}});
        // The password and confirmation validators share the same password error label.
        accountHelper.createValidatorFirstName(firstName, error0_firstName);
        accountHelper.createValidatorLastName(lastName, error1_lastName);
        accountHelper.createValidatorPhone(phoneNumber, error4_phoneNumber);
        accountHelper.createValidatorEmail(userEmail, error2_userEmail);
        accountHelper.createValidatorNewPassword(password, error5_password, true);
        accountHelper.createValidatorConfirmPassword(confirmPassword, error5_password, password, true);
    }

	@Override
	public void doSomething() {
		// The sent account is handed back only after a successful reply. mAccount is built before
		// the request is posted, so it is set whenever registrationSucceeded is true.
		if(registrationSucceeded){
			Intent returnIntent = new Intent();

            // Each field of the sent account is passed back under its own extra key.
            returnIntent.putExtra("userEmailAccount", mAccount.getEmail());
            returnIntent.putExtra("userPasswordAccount", mAccount.getPassword());
            returnIntent.putExtra("userLastNameAccount", mAccount.getLastName());
            returnIntent.putExtra("userFirstNameAccount", mAccount.getFirstName());
            returnIntent.putExtra("userPhoneAccount", mAccount.getPhoneNumber());

            setResult(RESULT_OK, returnIntent);
			finish();
		}
		
	}

    public void hideKeyboard(){
        // on cache le clavier
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Resetting the helper to null means a second pass through here skips destroy.
        if (accountHelper!=null){
            accountHelper.destroy();
            accountHelper=null;
        }
        super.onDestroy();
    }
}
