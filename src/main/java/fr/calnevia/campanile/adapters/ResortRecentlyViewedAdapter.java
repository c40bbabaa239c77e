package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.view.ResortRecentItemCell;

import java.util.ArrayList;

/**
 * Recently viewed hotels, one ResortRecentItemCell each. Clicks go through the list's item click.
 */
public class ResortRecentlyViewedAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Resort> mResorts;

    public ResortRecentlyViewedAdapter(Context context, ArrayList<Resort> resorts) {
        mContext = context;
        mResorts = resorts;
    }

    @Override
    public int getCount() {
        return mResorts.size();
    }

    @Override
    public Object getItem(int position) {
        return mResorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResortRecentItemCell cell = (ResortRecentItemCell) convertView;
        if (cell == null) {
            cell = new ResortRecentItemCell(mContext);
        }
        cell.refresh(mResorts.get(position));
        return cell;
    }
}
