/*
 * Sends a room reservation to a remote service as an XML envelope, then polls the service until it
 * reaches a final outcome. run creates an instance and calls firstCall, which posts a begin
 * request carrying resort, room, guest and card data. Each reply goes to parse, which reads a
 * status with ReserveXmlParser and either reports to the IReserveTarget or schedules recallNow,
 * which posts a shorter continue request. A static payment id, shared by all instances, marks the
 * payment in progress; clearing it through cancelPaymentProcess ends a waiting poll loop at its
 * next InProgress reply.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.parsers.ReserveXmlParser;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.webservices.interfaces.IReserveTarget;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Reserve extends Webservice {

	/**
	 * Message passed to reserveErrorWithMessage when a PaymentRequired reply carries no payment
	 * id.
	 */
	public static final String CANCEL = "cancel";
	/**
	 * Static, so one payment id is shared by every Reserve instance; recallNow sends it as
	 * PaymentId whenever it is not empty.
	 */
	protected static String paymentIdInProcess;
	
	protected IReserveTarget target;
	protected Resort resort;
	protected AvailableRoom room;
	/**
	 * Retries left for failed continue requests on this instance; each failure waits 3000 ms and
	 * decrements it, so at most 10 retries are made.
	 */
	protected int retryingCount = 10;
	/**
	 * Payment id this instance last received; parse compares it with the shared id to notice that
	 * the payment was cancelled or replaced.
	 */
	protected String paymentIdRequested;
	/**
	 * Read by getServiceName to choose between the begin and continue request names.
	 */
	protected boolean isSearchContinue = false;

	/**
	 * Builds and posts the begin request. The attribute text starts with a space and ends with
	 * ">", for example ` scenarioId="7" adultsBreakfasts="2">`, and is handed to
	 * constructStructure together with the element body.
	 */
	protected void firstCall(final Context context) {

		ALog.i(getClass(), "firstCall");

		// Cleared before constructStructure runs, so getServiceName reports the begin request name
		// for this envelope.
		isSearchContinue = false;

		SearchCriteria current = SearchCriteria.getCurrent(context);

		StringBuilder requestData = new StringBuilder();

		StringBuilder attributes = new StringBuilder();
		attributes.append(" scenarioId=\"");
		ALog.i(getClass(), "scenarioId="+resort.scenarioId);
		attributes.append(resort.scenarioId);
		attributes.append("\"");

		// الافطار الاضافى
		if (room.breakfastAdult != null) {
			attributes.append(" adultsBreakfasts=\"");
			ALog.i(getClass(), "breakfastAdult="+Utilities.removeNonSupportedChars(room.breakfastAdult.numOfSelectedBreakfast+ ""));
			attributes.append(room.breakfastAdult.numOfSelectedBreakfast+"" + "\"");
		}
		// الافطار الاضافى للطفل
		if (room.breakfastChild != null) {
			attributes.append(" childrenBreakfasts=\"");
			ALog.i(getClass(), "breakfastChild="+Utilities.removeNonSupportedChars(room.breakfastChild.numOfSelectedBreakfast + ""));
			attributes.append(room.breakfastChild.numOfSelectedBreakfast + "" + "\"");
		}

		attributes.append(">");

		requestData.append("<ResortCode>");
		requestData.append(resort.code);
		requestData.append("</ResortCode>");

		// A guarantee code is sent only when the room details carry one.
		if (room != null && room.details.guaranteeCode != null) {
			requestData.append("<GuaranteeCode>");
			ALog.i(getClass(), "guarantee.code="+room.details.guaranteeCode);
			requestData.append(room.details.guaranteeCode);
			requestData.append("</GuaranteeCode>");
		}

		requestData.append("<RoomType>");
		ALog.i(getClass(), "room.type="+room.roomType);
		requestData.append(room.roomType);
		requestData.append("</RoomType>");

		requestData.append("<RateCode>");
		ALog.i(getClass(), "rate.cod="+room.rateCode);
		requestData.append(room.rateCode);
		requestData.append("</RateCode>");

		// A nonzero stored name id identifies the guest by itself. Otherwise, stored Login and
		// Password are added only when both are non-empty, and the first and last names are always
		// sent.
		if(current.reservationData != null && current.reservationData.helhoNameId != 0){
			requestData.append("<NameId>");
			ALog.i(getClass(), "name.id="+current.reservationData.helhoNameId);
			requestData.append(current.reservationData.helhoNameId);
			requestData.append("</NameId>");
		} else {
			String email = LouvreSharedPreferences.getStringPreference(context, Parameters.ACCOUNT_EMAIL, "");
			String password = LouvreSharedPreferences.getStringPreference(context, Parameters.ACCOUNT_PASSWORD, "");
			
			if (email != null && password != null && !email.equals("") && !password.equals("")) {
				requestData.append("<Login>");
				ALog.i(getClass(), "email="+email);
				// htmlEncode escapes characters such as & and <, so the stored credentials cannot
				// break the XML structure.
				requestData.append(TextUtils.htmlEncode(email));
				requestData.append("</Login>");
				requestData.append("<Password>");
				requestData.append(TextUtils.htmlEncode(password));
				requestData.append("</Password>");
			}
			
			
			requestData.append("<FirstName>");
			ALog.i(getClass(), "first.name="+Utilities.removeNonSupportedChars(current.reservationData.firstName));
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.firstName)));
			requestData.append("</FirstName>");
	
			requestData.append("<LastName>");
			ALog.e(getClass(), "last.name="+Utilities.removeNonSupportedChars(current.reservationData.lastName));
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.lastName)));
			requestData.append("</LastName>");
		}

		// Each contact and card field below is written only when it is non-null, after
		// removeNonSupportedChars filters it.
		if (current.reservationData.phone != null) {
			requestData.append("<Phone>");
			ALog.i(getClass(), "phone="+Utilities.removeNonSupportedChars(current.reservationData.phone));
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.phone)));
			requestData.append("</Phone>");
		}

		if (current.reservationData.email != null) {
			requestData.append("<Email>");
			ALog.i(getClass(), "email="+Utilities.removeNonSupportedChars(current.reservationData.email));
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.email)));
			requestData.append("</Email>");
		}

		if (current.reservationData.ccNumber != null) {
			requestData.append("<CcNumber>");
			// Only the fact that the card number is present is logged, not its value; the CVC
			// below is handled the same way.
			ALog.i(getClass(), "ccnumber set");
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.ccNumber)));
			requestData.append("</CcNumber>");
		}

		if (current.reservationData.ccType != null) {
			requestData.append("<CcType>");
			ALog.i(getClass(), "cctype="+Utilities.removeNonSupportedChars(current.reservationData.ccType));
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.ccType)));
			requestData.append("</CcType>");
		}

		if (current.reservationData.cvcNumber != null) {
			requestData.append("<CcCvc>");
			ALog.i(getClass(), "cvc set");
			requestData.append(Utilities.removeNonSupportedChars((current.reservationData.cvcNumber)));
			requestData.append("</CcCvc>");
		}

		if (current.reservationData.ccExpiration != null) {
			// Expiration is written as a four-digit year, a dash and a two-digit month; the
			// English locale keeps the digits ASCII.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM",
					Locale.ENGLISH);
			requestData.append("<CcExpiration>");
			ALog.i(getClass(), "ccexpiration="+format.format(current.reservationData.ccExpiration));
			requestData.append(format.format(current.reservationData.ccExpiration));
			requestData.append("</CcExpiration>");
		}
		
		StringBuilder envelope = constructStructure(context, requestData,
				attributes.toString());
		// The request carries login and card data, so only its completion is logged
		ALog.i(getClass(), "RequestData complete");
		// HttpConnection reports back through this handler: what 2 carries the response body as a
		// String, and what 1 signals a failure.
		HttpConnection httpConnection = new HttpConnection(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					parse((String) msg.obj, context);
				} else if (msg.what == 1) {
					Log.d("ReserveXml", "Error");
					// A failed begin request is reported at once, with no retry, unlike continue
					// requests.
					target.reserveNetworkError();
				}
			}
		});

		/* Launch the call */
		httpConnection
				.post(HttpConnection.getUrl("reserve.begin", true), envelope.toString(), "http://reservations.example/m/AsyncReserveBegin");
	}

	/**
	 * Posts a continue request that identifies the reservation only by scenario, resort, room
	 * type, rate and any payment in process.
	 */
	private void recallNow(final Context context) {
		Log.d("ReserveXml", "Recalling");

		/* Initialize StringBuilder */
		isSearchContinue = true;
		StringBuilder attributes = new StringBuilder();

		attributes.append(" scenarioId=\"");
		attributes.append(resort.scenarioId);
		attributes.append("\"");

		attributes.append(">");

		StringBuilder requestData = new StringBuilder();

		requestData.append("<ResortCode>");
		requestData.append(resort.code);
		requestData.append("</ResortCode>");

		requestData.append("<RoomType>");
		requestData.append(room.roomType);
		requestData.append("</RoomType>");

		requestData.append("<RateCode>");
		requestData.append(room.rateCode);
		requestData.append("</RateCode>");

		if (!TextUtils.isEmpty(Reserve.paymentIdInProcess)) {
			requestData.append("<PaymentId>");
			requestData.append(Reserve.paymentIdInProcess);
			requestData.append("</PaymentId>");
		}

		StringBuilder envelope = constructStructure(context, requestData,
				attributes.toString());
		/* Initialize Http connection */
		HttpConnection httpConnection = new HttpConnection(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					parse((String) msg.obj, context);
				} else if (msg.what == 1) {
					Log.d("ReserveXml", "Error occured");
					// With the count at 10, each failure waits 3000 ms and retries. After ten
					// consecutive failed retries the count is 0, and the next failure reports
					// reserveNetworkError.
					if (retryingCount > 0) {
						target.reserveNetworkErrorWillRetry();
						retryingCount--;
						Handler handler = new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								recallNow(context);
								return true;
							}
						});
						// sendMessageDelayed returns false when the message cannot be queued, so
						// the request is then repeated at once.
						if (!handler.sendMessageDelayed(Message.obtain(handler), 3000)) {
							recallNow(context);
						}
					} else {
						target.reserveNetworkError();
					}
				}

			}
		});

		/* Launch the call */
		ALog.i(getClass(), "Reserve continue request: "+envelope.toString());
		httpConnection.post(HttpConnection.getUrl("reserve.continue", true), envelope.toString(),
				"http://reservations.example/m/AsyncReserveContinue");
	}

	/* Static method to get the task done by this class */
	public static void run(Resort resort, AvailableRoom room,
			IReserveTarget target, final Context context) {
		// A fresh instance per reservation resets the retry count and the requested payment id;
		// only the static payment id carries over.
		Reserve reserve = new Reserve();
		reserve.target = target;
		reserve.resort = resort;
		reserve.room = room;
		reserve.firstCall(context);
	};

	/**
	 * Clears the shared id only when the key matches it, so a stale key cannot cancel a newer
	 * payment.
	 */
	public static void cancelPaymentProcess(String key) {
		if (!TextUtils.isEmpty(Reserve.paymentIdInProcess)
				&& Reserve.paymentIdInProcess.equals(key)) {
			Reserve.paymentIdInProcess = null;
		}
	}

	protected static void setPaymentProcess(String key) {
		Reserve.paymentIdInProcess = key;
	}

	protected static boolean isPaymentProcessForId(String key) {
		if (!TextUtils.isEmpty(Reserve.paymentIdInProcess)
				&& Reserve.paymentIdInProcess.equals(key)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses a reply and acts on its status. A parse exception reports a network error and stops;
	 * a null payload skips parsing and goes on to the status checks with the parser as
	 * constructed.
	 */
	private void parse(String xml, final Context context) {
		ReserveXmlParser parser = new ReserveXmlParser();
		if (xml != null) {
			Log.d("ReserveXml", xml);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Do not resolve external entities from the response
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				SAXParser parse = factory.newSAXParser();

				XMLReader reader = parse.getXMLReader();
				reader.setContentHandler(parser);

				InputSource is = new InputSource(new StringReader(xml));
				reader.parse(is);
			} catch (Exception e) {
				Log.e("Xml", String.valueOf(e.getMessage()));
				target.reserveNetworkError();
				return;
			}
		} else {
			Log.w("ReserveXml", "Missing payload");
		}

		// Confirmed is matched ignoring case; every other status must match exactly. A missing
		// status counts as a network error.
		if (parser.status == null) {
			target.reserveNetworkError();
		} else if (parser.status.equalsIgnoreCase("Confirmed")) {
			String email = LouvreSharedPreferences.getStringPreference(context, Parameters.ACCOUNT_EMAIL, "");
			String password = LouvreSharedPreferences.getStringPreference(context, Parameters.ACCOUNT_PASSWORD, "");

			boolean isLogedIn = false;
			// The guest counts as logged in by the same test firstCall uses: both stored
			// credentials are non-empty.
			if (email != null && password != null && !email.equals("") && !password.equals("")) {
				isLogedIn = true;
			}
			
			target.reserveDone(parser.confirmationNumber,
					parser.displayedConfirmationNumber,
					parser.prepaymentReceipts, parser.message, isLogedIn);
			HttpConnection.RemoveWebViewCookies();
		} else if (parser.status.equals("InProgress")) {

			// If this instance requested a payment and the shared id no longer matches, because it
			// was cancelled or replaced by another reservation, polling ends silently.
			if (!TextUtils.isEmpty(paymentIdRequested)
					&& !Reserve.isPaymentProcessForId(paymentIdRequested)) {
				paymentIdRequested = null;
				return;
			}

			// The server's suggested wait decides when to poll again: 50 ms or less recalls at
			// once, while 2000 waits two seconds on a handler of the current thread.
			if (parser.newResultsInMs <= 50) {
				recallNow(context);
			} else {
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						recallNow(context);
						return true;
					}
				});

				/* Recall directly if the delayed message could not be queued */
				if (!handler.sendMessageDelayed(Message.obtain(handler),
						parser.newResultsInMs)) {
					recallNow(context);
				}
			}
		} else if (parser.status.equals("PaymentRequired")) {
			// The id is stored both on this instance and in the shared field before it is checked,
			// so InProgress replies can later detect a cancellation.
			paymentIdRequested = parser.paymentId;
			Reserve.setPaymentProcess(parser.paymentId);
			if (TextUtils.isEmpty(paymentIdRequested)) {
				paymentIdRequested = null;
				target.reserveErrorWithMessage(Reserve.CANCEL);
			} else {
				// WebView cookies are set before the target receives the payment URL, and they are
				// removed again after a Confirmed or Error reply. Polling continues while the
				// payment is handled.
				HttpConnection.SetWebViewCookies();
				target.reserveProcessPaymentId(parser.paymentId,
						parser.paymentNumber, parser.paymentsCount,
						parser.paymentUrl, parser.paymentPurpose);
				recallNow(context);
			}
		} else if (parser.status.equals("Unavailable")) {
			target.reserveUnavailable();
		} else if (parser.status.equals("Error")) {
			if (parser.message != null && parser.message.length() > 0) {
				target.reserveErrorWithMessage(parser.message);
			} else {
				target.reserveTimeout();
			}
			HttpConnection.RemoveWebViewCookies();
		} else if (parser.status.equals("Timeout")) {
			target.reserveTimeout();
		} else {
			// Any unrecognised status is reported as a network error while the reservation may
			// still be in progress.
			target.reserveNetworkErrorWithReservationInProgress();
		}
	}

	@Override
	public String getServiceName() {
		if (isSearchContinue) {
			return "AsyncReserveContinueRequest";
		} else {
			return "AsyncReserveBeginRequest";
		}
	}

}
