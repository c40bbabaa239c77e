package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.parsers.AuthenticationXmlParser;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.webservices.interfaces.IAuthenticateTarget;
import fr.calnevia.campanile.webservices.interfaces.IReserveTarget;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Authenticate checks whether the user credentials are valid or not.
 */
public final class Authenticate extends Webservice {

    /**
     * Target that receives the authentication result.
     */
    protected IAuthenticateTarget target;

    /**
     * Used to run the sync.
     *
     * @param login
     *            Login of the user.
     * @param password
     *            Password of the user.
     * @param lastName
     *            Last name of the user (Booking login).
     * @param confirmationNumber
     *            Confirmation number of the reservation (Booking login).
     * @param creditCard
     *            Credit card used in the reservation (Booking login).
     * @param loyaltyCardNumber
     *            Id number of loyalty card (Booking login).
     * @param nameId
     *            Id to identify Booking login (Booking login).
     * @param corporateId
     *            Id to identify Corporate login (Corporate login).
     * @param membershipId
     *            Id to identify Membership login (Booking login).
     */
    protected void runNow(final String login, final String password, final String lastName, final String confirmationNumber,
                          final String creditCard, final String loyaltyCardNumber, final long nameId, final String corporateId, long membershipId,
                          final Context context) {
        // Each text credential is added only when non-null, and each id only when non-zero, so 0
        // means "not given". A call with nothing set sends an empty parameter list.
        StringBuilder parameters = new StringBuilder();

        if (login != null) {
            parameters.append("<Login>");
            // Text values go through removeNonSupportedChars before being placed between tags,
            // while the long ids are appended as plain digits.
            parameters.append(Utilities.removeNonSupportedChars(login));
            parameters.append("</Login>");
        }

        if (password != null) {
            parameters.append("<Password>");
            parameters.append(Utilities.removeNonSupportedChars(password));
            parameters.append("</Password>");
        }

        if (lastName != null) {
            parameters.append("<LastName>");
            parameters.append(Utilities.removeNonSupportedChars(lastName));
            parameters.append("</LastName>");
        }

        if (confirmationNumber != null) {
            parameters.append("<ConfirmationNumber>");
            parameters.append(Utilities.removeNonSupportedChars(confirmationNumber));
            parameters.append("</ConfirmationNumber>");
        }

        if (creditCard != null) {
            parameters.append("<CreditCard>");
            parameters.append(Utilities.removeNonSupportedChars(creditCard));
            parameters.append("</CreditCard>");
        }

        if (loyaltyCardNumber != null) {
            parameters.append("<LoyaltyCardNumber>");
            parameters.append(Utilities.removeNonSupportedChars(loyaltyCardNumber));
            parameters.append("</LoyaltyCardNumber>");
        }

        if (nameId != 0) {
            parameters.append("<NameId>");
            parameters.append(nameId);
            parameters.append("</NameId>");
        }

        if (corporateId != null) {
            parameters.append("<CorporateId>");
            parameters.append(Utilities.removeNonSupportedChars(corporateId));
            parameters.append("</CorporateId>");
        }

        if (membershipId != 0) {
            parameters.append("<MembershipId>");
            parameters.append(membershipId);
            parameters.append("</MembershipId>");
        }

        StringBuilder requestData = this.constructStructure(context, parameters, null);

        // Handler() binds to the calling thread's Looper, so runNow must be called from a thread
        // that has one. The callbacks then run on that thread.
        HttpConnection connection = new HttpConnection(new Handler() {

            @Override
            public void handleMessage(Message message) {
                // what 2 carries the response body and what 1 signals a network failure. Any other
                // code is ignored and the target is never called.
                if (message.what == 2) {
                    parse((String) message.obj, context);
                } else if (message.what == 1) {
                    target.authenticationNetworkError();
                }
            }
        });

        String urlString = HttpConnection.getUrl("authenticate", true);

        ALog.d(this.getClass(), "url: " + urlString);

        connection.post(urlString, requestData.toString(), "http://service.example/m/Authenticate");
    }

    /**
     * Starts the reservation of the given room in the given resort.
     *
     * @param resort
     *            Resort of the reservation.
     * @param room
     *            Room to reserve.
     * @param target
     *            Target that receives the reservation result.
     */
    public static void run(final Resort resort, final AvailableRoom room, final IReserveTarget target, final Context context) {
        // Delegates to Reserve. The target, resort and room are set before firstCall starts the
        // request.
        Reserve reserve = new Reserve();
        reserve.target = target;
        reserve.resort = resort;
        reserve.room = room;
        reserve.firstCall(context);
    }

    /**
     * Parse the response of the server and finish the sync by calling the
     * current sync's target.
     *
     * @param response
     *            Server's response (Xml).
     */
    private void parse(final String response, final Context context) {
        AuthenticationXmlParser xmlParser = new AuthenticationXmlParser();

        // A null response produces no callback at all.
        if (response != null) {
            Log.d("Xml", response);
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(xmlParser);
                xr.parse(new InputSource(new StringReader(response)));
            } catch (Exception e) {
                Log.e("Xml", String.valueOf(e.getMessage()));
                target.authenticationNetworkError();
                return;
            }

            // A missing status means the reply held no usable result. Only "Authenticated" counts
            // as success, and any other status is a refused login.
            if (xmlParser.status == null) {
                target.authenticationNetworkError();
            } else if (xmlParser.status.equals("Authenticated")) {
                ALog.i(this.getClass(), xmlParser.toString());
                target.authenticationSuccess(xmlParser.nameId, xmlParser.lastName, xmlParser.firstName, xmlParser.email, xmlParser.telephone,
                        xmlParser.loyaltyCardType, xmlParser.companyName, xmlParser.loyaltyCardNumber, xmlParser.corporateId, xmlParser.loyaltyProgram,
                        xmlParser.membershipId, xmlParser.loyaltyPoints, xmlParser.loyaltyStatus);
            } else {
                target.authenticationFailed();
            }
        }
    }

    /**
     * Authenticates with the given credentials, sent as last name and loyalty
     * card number.
     */
    public static void authenticateWithPass(final String login, final String password, final IAuthenticateTarget target,
                                            final Context context) {
        Authenticate sync = new Authenticate();
        sync.target = target;
        // By position, login becomes LastName and password becomes LoyaltyCardNumber, giving a
        // body of "<LastName>…</LastName><LoyaltyCardNumber>…</LoyaltyCardNumber>".
        sync.runNow(null, null, login, null, null, password, 0, null, 0, context);
    }

    /**
     * Authenticates with the given credentials, sent as last name and loyalty
     * card number.
     */
    public static void authenticateWithHeLHoPro(final String login, final String password, final IAuthenticateTarget target,
                                                final Context context) {
        Authenticate sync = new Authenticate();
        sync.target = target;
        // Same arguments as authenticateWithPass, so both methods send an identical request.
        sync.runNow(null, null, login, null, null, password, 0, null, 0, context);
    }

    /**
     * Authenticates with a corporate id.
     */
    public static void authenticateWithCorporateId(final String corporateId, final IAuthenticateTarget target, final Context context) {
        Authenticate sync = new Authenticate();
        sync.target = target;
        // A null corporateId leaves the parameter list empty.
        sync.runNow(null, null, null, null, null, null, 0, corporateId, 0, context);
    }

    /**
     * Authenticates with a membership id.
     */
    public static void authenticateWithMembershipId(final long membershipId, final IAuthenticateTarget target, final Context context) {
        Authenticate sync = new Authenticate();
        sync.target = target;
        // A membershipId of 0 is dropped by runNow, so the request then carries no credential.
        sync.runNow(null, null, null, null, null, null, 0, null, membershipId, context);
    }

    @Override
    public String getServiceName() {
        return "AuthenticateRequest";
    }

}
