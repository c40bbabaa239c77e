package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.parsers.ForgotPasswordXmlParser;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.webservices.interfaces.IAuthenticateTarget;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Send a password reset request.
 */
public final class ForgotPassword extends Webservice {

    /**
     * Current target to the sync.
     */
    private IAuthenticateTarget target;

    /**
     * Sync method for sending a forgotten password request.
     *
     * @param login
     *            Is the user's login.
     */
    private void runNow(final String login, final Context context) {
        // Without a login, the request is sent with an empty parameter list.
        StringBuilder parameters = new StringBuilder();

        if (login != null) {
            parameters.append("<Login>");
            parameters.append(Utilities.removeNonSupportedChars(login));
            parameters.append("</Login>");
        }

        StringBuilder requestData = this.constructStructure(context, parameters, null);

        // Handler() binds to the calling thread's Looper, so forgotPassword must be called from a
        // thread that has one.
        HttpConnection connection = new HttpConnection(new Handler() {

            @Override
            public void handleMessage(Message message) {
                // what 2 carries the response body and what 1 signals a network failure. Other
                // codes get no callback.
                if (message.what == 2) {
                    parse((String) message.obj, context);
                } else if (message.what == 1) {
                    target.authenticationNetworkError();
                }
            }
        });

        String urlString = HttpConnection.getUrl("forgotPassword", true);

        connection.post(urlString, requestData.toString(), "http://service.example/m/ForgotPassword");
    }

    /**
     * Parse the response of the server and finish the sync by calling the
     * current sync's target.
     *
     * @param response
     *            Server's response (Xml).
     */
    private void parse(final String response, final Context context) {
        ForgotPasswordXmlParser xmlParser = new ForgotPasswordXmlParser();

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
                this.target.authenticationNetworkError();
                return;
            }

            // A missing status is treated as a network error. Only "PasswordSent" is success, and
            // any other status means the reset was refused.
            if (xmlParser.status == null) {
                target.authenticationNetworkError();
            } else if (xmlParser.status.equals("PasswordSent")) {
                target.forgotPasswordSuccess();
            } else {
                target.forgotPasswordError();
            }
        }
    }

    /**
     * Public method that sends a password reset request.
     *
     * @param login The user's login.
     * @param target The target that will receive the result of the sync.
     */
    public static void forgotPassword(final String login, final IAuthenticateTarget target, final Context context) {
        ForgotPassword sync = new ForgotPassword();
        // target is set before runNow, because the handler and parse call it.
        sync.target = target;
        sync.runNow(login, context);
    }

    @Override
    public String getServiceName() {
        return "ForgotRequest";
    }
}
