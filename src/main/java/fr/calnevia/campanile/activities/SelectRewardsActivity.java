/*
 * Lets the user attach loyalty cards, a corporate ID, a promo code and a sport-federation flag to
 * the current search. Every choice is written into SearchCriteria.getCurrent(this).reservationData
 * and saved at once. Card logins go out through the static Authenticate calls with this activity
 * as the IAuthenticateTarget, and the result comes back through authenticationSuccess,
 * authenticationFailed or authenticationNetworkError. mCardType records which form started the
 * last request and must still hold it when the callback arrives. mLoading blocks a second login
 * while one is pending.
 */
package fr.calnevia.campanile.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.listeners.OnFormExpandListener;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.ReservationData.CardType;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.Metrics;
import fr.calnevia.campanile.view.RewardFormView;
import fr.calnevia.campanile.webservices.Authenticate;
import fr.calnevia.campanile.webservices.interfaces.IAuthenticateTarget;

import java.util.Date;

public class SelectRewardsActivity extends BaseActivity implements IAuthenticateTarget, OnFormExpandListener {
	
	/**
	 * One form per reward kind: two loyalty cards, the corporate ID and the promo code. The three
	 * card forms share one set of member fields in reservationData.
	 */
	private RewardFormView rewardPassforyou;
	private RewardFormView rewardHelhopro;
	private RewardFormView rewardContract;
	private RewardFormView rewardPromo;
	
	private LinearLayout mProgressBarLayout;
	private ToggleButton toggleButtonSport;
	/**
	 * Written only through setLoading; doLogin drops any call made while it is true.
	 */
	public Boolean mLoading = false;
	
	/**
	 * Set by doLogin before the request and by addPromoCode. Read later by setLoginForm and
	 * authenticationFailed, and stored as reservationData.cardType on success.
	 */
	private CardType mCardType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		this.setupActionBar();
		setContentView(R.layout.screen_select_rewards);
		
		AnalyticsManager.sendPage("Search.Loyalty");
		mProgressBarLayout = (LinearLayout) findViewById(R.id.ssr_progress_bar_layout);
		
		rewardPassforyou = (RewardFormView) findViewById(R.id.ssr_pass_for_you_rl);
		rewardHelhopro = (RewardFormView) findViewById(R.id.ssr_helho_pro_rl);
		rewardContract = (RewardFormView) findViewById(R.id.ssr_corporate_id_rl);
		rewardPromo = (RewardFormView) findViewById(R.id.ssr_promo_code_rl);
		
		rewardPassforyou.init(this, this);
		rewardHelhopro.init(this, this);
		rewardContract.init(this, this);
		rewardPromo.init(this, this);

		toggleButtonSport = (ToggleButton) findViewById(R.id.ssr_sport_federation_tgl);
		// The listener is registered before the saved flag is restored below. If the saved value
		// differs from the current state, setChecked fires this listener, and doSport saves the
		// same value again.
		toggleButtonSport.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateToggleButton(isChecked);
				doSport(isChecked);	
			}
		});
		
		final SearchCriteria criteria = SearchCriteria.getCurrent(this);		
		// reservationData and its Boolean sportFederation may both be null before anything was
		// chosen; in that case the toggle keeps its layout default.
		if(criteria.reservationData!=null && criteria.reservationData.sportFederation!=null){
	    	toggleButtonSport.setChecked(criteria.reservationData.sportFederation);
		}
		// Called directly because the listener fires only on a change of state. An unchanged
		// toggle would otherwise keep the wrong gravity and padding.
		updateToggleButton(toggleButtonSport.isChecked());
		RelativeLayout discoverRL = (RelativeLayout) findViewById(R.id.ssr_discover_rl);
		discoverRL.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendAction("Search.Loyalty", "DiscoverPassForYou");
				Intent intent = new Intent(SelectRewardsActivity.this, CampanileWebActivity.class);
				// Each link of the config chain may be null. A missing link shows a short toast
				// with the error title instead of opening the web page.
				if (CampanileApplication.getInstance() != null && 
    						CampanileApplication.getInstance().getConfigFileDto() != null && 
    						CampanileApplication.getInstance().getConfigFileDto().getResponse() != null && 
    						CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings() != null && 
    						CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview() != null && 
    						CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview().getPassforyou_ad() != null) {
    				
    				intent.putExtra(CampanileWebActivity.URL_PARAM, CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview().getPassforyou_ad());
    				startActivity(intent);
				} else {    
    				Toast.makeText(getApplicationContext(), SelectRewardsActivity.this.getString(R.string.error_title), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Replaces the stock action bar title with a custom header view whose back button closes the
	 * screen.
	 */
	private void setupActionBar() {
		final ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);

		final LayoutInflater inflator = this.getLayoutInflater();
		View customTitleView = inflator.inflate(R.layout.header_title_booking_detail, null);

		final TextView titleText = (TextView) customTitleView.findViewById(R.id.headerTitleText);
		titleText.setText(getString(R.string.your_infos));

		RelativeLayout backButton = (RelativeLayout) customTitleView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		bar.setCustomView(customTitleView);
	}
	
	/**
	 * Keeps the toggle's text on the side opposite its knob. Checked puts the text right with 15dp
	 * of right padding; unchecked mirrors this to the left.
	 */
	private void updateToggleButton(boolean isChecked){		
		if(isChecked){
			toggleButtonSport.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			toggleButtonSport.setPadding(0, 0, Metrics.dpToPx(15), 0);
		} else {
			toggleButtonSport.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			toggleButtonSport.setPadding(Metrics.dpToPx(15), 0, 0, 0);
		}
	}
	
	/**
	 * Starts an asynchronous login for one card form, using its trimmed login and password fields.
	 * The corporate ID sends only the login field. The progress overlay stays up until one of the
	 * authentication callbacks calls setLoading(false).
	 */
	public void doLogin(CardType cardType){
		hideKeyboard();
		if (!mLoading){
			setLoading(true);
			
			mCardType = cardType;
			if (mCardType == CardType.PassForYou){
				Authenticate.authenticateWithPass(rewardPassforyou.mLogin.getText().toString().trim(), rewardPassforyou.mPass.getText().toString().trim(), this, getApplicationContext());
			}
			else if (mCardType == CardType.HelhoPro){
				Authenticate.authenticateWithHeLHoPro(rewardHelhopro.mLogin.getText().toString().trim(), rewardHelhopro.mPass.getText().toString().trim(), this, getApplicationContext());			
			}
			else if (mCardType == CardType.CorporateId){
				Authenticate.authenticateWithCorporateId(rewardContract.mLogin.getText().toString().trim(), this, getApplicationContext());				
			}
		}
	}
	
	/**
	 * The three card types share one identity in reservationData. Logging out of any of them
	 * clears all member fields, including name, email and phone. Any other type, in practice the
	 * promo form, clears only promoCode. Both branches save.
	 */
	public void doLogout(CardType cardType){		
		SearchCriteria criteria = SearchCriteria.getCurrent(this);
		
		if (cardType == CardType.PassForYou || cardType == CardType.HelhoPro || cardType == CardType.CorporateId){
			criteria.reservationData.helhoCardNumber = null;
			criteria.reservationData.helhoCardType = null;
			criteria.reservationData.helhoNameId = 0;
			criteria.reservationData.companyName = null;
			criteria.reservationData.corporateId = null;
			criteria.reservationData.loyaltyProgram = null;
			criteria.reservationData.membershipId = 0;
			criteria.reservationData.loyaltyPoints = null;
			criteria.reservationData.loyaltyStatus = null;
			criteria.reservationData.lastRefreshMember = null;
			criteria.reservationData.cardType = null;
			criteria.reservationData.email = null;
			criteria.reservationData.phone = null;
			criteria.reservationData.firstName = null;
			criteria.reservationData.lastName = null;
			initViews();
			// Only the card branch re-enables the three card forms, undoing the lock set in setLoginForm.
			rewardContract.setEnabledView(true);
			rewardPassforyou.setEnabledView(true);
			rewardHelhopro.setEnabledView(true);
		}
		else {
			criteria.reservationData.promoCode = null;
		}
		criteria.save(this);	
	}
	
	/**
	 * Creates reservationData when absent, so the flag can be stored before any login has
	 * happened.
	 */
	private void doSport(Boolean federation){
		final SearchCriteria criteria = SearchCriteria.getCurrent(this);
		if (criteria.reservationData == null){
			criteria.reservationData = new ReservationData();
		}
		criteria.reservationData.sportFederation = federation;			
		criteria.save(this);
	}
	
	/**
	 * The promo code is not checked with any server. It is saved as typed (trimmed), and
	 * setLoginForm then shows the promo form in its authenticated state. Because mCardType becomes
	 * Promo, a later authentication failure shows no dialog.
	 */
	public void addPromoCode(){
		hideKeyboard();			
		mCardType = CardType.Promo;
		
		final SearchCriteria criteria = SearchCriteria.getCurrent(this);
		if (criteria.reservationData == null){
			criteria.reservationData = new ReservationData();
		}
		
		criteria.reservationData.promoCode = rewardPromo.mLogin.getText().toString().trim();
		criteria.save(this);
		setLoginForm();
	}
	
	/**
	 * For a card type, enables the chosen form and disables the other two card forms, so only one
	 * card can be active. It then hands reservationData to that form to display. Promo touches
	 * only its own form. A null mCardType changes nothing.
	 */
	private void setLoginForm(){
		final SearchCriteria criteria = SearchCriteria.getCurrent(this);
		if (mCardType == CardType.PassForYou){
			rewardPassforyou.setEnabledForm(true);
			rewardHelhopro.setEnabledView(false);
			rewardContract.setEnabledView(false);
			rewardPassforyou.setAuthenticated(criteria.reservationData);
		}
		else if (mCardType == CardType.HelhoPro){
			rewardHelhopro.setEnabledForm(true);
			rewardPassforyou.setEnabledView(false);
			rewardContract.setEnabledView(false);
			rewardHelhopro.setAuthenticated(criteria.reservationData);
		}
		else if (mCardType == CardType.CorporateId){
			rewardContract.setEnabledForm(true);
			rewardPassforyou.setEnabledView(false);
			rewardHelhopro.setEnabledView(false);
			rewardContract.setAuthenticated(criteria.reservationData);
		}
		else if (mCardType == CardType.Promo){
			rewardPromo.setEnabledForm(true);
			rewardPromo.setAuthenticated(criteria.reservationData);
		}
	}
	
	/**
	 * Every callback path must call this with false; otherwise mLoading stays true and doLogin
	 * ignores all later attempts.
	 */
	public void setLoading(Boolean isLoading){
		if (isLoading){
	    	mProgressBarLayout.setVisibility(View.VISIBLE);
	    }
	    else {
	    	mProgressBarLayout.setVisibility(View.GONE);
	    }
		mLoading = isLoading;
	}

	/**
	 * Runs when a login succeeds. It copies the returned member data into reservationData,
	 * creating it if needed. Email and phone are overwritten only when non-null, so values the
	 * user entered earlier survive. All other fields are replaced even by null. lastRefreshMember
	 * is stamped with the current time, and the card type comes from mCardType rather than from
	 * the response.
	 */
	@Override
	public void authenticationSuccess(long helhoNameId, String lastName, String firstName, String email, String phone, String cardType, String companyName, String cardNumber, String corporateId, String loyaltyProgram, long membershipId, String loyaltyPoints, String loyaltyStatus) {
		setLoading(false);
		final SearchCriteria criteria = SearchCriteria.getCurrent(this);
		if (criteria.reservationData == null){
			criteria.reservationData = new ReservationData();
		}
		criteria.reservationData.lastName = lastName;
		criteria.reservationData.firstName = firstName;
		if (email != null){
			criteria.reservationData.email = email;
		}
		if (phone != null){
			criteria.reservationData.phone = phone;
		}
		criteria.reservationData.helhoCardType = cardType;
		criteria.reservationData.helhoNameId = helhoNameId;
		criteria.reservationData.helhoCardNumber = cardNumber;
		criteria.reservationData.companyName = companyName;
		criteria.reservationData.corporateId = corporateId;
		criteria.reservationData.loyaltyProgram = loyaltyProgram;
		criteria.reservationData.membershipId = membershipId;
		criteria.reservationData.loyaltyPoints = loyaltyPoints;
		criteria.reservationData.loyaltyStatus = loyaltyStatus;
		criteria.reservationData.lastRefreshMember = new Date();
		criteria.reservationData.cardType = mCardType;
		criteria.save(this);
		setLoginForm();
	}
	
	/**
	 * Does two things: it sets the window's soft input state to hidden, and, when a view has
	 * focus, it also asks the input method manager to hide the keyboard using that view's window
	 * token.
	 */
	public void hideKeyboard() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = this.getCurrentFocus();
		if (view != null) {  
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Returns true for every item, so all menu selections count as handled; only the home item
	 * closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	    
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
	
	/**
	 * Clears the card and member fields but, unlike doLogout, keeps name, email and phone. The
	 * message depends on mCardType: PassForYou and HelhoPro share one text, CorporateId has its
	 * own, and any other value shows nothing.
	 */
	@Override
	public void authenticationFailed() {
		setLoading(false);
		final SearchCriteria criteria = SearchCriteria.getCurrent(this);
		if (criteria.reservationData == null){
			criteria.reservationData = new ReservationData();
		}
		criteria.reservationData.helhoCardNumber = null;
		criteria.reservationData.helhoCardType = null;
		criteria.reservationData.helhoNameId = 0;
		criteria.reservationData.companyName = null;
		criteria.reservationData.corporateId = null;
		criteria.reservationData.loyaltyProgram = null;
		criteria.reservationData.membershipId = 0;
		criteria.reservationData.loyaltyPoints = null;
		criteria.reservationData.loyaltyStatus = null;
		criteria.reservationData.lastRefreshMember = null;
		criteria.reservationData.cardType = null;
		criteria.save(this);
		
		if (mCardType == CardType.PassForYou || mCardType == CardType.HelhoPro){
			showInvalidDataDialog(this.getString(R.string.invalid_reward_data));
		}
		else if (mCardType == CardType.CorporateId){
			showInvalidDataDialog(this.getString(R.string.invalid_id_number));
		}
	}

	private void initViews() {
		rewardPassforyou.setEnabledForm(false);
		rewardHelhopro.setEnabledForm(false);
		rewardContract.setEnabledForm(false);
	}

	/**
	 * Reuses the booking-form error layout in a dialog without a title bar. The OK button only
	 * cancels the dialog.
	 */
	private void showInvalidDataDialog(String customText) {
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_booking_form_error);
        
        TextView cardInvalidTitleTV = (TextView) dialog.findViewById(R.id.dbfe_title_tv);
        cardInvalidTitleTV.setText(R.string.error_title);
        
        TextView cardInvalidSubTitleTV = (TextView) dialog.findViewById(R.id.dbfe_subtitle_tv);
        cardInvalidSubTitleTV.setText(customText);
        
        Button cardInvalidCloseBtn = (Button) dialog.findViewById(R.id.dbfe_ok_btn);
        cardInvalidCloseBtn.setOnClickListener(new OnClickListener() {     
			@Override
			public void onClick(View v) {
				dialog.cancel();				
			}
		});
        dialog.show();
	}
	
	@Override
    public void authenticationNetworkError() {
    	setLoading(false);
    }

	/**
	 * Required by IAuthenticateTarget; this screen starts no password reset, so both handlers do
	 * nothing.
	 */
	@Override
	public void forgotPasswordSuccess() {
	}

	@Override
	public void forgotPasswordError() {
	}

	@Override
	public void onFormExpandListener(CardType cardType) {
		if (cardType == CardType.PassForYou){
			rewardHelhopro.collapseForm();
			rewardContract.collapseForm();
			rewardPromo.collapseForm();
		}
		else if (cardType == CardType.HelhoPro){
			rewardPassforyou.collapseForm();
			rewardContract.collapseForm();
			rewardPromo.collapseForm();
		}
		else if (cardType == CardType.CorporateId){
			rewardPassforyou.collapseForm();
			rewardHelhopro.collapseForm();
			rewardPromo.collapseForm();
		}
		else if (cardType == CardType.Promo){
			rewardPassforyou.collapseForm();
			rewardHelhopro.collapseForm();
			rewardContract.collapseForm();
		}
	}
	
}
