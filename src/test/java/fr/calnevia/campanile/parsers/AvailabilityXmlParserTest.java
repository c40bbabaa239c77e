/*
 * Parses a hand-built SOAP search reply with AvailabilityXmlParser acting as the SAX content
 * handler, then checks the fields it fills. From the result element come the status, scenario id
 * and more-resorts flag. One Resort combines the Result attributes with the nested Resort element,
 * and one feature is read.
 */
package fr.calnevia.campanile.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import fr.calnevia.campanile.model.Resort;

/** A search reply read the way SearchBegin reads it, under the host's SAX factory. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityXmlParserTest {

    @Test
    public void readsResortsOfASearchReply() throws Exception {
        // The reply holds one Feature, then one Result with one Room and its Resort. The Result
        // carries distance, availability and minPrice; the Resort carries name and city.
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<AsyncSearchBeginResult xmlns=\"http://booking.example/m/\" status=\"Results\" scenarioId=\"42\""
                + " moreResortsAvailable=\"false\" newResultsInMs=\"0\">"
                + "<Feature code=\"WIFI\">Wifi</Feature>"
                + "<Result resortCode=\"PAR01\" minPrice=\"59,90 EUR\" distance=\"1200\" isAvailable=\"true\">"
                + "<Room rateCode=\"STD\" roomType=\"DBL\" totalPrice=\"119,80 EUR\" dailyPrice=\"59,90 EUR\" roomsCount=\"3\"/>"
                + "<Resort code=\"PAR01\" brand=\"CA\" latitude=\"48.85\" longitude=\"2.35\">"
                + "<Name>Hotel Bastille</Name><City>Paris</City><Features>WIFI</Features><Country code=\"FR\"/>"
                + "</Resort></Result></AsyncSearchBeginResult></soap:Body></soap:Envelope>";

        AvailabilityXmlParser parser = new AvailabilityXmlParser();
        // The factory keeps its defaults, so the reader it gives is not namespace-aware.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(reply)));

        assertEquals("Results", parser.status);
        assertEquals("42", parser.scenarioId);
        assertFalse(parser.moreResortsAvailable);
        assertEquals(1, parser.resorts.size());
        Resort resort = parser.resorts.get(0);
        assertEquals("PAR01", resort.code);
        assertEquals("Hotel Bastille", resort.name);
        assertEquals("Paris", resort.city);
        // The distance attribute "1200" becomes the number 1200, while minPrice stays the string
        // "59,90 EUR", comma and currency included.
        assertEquals(1200, resort.distance);
        assertTrue(resort.isAvailable);
        assertEquals("59,90 EUR", resort.minPrice);
        assertEquals(1, parser.features.size());
        // The description comes from the element's text, "Wifi", not from its code attribute.
        assertEquals("Wifi", parser.features.get(0).description);
    }
}
