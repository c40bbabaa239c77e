/*
 * Base for a reward-card form: subclasses inflate their layout into the shared RewardFormView,
 * report completion, show the authenticated member and set mCardType.
 */
package fr.calnevia.campanile.model;

import android.content.Context;
import android.view.View;

import fr.calnevia.campanile.view.RewardFormView;

public abstract class RewardForm {

	Context mContext;
	RewardFormView mFormView;
	ReservationData.CardType mCardType;
	
	public RewardForm(RewardFormView formView, Context context) {
		this.mContext = context;
		this.mFormView = formView;
	}

	public abstract View setView();

	public abstract boolean isCompleted();
	
	public abstract void setAuthenticated(ReservationData formData);
	
	public abstract int getLayoutResId();
	
}
