package fr.calnevia.campanile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for permissions on behalf of a context that cannot ask itself (a Service): a small activity
 * of its own, in a new task, asks the user and hands the answer to the context's
 * onRequestPermissionsResult when it implements ActivityCompat.OnRequestPermissionsResultCallback.
 */
public class PermissionHelper {
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static final String EXTRA_REQUEST_CODE = "requestCode";

	/** The context waiting for the answer of the last ask. */
	private static ActivityCompat.OnRequestPermissionsResultCallback sCallback;

	public static void requestPermissions(Context context, String[] permissions, int requestCode) {
		sCallback = context instanceof ActivityCompat.OnRequestPermissionsResultCallback
				? (ActivityCompat.OnRequestPermissionsResultCallback) context : null;
		context.startActivity(new Intent(context, RequestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(EXTRA_PERMISSIONS, permissions).putExtra(EXTRA_REQUEST_CODE, requestCode));
	}

	/** Shows the platform's permission dialog, hands the answer on, then finishes. */
	public static class RequestActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
						getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			if (sCallback != null) {
				sCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
				sCallback = null;
			}
			finish();
		}
	}
}
