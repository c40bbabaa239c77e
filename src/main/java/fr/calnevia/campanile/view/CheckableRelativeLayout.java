/*
 * A list row implementing Checkable whose checked state is stored only as the visibility of the
 * selection icon, with the name shown bold when checked. Child views are looked up in
 * onFinishInflate, so isChecked and toggle need inflation to be finished first. setChecked changes
 * nothing while the icon is missing.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private ImageView ivSelected;
	private TextView name;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ivSelected = (ImageView) findViewById(R.id.ivSelected);
		name = (TextView) findViewById(R.id.name);
	}

	@Override
	public boolean isChecked() {

		// INVISIBLE and GONE both count as unchecked.
		return ivSelected.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setChecked(boolean checked) {
		if (ivSelected != null) {
			if (checked) {
				ivSelected.setVisibility(View.VISIBLE);
				name.setTypeface(null, Typeface.BOLD);
			} else {
				ivSelected.setVisibility(View.INVISIBLE);
				name.setTypeface(null, Typeface.NORMAL);
			}
		}
		// Called even when ivSelected is null, so state-based drawables still update.
		refreshDrawableState();

	}

	@Override
	public void toggle() {

		if (ivSelected.getVisibility() == View.VISIBLE) {
			ivSelected.setVisibility(View.INVISIBLE);
			name.setTypeface(null, Typeface.NORMAL);
		} else {
			ivSelected.setVisibility(View.VISIBLE);
			name.setTypeface(null, Typeface.BOLD);
		}

	}
}
