/*
 * Lets the user pick how many adults and children to search for, starting from the current
 * SearchCriteria and writing back to it only when the confirm button is pressed. While the dialog
 * is open the counts live in the two text views. Each plus or minus tap parses them, changes one,
 * and enables or disables buttons so that adults stay at least 1, children at least 0, and the
 * total at most 4. The listener given to setListener is told after the criteria change and is
 * dropped on dismiss.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.listeners.OnGuestSelectedListener;
import fr.calnevia.campanile.model.SearchCriteria;

public class GuestDialogFragment extends DialogFragment {
	
	private TextView mAdultCountText;
	private TextView mChildrenCountText;
	
	private ImageView mAdultPlusButton;
	private ImageView mAdultMinusButton;
	
	private ImageView mChildrenPlusButton;
	private ImageView mChildrenMinusButton;
	
	private OnGuestSelectedListener mListener;
	
	public static GuestDialogFragment newInstance() {
		return new GuestDialogFragment();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final View view = inflater.inflate(R.layout.dialog_guest, container, false);
		final SearchCriteria searchCriteria = SearchCriteria.getCurrent(getActivity());

		mAdultCountText = (TextView) view.findViewById(R.id.dg_adult_count);
		mAdultPlusButton = (ImageView) view.findViewById(R.id.dg_adult_plus);
		mAdultMinusButton = (ImageView) view.findViewById(R.id.dg_adult_minus);
		mChildrenCountText = (TextView) view.findViewById(R.id.dg_children_count);
		mChildrenPlusButton = (ImageView) view.findViewById(R.id.dg_children_plus);
		mChildrenMinusButton = (ImageView) view.findViewById(R.id.dg_children_minus);
		
		Button validButton = (Button) view.findViewById(R.id.dg_valid_bt);
		validButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm button is the only place the criteria change; cancelling leaves them
				// as they were.
				searchCriteria.adults = Integer.parseInt(mAdultCountText.getText().toString());
				searchCriteria.children = Integer.parseInt(mChildrenCountText.getText().toString());
				if (mListener != null) {
					mListener.onGuestSelected();
				}
				AnalyticsManager.sendAction("Search.Guests", "Ok");
				// The listener runs before dismiss because onDismiss clears mListener.
				dismiss();
			}
		});
		
		mAdultCountText.setText(String.valueOf(searchCriteria.adults));
		mChildrenCountText.setText(String.valueOf(searchCriteria.children));

		// at most 4 guests in total
		if (searchCriteria.adults + searchCriteria.children >= 4) {
			mAdultPlusButton.setEnabled(false);
			mChildrenPlusButton.setEnabled(false);
		}
		
		// Minus buttons start disabled at their floors: one adult, zero children.
		if (searchCriteria.adults <= 1) {
			mAdultMinusButton.setEnabled(false);
		}
		
		if (searchCriteria.children <= 0) {
			mChildrenMinusButton.setEnabled(false);
		}
		
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the shown counts on each tap, so the text views are the only record of
				// the current values.
				int adults = Integer.parseInt(mAdultCountText.getText().toString());
				int children = Integer.parseInt(mChildrenCountText.getText().toString());
				
				switch (v.getId()) {
				case R.id.dg_adult_plus:
					adults++;
					// Reaching a total of 4 disables both plus buttons; with 2 adults and 1 child,
					// an adult tap gives 3 + 1 = 4.
					if (adults + children == 4) {
						mAdultPlusButton.setEnabled(false);
						mChildrenPlusButton.setEnabled(false);
					}
					mAdultMinusButton.setEnabled(true);
					mAdultCountText.setText(String.valueOf(adults));
					break;
					
				case R.id.dg_adult_minus:
					adults--;
					if (adults <= 1) {
						mAdultMinusButton.setEnabled(false);
					}
					// Any decrement drops the total below the cap, so both plus buttons come back
					// on.
					mAdultPlusButton.setEnabled(true);
					mChildrenPlusButton.setEnabled(true);
					mAdultCountText.setText(String.valueOf(adults));
					break;
					
				case R.id.dg_children_plus:
					children++;
					if (adults + children == 4) {
						mAdultPlusButton.setEnabled(false);
						mChildrenPlusButton.setEnabled(false);
					}
					mChildrenMinusButton.setEnabled(true);
					mChildrenCountText.setText(String.valueOf(children));
					break;
					
				case R.id.dg_children_minus:
					children--;
					if (children <= 0) {
						mChildrenMinusButton.setEnabled(false);
					}
					mAdultPlusButton.setEnabled(true);
					mChildrenPlusButton.setEnabled(true);
					mChildrenCountText.setText(String.valueOf(children));
					break;

				default:
					break;
				}
				
			}
		};
		
		mAdultPlusButton.setOnClickListener(clickListener);
		mAdultMinusButton.setOnClickListener(clickListener);
		mChildrenPlusButton.setOnClickListener(clickListener);
		mChildrenMinusButton.setOnClickListener(clickListener);
		
		// The title feature has to be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    return view;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		AnalyticsManager.sendAction("Search.Guests", "Cancel");
		super.onCancel(dialog);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clears the listener on each dismissal, so a caller must set it again before showing the
		// dialog again.
		mListener = null;
	}
	
	public void setListener(OnGuestSelectedListener listener) {
		mListener = listener;
	}
}
