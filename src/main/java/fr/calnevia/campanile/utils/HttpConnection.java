package fr.calnevia.campanile.utils;

import android.os.Handler;
import android.os.Message;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request, queued through ConnectionManager, which runs it on a thread named
 * "HTTP Connection". The result handler gets what 2 with the body String as obj, or what 1 on a
 * network or HTTP (non-2xx) error. The Handler returned by post/getWithHandler cancels the request
 * on what 10; a cancelled request reports nothing.
 * Every URL is made from the one server setting, R.string.server_url.
 */
public class HttpConnection implements Runnable {
	public static final boolean ALOG_ENABLED = true;
	// The server setting points at a stand-in, not at production.
	public static final boolean TESTENVIRONMENT = true;
	// Brand, rate code, language.
	public static final String PROMO_IMG_URL = getServerUrl() + "img/promo/%s_%s_%s.png";

	// Session cookies the server sent, handed to the WebView for the payment page.
	private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private final Handler _handler;
	volatile boolean _cancelled = false;
	private String _url;
	private String _body;
	private String _soapAction;

	public HttpConnection(Handler resultHandler) {
		_handler = resultHandler;
	}

	private static String getServerUrl() {
		return CampanileApplication.getInstance().getString(R.string.server_url);
	}

	/** The webservice URL for a key (search.begin, cancel, authenticate, ...). */
	public static String getUrl(String key, boolean secure) {
		return getServerUrl() + "ws/" + key;
	}

	public static String getHotelListImageUrl(String resortCode) {
		return getServerUrl() + "img/hotel/" + resortCode + ".png";
	}

	public static void SetWebViewCookies() {
		android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
		for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
			webCookies.setCookie(getServerUrl(), cookie.getName() + "=" + cookie.getValue());
		}
	}

	/** The cookies handed over are session cookies: removing those removes them. */
	public static void RemoveWebViewCookies() {
		android.webkit.CookieManager.getInstance().removeSessionCookie();
	}

	public Handler post(String url, String body, String soapAction) {
		_body = body;
		_soapAction = soapAction;
		return getWithHandler(url);
	}

	public void get(String url) {
		getWithHandler(url);
	}

	public Handler getWithHandler(String url) {
		_url = url;
		Handler cancelHandler = new Handler(_handler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) _cancelled = true;
			}
		};
		ConnectionManager.getInstance().push(this, false);
		return cancelHandler;
	}

	@Override
	public void run() {
		String result = null;
		HttpURLConnection c = null;
		try {
			URL url = new URL(_url);
			// For the cookie store only; this form quotes what a URI cannot hold.
			URI uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), null, null);
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(60000);
			for (Map.Entry<String, List<String>> header : cookies.get(uri, new HashMap<String, List<String>>()).entrySet()) {
				for (String value : header.getValue()) c.addRequestProperty(header.getKey(), value);
			}
			if (_body != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + _soapAction + "\"");
				OutputStream out = c.getOutputStream();
				try {
					out.write(_body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int status = c.getResponseCode();
			cookies.put(uri, c.getHeaderFields());
			if (status >= 200 && status < 300) {
				Reader in = new InputStreamReader(c.getInputStream(), "UTF-8");
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				try {
					for (int n; (n = in.read(buf)) > 0; ) sb.append(buf, 0, n);
				} finally {
					in.close();
				}
				result = sb.toString();
			} else {
				ALog.d(getClass(), "HTTP " + status + " " + _url);
			}
		} catch (Exception e) {
			ALog.e(getClass(), "HTTP error " + _url, e);
		} finally {
			if (c != null) c.disconnect();
		}
		ConnectionManager.getInstance().didComplete(this, result != null);
		if (!_cancelled) {
			_handler.sendMessage(_handler.obtainMessage(result != null ? 2 : 1, result));
		}
	}
}
