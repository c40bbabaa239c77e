package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.view.ReservationResultItemCell;

import java.util.ArrayList;

/**
 * The bookings list ("my bookings"), one ReservationResultItemCell each.
 */
public class ReservationsResultsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Reservation> mReservations;

    public ReservationsResultsAdapter(Context context, ArrayList<Reservation> reservations) {
        mContext = context;
        mReservations = reservations;
    }

    public void setResortResults(ArrayList<Reservation> reservations) {
        mReservations = reservations;
    }

    @Override
    public int getCount() {
        return mReservations.size();
    }

    @Override
    public Object getItem(int position) {
        return mReservations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReservationResultItemCell cell = (ReservationResultItemCell) convertView;
        if (cell == null) {
            cell = new ReservationResultItemCell(mContext);
        }
        cell.refresh(mReservations.get(position), position);
        return cell;
    }
}
