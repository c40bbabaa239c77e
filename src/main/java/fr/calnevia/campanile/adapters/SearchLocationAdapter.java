/*
 * Feeds a list of search locations to a list view, with a made-up entry of type TYPE_NEARBY at
 * position 0. The constructor starts with only that entry. setData stores the given list itself
 * rather than a copy, inserts a new nearby entry at its head and refreshes the view. getView
 * reuses rows through a holder kept in the view tag, fills the address text, then sets icon,
 * background and, for the nearby entry, its label according to the item's type.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.SearchLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationAdapter extends ArrayAdapter<SearchLocation> {

    final LayoutInflater mInflater;
    final Context mContext;
    private List<SearchLocation> mSearchLocations;

    public SearchLocationAdapter(
            Context context
    ) {
        // The layout passed to super is not what getView inflates from. ArrayAdapter's own item
        // list stays empty, because getCount and getItem are overridden to read mSearchLocations.
        super(context, R.layout.item_search_location);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSearchLocations = new ArrayList<>();
        SearchLocation location = new SearchLocation();
        location.type = SearchLocation.TYPE_NEARBY;

        mSearchLocations.add(0, location);
    }

    public void setData(List<SearchLocation> locations) {
        mSearchLocations = locations;
        SearchLocation location = new SearchLocation();
        location.type = SearchLocation.TYPE_NEARBY;

        mSearchLocations.add(0, location);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSearchLocations.size();
    }

    @Override
    public SearchLocation getItem(int position) {
        return mSearchLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // The row's type constant is the location's own type field, and getView switches on this
        // value to style the row.
        return getItem(position).type;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.item_search_location, null);
            holder.address = (TextView) v.findViewById(R.id.tv_address);
            holder.icon = (ImageView) v.findViewById(R.id.search_location_icon);
            v.setTag(holder);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        //set text
        SearchLocation location = getItem(position);
        // Every row first gets the formatted address and area. The nearby case below then replaces
        // that text, so the nearby entry needs no real address.
        holder.address.setText(mContext.getString(R.string.search_location_text, location.address, location.area));

        int viewType = getItemViewType(position);
        switch (viewType) {
            // "near here" header
            case SearchLocation.TYPE_NEARBY:
                // Overwrites the address text set above with the fixed label.
                holder.address.setText(R.string.near_here);
                holder.icon.setImageResource(R.drawable.ic_location_arrow);
                v.setBackgroundColor(mContext.getResources().getColor(R.color.search_location_item_bg));
                break;
            case SearchLocation.TYPE_HISTORY:
                // Backgrounds are set on every branch because rows are recycled. A view that last
                // showed the tinted nearby row would otherwise keep that color.
                v.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.icon.setImageResource(R.drawable.ic_time);
                break;
            case SearchLocation.TYPE_RESULT:
                // Resource 0 leaves the icon empty, so a recycled row drops any arrow or clock it
                // showed before.
                holder.icon.setImageResource(0);
                v.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                break;
        }

        return v;
    }

    private class ViewHolder {
        TextView address;
        ImageView icon;
    }
}
