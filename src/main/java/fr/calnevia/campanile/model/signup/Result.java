/*
 * One timing entry: the caller and its duration, raw and formatted.
 */
package fr.calnevia.campanile.model.signup;

public class Result {
	public String caller;
	public String displayDuration;
	public long duration;
}
