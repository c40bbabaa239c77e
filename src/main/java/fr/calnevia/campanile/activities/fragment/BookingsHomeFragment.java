/*
 * Shows the user's saved bookings in a list, opens a booking's details on tap and offers
 * cancellation on long press. onCreateView binds the adapter to the PersistedResorts reservation
 * list, registers this fragment as a listener and starts GetReservations, plus
 * GetReservationsForAccount when signed in. The listener callbacks reload the adapter.
 * Cancellation goes from the confirm dialog through Cancel.run to one of three
 * ICancelReservationTarget callbacks, with a spinner shown meanwhile. onBookingAdded marks an add
 * as pending, and the next reservationsChanged checks whether that booking arrived before picking
 * a success alert or reopening the add dialog.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.adapters.ReservationsResultsAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.listeners.onBookingAddedListener;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.reminder.ReminderManager;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.Cancel;
import fr.calnevia.campanile.webservices.GetReservations;
import fr.calnevia.campanile.webservices.GetReservationsForAccount;
import fr.calnevia.campanile.webservices.interfaces.ICancelReservationTarget;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

/**
 * Booking main screen
 */
public class BookingsHomeFragment extends Fragment implements PersistedResorts.IReservationsChangedReceiver, ICancelReservationTarget, onBookingAddedListener, PersistedResorts.RefreshingProgressBar {

    /**
     * Blocking spinner shown while a cancellation request runs; it is null whenever no spinner is
     * on screen, which showProgress and hideProgress rely on.
     */
    private ProgressDialog _progressDialog;

    /**
     * Inline loading bar that setLoading shows or hides.
     */
    private LinearLayout mProgressBarLayout;

    private boolean isDrawerActive;

    /**
     * reservationAdded is set by onBookingAdded and cleared by reservationsChanged or by a
     * cancellation network error; foundReservation records whether the last added booking appeared
     * in the refreshed list.
     */
    private boolean reservationAdded, foundReservation = false;
    /**
     * Last name and confirmation number of the booking being added, compared case-insensitively in
     * reservationsChanged; reset to empty only after a successful import.
     */
    private String lstNameBookingAdded = "", conNumBookingAdded= "";

    /**
     * Animated dialog shown while an added booking is fetched; it is created in onCreateView, so
     * it is null before that.
     */
    private ProgressBarAnimationDialog dialogProgressBar;

    private ReservationsResultsAdapter mReservationsAdapter;

    private View view;

    /**
     * When false, reservationsRefreshing leaves the list untouched; reservationsChanged does not
     * read it.
     */
    private boolean refreshReservation = true;

    public boolean mLoading = false;
    /**
     * Static, so the count is shared by every instance and outlives any one fragment;
     * updateProgressBar adds signed changes to it.
     */
    private static int numOfprocessesInProgress = 1;


    /**
     * Weak references, so holding a request here does not keep it alive; onPause only reaches the
     * request while it still exists.
     */
    private WeakReference<GetReservations> reservationReference = null;
    private WeakReference<GetReservationsForAccount> accountReference = null;


    public static BookingsHomeFragment create() {
        return new BookingsHomeFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        /*
         * Force Portrait orientation
         */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        view = inflater.inflate(R.layout.screen_bookings_home_fragment, container, false);

        AnalyticsManager.sendPage("Bookings.List");

        /*
         * Add listener for reservations
         */
        PersistedResorts.addReservationsListener(this);

        /*
         * Get update from the web service
         */
        GetReservations ws = GetReservations.run(true, getActivity());
        // Kept so onPause can mark this request inactive.
        reservationReference = new WeakReference<GetReservations>(ws);

        /*
         * Fetch reservations for the account if the user is signed in
         */
        if (CampanileApplication.getInstance().isSignedIn()) {
            new GetReservationsForAccount().runNow(null, getActivity(), false, false );
        }

        PersistedResorts searchResults = PersistedResorts.getCurrent(getActivity());

        ALog.i(getClass(), "Reservations: "+searchResults.reservations.size());

        /*
         * Set list of bookings in the view
         */
        mReservationsAdapter = new ReservationsResultsAdapter(getActivity(), searchResults.reservations);
        final ListView resultListView = (ListView)view.findViewById(R.id.sbhf_result_lv);

        // The ListView shows this layout in place of rows whenever the adapter has no items.
        LinearLayout mList = (LinearLayout)view.findViewById(android.R.id.empty);
        resultListView.setEmptyView(mList);

        checkFooterPresence();

        /**
         * initialize progress bar
         */
        dialogProgressBar = new ProgressBarAnimationDialog(getActivity());
        mProgressBarLayout = (LinearLayout)view.findViewById(R.id.ssr_progress_bar_layout);

        resultListView.setAdapter(mReservationsAdapter);


        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // Position i indexes the adapter directly because this list has no header views
                // added.
                Reservation reservation = (Reservation)mReservationsAdapter.getItem(i);

                ((HomeActivity)getActivity()).pushFragment(BookingDetailsFragment.create(reservation), true, true);

            }
        });

        /*
         * Cancellation on long press
         * Check if it is possible to cancel the booking
         */
        resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {

                final Reservation reservation = (Reservation)mReservationsAdapter.getItem(position);

                /*
                 * Cancel reservation only if not cancelled yet, before the cancellation time
                 * on the arrival day, and cancellable
                 */
                if ((reservation.cancellationNumber == null)) {
                    // The cutoff is the arrival date with only the hour replaced by
                    // Parameters.CANCELLATION_TIME; minutes and seconds stay as stored. For an
                    // arrival stored at midnight and an hour value h, cancelling is offered only
                    // until h:00 on the arrival day.
                    Date date = new Date();
                    Calendar calendarBooking = Calendar.getInstance();
                    calendarBooking.setTime(reservation.arrival);
                    calendarBooking.set(Calendar.HOUR_OF_DAY, Parameters.CANCELLATION_TIME);

                    if ((date.before(calendarBooking.getTime())) && reservation.cancellable) {

                        ConfirmCancelBookingDialogFragment dialog = ConfirmCancelBookingDialogFragment.newInstance();

                        dialog.setonCancelBookingListener(new ConfirmCancelBookingDialogFragment.OnCancelBooking() {
                            @Override
                            public void onCancelClick() {
                                // The spinner stays up until a cancel callback calls hideProgress.
                                showProgress();
                                Cancel.run(reservation, BookingsHomeFragment.this, getActivity());
                            }
                        });
                        dialog.show(getFragmentManager(), "dialog");
                    }
                }

                // Returning true consumes the long press so the item click listener does not also
                // fire, even when no dialog was shown.
                return true;
            }
        });


        /*
         * Check the arguments
         */
        Bundle bundle = getArguments();
        if (bundle != null) {
            ALog.e("bundle is not null");
            // A missing key counts as active, the same as having no arguments at all.
            isDrawerActive = bundle.getBoolean("isDrawerActive", true);


            // An active drawer gets the normal header and an add button that opens
            // AddBookingDialogFragment with fromDialog false. Otherwise the offline header is
            // shown and this fragment sets no listener on the add button.
            if (isDrawerActive || getActivity() == null) {
                ALog.e("isDrawerActive or getActivity() is null");


                ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.MY_BOOKINGS);
                ((HomeActivity) getActivity()).getAddBookingBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.sendAction("Bookings.List", "Add");
                        AddBookingDialogFragment dialog = AddBookingDialogFragment.newInstance(BookingsHomeFragment.this, false);
                        dialog.show(getFragmentManager(), "dialog");
                    }
                });

            }
            else
            {
                ALog.e("evertything is ok");
                ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.MY_BOOKINGS_OFFLINE_MODE);
            }
        } else {
            ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.MY_BOOKINGS);
            ((HomeActivity) getActivity()).getAddBookingBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.sendAction("Bookings.List", "Add");
                    AddBookingDialogFragment dialog = AddBookingDialogFragment.newInstance(BookingsHomeFragment.this, false);
                    dialog.show(getFragmentManager(), "dialog");
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the first reservation request from delivering once the fragment leaves the
        // foreground; a request that is already collected needs nothing.
        if (reservationReference != null) {
            GetReservations ws = reservationReference.get();

            if (ws != null) {
                ws.setActive(false);
            }
        }
    }

    /**
     * Called from updateProgressBar; it needs onCreateView to have run, because mProgressBarLayout
     * is set there.
     */
    public void setLoading(Boolean loading) {
        mProgressBarLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        mLoading = loading;
    }


    private void checkFooterPresence() {
        view.findViewById(R.id.sbhf_search_btn);
    }

    @Override
    public void reservationsChanged(PersistedResorts resorts) {
        Log.e("test", "Reservations changed");


        // With an add pending, the flags are reset first so later change events take the plain
        // refresh path. The list reloads only if a reservation matches both the stored last name
        // and the stored confirmation number.
        if(reservationAdded) {
            reservationAdded = false;
            foundReservation = false;

            for(int i = 0; i < resorts.reservations.size(); i++)
            {

                if(lstNameBookingAdded.equalsIgnoreCase(resorts.reservations.get(i).lastName) && conNumBookingAdded.equalsIgnoreCase(resorts.reservations.get(i).confirmationNo))
                {
                    foundReservation = true;
                    break;
                }
            }

            if (foundReservation) {
                mReservationsAdapter.setResortResults(resorts.reservations);
                mReservationsAdapter.notifyDataSetChanged();
            }



            // A match brings the success alert; no match reopens the add dialog so the user can
            // try again.
            dismissDialogProgressBarAndStartAppropriateNextDialog(foundReservation);
        }
        else {
            // With no add pending, every change reloads the adapter.
            mReservationsAdapter.setResortResults(resorts.reservations);
            mReservationsAdapter.notifyDataSetChanged();

            checkFooterPresence();
        }
    }

    /**
     * These updates apply only while refreshReservation is true, which setRefreshReservation
     * controls.
     */
    @Override
    public void reservationsRefreshing(PersistedResorts resorts) {
        if (refreshReservation) {
            mReservationsAdapter.setResortResults(resorts.reservations);
            mReservationsAdapter.notifyDataSetChanged();

            checkFooterPresence();
        }
    }

    /**
     * Closes the cancel spinner and shows the network failure message. If an add was pending it is
     * dropped and a second, retry alert is stacked on top.
     */
    @Override
    public void cancelReservationNetworkError(Reservation reservation) {
        hideProgress();

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_message);

        TextView messageTv = (TextView) dialog.findViewById(R.id.dm_message_tv);
        messageTv.setText(getString(R.string.WebServiceNetworkFailure_Body));

        Button ok = (Button)dialog.findViewById(R.id.dm_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        if(reservationAdded)
        {
            reservationAdded = false;
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(this);
            dialogFragment.setTitle(getString(R.string.error_title));
            dialogFragment.setMessage(getString(R.string.error_try_again_message));
            dialogFragment.show(getFragmentManager(), "dialog");
        }


    }

    /**
     * Success path of Cancel.run. A given number is stored as the cancellation number. Without
     * one, the displayed confirmation number fills the field, so the long-press check treats the
     * booking as cancelled, and GetReservations is run again at the end.
     */
    @Override
    public void cancelReservation(Reservation reservation, String cancellationNumber) {
        Log.e("test", "Cancel Reservation");

        // A null reservation leaves nothing to update.
        if(reservation == null)
        {
            return;
        }

        boolean isCancellationNbr = true;
        if(cancellationNumber != null) {
            reservation.cancellationNumber = cancellationNumber;
        }
        else {
            reservation.cancellationNumber = reservation.displayedConfirmationNumber;
            isCancellationNbr = false;
        }

        /*
         * Remove reminder of the cancelled reservation. Long.parseLong throws if confirmationNo is
         * not all digits.
         */
        ReminderManager.getInstance(getActivity()).removeReminderByNameId(ReminderManager.BOOKING_REMINDER_ALARM, Long.parseLong(reservation.confirmationNo));

        hideProgress();

        // Saves the current PersistedResorts and reloads the adapter from its reservation list.
        PersistedResorts searchResults = PersistedResorts.getCurrent(getActivity());
        searchResults.save(getActivity());

        mReservationsAdapter.setResortResults(searchResults.reservations);
        mReservationsAdapter.notifyDataSetChanged();

        checkFooterPresence();

        if(!isCancellationNbr)
        {
            GetReservations.run(false, getActivity());
        }
    }

    /**
     * Closes the spinner, marks the passed reservation as not cancellable, which the long-press
     * check reads, and shows the cannot-cancel message.
     */
    @Override
    public void cancelReservationTooLateToCancel(Reservation reservation) {
        hideProgress();

        reservation.cancellable = false;

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_message);

        TextView messageTv = (TextView) dialog.findViewById(R.id.dm_message_tv);
        messageTv.setText(getString(R.string.CannotCancel));

        Button ok = (Button)dialog.findViewById(R.id.dm_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The animated dialog was created on the activity and does not go away with the view, so it is
     * dismissed here.
     */
    @Override
    public void onDestroyView() {
        dialogProgressBar.dismiss();
        super.onDestroyView();
    }


    /**
     * Builds and shows the spinner only when none exists, so repeated calls keep a single dialog;
     * a touch cannot cancel it.
     */
    private void showProgress() {
        if (_progressDialog == null) {
            // progress dialog is not shown yet, show it now
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _progressDialog.setMessage(getString(R.string.please_wait));
            _progressDialog.setCancelable(false);
            _progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {       // to disable the back button while the progress dialog is open
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes every key, the back key included.
                    return true;
                }
            });
            _progressDialog.show();
        }
    }

    /**
     * Does nothing when no spinner exists; clearing the field lets the next showProgress build a
     * new one.
     */
    private void hideProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }


    /**
     * Shows the animated fetching dialog for an added booking; it does nothing before onCreateView
     * has created it.
     */
    public void startDialogProgressBar() {
        if(dialogProgressBar == null)
            return;

        Log.e("import", "startDialogProgressBar called");
        dialogProgressBar.show();
        dialogProgressBar.setProgressBarText(getString(R.string.addBookingFetchingData));
        dialogProgressBar.getBannerAnimation().start();
    }

    /**
     * When isImported is true, it shows the success alert and clears the stored name and number.
     * When false, it reopens the add dialog with fromDialog true and keeps the stored values.
     */
    public void dismissDialogProgressBarAndStartAppropriateNextDialog(boolean isImported) {

        if(dialogProgressBar != null)
            dialogProgressBar.dismiss();

        if(isImported)
        {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(this);
            dialog.setTitle(getString(R.string.addBookingAdded));
            dialog.setMessage(getString(R.string.addBooking_Sentence));
            dialog.show(getFragmentManager(), "dialog");
            lstNameBookingAdded = "";
            conNumBookingAdded = "";
            Log.e("import", "import succeeded");
        }
        else {
            boolean fromDialog = true;
            AddBookingDialogFragment dialog = AddBookingDialogFragment.newInstance(this, fromDialog);
            dialog.show(getFragmentManager(), "dialog");
            Log.e("import", "import NOT succeeded");
        }
    }

    public boolean isReservationAdded() {
        return reservationAdded;
    }

    public void setReservationAdded(boolean reservationAdded) {
        this.reservationAdded = reservationAdded;
    }


    /**
     * Records the booking the user just entered; the next reservationsChanged looks for it.
     */
    @Override
    public void onBookingAdded(String lstNameBookingAdded, String conNumBookingAdded) {
        setReservationAdded(true);

        Log.e("import", "onBookingAdded called");

        this.lstNameBookingAdded = lstNameBookingAdded;
        this.conNumBookingAdded = conNumBookingAdded;
    }

    public String getLstNameBookingAdded() {
        return lstNameBookingAdded;
    }

    public void setLstNameBookingAdded(String lstNameBookingAdded) {
        this.lstNameBookingAdded = lstNameBookingAdded;
    }

    public String getConNumBookingAdded() {
        return conNumBookingAdded;
    }

    public void setConNumBookingAdded(String conNumBookingAdded) {
        this.conNumBookingAdded = conNumBookingAdded;
    }

    public boolean isRefreshReservation() {
        return refreshReservation;
    }

    public void setRefreshReservation(boolean refreshReservation) {
        this.refreshReservation = refreshReservation;
    }

    /**
     * Adds a signed change to the shared counter and shows the bar while the counter is above
     * zero. From the starting 1, a call with -1 gives 0 and hides the bar, and a call with +1
     * gives 2 and keeps it shown.
     */
    @Override
    public void updateProgressBar(int numberOfProcessesInProgress) {
        numOfprocessesInProgress += numberOfProcessesInProgress;

        if (numOfprocessesInProgress > 0) {
            setLoading(true);
        } else {
            setLoading(false);
        }
    }

}
