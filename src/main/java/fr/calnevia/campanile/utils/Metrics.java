/*
 * Converts dp to px with the system density, rounding to nearest: 3 dp at density 1.5 gives 5 px.
 */
package fr.calnevia.campanile.utils;

import android.content.res.Resources;

/**
 * Screen unit conversions.
 */
public class Metrics {
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
