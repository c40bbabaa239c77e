package fr.calnevia.campanile.calendar;

/**
 * One month of the picker: its title ("MMMM yyyy" in the user's locale).
 */
public class MonthDescriptor {
    private final String label;

    MonthDescriptor(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
