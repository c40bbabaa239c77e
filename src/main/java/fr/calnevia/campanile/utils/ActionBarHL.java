/*
 * Sets the action bar icon to the menu icon when open is true, otherwise to the back arrow.
 */
package fr.calnevia.campanile.utils;

import android.support.v7.app.ActionBar;

import fr.calnevia.campanile.R;

public class ActionBarHL {
	public static void setActionBarIcon(ActionBar actionBar, boolean open) {
		if(open){
			actionBar.setIcon(R.drawable.ic_menu);
		}else{
			actionBar.setIcon(R.drawable.abc_ic_ab_back_holo_light);
		}
	}
}
