/*
 * Map page of the hotel details. onCreateView inflates the layout, and the WatchViewStub then
 * inflates the shape-specific layout later. The callback finds the address text and the nested
 * MapFragment and asks for the map asynchronously. onMapReady stores the map and only then
 * registers with the presenter, which at once calls displayHotelAddress and displayHotelOnMap.
 * That order ensures both fields are set before those calls arrive.
 */
package com.tallevik.campanile.hotels;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tallevik.campanile.R;
import com.tallevik.campanile.utils.HotelUtils;

public class HotelMapFragment extends Fragment implements HotelMapView, OnMapReadyCallback {

    private MapFragment mMapFragment;
    private TextView mReservationAddress;
    private GoogleMap mGoogleMap;

    public static HotelMapFragment newInstance() {
        return new HotelMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_map, container, false);

        WatchViewStub stub = (WatchViewStub) view.findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mReservationAddress = (TextView) stub.findViewById(R.id.reservation_address);
                // Found through this fragment's own fragment manager, not a child manager.
                mMapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.reservation_map);
                mMapFragment.getMapAsync(HotelMapFragment.this);
            }
        });

        return view;
    }

    @Override
    public void displayHotelAddress(String address, String postalCode, String city) {
        // Turns a missing postal code into an empty string so the formatted address does not show
        // "null"; address and city are passed unchanged.
        postalCode = postalCode != null ? postalCode : "";
        mReservationAddress.setText(getString(R.string.reservation_address, address, postalCode, city));
    }

    @Override
    public void displayHotelOnMap(double lat, double lon, String brand, String hotelName) {
        LatLng latLng = new LatLng(lat,lon);
        MarkerOptions marker = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(HotelUtils.getIconForHotel(brand)));
        mGoogleMap.addMarker(marker);
        // Centers on the marker at zoom level 13.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // All gestures are off, so the map acts as a fixed preview.
        mGoogleMap.getUiSettings().setAllGesturesEnabled(false);

        // The host activity must implement HotelView, or this cast throws ClassCastException.
        HotelView hotelView = (HotelView) getActivity();
        hotelView.getPresenter().setHotelMapView(this);
    }
}
