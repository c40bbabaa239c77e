package fr.calnevia.campanile.utils;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for permissions on behalf of a context that cannot ask itself (a Service). The answer, the
 * current grant state of each permission, goes to the context's onRequestPermissionsResult when it
 * implements ActivityCompat.OnRequestPermissionsResultCallback.
 */
public class PermissionHelper {
	public static void requestPermissions(Context context, String[] permissions, int requestCode) {
		int[] grantResults = new int[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			grantResults[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
		}
		if (context instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
			((ActivityCompat.OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
