/*
 * Per-room booking details: room type, rate, guest counts (boxed, so possibly null) and breakfast
 * counts.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;

public final class ReservationRoom implements Serializable {
    private static final long serialVersionUID = 1L;
	public String roomType;
	public Integer adults;
	public Integer children;
	public int adultsBreakfasts;
	public int childrenBreakfasts;

	public String rateName;
}
