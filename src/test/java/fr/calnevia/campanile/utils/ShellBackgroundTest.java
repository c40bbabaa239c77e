/*
 * Sends HttpConnection requests to the server that AppTestCase starts, checks what they report,
 * and checks the stored-hotels refresh. The results handler runs on the main looper and copies
 * each report into reported. Tests wait through settle for a report or condition. The cancel test
 * also waits on requestsRunning, which looks at the names of live threads.
 */
package fr.calnevia.campanile.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.webservices.GetResortInfos;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HTTP requests every webservice rests on, and the refresh of the stored hotels on a language change. */
public class ShellBackgroundTest extends AppTestCase {

    private final List<Message> reported = new ArrayList<Message>();
    private final Handler results = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept instead
            // of msg itself.
            reported.add(Message.obtain(msg));
        }
    };

    private static String resortsInfos(String code) {
        // A SOAP 1.2 envelope asking for the information of the one resort whose code is given.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<GetResortsInfosRequest xmlns=\"http://booking.example/m/\"><Resort>" + code + "</Resort></GetResortsInfosRequest></soap12:Body></soap12:Envelope>";
    }

    private static boolean requestsRunning() {
        // Thread.getAllStackTraces lists only live threads, so this turns false once every thread
        // with that name has ended.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("HTTP Connection")) return true;
        return false;
    }

    @Test
    public void successReportsBody() throws Exception {
        new HttpConnection(results).post(HttpConnection.getUrl("resortsInfos", true), resortsInfos("CAPMO"), "GetResortsInfos");
        assertTrue(settle(() -> !reported.isEmpty()));
        // In these tests, what 2 is the success report and obj is the response body as a String.
        assertEquals(2, reported.get(0).what);
        assertTrue(((String) reported.get(0).obj).contains("Paris 14 - Montparnasse"));
    }

    @Test
    public void httpErrorReportsWhatOne() throws Exception {
        new HttpConnection(results).getWithHandler(app().getString(R.string.server_url) + "no/such/page");
        assertTrue(settle(() -> !reported.isEmpty()));
        // A path the server has no page for is reported with what 1.
        assertEquals(1, reported.get(0).what);
    }

    @Test
    public void cancelReportsNothing() throws Exception {
        // The stand-in answers webservices one at a time: holding it keeps the request in flight.
        synchronized (server) {
            Handler cancel = new HttpConnection(results).post(HttpConnection.getUrl("resortsInfos", true), resortsInfos("CAPMO"), "GetResortsInfos");
            // Message 10 sent to the handler that post returns is this test's cancel. The idle
            // below handles it while the server still holds the request.
            cancel.sendEmptyMessage(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the monitor is released, the request threads can end. Waiting for that and then
        // idling again lets any late report arrive, so an empty list means none was sent.
        assertTrue(settle(() -> !requestsRunning()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), reported);
    }

    @Test
    public void languageChangeRefreshesStoredHotels() throws Exception {
        // The instance from before the language change is kept, so the checks below see whether
        // that same object is updated.
        final PersistedResorts stored = PersistedResorts.getCurrent(app());
        GetResortInfos.run(new ArrayList<String>(Collections.singletonList("CALWA")), null, app());
        assertTrue(settle(() -> stored.getResortWithCode("CALWA") != null));
        stored.addFavoriteResort(stored.getResortWithCode("CALWA"), app());
        assertEquals("London SE1 7XW", stored.getResortWithCode("CALWA").city);

        RuntimeEnvironment.setQualifiers("fr");
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertTrue(settle(() -> stored.getResortWithCode("CALWA") != null && "Londres SE1 7XW".equals(stored.getResortWithCode("CALWA").city)));
        // Dropping the in-memory singletons makes the next read come from what was stored, so the
        // French city must have been persisted.
        newProcess();
        assertEquals("Londres SE1 7XW", PersistedResorts.getCurrent(app()).getResortWithCode("CALWA").city);
        PersistedResorts.getCurrent(app()).removeFavoriteResort("CALWA", app());
    }
}
