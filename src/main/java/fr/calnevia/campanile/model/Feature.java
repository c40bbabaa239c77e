package fr.calnevia.campanile.model;

import java.io.Serializable;

/**
 * A hotel service: the code the resorts' Features lists refer to, and its text.
 */
public class Feature implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String description;
}
