/*
 * Offers the same promo code dialog as the plain variant, with the same layout and length rule,
 * but it reports to the hosting activity instead of a target fragment and sends no analytics.
 * onAttach casts the activity to OnPromoCodeEnteredListener and throws a ClassCastException if it
 * does not implement it. The OK action stores the trimmed code in the current SearchCriteria,
 * dismisses the dialog and calls onPromoCodeEntered(). Close and cancel only dismiss, so nothing
 * is stored and the activity is not called. This variant never asks to hide the keyboard.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.Parameters;

public class PromoCodeDialogFragmentCheckAvailability extends DialogFragment  {

    /* EditText for entering the promo code*/
    private EditText promoCodeEdit;

    /* Message shown when the promo code is invalid */
    private TextView promoCodeMessage;

    /* Search criteria */
    private SearchCriteria searchCriteria;

    /* Buttons for ok & cancel */
    private LinearLayout okButton, cancelButton;
    private ImageView close_x_button;
    /**
     * Set in onAttach from the host activity and used only by the OK handler.
     */
    OnPromoCodeEnteredListener mCallback;

    // Container Activity must implement this interface
    public interface OnPromoCodeEnteredListener {
        /**
         * Called after the accepted code has been written to SearchCriteria, so the activity can
         * read it from there.
         */
        public void onPromoCodeEntered();
    }

    /**
     * Creates a new instance of the dialog
     */
    public static PromoCodeDialogFragmentCheckAvailability newInstance() {
        PromoCodeDialogFragmentCheckAvailability fragment = new PromoCodeDialogFragmentCheckAvailability();
        return fragment;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception

        try {
            // The cast is the check: an activity without the interface fails here, at attach time,
            // rather than later on an OK tap.
            mCallback = (OnPromoCodeEnteredListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description so the failing host is named in the error.
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.promo_code_add_dialog, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        searchCriteria = SearchCriteria.getCurrent(getActivity());

        cancelButton = (LinearLayout) view.findViewById(R.id.sshf_cancel);
        okButton = (LinearLayout) view.findViewById(R.id.sshf_ok);
        close_x_button =  (ImageView) view.findViewById(R.id.close_x_button);

        promoCodeEdit = (EditText) view.findViewById(R.id.sshf_promo_code_edit);
        promoCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        promoCodeMessage = (TextView) view.findViewById(R.id.promoCodeMessageText);


        if (searchCriteria.getPromoCode() != null) {
            if (searchCriteria.getPromoCode().trim().length() > 0) {
                String s = searchCriteria.getPromoCode();
                promoCodeEdit.setText(s);
            }
        }

        // Just close the dialog
        close_x_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() skips onCancel, so closing sends no notification and leaves
                // SearchCriteria unchanged.
                getDialog().dismiss();
            }
        });

        // Just close the dialog
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the close icon: the dialog closes and the typed text is dropped.
                getDialog().dismiss();
            }
        });

        // Set the promo code if it is correct
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepts any trimmed code no longer than PROMO_CODE_LENGTH, including an empty
                // one, which overwrites the stored code with an empty string.
                if (promoCodeEdit.getText().toString().trim().length() >= 0
                        && promoCodeEdit.getText().toString().trim().length()<=Parameters.PROMO_CODE_LENGTH) {
                    searchCriteria.setPromoCode(promoCodeEdit.getText().toString().trim());
                    getDialog().dismiss();
                    // Runs after dismiss(); the activity is told only once the new code is already
                    // stored.
                    mCallback.onPromoCodeEntered();
                } else {
                    promoCodeMessage.setVisibility(View.VISIBLE);
                    // The dialog stays open with the message so the user can retry.
                    promoCodeMessage.setText(getString(R.string.promoCodeInvalid));
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Only the default teardown; unlike the other variant, it does not hide the keyboard.
        super.onDestroyView();
    }



}
