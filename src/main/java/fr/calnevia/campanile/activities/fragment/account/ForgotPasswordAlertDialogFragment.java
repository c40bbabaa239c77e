/*
 * Asks for a login, sends it as an XML forgot-password request through APIRequestCustomerAccount,
 * and shows a progress dialog while waiting. The reply is stripped of its "soap:" prefixes and
 * parsed with XStream, limited to null, primitives, String and the ForgotResponse package. A
 * "PasswordSent" result closes the dialog and calls onPasswordSent on the target fragment. An
 * UnknownEmail result, a network error, or an empty field shows a message in the invalidData line
 * instead. The keyboard is forced visible when the view is built and hidden on every close path
 * and teardown callback, all through HomeActivity.
 */
package fr.calnevia.campanile.activities.fragment.account;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.customeraccount.api.APIRequestCustomerAccount;
import fr.calnevia.campanile.webservices.customeraccount.entity.forgotpassword.ForgotPassword;
import fr.calnevia.campanile.webservices.customeraccount.entity.forgotpassword.ForgotPassword.ForgotRequest;
import fr.calnevia.campanile.webservices.customeraccount.entity.forgotpassword.ForgotResponse;
import fr.calnevia.campanile.webservices.customeraccount.enumeration.ForgotPasswordResponse;

/**
 * Must be hosted by HomeActivity and given a SignInFragment target through newInstance, because
 * both are cast without checks.
 */
public class ForgotPasswordAlertDialogFragment extends DialogFragment {

    /**
     * Taken from getActivity in onCreateView and used only to build the progress dialog.
     */
    private Context mContext;

    /** The o k button. */
    private LinearLayout okButton;

    /** The close_x_button. */
    private ImageView close_x_button;

    /** The cancel button. */
    private LinearLayout sshf_cancel;

    /** The message. */
    private String message;

    /** The message text. */
    private TextView messageText;

    /** The title. */
    private String title;

    /**
     * Rebuilt on each onCreateView. It is shown before the request and dismissed in both the
     * success and error callbacks.
     */
    private ProgressBarAnimationDialog dialogProgressBar;

    private APIRequestCustomerAccount customerAccountAPI;

    /**
     * Error line. It is hidden when a request is sent and shown for an empty field, an unknown
     * email, or a failed request.
     */
    private TextView invalidData;

    /**
     * Instantiates a new forgot password alert dialog fragment.
     *
     * @param targetFragment
     *            the target fragment
     * @return the forgot password alert dialog fragment
     */
    public static ForgotPasswordAlertDialogFragment newInstance(Fragment targetFragment) {
        ForgotPasswordAlertDialogFragment forgotPass = new ForgotPasswordAlertDialogFragment();
        // The target is later cast to SignInFragment when the password is sent, so any other
        // target type throws at that point.
        forgotPass.setTargetFragment(targetFragment, 0);
        return forgotPass;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.alert_dialog_forgot_password, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Opens the soft keyboard at once for the email field. The close paths and teardown
        // callbacks hide it again.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mContext = getActivity();
        customerAccountAPI = new APIRequestCustomerAccount();

        dialogProgressBar = new ProgressBarAnimationDialog(mContext);

        okButton = (LinearLayout) view.findViewById(R.id.sshf_ok);
        close_x_button = (ImageView) view.findViewById(R.id.close_x_button);
        sshf_cancel = (LinearLayout) view.findViewById(R.id.sshf_cancel);
        // Despite the TextView type, this is the input field: its current text is sent as the
        // login.
        messageText = (TextView) view.findViewById(R.id.forgotEmail);
        invalidData = (TextView) view.findViewById(R.id.invalid_data);

        // Pre-fills the field with the value passed to setMessage. A null value leaves it empty.
        messageText.setText(message);

        close_x_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog, then hides the keyboard that was forced visible above.
                getDialog().dismiss();
                ((HomeActivity) getActivity()).hideKeyboard();
            }
        });

        sshf_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ((HomeActivity) getActivity()).hideKeyboard();
            }
        });

        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (messageText.getText().toString().trim().length() > 0) {

                    ((HomeActivity) getActivity()).hideKeyboard();

                    invalidData.setVisibility(View.GONE);

                    ForgotPassword forgot = new ForgotPassword();

                    ForgotRequest forgotteRequest = new ForgotRequest();
                    // Copies the raw field text into the request entity, which is then wrapped in
                    // the ForgotPassword body.
                    forgotteRequest.setLogin(messageText.getText().toString());

                    forgot.getBody().setForgotRequest(forgotteRequest);

                    // Serialises the whole request to an XML string, which is logged and then
                    // posted.
                    String forgotXML = forgot.getXML(getActivity());

                    ALog.d("forgot password: " + forgotXML);

                    // The banner animation must be started explicitly after show; showing the
                    // dialog alone does not start it.
                    dialogProgressBar.show();
                    dialogProgressBar.getBannerAnimation().start();

                    customerAccountAPI.forgotPassword(getActivity(), forgotXML, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // The progress dialog is dismissed before the isAdded check, so it
                            // closes even when the reply arrives after the fragment has left.
                            dialogProgressBar.dismiss();
                            // A reply after the screen was left is dropped.
                            if (!isAdded()) return;

                            // Removes every "soap:" prefix so element names match the
                            // ForgotResponse annotations; for example "<soap:Body>" becomes
                            // "<Body>".
                            String forgotClear = response.replaceAll("soap:", "");

                            ALog.d(forgotClear);

                            // Permissions start from denying every type, then allow null,
                            // primitives, String, and any class in the ForgotResponse package or
                            // its subpackages. A reply naming any other type makes fromXML throw.
                            XStream s = new XStream();
                            s.addPermission(NoTypePermission.NONE);
                            s.addPermission(NullPermission.NULL);
                            s.addPermission(PrimitiveTypePermission.PRIMITIVES);
                            s.allowTypes(new Class[] { String.class });
                            s.allowTypesByWildcard(new String[] { ForgotResponse.class.getPackage().getName() + ".**" });
                            // Registers the ForgotResponse annotations so XML element names map
                            // onto its fields.
                            s.processAnnotations(ForgotResponse.class);

                            ForgotResponse forgotResponse = (ForgotResponse) s.fromXML(forgotClear);

                            ALog.d(forgotResponse.getBody().getForgotPasswordResult());

                            // This match ignores case, while the UnknownEmail check below is
                            // case-sensitive against the enum name. The two checks run
                            // independently, so a result matching neither leaves the dialog open
                            // with no message.
                            if (forgotResponse.getBody().getForgotPasswordResult()
                                    .equalsIgnoreCase("PasswordSent")) {

                                // The dialog is dismissed before the target is notified. The cast
                                // requires the target set in newInstance to be a SignInFragment.
                                getDialog().dismiss();
                                ((SignInFragment) getTargetFragment()).onPasswordSent();

                            }

                            if (forgotResponse.getBody().getForgotPasswordResult().equals(ForgotPasswordResponse.UnknownEmail.name())) {
                                invalidData.setText(getString(R.string.customerAccountForgotUnknownEmailAddress));
                                invalidData.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialogProgressBar.dismiss();
                            // getString needs an attached fragment, so a late error is dropped
                            // after the progress dialog is closed.
                            if (!isAdded()) return;
                            ALog.d("Error login: No response");
                            invalidData.setText(getString(R.string.error_try_again_message));
                            invalidData.setVisibility(View.VISIBLE);
                        }
                    });
                } else {

                    // Reached when the field is empty or whitespace only. No request is sent.
                    invalidData.setText(getString(R.string.customerAccountForgotFillField));
                    invalidData.setVisibility(View.VISIBLE);

                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Together with onDestroyView and onDetach, this hides the keyboard at each teardown
        // stage, so it can run up to three times per close. Each call casts the activity to
        // HomeActivity.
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

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title
     *            the new title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param message
     *            the new message
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
