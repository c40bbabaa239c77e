/*
 * Asks the user to confirm signing out, in a dialog with no title and a transparent window
 * background. The close button and the cancel button only dismiss it, while the confirm button
 * dismisses it and calls signOut on the target fragment. Create it through newInstance with a
 * ProfileFragment as target, because the confirm handler casts the target to that class.
 */
package fr.calnevia.campanile.activities.fragment.account;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.calnevia.campanile.R;

public class SignOutAlertDialogFragment extends DialogFragment {

	private LinearLayout yes, no;
	private ImageView close_x_button;

	public static SignOutAlertDialogFragment newInstance(Fragment target) {
		SignOutAlertDialogFragment fragment = new SignOutAlertDialogFragment();
		fragment.setTargetFragment(target, 0);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.alert_dialog_sign_out, container, false);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestFeature must be called before the dialog's content is set, which DialogFragment
		// does only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		yes = (LinearLayout) view.findViewById(R.id.sshf_ok);
		close_x_button = (ImageView) view.findViewById(R.id.close_x_button);
		no = (LinearLayout) view.findViewById(R.id.sshf_cancel);

		close_x_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and the target is still read afterwards to call
				// signOut.
				getDialog().dismiss();
				((ProfileFragment) getTargetFragment()).signOut();
			}
		});

		return view;
	}
}
