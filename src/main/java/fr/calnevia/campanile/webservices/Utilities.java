/*
 * Static helpers used by the web services: stripping control characters, checking connectivity,
 * reversible letter encoding of bytes, currency symbols in price strings, partial unescaping of
 * XML for display, and splitting long log text.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public final class Utilities {
	public static String cleanString(String text) {
		if (text == null) {
			return null;
		}
		// \p{Cntrl} matches ASCII control characters, so tabs and line breaks are removed too.
		return text.replaceAll("\\p{Cntrl}", "");
	}

	public static boolean isNetworkAvailable(final Context context) {
		// Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
		// a null list gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null) {
			for (NetworkInfo ni : netInfo) {
				if (ni.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static String removeNonSupportedChars(final String value) {
		if (value == null) {
			return null;
		}
		String result = cleanString(value);
		
		// Any decoding exception is swallowed, which leaves the control-stripped string as the
		// result.
		try {
			CharsetDecoder dec = Charset.forName("UTF-8").newDecoder();
			dec.onUnmappableCharacter(CodingErrorAction.IGNORE);
			result = dec.decode(ByteBuffer.wrap(result.getBytes())).toString();
		} catch (Exception e) {
		}
		
		return result;
	}
	
	// Encodes a byte array as a string of letters 'a' to 'p' (one letter per half byte)
	public static String encodeBytes(final byte[] data) {
		final StringBuilder builder = new StringBuilder();
		// Each byte gives two letters, high half first: 0x3F gives "dp", and 0xFF (-1) gives "pp"
		// because the mask drops the sign bits.
		for (byte b : data) {
			builder.append((char)(((b >> 4) & 0x0F) + 'a'));
			builder.append((char)((b & 0x0F) + 'a'));
		}
		return builder.toString();
	}
	
	public static byte[] decodeBytes(final String data) {
		// Expects an even-length string of letters 'a' to 'p'. For example, "dp" gives (3 << 4) +
		// 15 = 0x3F. An odd length runs past the array and throws.
		final byte[] result = new byte[data.length() / 2];
		for (int u = 0; u < data.length(); u += 2) {
			result[u/2] = (byte)((data.charAt(u) - 'a') << 4);
			result[u/2] += (data.charAt(u + 1) - 'a');
		}
		return result;
	}
	
	public static String formatPrice(final String price) {
		String result = price;
		if (result != null) {
			// Only codes preceded by a space are replaced: "12 EUR" becomes "12 €", while "12EUR"
			// is left alone.
			result = result.replace(" EUR", " €");
			result = result.replace(" GBP", " £");
			result = result.replace(" USD", " $");
			result = result.replace(" PLN", " zł");
		}
		return result;
	}
	
	/**
	 * Only &lt;, &gt; and CRLF are reversed. Other entities stay escaped.
	 */
	public static String unformatXml(StringBuilder xmlRequest) {
		String result = null;
		if (xmlRequest != null) {
			result = xmlRequest.toString();
			result = result.replace("&lt;", "<");
			result = result.replace("&gt;", ">");
			result = result.replace("\r\n","\n");
		}
		return result;
	}
	
	/**
	 * Transforme les logs en multiligne afin de lire la totalité du contenu dans le logcat
	 * @param tag Tag associé au log
	 * @param content Contenu du log
	 */
	public static void largeLog(final String tag, final String content) {
	    // Text is logged in 4000-character pieces, so 9000 characters are logged as 4000, 4000 and
	    // 1000. content must not be null.
	    if (content.length() > 4000) {
	        Log.d(tag, content.substring(0, 4000));
	        largeLog(tag, content.substring(4000));
	    } else {
	        Log.d(tag, content);
	    }
	}
}
