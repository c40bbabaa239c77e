package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.view.ResortResultItemCell;

import java.util.ArrayList;

/**
 * Rows of found hotels, one ResortResultItemCell each. Ids are positions: the callers use the id
 * as the index into their list (headers and footers report -1).
 */
public class ResortResultsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Resort> mResorts;

    public ResortResultsAdapter(Context context, ArrayList<Resort> resorts) {
        mContext = context;
        mResorts = resorts;
    }

    public void setResortResults(ArrayList<Resort> resorts) {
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
        ResortResultItemCell cell = (ResortResultItemCell) convertView;
        if (cell == null) {
            cell = new ResortResultItemCell(mContext);
        }
        cell.refresh(mResorts.get(position), position);
        return cell;
    }
}
