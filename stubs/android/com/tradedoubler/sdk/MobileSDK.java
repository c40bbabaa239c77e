// Stand-in for the Tradedoubler mobile SDK's MobileSDK (an ad tracking SDK, not rebuilt here):
// logs and keeps the sales it is sent.
package com.tradedoubler.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileSDK {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static final MobileSDK sInstance = new MobileSDK();

    public static MobileSDK getInstance(Context context) {
        return sInstance;
    }

    public void trackSaleWithAttributionToDownload(String appId, String organizationId, String orderNumber,
            String eventId, String orderValue, String currency, boolean demo, int timeout) {
        String sale = "sale app=" + appId + " organization=" + organizationId + " order=" + orderNumber
                + " event=" + eventId + " value=" + orderValue + " " + currency + " demo=" + demo + " timeout=" + timeout;
        Log.d("MobileSDK", sale);
        SENT.add(sale);
    }
}
