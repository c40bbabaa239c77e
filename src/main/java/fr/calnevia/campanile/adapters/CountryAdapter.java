package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.calnevia.campanile.model.CountryType;

/**
 * Country spinner: each row is the country's flag and name. The resource's root must be a
 * TextView. The shown (selected) country takes the colour given to setSelectedColor, the
 * drop-down rows the text colour given to the constructor; -1 keeps the layout's colour.
 */
public class CountryAdapter extends ArrayAdapter<CountryType> {

    private int mTextColor;
    private int mSelectedColor = -1;

    public CountryAdapter(Context context, int resource, CountryType[] countries, int textColor) {
        super(context, resource, countries);
        mTextColor = textColor;
    }

    public void setSelectedColor(int colorRes) {
        mSelectedColor = colorRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind((TextView) super.getView(position, convertView, parent), position, mSelectedColor);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind((TextView) super.getDropDownView(position, convertView, parent), position, mTextColor);
    }

    private TextView bind(TextView view, int position, int colorRes) {
        CountryType country = getItem(position);
        view.setText(getContext().getString(country.getLang()));
        view.setCompoundDrawablesWithIntrinsicBounds(country.getFlag(), 0, 0, 0);
        view.setCompoundDrawablePadding(view.getPaddingLeft());
        if (colorRes != -1) {
            view.setTextColor(getContext().getResources().getColor(colorRes));
        }
        return view;
    }
}
