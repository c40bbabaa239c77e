package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the lists that show one cell per item of an ArrayList. Item ids are positions, because
 * the callers use the id as the index into their list.
 */
public abstract class ListItemsAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<T> mItems;

    public ListItemsAdapter(Context context, ArrayList<T> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
