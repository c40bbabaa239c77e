/*
 * Supplies the four reservation cards on a single row, chosen by column: infos, map, services and
 * navigation.
 */
package com.tallevik.campanile.reservation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.tallevik.campanile.hotels.HotelMapFragment;
import com.tallevik.campanile.hotels.HotelNavigateFragment;
import com.tallevik.campanile.hotels.HotelServicesFragment;
import com.tallevik.campanile.reservation.fragments.ReservationInfosFragment;

public class ReservationPagerAdapter extends FragmentGridPagerAdapter {

    public ReservationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getFragment(int row, int column) {
        Fragment fragment;
        // Only the column matters since there is one row; with getColumnCount returning 4 the
        // pager asks for columns 0 to 3, so it does not reach the null default.
        switch (column) {
            // First Card : infos
            case 0:
                fragment = ReservationInfosFragment.newInstance();
                break;

            // Second Card : Map
            case 1:
                fragment = HotelMapFragment.newInstance();
                break;
            case 2:
                fragment = HotelServicesFragment.newInstance();
                break;
            case 3:
                fragment = HotelNavigateFragment.newInstance();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        // Must match the cases in getFragment; raising it without adding a case yields a null
        // fragment.
        return 4;
    }
}
