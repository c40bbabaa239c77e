/*
 * Wraps the customer-account calls. Sign-in and password reset post caller-built SOAP XML through
 * APIRequestGzip, and registration posts a JSON body through APIRequestString. Each method builds
 * a fresh request object per call and hands results back only through the given Volley listeners,
 * so nothing is returned or stored here.
 */
package fr.calnevia.campanile.webservices.customeraccount.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.api.APIRequestGzip;
import fr.calnevia.campanile.cms.api.APIRequestString;
import fr.calnevia.campanile.utils.HttpConnection;

/**
 * Class responsible of performing requests to the customer account webservices
 *
 */
public class APIRequestCustomerAccount {

    private static String BASE_URL_SIGN_UP_PREPROD = "https://api-dev.service.example/legacy-mobile/users";
    /**
     * Evaluated once when the class is initialised, so CampanileApplication.getInstance() must
     * already return the application at that point; the value is the configured server URL with
     * "users" appended.
     */
    private static String BASE_URL_SIGN_UP_PROD = CampanileApplication.getInstance().getString(R.string.server_url) + "users";
    private static String CONTENT_TYPE = "application/soap+xml; charset=utf-8";
    private static String CONTENT_TYPE_SIGN_UP = "application/json; charset=utf-8";

    /**
     * Signs in with credentials
     */
    public void signIn(final Context c, String xmlData, Response.Listener<String> responseListener, Response.ErrorListener errorListener){
        // The endpoint comes from HttpConnection.getUrl with the operation name, and the SOAP 1.2
        // content type marks xmlData as an envelope.
        new APIRequestGzip().makeRequest(c, Request.Method.POST, HttpConnection.getUrl("authenticate", true), xmlData, CONTENT_TYPE, false, responseListener, errorListener);
    }

    /**
     * Get a new password
     */
    public void forgotPassword(final Context c, String xmlData, Response.Listener<String> responseListener, Response.ErrorListener errorListener){
        new APIRequestGzip().makeRequest(c, Request.Method.POST, HttpConnection.getUrl("forgotPassword", true), xmlData, CONTENT_TYPE, false, responseListener, errorListener);
    }

    /**
     * Register a new user
     */
    public void registerUser(final Context c, String immutableUrl, Response.Listener<String> responseListener, Response.ErrorListener errorListener){
        // The JSON payload goes in the slot where the SOAP methods pass xmlData, and the URL is
        // the fixed sign-up address rather than one built by HttpConnection.
        new APIRequestString().makeRequest(c, Request.Method.POST, BASE_URL_SIGN_UP_PROD, immutableUrl, CONTENT_TYPE_SIGN_UP, false, responseListener, errorListener);
    }
}
