// Stand-in for the Android wearable support library's WearableActivity (not served): the watch
// code uses only what it inherits from Activity; no ambient mode is used.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
