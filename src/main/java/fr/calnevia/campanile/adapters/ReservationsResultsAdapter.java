/*
 * Lists reservations with one reusable ReservationResultItemCell per row, filled with the booking
 * and its position.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.view.ReservationResultItemCell;

import java.util.ArrayList;

/**
 * The bookings list ("my bookings"), one ReservationResultItemCell each.
 */
public class ReservationsResultsAdapter extends ListItemsAdapter<Reservation> {


    public ReservationsResultsAdapter(Context context, ArrayList<Reservation> reservations) {
        super(context, reservations);
    }

    /**
     * Only swaps the list reference; the rows change after the caller calls notifyDataSetChanged.
     */
    public void setResortResults(ArrayList<Reservation> reservations) {
        mItems = reservations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always a cell built below, so the cast holds while this adapter
        // returns no other view type.
        ReservationResultItemCell cell = (ReservationResultItemCell) convertView;
        if (cell == null) {
            cell = new ReservationResultItemCell(mContext);
        }
        cell.refresh(mItems.get(position), position);
        return cell;
    }
}
