/*
 * Shows a form for editing a customer's name, phone number, email and password, and checks it on
 * the device. onCreate builds the action bar, the web-service client, the progress dialog and the
 * alert fragment, then setUpLayout binds the fields and the validate button. A click runs
 * AreAllFieldsCorrect, which gathers every failed check into one message and shows it in the alert
 * fragment. Only when all checks pass does the click start the progress banner and build the
 * register objects. registrationSucceeded is shared with doSomething, which closes the screen only
 * when that flag is true.
 */
package fr.calnevia.campanile.activities.account;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.fragment.account.AccountAlertDialogFragment;
import fr.calnevia.campanile.listeners.OnChangeSomethingListener;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.customeraccount.api.APIRequestCustomerAccount;
import fr.calnevia.campanile.webservices.customeraccount.entity.register.Register;

import java.util.ArrayList;

/**
 * Acts as an OnChangeSomethingListener, whose doSomething decides whether to leave the screen.
 */
public class ModifyAccountActivity extends ActionBarActivity implements OnChangeSomethingListener{
	
	private EditText firstName;
	private EditText lastName;
	private EditText phoneNumber;
	private EditText currentEmail;
	private EditText newEmail;
	private EditText newPassword;
	private EditText currentPassword;
	private EditText confirmNewEmail;
	private EditText confirmNewPassword;
	private LinearLayout confirmValidation;
	
	private APIRequestCustomerAccount customerAccountAPI;
	private ProgressBarAnimationDialog dialogProgressBar;
	private boolean registrationSucceeded = false;
	private AccountAlertDialogFragment accountAlertDialogFragment;
	/**
	 * Lower bound on password length, applied to both the current and the new password. A
	 * 5-character entry fails and a 6-character entry passes, and the same number is printed in
	 * the error text.
	 */
	private static final int MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_modify_account);
		setupActionBar();
		customerAccountAPI = new APIRequestCustomerAccount();
		dialogProgressBar = new ProgressBarAnimationDialog(this);
		// The fragment is created once and reused; AreAllFieldsCorrect only changes its title and
		// message before each show.
		accountAlertDialogFragment = new AccountAlertDialogFragment(this);
		setUpLayout();
	}
	@Override
	public void onStop() {
		// The progress banner is dismissed whenever the screen stops, so it is not left showing
		// when the user comes back.
		dialogProgressBar.dismiss();
		super.onStop();
	}
	
    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {        
        final ActionBar actionBar = getSupportActionBar();
        // Home, up and the default title are switched off so that only the custom header view
        // appears.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        final View customActionBarView = getLayoutInflater().inflate(R.layout.header_title_booking_detail, null);
        // set your desired layout
        TextView title = (TextView)customActionBarView.findViewById(R.id.headerTitleText);
        title.setText(getString(R.string.customerAccountModifyTitle));
        
        // The back area in the custom header just closes the activity, and nothing typed is kept.
        RelativeLayout backButton = (RelativeLayout)customActionBarView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        actionBar.setCustomView(customActionBarView);
    }
    
    public void setUpLayout(){
    	
    	firstName = (EditText) findViewById(R.id.first_name);
    	lastName = (EditText) findViewById(R.id.last_name);
    	phoneNumber = (EditText) findViewById(R.id.phone_number);
    	currentEmail = (EditText) findViewById(R.id.user_email);
    	newEmail = (EditText) findViewById(R.id.new_email);
    	confirmNewEmail = (EditText) findViewById(R.id.confirm_email);
    	currentPassword = (EditText) findViewById(R.id.current_password);
    	newPassword = (EditText) findViewById(R.id.new_password);
    	confirmNewPassword = (EditText) findViewById(R.id.confirm_password);   
    	// The fields must be bound here before any click, because AreAllFieldsCorrect reads every
    	// one of them.
    	confirmValidation = (LinearLayout) findViewById(R.id.validateRegistration);

    	confirmValidation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Validation shows its own error dialog, so a failed check simply stops here and
				// the progress banner is never shown.
				if (!AreAllFieldsCorrect())
					return;

				dialogProgressBar.show();
				dialogProgressBar.getBannerAnimation().start();

				Register userChangesRegister = new Register();
				Register.RegisterRequest registerRequest = new Register.RegisterRequest();
			}
    		
    		
    	});
    	
    }
    
    /**
     * 
     * @return true if all fields are filled in and valid; otherwise an error dialog is shown
     */
    public boolean AreAllFieldsCorrect(){
        
    	// Builds the message in two parts. Fixed sentences cover empty or mismatched fields, then
    	// one sentence lists each field whose format is wrong, and both parts are joined into one
    	// dialog.
    	StringBuilder errorMsgBuilder = new StringBuilder();
		boolean isAnythingWrong = false;
	
     	// Each field gets an emptiness flag first. The email and password checks below run only
     	// when the matching flag is false.
     	boolean error0_emptyField = dataIsEmpty(firstName.getText().toString());
     	boolean error1_emptyField = dataIsEmpty(lastName.getText().toString());
     	boolean error2_emptyField = dataIsEmpty(currentEmail.getText().toString());
     	boolean error3_emptyField = dataIsEmpty(newEmail.getText().toString());
     	boolean error4_emptyField = dataIsEmpty(confirmNewEmail.getText().toString());
     	boolean error5_emptyField = dataIsEmpty(currentPassword.getText().toString());
     	boolean error6_emptyField = dataIsEmpty(newPassword.getText().toString());
     	boolean error7_emptyField = dataIsEmpty(confirmNewPassword.getText().toString());
     	boolean error8_emptyField = dataIsEmpty(phoneNumber.getText().toString());

     	// Names must contain letters only, so "Anne Marie" fails on the space and "Jean-Pierre"
     	// fails on the hyphen. An empty name passes this test and is caught by its emptiness flag
     	// instead. The phone number is rejected only when it contains a letter: "06 12 34" passes
     	// and "06 12 ab" fails.
     	boolean error0_firstName = ! isAlpha(firstName.getText().toString());
     	boolean error1_lastName = ! isAlpha(lastName.getText().toString());
     	boolean error2_phoneNumber = hasAtLeastOneAlpha(phoneNumber.getText().toString());

     	boolean error3_emailWrong = false;
     	boolean error4_emailWrong = false;
    	boolean error5_emailWrong = false;
     	
     	if( ! error2_emptyField ){
    		error3_emailWrong = ! Patterns.EMAIL_ADDRESS.matcher(currentEmail.getText().toString()).matches();
    	}
     	if( ! error3_emptyField ){
    		error4_emailWrong = ! Patterns.EMAIL_ADDRESS.matcher(newEmail.getText().toString()).matches();
    	}
     	if( ! error4_emptyField ){
    		error5_emailWrong = ! Patterns.EMAIL_ADDRESS.matcher(confirmNewEmail.getText().toString()).matches();
    	}

    	boolean error6_emailNotMatching = false;
     	
     	if( ! error3_emptyField ){
    		error6_emailNotMatching = !(newEmail.getText().toString().equalsIgnoreCase(confirmNewEmail.getText().toString()));
    	}
     	
     	boolean error5_passwordShort = false;
     	boolean error6_passwordShort = false;
     	boolean error7_passwordNotMatching = false;

    	if( ! error5_emptyField ){
    		// The current password must also meet the minimum length.
    		error5_passwordShort = (currentPassword.getText().toString().length() < MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD);
    	}
    	if( ! error6_emptyField ){
    		error6_passwordShort = (newPassword.getText().toString().length() < MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD);
    	}
    	// The confirmation is compared only when a new password is given, and the comparison
    	// is case-sensitive.
    	if( ! error6_emptyField ){
    		error7_passwordNotMatching = !(newPassword.getText().toString().equals(confirmNewPassword.getText().toString()));
    	}
    	    	
    	// A new value and its confirmation must be either both filled in or both left empty
     	if(error0_emptyField || error1_emptyField || error2_emptyField || error5_emptyField || (error3_emptyField != error4_emptyField) || (error6_emptyField != error7_emptyField) || error8_emptyField ){
     		// The message parts are appended one after another, with nothing added between them.
     		errorMsgBuilder.append(getString(R.string.Please_fill_in_all_the_fields));
     		isAnythingWrong = true;
     	}
    	
    	if(error6_emailNotMatching){
    		errorMsgBuilder.append(getString(R.string.Email_confirmation_is_wrong));
			isAnythingWrong  = true;
    	}

    	if(error7_passwordNotMatching){
    		errorMsgBuilder.append(getString(R.string.Password_confirmation_is_wrong));
			isAnythingWrong  = true;
    	}
    	
    	// Format errors are collected in display order, which differs from field order: the
    	// current email and current password come before the new email, its confirmation and the
    	// new password.
    	ArrayList <String> errors = new ArrayList<String>();
    	if (error0_firstName){
    		errors.add("first name");
    	}
    	if (error1_lastName){
    		errors.add("last name");
    	}
    	if (error2_phoneNumber){
    		errors.add("phone number");
    	}
    	if (error3_emailWrong){
    		errors.add("current email");
    	}
    	if (error5_passwordShort){
    		errors.add("password (min " + MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD + " characters)");
    	}
    	if (error4_emailWrong){
    		errors.add("new email");
    	}
    	if (error5_emailWrong){
    		errors.add("confirm email");
    	}
    	if (error6_passwordShort){
    		errors.add("new password (min " + MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD + " characters)");
    	}
    	
    	StringBuilder errors_details_Msg_Builder = new StringBuilder();
    	
    	// Joins the names into one sentence. With three entries the text is "Your " + first +
    	// ListSeparator + second + ListAnd + third + " are incorrect.". With one entry it ends in
    	// " is incorrect." instead.
    	if(errors.size() > 0){
    		isAnythingWrong = true;
    		errors_details_Msg_Builder.append("Your ");
			for (int counter = 0; counter < errors.size(); counter++){
    			if( counter > 0){
    				if(counter == errors.size() - 1){
    					errors_details_Msg_Builder.append(getString(R.string.ListAnd));
    				} else {
    	    			errors_details_Msg_Builder.append(getString(R.string.ListSeparator));
    				}
    			}
    			errors_details_Msg_Builder.append(errors.get(counter));
    			if(counter == errors.size() - 1){
    				if(errors.size() > 1 ){
    	    			errors_details_Msg_Builder.append(" are incorrect.");
    				} else {
        	    			errors_details_Msg_Builder.append(" is incorrect.");
    				}
    			}
    		}
    	}
    	
		errorMsgBuilder.append(errors_details_Msg_Builder.toString());

		if(isAnythingWrong){
			registrationSucceeded = false;
			accountAlertDialogFragment.setTitle("Error");
			// Underscores in the combined message are turned into spaces before it is shown.
			accountAlertDialogFragment.setMessage(errorMsgBuilder.toString().replace("_", " "));
			accountAlertDialogFragment.show(getSupportFragmentManager(), "dialog");
		} 
		// True only when no check failed; otherwise the dialog has already been shown.
		return !isAnythingWrong;
    }

    /**
     * A string counts as empty unless it holds a letter or a digit. So null, "", "   " and "-."
     * are all empty, while " a" is not.
     */
    private static boolean dataIsEmpty(String str){
		// Default result is true, since the string will be returned false only as soon as
		// at least one letter or digit is encountered
		boolean result = true; 
		if(str == null){
			return result;
		} else {
			int length = str.length();
			for(int i = 0; i < length; i++){
				if(Character.isLetterOrDigit(str.charAt(i))){
					result = false;
					break;
				}
			}
			return result;			
		}					
    }
    /**
     * Returns true as soon as one digit is found; null and empty strings give false.
     */
    public boolean cDigit(String str){
		boolean result = false;
        if(null == str || str.isEmpty())
			return result;
        char ch[] = str.toCharArray();
        for (char c : ch) {
            if (Character.isDigit(c)) {    
                result = true;
                break;
            }
        }
        return result;  
    }
    /**
     * Every character must be a letter. An empty string has nothing to fail and returns true. The
     * loop does not stop at the first non-letter, so it always scans the whole string.
     */
    public boolean isAlpha(String str)
    {
    	boolean result = true;
        char[] chars = str.toCharArray();

        for (char c : chars) {
            if(!Character.isLetter(c)) {
            	//If there's at least one non-letter character in the string
                result = false;
            }
        }
        return result;
    }
    /**
     * Stops at the first letter. A string with no letters, including an empty one, gives false.
     */
    public boolean hasAtLeastOneAlpha(String str){
    	boolean result = false;
        char[] chars = str.toCharArray();

        for (char c : chars) {
            if(Character.isLetter(c)) {
            	//If there's at least one letter in the string
            	result = true;
            	break;
            }
        }
        return result;    	
    }
    
	@Override
	public void doSomething() {
		// Leaves the screen only when registrationSucceeded is true; the validation path in this
		// class sets it to false whenever a check fails.
		if(registrationSucceeded){
			finish();
		}
		
	}
    

}
