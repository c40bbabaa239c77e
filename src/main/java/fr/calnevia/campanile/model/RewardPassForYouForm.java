/*
 * Reward form for the PassForYou card type. setView inflates its layout and stores the login
 * field, card-number field, buttons and panes on the shared RewardFormView. isCompleted and
 * setAuthenticated read those references, so setView must run before either.
 */
package fr.calnevia.campanile.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.view.RewardFormView;

public class RewardPassForYouForm extends RewardForm {

	public RewardPassForYouForm(RewardFormView formView, Context context) {
		super(formView, context);
		mCardType = ReservationData.CardType.PassForYou;
	}

	@Override
	public View setView() {
		// Not attached to mFormView, which only supplies layout params; the caller adds the
		// returned view.
		View formView = LayoutInflater.from(mContext).inflate(R.layout.item_form_passforyou,mFormView , false);
		mFormView.mLogin = (EditText) formView.findViewById(R.id.edit_passforyou_login);
	    mFormView.mPass = (EditText) formView.findViewById(R.id.edit_passforyou_cardnumber);
	    mFormView.mConnect = (Button) formView.findViewById(R.id.button_passforyou_connect);
	    mFormView.mLogout = (Button) formView.findViewById(R.id.button_passforyou_login_logout);
	    mFormView.mLoginView = (LinearLayout) formView.findViewById(R.id.ll_passforyou_login);
	    mFormView.mAuthentView = (LinearLayout) formView.findViewById(R.id.ll_passforyou_authenticate);
	    
	    ((TextView) mFormView.mHandleView.findViewById(R.id.if_form_name_tv))
        .setText(mCardType.getTitle());
	    
		return formView;
	}

	@Override
	public boolean isCompleted() {

		// Both fields must be non-empty; whitespace counts as content.
		return (mFormView.mLogin.getText().length() != 0  && mFormView.mPass.getText().length() != 0);
	}

	/**
	 * Shows last name then first name in the authenticated pane found by setView.
	 */
	@Override
	public void setAuthenticated(ReservationData formData) {
		((TextView) mFormView.mAuthentView.findViewById(R.id.tv_passforyou_login_name)).setText(String.format("%s %s",
				formData.lastName, formData.firstName));

	}

	@Override
	public int getLayoutResId() {
		return R.layout.item_form_passforyou;
	}

}
