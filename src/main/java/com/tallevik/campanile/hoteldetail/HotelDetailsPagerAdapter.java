/*
 * Supplies the hotel detail pages as a single horizontal row of five fragments.
 */
package com.tallevik.campanile.hoteldetail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.tallevik.campanile.hotels.HotelMapFragment;
import com.tallevik.campanile.hotels.HotelNavigateFragment;
import com.tallevik.campanile.hotels.HotelOpenPhoneFragment;
import com.tallevik.campanile.hotels.HotelServicesFragment;
import com.tallevik.campanile.nearhotels.fragments.NearHotelInfosFragment;

public class HotelDetailsPagerAdapter extends FragmentGridPagerAdapter {
    public HotelDetailsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // Only the column selects the page, because the row is always 0 with one row. The default
        // branch is never reached while getColumnCount returns 5.
        switch (column) {
            case 0:
                return NearHotelInfosFragment.newInstance();
            case 1:
                return HotelMapFragment.newInstance();
            case 2:
                return HotelServicesFragment.newInstance();
            case 3:
                return HotelNavigateFragment.newInstance();
            case 4:
                return HotelOpenPhoneFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int rowNum) {
        return 5;
    }
}
