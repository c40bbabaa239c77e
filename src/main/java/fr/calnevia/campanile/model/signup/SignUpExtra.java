/*
 * Extra sign-up payload carrying a list of per-category timing results.
 */
package fr.calnevia.campanile.model.signup;

import java.util.List;

public class SignUpExtra {
	List<PerfmonResult> perfmonResultList;
}
