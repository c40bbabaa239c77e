/*
 * Cancels one reservation through the web service. run binds the reservation and its target to a
 * fresh instance, and runNow posts the request. The connection's Handler passes the reply to
 * parse, which turns the returned status into one target callback. When the server refuses the
 * cancellation as too late, or returns any unrecognised status, the account's reservations are
 * fetched again through GetReservations.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.parsers.CancellationXmlParser;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.webservices.interfaces.ICancelReservationTarget;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Cancel allows to cancel a reservation.
 */
public final class Cancel extends Webservice {

    /**
     * Current target for the sync.
     */
    private ICancelReservationTarget target;

    /**
     * Current reservation that the user wants to cancel.
     */
    private Reservation reservation;

    /**
     * Used to run the sync.
     */
    private void runNow(final Context context) {
        // Needs reservation set beforehand, as run does. Confirmation number and resort are always
        // sent, the name id only when nonzero and the last name only when set. For example, nameId
        // 0 and lastName null send just the first two elements.
        StringBuilder parameters = new StringBuilder();

        parameters.append("<ConfirmationNumber>");
        parameters.append(Utilities.removeNonSupportedChars(reservation.confirmationNo));
        parameters.append("</ConfirmationNumber>");
        parameters.append("<Resort>");
        parameters.append(reservation.resortCode);
        parameters.append("</Resort>");

        if (reservation.nameId != 0) {
            parameters.append("<NameId>");
            parameters.append(reservation.nameId);
            parameters.append("</NameId>");
        }

        if (reservation.lastName != null) {
            parameters.append("<LastName>");
            parameters.append(Utilities.removeNonSupportedChars(reservation.lastName));
            parameters.append("</LastName>");
        }

        // The elements go through constructStructure, whose output is logged and then posted as
        // the request body.
        StringBuilder requestData = this.constructStructure(context, parameters, null);

        Log.v("CancelRequest", requestData.toString());

        // new Handler() binds to the looper of the thread calling run, so run must be called on a
        // thread with a Looper, such as the main thread, or construction throws.
        HttpConnection connection = new HttpConnection(new Handler() {

            @Override
            public void handleMessage(Message message) {
                // what 2 carries the response text and what 1 a network failure. Any other code is
                // ignored and leaves the target without a callback.
                if (message.what == 2) {
                    parse((String) message.obj, context);
                } else if (message.what == 1) {
                    target.cancelReservationNetworkError(reservation);
                }
            }
        });

        connection.post(HttpConnection.getUrl("cancel", true), requestData.toString(), "http://service.example/m/Cancel");
    }

    /**
     * Used from the outside method in order to execute the sync.
     *
     * @param reservation Reservation to cancel.
     * @param target Target that gets the cancellation result.
     */
    public static void run(final Reservation reservation, final ICancelReservationTarget target, final Context context) {
        // A new instance per call keeps each cancellation's reservation and target apart when
        // several run at once.
        Cancel sync = new Cancel();
        sync.target = target;
        sync.reservation = reservation;
        sync.runNow(context);
    }

    /**
     * Parse the response of the server and finish the sync by calling
     * the current sync's target.
     *
     * @param response Server's response (Xml).
     */
    private void parse(final String response, final Context context) {
        CancellationXmlParser xmlParser = new CancellationXmlParser();

        // A null response skips parsing, and the fresh parser's status is then checked as it
        // stands.
        if (response != null) {
            Log.v("CancelResponse", response);
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(xmlParser);
                xr.parse(new InputSource(new StringReader(response)));
            } catch (Exception e) {
                Log.e("CancelParse", String.valueOf(e.getMessage()));
                // A parse failure is reported as a network error, and return keeps the status
                // checks off a partly filled parser.
                target.cancelReservationNetworkError(this.reservation);
                return;
            }
        }
        
        if (xmlParser.status == null) {
            target.cancelReservationNetworkError(this.reservation);
        } else if (xmlParser.status.equals("Cancelled")) {
            target.cancelReservation(this.reservation, xmlParser.cancellationNumber);
        } else if (xmlParser.status.equals("TooLate")) {
            target.cancelReservationTooLateToCancel(this.reservation);
            // Both refusal branches refetch reservations, while the null-status and parse-failure
            // paths do not.
            GetReservations.run(false, context);
        } else {
            // Any status other than Cancelled or TooLate is reported as a network error as well.
            target.cancelReservationNetworkError(this.reservation);
            GetReservations.run(false, context);
        }

    }

    @Override
    public String getServiceName() {
        return "CancelReservationRequest";
    }
}
