/*
 * Base SOAP 1.2 envelope for outgoing requests. It holds the xsi, xsd and soap12 namespace
 * attributes, preset to the standard URIs, plus a soap12:Header, and it can turn itself into XML.
 * Subclasses such as SignIn add a Body, and getXML serializes the runtime object, so subclass
 * fields are written as well.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.soap;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("soap12:Envelope")
public class Envelope {

	@XStreamAlias("xmlns:xsi")
	@XStreamAsAttribute
	private String xmlnsXSI = "http://www.w3.org/2001/XMLSchema-instance";
	
	@XStreamAlias("xmlns:xsd")
	@XStreamAsAttribute
	private String xmlnXSD = "http://www.w3.org/2001/XMLSchema";

	@XStreamAlias("xmlns:soap12")
	@XStreamAsAttribute
	private String xmlnSOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	@XStreamAlias("soap12:Header")
	private Header header;

	public Envelope() {
		
	}
	
	/**
	 * A null argument leaves that attribute or the header out of the output, since XStream skips
	 * null fields.
	 */
	public Envelope(String xmlnsXSI, String xmlnXSD, String xmlnSOAP12,
			Header header) {
		super();
		this.xmlnsXSI = xmlnsXSI;
		this.xmlnXSD = xmlnXSD;
		this.xmlnSOAP12 = xmlnSOAP12;
		this.header = header;
	}

	public String getXmlnsXSI() {
		return xmlnsXSI;
	}

	public void setXmlnsXSI(String xmlnsXSI) {
		this.xmlnsXSI = xmlnsXSI;
	}

	public String getXmlnXSD() {
		return xmlnXSD;
	}

	public void setXmlnXSD(String xmlnXSD) {
		this.xmlnXSD = xmlnXSD;
	}

	public String getXmlnSOAP12() {
		return xmlnSOAP12;
	}

	public void setXmlnSOAP12(String xmlnSOAP12) {
		this.xmlnSOAP12 = xmlnSOAP12;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	// Serializes this envelope with a fresh header built for the given context
	public String getXML(Context context) {
		// A new XStream is created on each call with annotation autodetection on, so the aliases
		// and attribute markings on this class and its subclasses take effect.
		XStream xstream = new XStream();
		xstream.autodetectAnnotations(true);
		// Replaces any header set earlier, so a setHeader call made before getXML does not reach
		// the output.
		setHeader(new Header(context));
		return xstream.toXML(this);
	}

}
