/*
 * Shows a modal alert with a title, a message, an OK button and a close button. Title and message
 * are set through the setters before the dialog is shown, written to the saved-state bundle, and
 * read back in onCreate so they survive recreation. Both buttons call the optional listener and
 * then dismiss. The listener can only be supplied through the one-argument constructor. When the
 * dialog is built by newInstance, or recreated by the system through the no-argument constructor,
 * the listener is null and the buttons only dismiss.
 */
package fr.calnevia.campanile.activities.fragment.account;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.listeners.OnChangeSomethingListener;

/**
 * The Class AccountAlertDialogFragment.
 */
public class AccountAlertDialogFragment extends DialogFragment {

    /**
     * Bundle keys for title and message. onSaveInstanceState writes under them and onCreate reads
     * them back.
     */
    private static final String STATE_TITLE = "state_title";
    private static final String STATE_MESSAGE = "state_message";

    /** The title text. */
    private TextView titleText;

    /** The message text. */
    private TextView messageText;

    /** The o k button. */
    private LinearLayout okButton;

    /** The close_x_button. */
    private ImageView close_x_button;

    /** The title. */
    private String title;

    /** The message. */
    private String message;

    /**
     *
     * Instantiates a new account alert dialog fragment.
     *
     * @param targetFragment
     *            the target fragment
     * @return the account alert dialog fragment
     */
    public static AccountAlertDialogFragment newInstance(Fragment targetFragment) {
        // No listener is set on this path, so the buttons only dismiss. The target fragment is
        // recorded with request code 0.
        AccountAlertDialogFragment account = new AccountAlertDialogFragment();
        account.setTargetFragment(targetFragment, 0);
        return account;
    }

    /** The listener. */
    private OnChangeSomethingListener listener;

    /**
     * Instantiates a new account alert dialog fragment.
     */
    public AccountAlertDialogFragment() {
    }

    /**
     * Instantiates a new account alert dialog fragment.
     *
     * @param listener
     *            the listener
     */
    @SuppressLint("ValidFragment")
    public AccountAlertDialogFragment(OnChangeSomethingListener listener) {
        // Kept only as a field, not in the arguments bundle, so it is lost if the system recreates
        // the fragment.
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so values from the setters are kept. On recreation
        // the saved values replace them, and a key that was saved as null restores null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(STATE_TITLE);
            message = savedInstanceState.getString(STATE_MESSAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever the setters last stored, so onCreate can restore it after a configuration
        // change.
        outState.putString(STATE_TITLE, title);
        outState.putString(STATE_MESSAGE, message);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Locks the hosting activity, not just the dialog, to portrait. This class never resets
        // it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.alert_dialog_customer_account, container, false);
        // Clears the window's default background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestFeature only takes effect before the dialog's content is set, and DialogFragment
        // sets it after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        okButton = (LinearLayout) view.findViewById(R.id.sshf_ok);
        close_x_button = (ImageView) view.findViewById(R.id.close_x_button);
        titleText = (TextView) view.findViewById(R.id.alertTitle);
        messageText = (TextView) view.findViewById(R.id.alertMessage);
        // Text is read once here. A setter called after the view exists does not change what is
        // shown, and a null title shows as empty.
        titleText.setText(title);
        messageText.setText(message);
        // Outside taps no longer close the dialog, so closing normally goes through the buttons
        // that notify the listener. The back key is not blocked here and closes without notifying.
        getDialog().setCanceledOnTouchOutside(false);

        close_x_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is null when the dialog was built by newInstance or the no-argument
                // constructor.
                if (listener != null) {
                    listener.doSomething();
                }
                // The listener runs before dismiss, so it sees the dialog still showing.
                getDialog().dismiss();
            }
        });

        // Behaves exactly like the close button; both notify and dismiss.
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doSomething();
                }
                getDialog().dismiss();
            }
        });

        return view;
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
