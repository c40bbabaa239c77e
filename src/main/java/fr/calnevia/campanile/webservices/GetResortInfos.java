/*
 * Asks the service for details of a list of resort codes and stores each returned resort in the
 * persisted resort data. The optional target is told about each resort as it is merged, or about a
 * failure. The static run sets the codes and target on a new instance, then runNow builds and
 * posts the request, and the Handler passes the reply to parse.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.parsers.GetInfosXmlParser;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.webservices.interfaces.IGetResortsInfosTarget;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class GetResortInfos extends Webservice {

    /**
     * May be null, and every call on it is guarded.
     */
    private IGetResortsInfosTarget target;
    /**
     * Must be non-null before runNow, which iterates it. Each code is placed in its own Resort
     * element without escaping.
     */
    private ArrayList<String> resortsCodes;
    
    private void runNow(final Context aContext) {
        StringBuilder sb = new StringBuilder();
        
        for (String resortCode : resortsCodes) {
        	sb.append("<Resort>");
        	sb.append(resortCode);
        	sb.append("</Resort>");
        }
        
        StringBuilder request = constructStructure(aContext, sb, null);
        
        // Only codes 2 and 1 are handled; any other message code is ignored.
        HttpConnection c = new HttpConnection(new Handler() {
            public void handleMessage(final Message aMsg) {
                // 2: response received, 1: HTTP error
                if (aMsg.what == 2) {
                    parse((String) aMsg.obj, aContext);

                } else if (aMsg.what == 1) {
                	if (target != null) {
                		target.resortsInfosNetworkError();
                	}
                }
            }
        });
        ALog.i(getClass(), "ResortInfos request => " + request.toString());
        c.post(HttpConnection.getUrl("resortsInfos", true), request
                        .toString(),
                        "http://booking.example/m/GetResortsInfos");
    }

    public static void run(final ArrayList<String> resortsCodes, final IGetResortsInfosTarget aTarget, final Context aContext) {
    	GetResortInfos getResortInfo = new GetResortInfos();
    	getResortInfo.target = aTarget;
    	getResortInfo.resortsCodes = resortsCodes;
    	getResortInfo.runNow(aContext);
    }

    private void parse(final String aXML, final Context aContext) {
        GetInfosXmlParser parser = new GetInfosXmlParser();
        // When the reply is null, parsing is skipped and the parser's resort list is checked as it
        // stands.
        if (aXML != null) { 
        	ALog.d("GetResortsInfosXml:", "data: " + aXML);
            
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser sp = factory.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(parser);
                InputSource is = new InputSource(new StringReader(aXML));
                xr.parse(is);
            } catch (Exception e) {
                Log.e("Xml", String.valueOf(e.getMessage()), e);
                if (target != null) {
                	target.resortsInfosNetworkError();
                }
                return;
            }
        }
        
        // Nothing is saved when no resorts come back. Otherwise each resort is merged and passed
        // to the target in turn, and the data is saved once at the end.
        if (parser.resorts != null && parser.resorts.size() > 0) {
            PersistedResorts prefs = PersistedResorts.getCurrent(aContext);
            
            for (Resort currentResort : parser.resorts) {
            	prefs.updateOrAddResortInfos(currentResort);
            	
            	if (target != null) {
            		target.resortsInfosReceived(currentResort);
            	}
            }
            prefs.save(aContext);
        }
    }

    @Override
    public String getServiceName() {
        return "GetResortsInfosRequest";
    }
}
