/*
 * Shows a list of Location objects as one text row each, reading straight from the list given to
 * the constructor, which is not copied. getView inflates a row only when no recycled view is
 * offered, keeps its TextView in a holder stored in the view tag, and writes each location's
 * string form followed by its area.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Location;

import java.util.ArrayList;

public class SelectFragmentLocationAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<Location> searchLocations;

    public SelectFragmentLocationAdapter(Context context, ArrayList<Location> result) {
        inflater = LayoutInflater.from(context);
        searchLocations = result;
    }

    @Override
    public int getCount() {
        return searchLocations.size();
    }

    @Override
    public Object getItem(int position) {
        return searchLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_select_location, null);
            holder.address = (TextView)v.findViewById(R.id.tv_address);
            // The holder kept in the tag lets a recycled row skip findViewById on later binds.
            v.setTag(holder);

        } else{
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        Location searchLocation = (Location) getItem(position);
        // The text is the location's toString, a comma and a space, then its area. For example,
        // toString "A" and area "B" give "A, B".
        holder.address.setText(searchLocation.toString()+ ", "+ searchLocation.area);
        return v;
    }

    private class ViewHolder{
        TextView address;
    }
}
