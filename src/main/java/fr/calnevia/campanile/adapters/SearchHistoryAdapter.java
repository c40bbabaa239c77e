/*
 * Lists previous searches with one reusable SearchHistoryItemCell per row, filled with the
 * bookmark and its position.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.calnevia.campanile.model.Bookmark;
import fr.calnevia.campanile.view.SearchHistoryItemCell;

import java.util.ArrayList;

/**
 * Previous searches, one SearchHistoryItemCell each.
 */
public class SearchHistoryAdapter extends ListItemsAdapter<Bookmark> {


    public SearchHistoryAdapter(Context context, ArrayList<Bookmark> bookmarks) {
        super(context, bookmarks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so anything refresh does not set keeps the value from the previous
        // bookmark.
        SearchHistoryItemCell cell = (SearchHistoryItemCell) convertView;
        if (cell == null) {
            cell = new SearchHistoryItemCell(mContext);
        }
        cell.refresh(mItems.get(position), position);
        return cell;
    }
}
