/*
 * Collects a last name and confirmation number so the target fragment can add an existing booking
 * to its list. The target must be a BookingsHomeFragment inside a HomeActivity, because every
 * handler casts to those types. onCreateView fills the fields from values the target holds and
 * shows the error text when the static flag is set. Cancel and close clear those values and ask
 * the target to refresh. OK checks the input and the network, then hands the data to the target
 * and starts GetReservations.runAndAdd. Every teardown callback hides the keyboard.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.listeners.onBookingAddedListener;
import fr.calnevia.campanile.webservices.GetReservations;

public class AddBookingDialogFragment extends DialogFragment {
	private Fragment fragment;

	private LinearLayout okButton;
	private LinearLayout cancelButton;
	private ImageView close_x_button;

	private EditText lastName;
	private EditText confirmationNum;

	/**
	 * Static, so one value is shared by every instance: the latest newInstance call sets it and
	 * each onCreateView reads it.
	 */
	private static boolean invalidData;
	private TextView invalidDataMessage;

	public static AddBookingDialogFragment newInstance(onBookingAddedListener listener, boolean invalidData) {
		AddBookingDialogFragment dialog = new AddBookingDialogFragment();
		// The listener is cast to Fragment, and later to BookingsHomeFragment, so the caller must
		// pass an object that is both.
		dialog.setTargetFragment((Fragment) listener, 0 );
		AddBookingDialogFragment.invalidData = invalidData;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		View view = inflater.inflate(R.layout.add_booking_dialog, container, false);
		// Read once here; all three click handlers act on this reference.
		fragment = getTargetFragment();
		// A colour of 0 is fully transparent, so only the inflated layout's own background is
		// drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		cancelButton = (LinearLayout) view.findViewById(R.id.sshf_cancel);
		okButton = (LinearLayout) view.findViewById(R.id.sshf_ok);
		close_x_button = (ImageView) view.findViewById(R.id.close_x_button);
		
		lastName = (EditText) view.findViewById(R.id.sshf_last_name_edit);
		// Fills in the values kept by the target fragment. The cancel handlers reset them to empty
		// strings, so after a cancel the fields open blank.
		lastName.setText(((BookingsHomeFragment) fragment).getLstNameBookingAdded());
		// Forces upper-case input for the last name.
		lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		
		confirmationNum = (EditText) view.findViewById(R.id.sshf_confirmation_num_edit);
		confirmationNum.setText(((BookingsHomeFragment) fragment).getConNumBookingAdded());

		invalidDataMessage = (TextView) view.findViewById(R.id.invalid_data);
		// When the flag is false the message keeps the visibility set in the layout.
		if (invalidData) {
			invalidDataMessage.setVisibility(View.VISIBLE);
		}

		//Kills dialog on close x button click
		close_x_button.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {
				// The close and cancel handlers do the same work: both send the same Cancel
				// action, clear the stored values and set refresh to true.
				AnalyticsManager.sendAction("Bookings.List.Add", "Cancel");
				((BookingsHomeFragment) fragment).setLstNameBookingAdded("");
				((BookingsHomeFragment) fragment).setConNumBookingAdded("");
				((BookingsHomeFragment) fragment).setRefreshReservation(true);
				getDialog().dismiss();
				((HomeActivity) getActivity()).hideKeyboard();
			}
		});
		
		//Kills dialog on cancel button click
		cancelButton.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {
				AnalyticsManager.sendAction("Bookings.List.Add", "Cancel");
				((BookingsHomeFragment) fragment).setLstNameBookingAdded("");
				((BookingsHomeFragment) fragment).setConNumBookingAdded("");
				((BookingsHomeFragment) fragment).setRefreshReservation(true);
				getDialog().dismiss();
				((HomeActivity) getActivity()).hideKeyboard();
			}
		});
		
		//Returns back to the booking list, launching the async task to process the booking found
		okButton.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {
				AnalyticsManager.sendAction("Bookings.List.Add", "Ok");
				// Trims the name and collapses runs of spaces, so "  Le   Roy " becomes "Le Roy".
				// The number is only trimmed.
				String lastNameString = lastName.getText().toString().trim().replaceAll(" +", " ");
				String confirmationNumString = confirmationNum.getText().toString().trim();

				// Both fields must be non-empty after trimming. Otherwise the dialog stays open
				// and shows the fill-in message.
				if (lastNameString.length() > 0 && confirmationNumString.length() > 0) {
					// Without a network the add dialog stays open behind an error alert, so the
					// user can retry with the same input.
					if(CampanileApplication.getInstance().isNetworkAvailable(  )) {
						((BookingsHomeFragment) fragment).onBookingAdded(lastNameString, confirmationNumString);
						((BookingsHomeFragment) fragment).startDialogProgressBar();
						((BookingsHomeFragment) fragment).setRefreshReservation(false);
						// Runs only after the target has recorded the values, started its progress
						// dialog and set refresh to false.
						GetReservations.runAndAdd(lastNameString, confirmationNumString, getActivity(), true);
						((HomeActivity) getActivity()).hideKeyboard();
						getDialog().dismiss();
					} else {
						((HomeActivity) getActivity()).hideKeyboard();
						// The alert is aimed at the same target fragment as this dialog.
						AlertDialogFragment dialog = AlertDialogFragment.newInstance(fragment);
						dialog.setTitle(getString(R.string.error_title));
						dialog.setMessage(getString(R.string.error_try_again_message));
						dialog.show(getFragmentManager(), "dialog");
					}
				} else {
					// Replaces any invalid-data text shown on open with the fill-in prompt.
					invalidDataMessage.setText(getString(R.string.addBookingFill));
					invalidDataMessage.setVisibility(View.VISIBLE);
				}
			}
		});

		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before content is added, so it is requested
		// here as well as in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden in each of the three teardown callbacks, whichever one the
		// dismissal reaches.
		super.onDestroy();
		((HomeActivity) getActivity()).hideKeyboard();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((HomeActivity) getActivity()).hideKeyboard();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((HomeActivity) getActivity()).hideKeyboard();
	}
}
