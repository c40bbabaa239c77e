/*
 * Base for requests answered through the Wearable message API. A subclass runs as a Runnable, then
 * wraps its outcome, either a Parcelable result or an error, with its request code. It sends that
 * to the path its getPath returns.
 */
package fr.calnevia.campanile.wear;

import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.tallevik.campanile.common.responses.WearMessageResponse;
import com.tallevik.campanile.common.utils.GoogleApiClientUtils;

import fr.calnevia.campanile.CampanileApplication;

public abstract class WearMessageRequest implements Runnable {
    private static final String TAG = WearMessageRequest.class.getSimpleName();

    /**
     * Copied into every response, result or error alike.
     */
    protected int mRequestCode;

    public WearMessageRequest(int requestCode) {
        mRequestCode = requestCode;
    }

    protected void deliverResult(Parcelable result) {
        Log.d(TAG, "deliverResult");
        // The result's runtime class travels with it in the response.
        deliverResult(new WearMessageResponse(mRequestCode, result.getClass(), result));
    }

    private void deliverResult(WearMessageResponse response) {
        GoogleApiClient client = new GoogleApiClient.Builder(CampanileApplication.getInstance())
                .addApi(Wearable.API)
                .build();

        // blockingConnect blocks the calling thread until the connection attempt ends, so delivery
        // must not run on the main thread. A failed connection only logs and drops the response.
        client.blockingConnect();

        if (client.isConnected()) {
            GoogleApiClientUtils.sendMessageWithData(client, getPath(), response, null);
        } else {
            Log.e(TAG, "Error connecting GAC");
        }

        client.disconnect();
    }

    protected void deliverError(com.tallevik.campanile.common.model.Error error) {
        Log.d(TAG, "deliverError " + error.name());
        deliverResult(new WearMessageResponse(mRequestCode, error));
    }

    protected abstract String getPath();
}
