/*
 * Services page: shows the hotel's features, with icons that can depend on the brand.
 */
package com.tallevik.campanile.hotels;

import com.tallevik.campanile.common.model.Feature;

import java.util.List;

public interface HotelServicesView {
    void displayServicesList(List<Feature> features, String brand);
}
