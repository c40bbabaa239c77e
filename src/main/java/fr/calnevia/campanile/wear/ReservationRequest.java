package fr.calnevia.campanile.wear;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tallevik.campanile.common.model.Booking;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.utils.DataMappingUtils;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.webservices.GetReservationsForAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers a watch request with the next reservation as a Booking, or with NO_RESULT when there is
 * none to send.
 */
public class ReservationRequest extends WearMessageRequest {

    private static final String TAG = ReservationRequest.class.getSimpleName();

    private Context mContext;

    /**
     * Listeners still to answer. The store holds its listeners only weakly, so they are kept here
     * until their one answer.
     */
    private static final List<PersistedResorts.IReservationsChangedReceiver> sWaiting =
            Collections.synchronizedList(new ArrayList<PersistedResorts.IReservationsChangedReceiver>());

    public ReservationRequest(int requestCode) {
        super(requestCode);
        mContext = CampanileApplication.getInstance().getApplicationContext();
    }

    @Override
    public void run() {
        Log.d(TAG, "ReservationRequest run");

        // There are three outcomes. A cached reservation is sent at once. A logged-in account with
        // nothing cached waits for a fetch. Anything else gets NO_RESULT.
        Reservation nextReservation = PersistedResorts.getCurrent(mContext).getNextReservation();
        if (nextReservation != null) {
            sendReservation(DataMappingUtils.getBookingFromReservation(mContext, nextReservation));
        } else if (LouvreSharedPreferences.getBooleanPreference(mContext, Parameters.ACCOUNT_IS_LOGGED, false)) {
            // No reservation cached yet: wait for the account reservations to be fetched, and
            // answer once, when they arrive or when the fetch ends without them.
            PersistedResorts.IReservationsChangedReceiver listener = new PersistedResorts.IReservationsChangedReceiver() {
                @Override
                public void reservationsChanged(PersistedResorts persistedResorts) {
                    if (!sWaiting.remove(this)) return;
                    // The next reservation may still be absent after the change, and a null
                    // booking is then reported as NO_RESULT.
                    final Reservation next = persistedResorts.getNextReservation();
                    // Listeners are called on the main thread, where deliverResult must not block.
                    WearRequestManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendReservation(DataMappingUtils.getBookingFromReservation(mContext, next));
                        }
                    });
                }

                @Override
                public void reservationsRefreshing(PersistedResorts persistedResorts) {
                    // Step 1 is the fetch starting. Any other step ends it (0 after an error, 2 with
                    // no content) and answers with whatever next reservation is cached.
                    if (persistedResorts.reservationsRefreshStep != 1) reservationsChanged(persistedResorts);
                }
            };
            sWaiting.add(listener);
            PersistedResorts.addReservationsListener(listener);
            // The listener is registered before the fetch starts, so a change reported by the
            // fetch reaches it. The fetch makes Handlers, so it starts on the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new GetReservationsForAccount().runNow(null, mContext, false, false);
                }
            });
        } else {
            deliverError(com.tallevik.campanile.common.model.Error.NO_RESULT);
        }

    }

    /**
     * A null booking is turned into NO_RESULT here, because deliverResult calls getClass() on its
     * argument.
     */
    private void sendReservation(Booking booking) {
        Log.d(TAG, "sendReservation");
        if (booking != null) {
            deliverResult(booking);
        } else {
            deliverError(com.tallevik.campanile.common.model.Error.NO_RESULT);
        }
    }

    @Override
    protected String getPath() {
        return "/tallevik/send_reservation";
    }
}
