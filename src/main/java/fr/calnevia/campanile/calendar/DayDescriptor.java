package fr.calnevia.campanile.calendar;

import java.util.Date;

/**
 * One cell of a month grid: a day at local midnight, whether it belongs to the month shown,
 * whether it can be booked (today up to the picker's end), and its place in the selected stay.
 */
public class DayDescriptor {

    /**
     * FIRST is the arrival, LAST the departure, MIDDLE the days between; NONE otherwise (also a
     * lone arrival before the departure is chosen).
     */
    public enum RangeState {
        NONE, FIRST, MIDDLE, LAST
    }

    private final Date date;
    private final int value;
    private final boolean isCurrentMonth;
    private final boolean isSelectable;
    private final boolean isToday;
    private boolean isSelected;
    private RangeState rangeState = RangeState.NONE;

    DayDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable, boolean isToday, int value) {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isToday = isToday;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isToday() {
        return isToday;
    }

    public boolean isSelected() {
        return isSelected;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }

    public RangeState getRangeState() {
        return rangeState;
    }

    void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
    }
}
