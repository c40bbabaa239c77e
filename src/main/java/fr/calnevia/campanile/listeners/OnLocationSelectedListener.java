/*
 * Callback that hands the chosen Location to whoever listens for selections.
 */
package fr.calnevia.campanile.listeners;

import fr.calnevia.campanile.model.Location;

public interface OnLocationSelectedListener {
	public void onLocationSelected(Location location);
}
