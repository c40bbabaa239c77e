/*
 * Dialog that asks the user to confirm a booking cancellation. Its cancel button calls the
 * listener set through setonCancelBookingListener and then closes the dialog; its dismiss button
 * only closes it. The window is shown with no title and a transparent background.
 */
package fr.calnevia.campanile.activities.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import fr.calnevia.campanile.R;

public class ConfirmCancelBookingDialogFragment extends DialogFragment
{

    private OnCancelBooking mListener;
    public interface OnCancelBooking
    {
        public void onCancelClick();
    }


    /**
     * Must be called before the user taps the cancel button, since that click calls the listener
     * directly.
     */
    public void setonCancelBookingListener(OnCancelBooking listener)
    {
        mListener = listener;
    }

    public static ConfirmCancelBookingDialogFragment newInstance()
    {
        ConfirmCancelBookingDialogFragment dialog = new ConfirmCancelBookingDialogFragment();
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {


       View view = inflater.inflate(R.layout.dialog_cancel_booking, container);

        Button cancel = (Button)view.findViewById(R.id.dcb_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mListener.onCancelClick();
                dismiss();
            }
        });

        Button dismiss = (Button)view.findViewById(R.id.dcb_dismiss_btn);
        dismiss.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // These window changes go to the fragment's own dialog and are applied while its content
        // view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }
}
