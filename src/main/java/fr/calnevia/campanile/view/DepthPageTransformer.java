package fr.calnevia.campanile.view;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * A position of 0 is the current page, -1 one page to the left and 1 one page to the right.
 */
@SuppressLint("NewApi")
public class DepthPageTransformer implements CampanileViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// At position 0.5 on a 400 px page, alpha is 0.5 and translationX is -200. This keeps the
		// page in place while it fades.
		int pageWidth = view.getWidth();

		if (position < -1) {
			// [-Infinity,-1)

			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position <= 0) {
			// [-1,0]
			// Use the default slide transition when moving to the left page
			view.setAlpha(1);
			view.setTranslationX(0);

		} else if (position <= 1) {
			// (0,1]
			// Fade the page out.
			view.setAlpha(1 - position);

			// Counteract the default slide transition
			view.setTranslationX(pageWidth * -position);

		} else {
			// (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);

		}
	}

}
