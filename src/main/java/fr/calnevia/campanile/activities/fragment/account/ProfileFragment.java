/*
 * Shows the signed-in account's name, phone and email, read from stored preferences, and can start
 * a reservations fetch when the view is built. The sign-out button opens
 * SignOutAlertDialogFragment with this fragment as target. The accountReference field links the
 * two steps: signOut() uses it to deactivate the fetch that onCreateView started, if it still
 * exists. signOut() then clears the account through CampanileApplication and shows SignInFragment
 * in place of this screen.
 */
package fr.calnevia.campanile.activities.fragment.account;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.webservices.GetReservationsForAccount;

import java.lang.ref.WeakReference;

/**
 * The Class ProfileFragment.
 */
public class ProfileFragment extends Fragment {

    /** The application. */
    private CampanileApplication application;

    /** The user name. */
    private TextView userName;

    /** The user phone. */
    private TextView userPhone;

    /** The user email. */
    private TextView userEmail;

    /** The sign out. */
    private LinearLayout signOut;

    /**
     * Null until a fetch is started. Being weak, the fetch object can be collected, and signOut
     * then finds nothing to deactivate.
     */
    private WeakReference<GetReservationsForAccount> accountReference = null;

    /**
     * Set only by newInstance. A fragment recreated by the system through the default constructor
     * gets false.
     */
    private boolean shouldFetchReservations;

    /**
     * Instantiates a new profile fragment.
     */
    public static ProfileFragment newInstance(boolean shouldFetchReservations) {
        ProfileFragment profileFragment = new ProfileFragment();
        // Assigned straight to the field rather than through an arguments bundle, so it is not
        // kept across recreation.
        profileFragment.shouldFetchReservations = shouldFetchReservations;
        return profileFragment;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.account_profile_layout, container, false);

        // The same page name is reused as the category of the log-out action in signOut.
        AnalyticsManager.sendPage("UserAccount.LoggedIn");

        ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.MY_ACCOUNT);

        application = (CampanileApplication) getActivity().getApplicationContext();

        signOut = (LinearLayout) view.findViewById(R.id.sign_out);
        userName = (TextView) view.findViewById(R.id.account_name);
        userPhone = (TextView) view.findViewById(R.id.account_phone);
        userEmail = (TextView) view.findViewById(R.id.account_email);

        // Missing preferences default to "", so a missing first name gives " Smith" and both
        // missing gives " ".
        userName.setText(LouvreSharedPreferences.getStringPreference(getActivity(), Parameters.ACCOUNT_FIRST_NAME, "") + " "
                + LouvreSharedPreferences.getStringPreference(getActivity(), Parameters.ACCOUNT_LAST_NAME, ""));
        userPhone.setText(LouvreSharedPreferences.getStringPreference(getActivity(), Parameters.ACCOUNT_TELEPHONE, ""));
        userEmail.setText(LouvreSharedPreferences.getStringPreference(getActivity(), Parameters.ACCOUNT_EMAIL, ""));

        // onCreateView runs again when the view is rebuilt, for example on return from the back
        // stack. Each run starts a new fetch and replaces the reference to the previous one.
        if (shouldFetchReservations) {
            GetReservationsForAccount getReservationsForAccount = new GetReservationsForAccount();
            accountReference = new WeakReference<GetReservationsForAccount>(getReservationsForAccount);
            getReservationsForAccount.runNow(null, getActivity(), false, false);
        }

        signOut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passing this fragment as target lets the dialog reach it when the user confirms.
                SignOutAlertDialogFragment alertDialog = SignOutAlertDialogFragment.newInstance(ProfileFragment.this);
                alertDialog.show(getFragmentManager(), "dialog");

            }
        });

        return view;
    }

    public void signOut() {
        AnalyticsManager.sendAction("UserAccount.LoggedIn", "LogOut");
        // The reference is null when no fetch was started, and get returns null once the object
        // has been collected; both cases skip straight to signing out.
        if (accountReference != null) {
            GetReservationsForAccount getReservationsForAccount = accountReference.get();
            if (getReservationsForAccount != null) {
                // The fetch is marked inactive before the account is cleared.
                getReservationsForAccount.setActive(false);
            }
        }
        // Clears the account first, then replaces this screen with a new SignInFragment through
        // HomeActivity.
        application.signOut();
        ((HomeActivity) getActivity()).pushFragment(SignInFragment.newInstance(), false, true);
    }
}
