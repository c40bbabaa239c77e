/*
 * Adapter for the nearby-hotels WearableListView: it inflates one item_near_hotel row per hotel.
 * Each row shows the brand-prefixed name, distance and minimum price. Taps are sent to a
 * HotelClickListener with the bound hotel.
 */
package com.tallevik.campanile.nearhotels;

import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevik.campanile.R;
import com.tallevik.campanile.common.model.Hotel;
import com.tallevik.campanile.utils.HotelUtils;

import java.util.List;

public class NearHotelsListAdapter extends WearableListView.GenericAdapter<NearHotelsListAdapter.NearHotelHolder> {

    /**
     * Kept as given; a null list is treated as empty by getItemCount.
     */
    private List<Hotel> mHotels;
    private HotelClickListener mHotelClickListener;

    interface HotelClickListener{
        void onHotelClick(Hotel hotel);
    }

    public NearHotelsListAdapter(List<Hotel> hotels, HotelClickListener hotelClickListener){
        mHotels = hotels;
        mHotelClickListener = hotelClickListener;
    }

    @Override
    public NearHotelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_near_hotel, parent, false);
        return new NearHotelHolder(view);
    }

    @Override
    public void onBindViewHolder(NearHotelHolder holder, int position) {
        // Position is assumed to be within mHotels, as the list view only asks for positions below
        // getItemCount.
        holder.bind(mHotels.get(position), mHotelClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no bind is requested.
        return mHotels != null ? mHotels.size() : 0;
    }

    class NearHotelHolder extends WearableListView.ViewHolder {

        TextView name;
        TextView distance;
        TextView minPrice;

        NearHotelHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.near_hotel_name);
            distance = itemView.findViewById(R.id.near_hotel_distance);
            minPrice = itemView.findViewById(R.id.near_hotel_min_price);
        }

        void bind(final Hotel hotel, final HotelClickListener listener) {
            String brandName = HotelUtils.getBrandNameForHotel(hotel.brand);
            // With brand name "Brand" and hotel name "Central", this shows "Brand Central". An
            // empty or null brand name shows just "Central".
            name.setText(TextUtils.isEmpty(brandName) ? hotel.name :  brandName + " " + hotel.name);
            distance.setText(hotel.distance);
            // A " - " prefix is added so the price reads as a continuation of the distance text.
            minPrice.setText(" - " + hotel.minPrice);
            // Set on every bind because holders are recycled; this way a reused row reports its
            // current hotel, not the one it first showed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHotelClick(hotel);
                }
            });
        }
    }
}
