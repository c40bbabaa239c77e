package fr.calnevia.campanile.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import fr.calnevia.campanile.model.Locale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stay picker: a list of MonthViews from the month of the first bookable day to the month of
 * the last. A tap chooses the arrival, a later tap the departure (a tap before the arrival, or
 * after a complete stay, starts a new stay). The endpoints can also be dragged (MonthView). A stay
 * is at most MAX_NIGHTS nights; a longer one is refused and the listener told so.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        RANGE
    }

    public interface OnDateRangeSelectedListener {
        void onDateRangeSelected(boolean isSelectionValid);
    }

    /**
     * The longest stay, in nights, that R.string.max_nights_per_booking tells the user about;
     * MonthView checks the same bound while an endpoint is dragged.
     */
    static final int MAX_NIGHTS = 20;

    // Read and written by MonthView: a drag is on, which endpoint it moves, and the cells of the
    // arrival and departure.
    boolean dragging;
    boolean draggingFirst;
    DayView firstDate;
    DayView lastDate;

    private final java.util.Locale locale;
    private final MonthAdapter adapter = new MonthAdapter();
    private final List<MonthDescriptor> months = new ArrayList<MonthDescriptor>();
    private final List<List<List<DayDescriptor>>> cells = new ArrayList<List<List<DayDescriptor>>>();
    private Calendar today;
    private Calendar minCal;
    private Date maxDate;
    private Calendar firstSelected;
    private Calendar lastSelected;
    private OnDateRangeSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        locale = Locale.getUserLocale(context);
        setDivider(null);
    }

    public void setOnDateRangeSelectedListener(OnDateRangeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Days from minDate's day up to, not including, maxDate can be chosen.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        today = midnight(new Date());
        minCal = midnight(minDate);
        this.maxDate = maxDate;
        months.clear();
        cells.clear();
        firstSelected = null;
        lastSelected = null;

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", locale);
        Calendar month = midnight(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxDate)) {
            months.add(new MonthDescriptor(monthFormat.format(month.getTime())));
            cells.add(getMonthCells(month));
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(adapter);
        return new FluentInitializer();
    }

    public class FluentInitializer {

        /**
         * RANGE is the only mode this picker has.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        /**
         * Selects the stay from the first date to the last (a lone arrival when the last is not
         * after the first), scrolls to its month and tells the listener what is now selected.
         */
        public FluentInitializer withSelectedDates(List<Date> dates) {
            firstSelected = midnight(dates.get(0));
            Calendar last = midnight(dates.get(dates.size() - 1));
            lastSelected = last.after(firstSelected) ? last : null;
            update();
            setSelection((firstSelected.get(Calendar.YEAR) - minCal.get(Calendar.YEAR)) * 12
                    + firstSelected.get(Calendar.MONTH) - minCal.get(Calendar.MONTH));
            if (listener != null) {
                listener.onDateRangeSelected(true);
            }
            return this;
        }
    }

    /**
     * Every day of the stay, arrival to departure, at local midnight; only the arrival while no
     * departure is chosen; empty before any choice.
     */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<Date>();
        if (firstSelected != null) {
            Calendar day = (Calendar) firstSelected.clone();
            do {
                dates.add(day.getTime());
                day.add(Calendar.DATE, 1);
            } while (lastSelected != null && !day.after(lastSelected));
        }
        return dates;
    }

    private final MonthView.Listener cellListener = new MonthView.Listener() {
        @Override
        public void handleClick(DayDescriptor cell) {
            if (!cell.isSelectable()) {
                return;
            }
            Calendar day = midnight(cell.getDate());
            boolean valid = true;
            if (firstSelected == null || lastSelected != null || day.before(firstSelected)) {
                firstSelected = day;
                lastSelected = null;
            } else if (day.after(firstSelected)) {
                valid = nights(firstSelected, day) <= MAX_NIGHTS;
                if (valid) {
                    lastSelected = day;
                }
            }
            update();
            if (listener != null) {
                listener.onDateRangeSelected(valid);
            }
        }

        @Override
        public void handleDragCompleted(DayDescriptor first, DayDescriptor last) {
            Calendar from = midnight(first.getDate());
            Calendar to = midnight(last.getDate());
            boolean valid = nights(from, to) <= MAX_NIGHTS;
            // An endpoint dropped on a day that cannot be booked leaves the stay as it was.
            if (valid && first.isSelectable() && last.isSelectable()) {
                firstSelected = from;
                lastSelected = to;
            }
            update();
            if (listener != null) {
                listener.onDateRangeSelected(valid);
            }
        }
    };

    /**
     * Weeks of one month, starting on the user locale's first day of the week; days of the
     * neighbouring months fill the first and last weeks.
     */
    private List<List<DayDescriptor>> getMonthCells(Calendar month) {
        List<List<DayDescriptor>> weeks = new ArrayList<List<DayDescriptor>>();
        Calendar day = (Calendar) month.clone();
        int offset = day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek();
        day.add(Calendar.DATE, offset < 0 ? -offset - 7 : -offset);
        while (weeks.isEmpty() || (weeks.size() < 6 && day.get(Calendar.MONTH) == month.get(Calendar.MONTH))) {
            List<DayDescriptor> week = new ArrayList<DayDescriptor>();
            for (int c = 0; c < 7; c++) {
                boolean currentMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                boolean selectable = currentMonth && !day.before(minCal) && day.getTime().before(maxDate);
                week.add(new DayDescriptor(day.getTime(), currentMonth, selectable, day.getTimeInMillis() == today.getTimeInMillis(), day.get(Calendar.DAY_OF_MONTH)));
                day.add(Calendar.DATE, 1);
            }
            weeks.add(week);
        }
        return weeks;
    }

    /**
     * Marks the selected stay on every day of the months shown, then redraws them.
     */
    private void update() {
        for (List<List<DayDescriptor>> month : cells) {
            for (List<DayDescriptor> week : month) {
                for (DayDescriptor day : week) {
                    DayDescriptor.RangeState state = DayDescriptor.RangeState.NONE;
                    boolean selected = false;
                    if (day.isCurrentMonth() && firstSelected != null) {
                        long time = day.getDate().getTime();
                        long first = firstSelected.getTimeInMillis();
                        if (lastSelected == null) {
                            selected = time == first;
                        } else if (time >= first && time <= lastSelected.getTimeInMillis()) {
                            selected = true;
                            state = time == first ? DayDescriptor.RangeState.FIRST
                                    : time == lastSelected.getTimeInMillis() ? DayDescriptor.RangeState.LAST
                                    : DayDescriptor.RangeState.MIDDLE;
                        }
                    }
                    day.setSelected(selected);
                    day.setRangeState(state);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private Calendar midnight(Date date) {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static long nights(Calendar from, Calendar to) {
        // Rounded, so a day with a daylight-saving change still counts as one night.
        return Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }

    private class MonthAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView monthView = (MonthView) convertView;
            if (monthView == null) {
                monthView = MonthView.create(CalendarPickerView.this, inflater, new SimpleDateFormat("EEE", locale), cellListener, today);
            }
            monthView.init(months.get(position), cells.get(position));
            return monthView;
        }
    }
}
