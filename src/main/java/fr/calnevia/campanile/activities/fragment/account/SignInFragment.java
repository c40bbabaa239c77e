/*
 * Runs the account sign-in screen: the sign-in button sends trimmed credentials to signInApiCall,
 * and the sign-up screen can return credentials through onActivityResult, which calls the same
 * method. signInApiCall checks the input, sends a SOAP XML request through customerAccountAPI and
 * parses the reply with XStream. On "Authenticated" it stores the session in the application,
 * starts the loyalty authentication whose result comes back to authenticationSuccess, and pushes
 * the profile screen. Every failure is shown as an AccountAlertDialogFragment. onCreateView must
 * run before any other method here, since it sets every field, and the host must be a HomeActivity
 * because it is cast to one.
 */
package fr.calnevia.campanile.activities.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.thoughtworks.xstream.XStream;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.account.SignUpActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.ReservationData.CardType;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.KioskManager;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.Authenticate;
import fr.calnevia.campanile.webservices.customeraccount.api.APIRequestCustomerAccount;
import fr.calnevia.campanile.webservices.customeraccount.entity.login.SignIn;
import fr.calnevia.campanile.webservices.customeraccount.entity.login.SignIn.AuthenticateRequestWithHeader;
import fr.calnevia.campanile.webservices.customeraccount.entity.login.SignInResponse;
import fr.calnevia.campanile.webservices.interfaces.IAuthenticateTarget;

import java.util.Date;

/**
 * Implements IAuthenticateTarget so Authenticate.authenticateWithPass can report back here. Only
 * authenticationSuccess acts on the result.
 */
public class SignInFragment extends Fragment implements IAuthenticateTarget {

	private LinearLayout signIn, signUp;
	private EditText emailEdit, passwordEdit;
	private TextView forgottenPassword;
	/**
	 * Set in onCreateView and null before it. authenticationSuccess checks it because that
	 * callback may arrive after the profile screen has replaced this one.
	 */
	private Context mContext;
	private APIRequestCustomerAccount customerAccountAPI;
	private CampanileApplication application;

	public static SignInFragment newInstance() {
		return new SignInFragment();
	}

	/**
	 * onActivityResult acts only on results carrying this code, so results of other requests are
	 * ignored.
	 */
	private static final int SIGN_IN_REQ_CODE = 136;
	/**
	 * Shown before each request and dismissed at the start of both network callbacks.
	 */
	private ProgressBarAnimationDialog dialogProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.account_sign_in_layout, container, false);
		AnalyticsManager.sendPage("UserAccount.LoggedOut");
		mContext = getActivity();
		customerAccountAPI = new APIRequestCustomerAccount();
		// The cast requires the app's application class to be CampanileApplication.
		application = (CampanileApplication) getActivity().getApplicationContext();
		signIn = (LinearLayout) view.findViewById(R.id.account_sign_in);
		signUp = (LinearLayout) view.findViewById(R.id.account_sign_up);
		forgottenPassword = (TextView) view.findViewById(R.id.account_forgotten_password);
		emailEdit = (EditText) view.findViewById(R.id.account_email);
		passwordEdit = (EditText) view.findViewById(R.id.account_password);
		dialogProgressBar = new ProgressBarAnimationDialog(mContext);

		signIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsManager.sendAction("UserAccount.LoggedOut", "Login");
				signInApiCall(emailEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
			}
		});

		signUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signup = new Intent(getActivity(), SignUpActivity.class);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with SIGN_IN_REQ_CODE.
				startActivityForResult(signup, SIGN_IN_REQ_CODE);
			}
		});

		forgottenPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsManager.sendAction("UserAccount.LoggedOut", "ForgottenPass");
				ForgotPasswordAlertDialogFragment.newInstance(SignInFragment.this).show(getFragmentManager(), "dialog");
			}
		});

		((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.MY_ACCOUNT);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALog.d("Sign in after signup");
		// Only an OK result from the sign-up screen, launched with SIGN_IN_REQ_CODE, is handled.
		// The fields are filled even when an extra is missing. Sign-in runs only when both are
		// present.
		if (requestCode == SIGN_IN_REQ_CODE && resultCode == Activity.RESULT_OK) {
			// These values are used as returned, without the trimming the button path applies.
			String userEmailAccount = data.getStringExtra("userEmailAccount");
			String userPasswordAccount = data.getStringExtra("userPasswordAccount");

			emailEdit.setText(userEmailAccount);
			passwordEdit.setText(userPasswordAccount);

			// If both email and password were returned, request sign in
			if (userEmailAccount != null && userPasswordAccount != null) {
				signInApiCall(userEmailAccount, userPasswordAccount);
			}
		}
	}

	/**
	 * Both arguments must be non-null, since length() is called on them. Empty input shows the
	 * "fill in all fields" message, and a malformed email shows the "email incorrect" message,
	 * both without a network call.
	 */
	private void signInApiCall(final String userEmailAccount, final String userPasswordAccount) {
		if (userEmailAccount.length() > 0 && userPasswordAccount.length() > 0) {

			// For example "user@" fails the pattern and takes the else branch, so no request is
			// built.
			if (android.util.Patterns.EMAIL_ADDRESS.matcher(userEmailAccount).matches()) {

				SignIn signInRequest = new SignIn();
				AuthenticateRequestWithHeader AuthenticateRequestWithHeaderItem = new AuthenticateRequestWithHeader();
				AuthenticateRequestWithHeaderItem.setLogin(userEmailAccount);
				AuthenticateRequestWithHeaderItem.setPassword(userPasswordAccount);
				signInRequest.getBody().setAuth(AuthenticateRequestWithHeaderItem);

				// The request object is turned into the SOAP XML string that signIn sends.
				String signInXML = signInRequest.getXML(getActivity());
				// the request holds the password, so it is not logged
				ALog.d("Sign in request");

				// Loading for sign in call
				dialogProgressBar.show();
				// The banner animation is started only after the dialog is shown.
				dialogProgressBar.getBannerAnimation().start();

				customerAccountAPI.signIn(getActivity(), signInXML, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The progress dialog is dismissed first in both callbacks, so it closes
						// whatever the outcome. A reply after the screen was left is dropped. Messages
						// are committed even once the state is saved, so they wait for the user's
						// return.
						dialogProgressBar.dismiss();
						if (!isAdded()) return;
						// Removes the "soap:" prefix everywhere in the text, so element names such
						// as soap:Envelope become Envelope and can match the names mapped on
						// SignInResponse. Text values containing "soap:" lose it as well.
						response = response.replaceAll("soap:", "");

						ALog.d(response);
						XStream xstream = new XStream();
						// XStream is restricted by default security, and only types under
						// fr.calnevia.campanile.webservices and its subpackages may be built from the
						// XML. SignInResponse lives there. Response classes moved outside that
						// package would be rejected.
						XStream.setupDefaultSecurity(xstream);
						xstream.allowTypesByWildcard(new String[] { "fr.calnevia.campanile.webservices.**" });
						xstream.processAnnotations(SignInResponse.class);

						// fromXML throws if the XML is malformed or names a type outside the
						// allowed package, and nothing here catches that.
						SignInResponse signInResponse = (SignInResponse) xstream.fromXML(response);
						ALog.d(signInResponse.getBody().getAuthenticateResult().getStatus());

						// The status is compared ignoring case: "Authenticated" signs in,
						// "Unknown" shows the bad-credentials message, and any other value shows
						// the generic retry message.
						if (signInResponse.getBody().getAuthenticateResult().getStatus().equalsIgnoreCase("Authenticated")) {

							KioskManager.getInstance(mContext).getAllReservationsSiteIds();

							AnalyticsManager.sendTuneLoginEvent();

							// Keeps the email, password and returned identity fields in the
							// application object.
							application.singIn(userEmailAccount, userPasswordAccount, signInResponse.getBody().getAuthenticateResult().getFirstName(), signInResponse.getBody().getAuthenticateResult().getLastName(), signInResponse.getBody().getAuthenticateResult().getTelephone(),
									signInResponse.getBody().getAuthenticateResult().getNameId());

							// The outcome arrives later through the IAuthenticateTarget callbacks
							// of this fragment, not through a return value.
							Authenticate.authenticateWithPass(signInResponse.getBody().getAuthenticateResult().getLastName(),
									signInResponse.getBody().getAuthenticateResult().getLoyaltyCardNumber(), SignInFragment.this, getActivity().getApplicationContext());
							((HomeActivity) getActivity()).pushFragment(ProfileFragment.newInstance(true), false, true);
							ALog.d(signInResponse.getBody().getAuthenticateResult().getStatus());
						} else if (signInResponse.getBody().getAuthenticateResult().getStatus().equalsIgnoreCase("Unknown")) {

							AccountAlertDialogFragment errorFragment = AccountAlertDialogFragment.newInstance(SignInFragment.this);
							errorFragment.setTitle(getString(R.string.error_title).toUpperCase());
							errorFragment.setMessage(getString(R.string.customerAccountErrorSignIn));
							getFragmentManager().beginTransaction().add(errorFragment, "dialog").commitAllowingStateLoss();
							ALog.d(signInResponse.getBody().getAuthenticateResult().getStatus());
						} else {
							AccountAlertDialogFragment errorFragment = AccountAlertDialogFragment.newInstance(SignInFragment.this);
							errorFragment.setTitle(getString(R.string.error_title).toUpperCase());
							errorFragment.setMessage(getString(R.string.error_try_again_message));
							getFragmentManager().beginTransaction().add(errorFragment, "dialog").commitAllowingStateLoss();
							ALog.d("Error login: " + signInResponse.getBody().getAuthenticateResult().getStatus());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialogProgressBar.dismiss();
						// Runs when the request gets no usable reply, and shows the same generic
						// retry message as an unrecognised status.
						if (!isAdded()) return;
						AccountAlertDialogFragment errorFragment = AccountAlertDialogFragment.newInstance(SignInFragment.this);
						errorFragment.setTitle(getString(R.string.error_title).toUpperCase());
						errorFragment.setMessage(getString(R.string.error_try_again_message));
						getFragmentManager().beginTransaction().add(errorFragment, "dialog").commitAllowingStateLoss();
						ALog.d("Error login: No response");
					}
				});

			} else {
				AccountAlertDialogFragment errorFragment = AccountAlertDialogFragment.newInstance(SignInFragment.this);
				errorFragment.setTitle(getString(R.string.error_title).toUpperCase());
				errorFragment.setMessage(getString(R.string.error_email_incorrect));
				// The two input errors use show() rather than commitAllowingStateLoss, because
				// they run straight from a click or an activity result.
				errorFragment.show(getFragmentManager(), "dialog");
			}

		} else {
			AccountAlertDialogFragment errorFragment = AccountAlertDialogFragment.newInstance(SignInFragment.this);
			errorFragment.setTitle(getString(R.string.error_title).toUpperCase());
			errorFragment.setMessage(getString(R.string.Please_fill_in_all_the_fields));
			errorFragment.show(getFragmentManager(), "dialog");
		}
	}

	/**
	 * Shows the confirmation after a forgotten-password request. It uses the "dialog_alert" tag
	 * rather than "dialog", and is committed even once the state is saved, so it waits for the
	 * user's return.
	 */
	public void onPasswordSent() {
		AccountAlertDialogFragment successFragment = AccountAlertDialogFragment.newInstance(SignInFragment.this);
		successFragment.setTitle(getString(R.string.customerAccountForgottenPasswordUpperCase));
		successFragment.setMessage(getString(R.string.customerAccountForgottenPasswordText));
		getFragmentManager().beginTransaction().add(successFragment, "dialog_alert").commitAllowingStateLoss();
	}

	@Override
	public void forgotPasswordSuccess() {}

	@Override
	public void forgotPasswordError() {}

	@Override
	public void authenticationNetworkError() {}

	@Override
	public void authenticationFailed() {}

	/**
	 * Copies the member details into the current SearchCriteria's reservation data and saves it
	 * through mContext. The reservation data is created if absent, marked as a connected
	 * PassForYou account and stamped with the refresh time.
	 */
	@Override
	public void authenticationSuccess(long helhoNameId, String lastName, String firstName, String email, String phone, String helhoCardType, String companyName, String helhoCardNumber, String corporateId, String loyaltyProgram, long membershipId, String loyaltyPoints,
			String loyaltyStatus) {

		if (mContext != null) {
			SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
			if (searchCriteria.reservationData == null)
				searchCriteria.reservationData = new ReservationData();
			searchCriteria.reservationData.lastName = lastName;
			searchCriteria.reservationData.firstName = firstName;
			// A null email or phone keeps the stored value, while every other field is overwritten
			// even when the new value is null.
			if (email != null)
				searchCriteria.reservationData.email = email;
			if (phone != null)
				searchCriteria.reservationData.phone = phone;
			searchCriteria.reservationData.helhoCardType = helhoCardType;
			searchCriteria.reservationData.helhoNameId = helhoNameId;
			searchCriteria.reservationData.helhoCardNumber = helhoCardNumber;
			searchCriteria.reservationData.companyName = companyName;
			searchCriteria.reservationData.corporateId = corporateId;
			searchCriteria.reservationData.loyaltyProgram = loyaltyProgram;
			searchCriteria.reservationData.membershipId = membershipId;
			searchCriteria.reservationData.loyaltyPoints = loyaltyPoints;
			searchCriteria.reservationData.loyaltyStatus = loyaltyStatus;
			// Records when the member data was last refreshed.
			searchCriteria.reservationData.lastRefreshMember = new Date();
			searchCriteria.reservationData.cardType = CardType.PassForYou;
			searchCriteria.reservationData.connectedAccount = true;

			searchCriteria.save(mContext);

		} else {
			// Without a context nothing is saved and the details are lost.
			ALog.e("Context problem");
		}
	}
}
