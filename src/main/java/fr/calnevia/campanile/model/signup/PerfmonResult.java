/*
 * One timing category: total duration, raw and formatted, plus per-caller entries.
 */
package fr.calnevia.campanile.model.signup;

import java.util.List;

public class PerfmonResult {
	public String category;
	public String displayTotalDuration;
	public long totalDuration;
	
	public List<Result> resltList;
}
