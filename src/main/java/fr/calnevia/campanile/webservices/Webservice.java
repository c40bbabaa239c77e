package fr.calnevia.campanile.webservices;

import android.content.Context;

import fr.calnevia.campanile.R;

/**
 * Base of the webservices: builds the SOAP 1.2 envelope around the request element named by
 * getServiceName().
 */
public abstract class Webservice {
	private static final String NAMESPACE = "http://booking.example/m/";

	public abstract String getServiceName();

	/**
	 * contentStart holds the children of the request element. contentEnd, when not null, starts
	 * with a space, holds the element's attributes and ends with ">"; null closes the tag at once.
	 */
	protected StringBuilder constructStructure(Context context, StringBuilder contentStart, String contentEnd) {
		final StringBuilder builder = new StringBuilder(contentStart.length() + 600);
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		builder.append("<soap12:Header>");
		builder.append("<WBEContext html=\"true\" culture=\"").append(context.getString(R.string.language_code)).append("\" xmlns=\"").append(NAMESPACE).append("\" />");
		builder.append("</soap12:Header>");
		builder.append("<soap12:Body>");
		builder.append("<").append(getServiceName()).append(" xmlns=\"").append(NAMESPACE).append("\"");
		builder.append(contentEnd == null ? ">" : contentEnd);
		builder.append(contentStart);
		builder.append("</").append(getServiceName()).append("></soap12:Body></soap12:Envelope>");
		return builder;
	}
}
