/*
 * Sends one request of any method with an optional UTF-8 body on the shared API queue, and
 * delivers the answer body as a String. Subclasses override only acceptsGzip, which controls the
 * Accept-Encoding header. Decompression follows the answer's own Content-Encoding header, so a
 * gzip answer is unpacked whichever class sent the request. A bad encoding or a broken gzip stream
 * reaches the error listener as a ParseError.
 */
package fr.calnevia.campanile.cms.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends a body of the given content type and hands back the answer as a String (read as UTF-8).
 */
public class APIRequestString {

	/** APIRequestGzip asks for a compressed answer. */
	boolean acceptsGzip() {
		return false;
	}

	public void makeRequest(Context context, int method, String url, final String body, final String contentType, boolean shouldCache,
			final Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The value is read once here, so the anonymous request uses one fixed value for every
		// header call.
		final boolean gzip = acceptsGzip();
		Request<String> request = new Request<String>(method, url, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				if (gzip) headers.put("Accept-Encoding", "gzip");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return contentType;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					// A null body sends no body at all. The checked exception is wrapped because
					// getBody may only throw AuthFailureError.
					return body == null ? null : body.getBytes("UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new AuthFailureError(e.getMessage());
				}
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					byte[] data = response.data;
					if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
						InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(data));
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						// Reads up to 4096 bytes at a time until read returns -1; the whole
						// decompressed answer is held in memory.
						for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
						data = out.toByteArray();
					}
					return Response.success(new String(data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(String result) {
				listener.onResponse(result);
			}
		};
		// getInstance with any Context reaches the one application-wide queue, and shouldCache is
		// passed through unchanged.
		API.getInstance(context).add(request, shouldCache);
	}
}
