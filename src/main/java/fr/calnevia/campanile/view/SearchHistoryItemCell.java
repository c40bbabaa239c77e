/*
 * Renders one saved search as a row: the location and country, the adult and child counts, and the
 * check-in and check-out dates styled with spans. init() inflates the layout and caches the views
 * once, and refresh() rewrites every one of those views from a Bookmark, so the row can be
 * refilled for another bookmark. The pos argument is not read.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Bookmark;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SearchHistoryItemCell extends RelativeLayout {
    private TextView cityName;
    private TextView country;
    private TextView txtViewHelperComma;
    private TextView numOfAdults;
    private TextView numOfChildren;
    private TextView checkInDate;
    private TextView checkOutDate;
    private Context context;


    public SearchHistoryItemCell(Context context) {
        this(context, null);
    }

    public SearchHistoryItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.screen_search_history_item, this, true);
        cityName = (TextView) findViewById(R.id.search_city_name);
        country = (TextView) findViewById(R.id.search_country_name);
        numOfAdults = (TextView) findViewById(R.id.search_num_adults);
        numOfChildren = (TextView) findViewById(R.id.search_num_children);
        checkInDate = (TextView) findViewById(R.id.search_check_in_date);
        checkOutDate = (TextView) findViewById(R.id.search_check_out_date);
        txtViewHelperComma = (TextView) findViewById(R.id.txt_view_helper);

    }

    public void refresh(Bookmark bookmark, int pos) {
        // The special "near_me" location shows the localized label with no country. The comma is
        // made INVISIBLE rather than GONE, so the row keeps its spacing.
        if (bookmark.getLocation().equalsIgnoreCase("near_me")) {
            cityName.setText(getResources().getString(R.string.NearMe));
            country.setText("");
            txtViewHelperComma.setVisibility(INVISIBLE);
        } else {
            cityName.setText("" + bookmark.getLocation());
            txtViewHelperComma.setVisibility(VISIBLE);
            // The country's string form is passed through uncapitalize, so "FRANCE" is shown as
            // "France".
            country.setText("" + uncapitalize(bookmark.getCountry().toString()));
        }
        numOfAdults.setText("" + bookmark.getNumOfAdults());
        numOfChildren.setText("" + bookmark.getNumOfChildren());

        // The result is three lines: a two-digit day, the month abbreviation and the year. Each
        // quoted '\n' in the pattern is a literal newline.
        SimpleDateFormat sdf = new SimpleDateFormat("dd'\n'MMM'\n'yyyy", Locale.getDefault());

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        Spannable spanDateIn = new SpannableString(sdf.format(bookmark.getCheckInDate()).toUpperCase(Locale.getDefault()));
        Spannable spanDateOut = new SpannableString(sdf.format(bookmark.getCheckOutDate()).toUpperCase(Locale.getDefault()));
        // Characters 0 to 1 are always the two-digit day, which gets the theme colour and 17 dip
        // (AbsoluteSizeSpan with dip=true).
        spanDateIn.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanDateOut.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanDateIn.setSpan(new AbsoluteSizeSpan(17, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanDateOut.setSpan(new AbsoluteSizeSpan(17, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Range 0 to 7 covers the day, the newline, a three-character month and the second
        // newline. With a longer month abbreviation, the bold ends inside the month.
        spanDateIn.setSpan(boldSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanDateOut.setSpan(boldSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkInDate.setText(spanDateIn);
        checkOutDate.setText(spanDateOut);
    }

    /**
     * Despite the name, this upper-cases the first character and lower-cases the rest using the
     * default locale. For example, "uNITED" becomes "United"; null and empty strings are returned
     * unchanged.
     */
    public static String uncapitalize(String s) {
        return (s != null && s.length() > 0) ? (s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1).toLowerCase(Locale.getDefault())) : s;
    }
}
