// Stand-in for the Facebook SDK's AppEventsLogger (an analytics SDK, not rebuilt here): logs and
// keeps the events it is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /**
     * The SDK's class has no SENT list, and this stub sends nothing off the device.
     */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("purchase " + purchaseAmount + " " + currency + " " + parameters);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName + " " + valueToSum + " " + parameters);
    }

    private void record(String what) {
        Log.d("AppEventsLogger", what);
        SENT.add(what);
    }
}
