/*
 * Shows a dialog where the user types a promo code for the current search, prefilled from the
 * shared SearchCriteria. The OK action sends an analytics event and checks the code. If its
 * trimmed length is within Parameters.PROMO_CODE_LENGTH, it stores the code in SearchCriteria,
 * closes the dialog and calls doSomething() on the target fragment given to newInstance; otherwise
 * it shows an error message. The close and cancel controls cancel the dialog, which reaches
 * onCancel and logs a cancel event. Each teardown callback asks HomeActivity to hide the keyboard,
 * so the hosting activity must be a HomeActivity.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.listeners.OnChangeSomethingListener;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.Parameters;

public class PromoCodeDialogFragment extends DialogFragment  {

    /* EditText for entering the promo code*/
    private EditText promoCodeEdit;

    /* Message shown when the promo code is invalid */
    private TextView promoCodeMessage;

    /* Search criteria */
    private SearchCriteria searchCriteria;

    /* Buttons for ok & cancel */
    private LinearLayout okButton, cancelButton;
    /**
     * Corner close icon; its click handler does the same as the cancel button.
     */
    private ImageView close_x_button;


    /**
     * Creates the dialog, with the given listener as target fragment
     */
    public static PromoCodeDialogFragment newInstance(OnChangeSomethingListener callback) {
        // The listener is kept as the target fragment rather than in a field, so callback must
        // itself be a Fragment; the cast throws ClassCastException otherwise, and the OK handler
        // later casts getTargetFragment() back to call doSomething().
        PromoCodeDialogFragment fragment = new PromoCodeDialogFragment();
        fragment.setTargetFragment((Fragment)callback, 0);
        return fragment;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.promo_code_add_dialog, container, false);
        // Fully transparent window background, so only the inflated layout draws around the dialog
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard open while the dialog is shown, which is why the close paths and
        // each teardown stage ask HomeActivity to hide it again.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Shared current criteria: the code written here is what the rest of the search reads.
        searchCriteria = SearchCriteria.getCurrent(getActivity());

        cancelButton = (LinearLayout) view.findViewById(R.id.sshf_cancel);
        okButton = (LinearLayout) view.findViewById(R.id.sshf_ok);
        close_x_button =  (ImageView) view.findViewById(R.id.close_x_button);

        promoCodeEdit = (EditText) view.findViewById(R.id.sshf_promo_code_edit);
        // Plain text input that capitalises as the user types, e.g. typing abc shows ABC.
        promoCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        promoCodeMessage = (TextView) view.findViewById(R.id.promoCodeMessageText);


        // Prefills only a non-blank stored code; null or whitespace-only leaves the field empty.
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
                // cancel() rather than dismiss() makes the dialog go through onCancel, so closing
                // here is logged as Cancel.
                getDialog().cancel();
                ((HomeActivity) getActivity()).hideKeyboard();
            }
        });

        // Just close the dialog
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().cancel();
                ((HomeActivity) getActivity()).hideKeyboard();
            }
        });

        // Set the promo code if it is correct
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("Search.PromoCode", "Ok");
                // The effective rule is a trimmed length of at most PROMO_CODE_LENGTH; the lower
                // bound holds for any string, so an empty entry passes and stores an empty code.
                if (promoCodeEdit.getText().toString().trim().length() >= 0
                        && promoCodeEdit.getText().toString().trim().length()<=Parameters.PROMO_CODE_LENGTH) {
                    searchCriteria.setPromoCode(promoCodeEdit.getText().toString().trim());
                    // Order matters: the code is stored before the target is notified, so
                    // doSomething() sees the updated SearchCriteria.
                    getDialog().dismiss();
                    ((HomeActivity) getActivity()).hideKeyboard();
                    ((OnChangeSomethingListener)getTargetFragment()).doSomething();
                } else {
                    // The dialog stays open with the message so the user can correct the code.
                    promoCodeMessage.setVisibility(View.VISIBLE);
                    promoCodeMessage.setText(getString(R.string.promoCodeInvalid));
                }
            }
        });

        return view;
    }

    /**
     * This hook, onDestroyView and onDetach all hide the keyboard, covering each stage at which
     * the dialog can be torn down.
     */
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

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached from the close and cancel buttons through getDialog().cancel(), and also from
        // the back key, since the dialog is left cancelable.
        AnalyticsManager.sendAction("Search.PromoCode", "Cancel");
        super.onCancel(dialog);
    }

}
