/*
 * Callback that reports which reservation card type's form was expanded.
 */
package fr.calnevia.campanile.listeners;

import fr.calnevia.campanile.model.ReservationData;

public interface OnFormExpandListener {
	public void onFormExpandListener(ReservationData.CardType cardType);
}
