/*
 * Displays TripAdvisor reviews with title, date, user name, text, rating image and a read-more
 * toggle, allowing at most one expanded review. openedReview holds the expanded position, or -1.
 * The toggle's click handler updates it, then clears the adapter, refills it from the saved copy
 * listOfData and notifies. Visible rows are then rebound, and getView applies showMore to the open
 * position and hideMore to the others. Rating images load through AsyncImageView with one shared
 * set of cache options.
 */
package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorReview;
import fr.calnevia.campanile.utils.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * TripAdvisorReviewsAdapter class which extends ArrayAdapter is extended by specifying TripAdvisorReview(Pojo Class) in order to display
 * Particular trip advisor review. Here in this adapter "getView(...)" method is overriden and personal implementation is applied.
 *
 */
public class TripAdvisorReviewsAdapter extends ArrayAdapter<TripAdvisorReview> {

    private Context context;
    private int resource;
    private TripAdvisorReview item;
    private View view;
    private ListView listView;
    private List<TripAdvisorReview> listOfData;
    private DisplayImageOptions imageOptions;
    /**
     * Position of the one expanded review, or -1 when every review is collapsed.
     */
    private int openedReview = -1;

    /**
     * To save a list of reviews
     */

    public TripAdvisorReviewsAdapter(ListView listView, Context context, int resource, List<TripAdvisorReview> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.listView = listView;
        // ArrayAdapter works on the list it is given, so the clear() in the click handler empties
        // that list. This separate copy is what addAll restores from.
        listOfData = new ArrayList<>(objects);
        // Images are cached in memory and on disk and downsampled by a power of two. RGB_565 uses
        // 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Overriden method to implement the inflated layout in the provided view. Also to set the data in the component from the Pojo class is done here
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // item is shared state that is overwritten on every bind. The click listener below relies
        // only on the captured position and holder.
        item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);

            viewHolder.title = (TextView) view.findViewById(R.id.reviewTitle);
            viewHolder.userName = (TextView) view.findViewById(R.id.tripAdvisorUserName);
            viewHolder.reviewText = (TextView) view.findViewById(R.id.tripAdvisorReview);
            viewHolder.reviewImage = (AsyncImageView) view.findViewById(R.id.advisorRatingReview);
            viewHolder.readMore = (TextView) view.findViewById(R.id.readMore);
            viewHolder.reviewDate = (TextView) view.findViewById(R.id.reviewDate);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // A null title leaves the recycled view's previous text untouched. Only a blank title
        // clears the field. Date, user name and text follow the same rule below.
        if (viewHolder.title != null && item.getTitle() != null) {
            if (item.getTitle().trim().length() > 0)
                viewHolder.title.setText(item.getTitle());
            else viewHolder.title.setText("");
        }

        if (viewHolder.reviewDate != null && item.getPublished_date() != null) {
            if (item.getPublished_date().trim().length() > 0)
                viewHolder.reviewDate.setText(formatDate(item.getPublished_date()));
            else viewHolder.reviewDate.setText("");
        }

        if (viewHolder.userName != null && item.getUser() != null && item.getUser().getUsername() != null) {
            if (item.getUser().getUsername().trim().length() > 0)
                viewHolder.userName.setText(item.getUser().getUsername());
            else viewHolder.userName.setText("");
        }
        if (viewHolder.reviewText != null && item.getText() != null) {
            if (item.getText().trim().length() > 0) {
                final ViewHolder viewHolder1 = viewHolder;
                // With openedReview at -1, neither method runs, and the row keeps its current
                // expand state. Collapsing relies on the click handler having called hideMore on
                // the open row.
                if (openedReview != -1) {
                    if (position == openedReview) {
                        showMore(viewHolder1);
                    } else {
                        hideMore(viewHolder1);
                    }
                }
                viewHolder.reviewText.setText(item.getText().trim());
            } else viewHolder.reviewText.setText("");
        }

        if (viewHolder.reviewImage != null) {
            viewHolder.reviewImage.getMyPhotoWithoutAnimation(item.getRating_image_url(), ImageView.ScaleType.FIT_XY, false, R.drawable.hotel_pic_loading, imageOptions);
        } else {
            viewHolder.reviewImage.setImageResource(R.drawable.hotel_pic_loading);
        }

        final ViewHolder viewHolder1 = viewHolder;
        // A new listener is attached on every bind, so it always captures this bind's position and
        // holder.
        viewHolder.readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening only records the position; the expansion happens during the rebind
                // below, through showMore. Closing collapses this row at once and clears the
                // position.
                if (!viewHolder1.commentOpen)
                    openedReview = position;
                else {
                    hideMore(viewHolder1);
                    openedReview = -1;
                }
                // Reloading the same data makes the list rebind its visible rows, and each rebind
                // reapplies showMore or hideMore from openedReview.
                clear();
                addAll(listOfData);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Returns the attached child for an on-screen position, otherwise a new unattached view built
     * by the list's adapter. Example: first visible 10 and 5 children give a last visible of 14.
     * Position 12 then returns child 2, while position 20 inflates a fresh row.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public void showMore(final ViewHolder viewHolder) {
        // A TextView keeps a single maximum, in lines or in pixels, so this removes the three-line
        // limit that hideMore sets.
        viewHolder.reviewText.setMaxHeight(Integer.MAX_VALUE);
        viewHolder.readMore.setText(context.getString(R.string.tripAdvisorReadLess));
        viewHolder.commentOpen = true;
    }

    public void hideMore(final ViewHolder viewHolder) {
        viewHolder.reviewText.setMaxLines(3);
        viewHolder.readMore.setText(context.getString(R.string.tripAdvisorReadMore));
        viewHolder.commentOpen = false;
    }

    /**
     * Converts a "yyyy-MM-dd'T'HH:mm:ssZ" date to dd/MM/yyyy format, or "" if it cannot be parsed
     */
    public String formatDate(String date) {
        // Stays empty if parsing throws, for example on a null or mismatched string. The input's
        // offset fixes the instant, and the output formatter uses the device's default zone to
        // pick the day shown.
        String formattedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            sdf.setTimeZone(TimeZone.getDefault());
            Date d = sdf.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
            formattedDate = output.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    private class ViewHolder {
        private TextView title;
        private AsyncImageView reviewImage;
        private TextView userName;
        private TextView reviewDate;
        private TextView reviewText;
        private TextView readMore;
        /**
         * Tracks whether showMore or hideMore ran last on this row. The click handler reads it to
         * decide between opening and closing.
         */
        private boolean commentOpen = false;
    }
}
