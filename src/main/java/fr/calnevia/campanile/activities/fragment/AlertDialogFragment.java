/*
 * Shows a title and message with OK and close buttons, both of which dismiss the box and hide the
 * keyboard. Callers set the title and message through the setters before showing it.
 * onSaveInstanceState stores them and onCreate restores them, so the text survives the fragment
 * being recreated. An optional argument decides whether the soft keyboard is forced visible. The
 * host must be a HomeActivity, because every dismiss path and teardown callback casts to it.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;

public class AlertDialogFragment extends DialogFragment {

	/**
	 * Argument key read in onCreate; it is only written by the two-argument newInstance.
	 */
	private static final String ARG_DISPLAY_KEYBOARD = "arg_display_keyboard";
	private static final String STATE_TITLE = "state_title";
	private static final String STATE_MESSAGE = "state_message";

	private LinearLayout okButton;
	private ImageView close_x_button;
	private TextView titleText;
	private TextView messageText;
	private String title;
	private String message;
	private boolean mMustDisplayKeyboard;

	public static AlertDialogFragment newInstance(Fragment fragment) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setTargetFragment(fragment, 0);
		return dialog;
	}

	/**
	 * Unlike the one-argument form, this stores an argument bundle, so the keyboard choice
	 * survives recreation.
	 */
	public static AlertDialogFragment newInstance(Fragment fragment, boolean displayKeyboard) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setTargetFragment(fragment, 0);

		Bundle args = new Bundle();
		args.putBoolean(ARG_DISPLAY_KEYBOARD, displayKeyboard);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instances created without arguments display the keyboard by default
		Bundle args = getArguments();
		// A bundle that lacks the key also gives true, so only an explicit false turns the
		// keyboard off.
		mMustDisplayKeyboard = args == null || args.getBoolean(ARG_DISPLAY_KEYBOARD, true);

		// Restores the title and message on recreation, because they are plain fields and not
		// arguments.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(STATE_TITLE);
			message = savedInstanceState.getString(STATE_MESSAGE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null title or message values are written as they are and read back the same way.
		outState.putString(STATE_TITLE, title);
		outState.putString(STATE_MESSAGE, message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		View view = inflater.inflate(R.layout.alert_dialog, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// When false, the window keeps its default soft-input mode.
		if (mMustDisplayKeyboard) {
			getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		okButton = (LinearLayout) view.findViewById(R.id.sshf_ok);
		close_x_button = (ImageView) view.findViewById(R.id.close_x_button);
		titleText = (TextView) view.findViewById(R.id.alertTitle);
		messageText = (TextView) view.findViewById(R.id.alertMessage);

		// Title and message are read only here, so setters called after the view exists do not
		// change the displayed text.
		titleText.setText(title);
		messageText.setText(message);

		//Kills dialog on close x button click
		close_x_button.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {
				// Dismisses first and then hides the keyboard through the host activity; the OK
				// handler below does the same.
				getDialog().dismiss();
				((HomeActivity) getActivity()).hideKeyboard();
			}
		});

		//Kills dialog on OK button click
		okButton.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {
				getDialog().dismiss();
				((HomeActivity) getActivity()).hideKeyboard();
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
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

	public String getTitle() {
		return title;
	}

	/**
	 * Must be called before the dialog is shown to take effect, since onCreateView copies the
	 * value once.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
