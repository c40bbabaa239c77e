/*
 * Polls the asynchronous search started by SearchBegin for more resorts, using the scenario id
 * from an earlier reply. Each static entry point makes one instance holding the scenario id and
 * either an IAvailabilitySearchProcessor (runAfterBegin) or an IAvailabilitySearchCallback (run).
 * runAfterPause waits the server's suggested delay, then runNow posts a SOAP request. The reply
 * Handler feeds parse, which stores resorts in PersistedResorts and notifies whichever listener is
 * set. Only instances with a callback schedule further rounds themselves, for as long as the
 * server gives a positive wait.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.Location;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.parsers.AvailabilityXmlParser;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchCallback;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchProcessor;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Service qui crée un handler à chaque requête HTTP envoyée
 */
public final class SearchContinue extends Webservice {
    /**
     * For instances made by the static methods, only one of these two is non-null: runAfterBegin
     * sets only _target and run sets only _targetCallback. parse branches on which one is set.
     */
    private final IAvailabilitySearchProcessor _target;
    private final IAvailabilitySearchCallback _targetCallback;

    /**
     * Set by the static methods right after construction and sent unescaped in every request, so
     * it must be set before runNow runs.
     */
    private String scenarioId;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public SearchContinue(final IAvailabilitySearchProcessor target, final IAvailabilitySearchCallback targetCallback) {
        _target = target;
        _targetCallback = targetCallback;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Run
    ///////////////////////////////////////////////////////////////////////////

    private void runNow(final Context context) {
        // The default page size of 8 is used by runAfterBegin and by the follow-up rounds
        // scheduled from parse.
        runNow(context, 8);
    }

    private void runNow(final Context context, final int numResorts) {
        final StringBuilder builder = new StringBuilder(610);
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
        builder.append("<soap12:Header>");
        // The culture attribute comes from the app's language_code string; maxResults below
        // carries numResorts.
        builder.append("<WBEContext html=\"true\" culture=\"").append(context.getString(R.string.language_code)).append("\" xmlns=\"http://louvre-hotels.com/m/\" />");
        builder.append("</soap12:Header>");
        builder.append("<soap12:Body>");
        builder.append("<AsyncSearchContinueRequest xmlns=\"http://louvre-hotels.com/m/\" scenarioId=\"");
        builder.append(scenarioId);
        builder.append("\" maxResults=\"");
        builder.append(numResorts);
        builder.append("\" /></soap12:Body></soap12:Envelope>");

        // Send async request and wait for result
        final HttpConnection http = new HttpConnection(new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // 2 : réponse reçue, 1 : erreur réseau
                if (msg.what == 2) {
                    parse((String) msg.obj, context);
                } else if (msg.what == 1) {
                    Log.e("SearchContinue", "Error");
                    if (_target != null) {
                        _target.availabilitySearchWithNetworkError();
                    }
                    if (_targetCallback != null) {
                        _targetCallback.availabilitySearchContinueWithNetworkError();
                    }
                }
            }
        });

        Log.d("XML", builder.toString());
        http.post(HttpConnection.getUrl("search.continue", true), builder.toString(), "http://louvre-hotels.com/m/AsyncSearchContinue");
    }

    private void runAfterPause(final long newResultsInMs, final Context context) {
        runAfterPause(newResultsInMs, context, 8);
    }

    // Si on attends moins de 40ms recontacter le serveur de suite. Si non, créer un handler qui
    // recontactera le serveur après le temps d'attende
    private void runAfterPause(final long newResultsInMs, final Context context, final int numResorts) {
        // A wait of 25 ms sends at once, while a wait of 500 ms queues a message on this thread's
        // Looper that calls runNow 500 ms later. If sendMessageDelayed returns false, the message
        // was not queued and the request goes out immediately instead.
        if (newResultsInMs < 40) {
            runNow(context, numResorts);
        } else {
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message message) {
                    runNow(context, numResorts);
                    return true;
                }
            });
            boolean posted = handler.sendMessageDelayed(Message.obtain(handler), newResultsInMs);
            if (!posted) {
                runNow(context, numResorts);
            }
        }
    }

    /**
     * Entry point after a begin reply, with results going to the processor target. This instance
     * does not reschedule itself, since parse polls again only when a callback is set.
     */
    public static void runAfterBegin(final long newResultsInMs, final String scenarioId, final IAvailabilitySearchProcessor target, final Context context) {
        final SearchContinue searchContinue = new SearchContinue(target, null);
        searchContinue.scenarioId = scenarioId;
        searchContinue.runAfterPause(newResultsInMs, context);
    }

    /**
     * Entry point for callback listeners. tempo is the wait before the first request, and
     * numResort is the maxResults of that first request only.
     */
    public static void run(final long tempo, final String scenarioId, final IAvailabilitySearchCallback target, final Context context) {
        SearchContinue.run(tempo, scenarioId, target, context, 8);
    }

    public static void run(final long tempo, final String scenarioId, final IAvailabilitySearchCallback target, final Context context, final int numResort) {
        final SearchContinue searchContinue = new SearchContinue(null, target);
        searchContinue.scenarioId = scenarioId;
        searchContinue.runAfterPause(tempo, context, numResort);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Service
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getServiceName() {
        return "AsyncSearchContinueRequest";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parse
    ///////////////////////////////////////////////////////////////////////////

    // Contacte le serveur a l'interval demandé pour récuperer les hôtels trouvés par getInfosNow=true
    private void parse(final String xmlContent, final Context context) {
        final AvailabilityXmlParser parser = new AvailabilityXmlParser();
        // A parse exception notifies the set listeners and stops. If xmlContent is null, parsing
        // is skipped and the checks below run on an unfilled parser.
        if (xmlContent != null) {
            Log.d("SearchContinueXml", xmlContent);
            try {
                final SAXParserFactory spf = SAXParserFactory.newInstance();
                final SAXParser sp = spf.newSAXParser();
                final XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(parser);
                xr.parse(new InputSource(new StringReader(xmlContent)));
            } catch (Exception e) {
                if (_target != null) {
                    _target.availabilitySearchWithNetworkError();
                }
                if (_targetCallback != null) {
                    _targetCallback.availabilitySearchContinueWithNetworkError();
                }
                return;
            }
        }

        if (parser.resorts != null) {
            // Every returned resort is stored or updated in PersistedResorts before any listener
            // hears about it.
            final PersistedResorts resortInfos = PersistedResorts.getCurrent(context);
            for (final Resort resort : parser.resorts) {
                resortInfos.updateOrAddResortInfos(resort);
            }
            if (_targetCallback == null) {
                // On the processor path, a single returned location updates the search position in
                // SearchCriteria. The more-results flag passed on is newResultsInMs > 0, and no
                // information message is sent.
                if (parser.locations != null && parser.locations.size() == 1) {
                    final Location tempLocation = parser.locations.get(0);
                    final SearchCriteria critere = SearchCriteria.getCurrent(context);
                    critere.setLocationPosition(new GeoLocation(tempLocation), context);
                }
                _target.availabilitySearchResortsReceived(parser.resorts, parser.newResultsInMs, (parser.newResultsInMs > 0), parser.moreResortsAvailable, null, scenarioId);
            } else {
                _targetCallback.resortsReceived(parser.resorts, parser.newResultsInMs > 0);
            }
        } else if (_targetCallback != null) {
            _targetCallback.availabilitySearchContinueWithNetworkError();
        }

        // Compute tempo
        // On contacte le serveur à chaque tempo
        final Integer newResultsInMs = parser.newResultsInMs;

        // A missing status or Timeout reports an error to the set listeners and schedules no
        // further round.
        if (parser.status == null || parser.status.equalsIgnoreCase("Timeout")) {
            if (_target != null) {
                _target.availabilitySearchWithNetworkError();
            }
            if (_targetCallback != null) {
                _targetCallback.availabilitySearchContinueWithNetworkError();
            }
        } else {
            // Only callback listeners poll again, after newResultsInMs and with the default of 8
            // resorts, whatever numResort the first round used. For example, a reply with 1500
            // schedules the next request 1.5 s later, while 0 stops polling.
            if (newResultsInMs > 0) {
                if (_targetCallback != null) {
                    runAfterPause(newResultsInMs, context);
                }
            }
        }
    }

}
