/*
 * Builds and queues the app's GET requests for JSON services through a single Volley RequestQueue
 * held by a process-wide singleton. getInstance keys that singleton on the application context, so
 * callers may pass any Context. The factory methods return small request objects whose calls end
 * in getJson, and other classes in this package reach the same queue through getJson or add.
 * getJson builds the full URL from R.string.server_url plus a path, has Gson turn the UTF-8 body
 * into the requested type, and hands that object to the listener; a parse failure reaches the
 * error listener as a ParseError.
 */
package fr.calnevia.campanile.cms.api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.data.BannersDto;
import fr.calnevia.campanile.cms.data.ConfigFileDto;

/**
 * Entry point of the JSON services (CMS config and banners, forecast, TripAdvisor). Holds the one
 * Volley RequestQueue of the application. Every URL is made from R.string.server_url.
 */
public class API {
	private static API instance;

	private final Context context;
	private final RequestQueue queue;

	private API(Context context) {
		this.context = context;
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * Synchronized so that two threads cannot build two queues at once. Only the application
	 * context is kept, so the singleton never holds an Activity. The identity comparison rebuilds
	 * the queue whenever the Application object differs.
	 */
	public static synchronized API getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new Application (a new process, or a new test) gets a new queue.
		if (instance == null || instance.context != app) {
			// The old queue is stopped before it is replaced, so its dispatcher threads end.
			if (instance != null) instance.queue.stop();
			instance = new API(app);
		}
		return instance;
	}

	public ConfigFileRequest getConfigFileRequest() {
		return new ConfigFileRequest();
	}

	public BannersRequest getBannersRequest() {
		return new BannersRequest();
	}

	public APIForecastRequest getForecastRequest() {
		return new APIForecastRequest(this);
	}

	public class ConfigFileRequest {
		public void getConfigFile(Response.Listener<ConfigFileDto> listener, Response.ErrorListener errorListener) {
			getJson("cms/config", ConfigFileDto.class, listener, errorListener, null);
		}
	}

	public class BannersRequest {
		public void getBanners(Response.Listener<BannersDto> listener, Response.ErrorListener errorListener) {
			getJson("cms/banners", BannersDto.class, listener, errorListener, null);
		}
	}

	/**
	 * Shared by getJson and APIRequestString. shouldCache decides whether Volley may store this
	 * response in its cache and answer from it.
	 */
	void add(Request<?> request, boolean shouldCache) {
		request.setShouldCache(shouldCache);
		queue.add(request);
	}

	/** GET server_url + path, the JSON answer read by Gson into type. */
	<T> void getJson(String path, final Class<T> type, final Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		// Volley runs parseNetworkResponse on a worker thread and deliverResponse on the main
		// thread, so the listener gets the parsed T on the main thread.
		Request<T> request = new Request<T>(Request.Method.GET, context.getString(R.string.server_url) + path, errorListener) {
			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				// Any exception, such as malformed JSON or a body of the wrong shape, becomes a
				// ParseError. An empty body makes Gson return null, which is delivered as a
				// success with a null result.
				try {
					return Response.success(new Gson().fromJson(new String(response.data, "UTF-8"), type),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(T result) {
				listener.onResponse(result);
			}
		};
		// The tag may be null. Passing false means that no JSON request is ever cached.
		request.setTag(tag);
		add(request, false);
	}
}
