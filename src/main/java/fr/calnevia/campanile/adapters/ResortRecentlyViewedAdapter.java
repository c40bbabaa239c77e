/*
 * Lists recently viewed hotels with one reusable ResortRecentItemCell per row, reading the
 * caller's list in place.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.view.ResortRecentItemCell;

import java.util.ArrayList;

/**
 * Recently viewed hotels, one ResortRecentItemCell each. Clicks go through the list's item click.
 */
public class ResortRecentlyViewedAdapter extends ListItemsAdapter<Resort> {


    public ResortRecentlyViewedAdapter(Context context, ArrayList<Resort> resorts) {
        super(context, resorts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so a new cell is built; otherwise
        // the old cell is refilled.
        ResortRecentItemCell cell = (ResortRecentItemCell) convertView;
        if (cell == null) {
            cell = new ResortRecentItemCell(mContext);
        }
        cell.refresh(mItems.get(position));
        return cell;
    }
}
