/*
 * Services page. onCreateView inflates a WatchViewStub, and only after the inner layout exists
 * does the page register with the presenter. The presenter then calls displayServicesList at once,
 * which binds a new ServicesAdapter to the list. The adapter shows each Feature as one TextView
 * row with an icon chosen by getFeatureResId from the feature code and, for the two wifi codes,
 * the hotel brand.
 */
package com.tallevik.campanile.hotels;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevik.campanile.R;
import com.tallevik.campanile.common.model.Feature;
import com.tallevik.campanile.common.model.Hotel;

import java.util.List;

public class HotelServicesFragment extends Fragment implements HotelServicesView {

    private ServicesAdapter mServicesAdapter;
    private ListView mServicesList;

    public static HotelServicesFragment newInstance() {
        return new HotelServicesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_services, container, false);

        WatchViewStub stub = (WatchViewStub) view.findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // Registration waits for this callback so that mServicesList is already set when
                // the presenter calls displayServicesList.
                mServicesList = (ListView) stub.findViewById(R.id.reservation_services_list);
                HotelView hotelView = (HotelView) getActivity();
                hotelView.getPresenter().setHotelServicesView(HotelServicesFragment.this);
            }
        });

        return view;
    }

    @Override
    public void displayServicesList(List<Feature> features, String brand) {
        // A new adapter is built on each call, replacing any earlier list.
        mServicesAdapter = new ServicesAdapter(getActivity(), features, brand);
        mServicesList.setAdapter(mServicesAdapter);
    }

    private class ServicesAdapter extends ArrayAdapter<Feature> {
        private String mBrand;

        public ServicesAdapter(@NonNull Context context, @NonNull List<Feature> objects, @NonNull String brand) {
            super(context, R.layout.item_reservation_service, objects);
            mBrand = brand;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Rows are inflated only when the list has no recycled view to reuse.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_reservation_service, parent, false);
            }

            Feature feature = getItem(position);
            // The item layout's root must itself be a TextView for this cast to work.
            TextView serviceName = (TextView) view;
            serviceName.setText(feature.name);
            // The icon goes on the left; a resource id of 0 leaves the row without an icon.
            serviceName.setCompoundDrawablesWithIntrinsicBounds(getFeatureResId(feature), 0, 0, 0);
            // These padding values are raw pixels, not dp.
            view.setPadding(25, 5, 10, 5);
            serviceName.setCompoundDrawablePadding(20);

            return view;
        }

        /**
         * Two codes map to fixed or brand-specific icons, and every other code is looked up as a
         * drawable of the same name.
         */
        public int getFeatureResId(Feature feature){
            if(feature.code.equals("1c_douche")){
                return R.drawable.c_douche;
            } else if(feature.code.equals("wifiplus")){
                // Brand-specific icon: KY, CA and PC have their own variants, and any other brand
                // falls back to the lh variant.
                if(mBrand.equals(Hotel.ResortBrands.KY.toString()))
                    return R.drawable.wifi_plus_ky;
                else if(mBrand.equals(Hotel.ResortBrands.CA.toString()))
                    return R.drawable.wifi_plus_ca;
                else if(mBrand.equals(Hotel.ResortBrands.PC.toString()))
                    return R.drawable.wifi_plus_pc;
                else
                    return R.drawable.wifi_plus_lh;
            } else if(feature.code.equals("wifiplusplus")){
                // Same brand choice as for "wifiplus", using the plus-plus icon set.
                if(mBrand.equals(Hotel.ResortBrands.KY.toString()))
                    return R.drawable.wifi_plus_plus_ky;
                else if(mBrand.equals(Hotel.ResortBrands.CA.toString()))
                    return R.drawable.wifi_plus_plus_ca;
                else if(mBrand.equals(Hotel.ResortBrands.PC.toString()))
                    return R.drawable.wifi_plus_plus_pc;
                else
                    return R.drawable.wifi_plus_plus_lh;
            } else{
                // For example, a code of "parking" resolves to a drawable named parking if one
                // exists; otherwise getIdentifier returns 0 and the row shows no icon.
                return getResources().getIdentifier(feature.code,"drawable", getContext().getPackageName());
            }
        }
    }
}
