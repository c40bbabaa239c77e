/*
 * Serializable place: address and area, coordinates and a correctness flag, whose text form is the
 * address.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;

public class Location implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return address;
    }
	public String address, area;
    public Double longitude, latitude;
    public Boolean correct;
}
