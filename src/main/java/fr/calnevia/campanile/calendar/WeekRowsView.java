package fr.calnevia.campanile.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import fr.calnevia.campanile.R;

/**
 * The grid of a MonthView: six WeekView rows of seven DayView cells, top to bottom. When the
 * layout gives it no rows, it makes them itself.
 */
public class WeekRowsView extends LinearLayout {

    public WeekRowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            int theme = getResources().getColor(R.color.theme_color);
            int[] first = {R.attr.state_range_first}, middle = {R.attr.state_range_middle}, last = {R.attr.state_range_last};
            int[] selected = {android.R.attr.state_selected};
            // Days of the stay in white on the theme colour; days that cannot be booked in grey;
            // days of the neighbouring months hidden.
            ColorStateList textColors = new ColorStateList(
                    new int[][]{{-R.attr.state_current_month}, first, middle, last, selected, {-R.attr.state_selectable}, {}},
                    new int[]{Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.GRAY, Color.BLACK});
            for (int r = 0; r < 6; r++) {
                WeekView week = new WeekView(getContext(), null);
                for (int c = 0; c < 7; c++) {
                    StateListDrawable background = new StateListDrawable();
                    background.addState(first, new ColorDrawable(theme));
                    background.addState(last, new ColorDrawable(theme));
                    background.addState(middle, new ColorDrawable((theme & 0x00ffffff) | 0xb0000000));
                    background.addState(selected, new ColorDrawable(theme));
                    DayView day = new DayView(getContext());
                    day.setGravity(Gravity.CENTER);
                    day.setTextColor(textColors);
                    day.setBackgroundDrawable(background);
                    week.addView(day);
                }
                addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Shows the first numRows weeks and hides the others.
     */
    public void setNumRows(int numRows) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i < numRows ? VISIBLE : GONE);
        }
    }
}
