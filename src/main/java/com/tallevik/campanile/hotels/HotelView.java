/*
 * Implemented by the host activity so that each page fragment can cast getActivity() and reach the
 * shared presenter.
 */
package com.tallevik.campanile.hotels;

public interface HotelView {
    HotelPresenter getPresenter();
}
