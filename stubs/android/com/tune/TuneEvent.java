// Stand-in for the TUNE attribution SDK's TuneEvent (not rebuilt here): an event with its values.
package com.tune;

import java.util.List;

public class TuneEvent {
    private final String name;
    private String attribute1, attribute2, currencyCode;
    private double revenue;
    private List<TuneEventItem> eventItems;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }

    public TuneEvent withAttribute2(String attribute2) {
        this.attribute2 = attribute2;
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    @Override
    public String toString() {
        return name + " attribute1=" + attribute1 + " attribute2=" + attribute2 + " revenue=" + revenue
                + " " + currencyCode + " items=" + eventItems;
    }
}
