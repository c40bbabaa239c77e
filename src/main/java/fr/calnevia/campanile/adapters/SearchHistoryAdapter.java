package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.calnevia.campanile.model.Bookmark;
import fr.calnevia.campanile.view.SearchHistoryItemCell;

import java.util.ArrayList;

/**
 * Previous searches, one SearchHistoryItemCell each.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Bookmark> mBookmarks;

    public SearchHistoryAdapter(Context context, ArrayList<Bookmark> bookmarks) {
        mContext = context;
        mBookmarks = bookmarks;
    }

    @Override
    public int getCount() {
        return mBookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryItemCell cell = (SearchHistoryItemCell) convertView;
        if (cell == null) {
            cell = new SearchHistoryItemCell(mContext);
        }
        cell.refresh(mBookmarks.get(position), position);
        return cell;
    }
}
