package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.view.ResortResultItemCell;

import java.util.ArrayList;

/**
 * Rows of found hotels, one ResortResultItemCell each. Ids are positions: the callers use the id
 * as the index into their list (headers and footers report -1).
 */
public class ResortResultsAdapter extends ListItemsAdapter<Resort> {


    public ResortResultsAdapter(Context context, ArrayList<Resort> resorts) {
        super(context, resorts);
    }

    public void setResortResults(ArrayList<Resort> resorts) {
        mItems = resorts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResortResultItemCell cell = (ResortResultItemCell) convertView;
        if (cell == null) {
            cell = new ResortResultItemCell(mContext);
        }
        cell.refresh(mItems.get(position), position);
        return cell;
    }
}
