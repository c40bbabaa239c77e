package fr.calnevia.campanile.cms.api;

/**
 * Like APIRequestString, asking the server for a gzip-compressed answer.
 */
public class APIRequestGzip extends APIRequestString {

	@Override
	boolean acceptsGzip() {
		return true;
	}
}
