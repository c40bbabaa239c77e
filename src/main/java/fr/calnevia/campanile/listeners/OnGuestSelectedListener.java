/*
 * Parameterless callback that signals a guest selection has been made.
 */
package fr.calnevia.campanile.listeners;

public interface OnGuestSelectedListener {
	void onGuestSelected();
}
