// Stand-in for the TUNE attribution SDK's TuneEventItem (not rebuilt here): one item of an event.
package com.tune;

public class TuneEventItem {
    private final String name;
    private int quantity;
    private double revenue, unitPrice;

    public TuneEventItem(String name) {
        this.name = name;
    }

    public TuneEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public TuneEventItem withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    @Override
    public String toString() {
        return name + " quantity=" + quantity + " unitPrice=" + unitPrice + " revenue=" + revenue;
    }
}
