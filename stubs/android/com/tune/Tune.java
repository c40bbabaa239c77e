// Stand-in for the TUNE attribution SDK's Tune (an ad/attribution SDK, not rebuilt here): logs
// and keeps what it is sent.
package com.tune;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tune {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static final Tune sInstance = new Tune();

    public static Tune getInstance() {
        return sInstance;
    }

    public void setReferralSources(Activity activity) {
        record("referral " + activity.getIntent().getData());
    }

    public void measureSession() {
        record("session");
    }

    public void measureEvent(TuneEvent event) {
        record("event " + event);
    }

    private void record(String what) {
        Log.d("Tune", what);
        SENT.add(what);
    }
}
