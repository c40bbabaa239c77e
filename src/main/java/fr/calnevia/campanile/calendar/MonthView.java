/*
 * Renders one month as up to six WeekView rows of DayView cells, and lets the user move the start
 * or end of a selected range by long-pressing an endpoint and dragging it. init fills each cell
 * from a DayDescriptor, stores that descriptor as the view's tag and registers this view as the
 * cell's state listener. onCellStateUpdate then records endpoint cells in the shared
 * CalendarPickerView and floats check-in and check-out labels above the first and below the last
 * cell. The picker is held in a static field set by create, so create must run before init, and
 * every month view reads and updates the same drag flags and endpoints on it. Clicks and drag
 * updates are passed to the Listener.
 */
package fr.calnevia.campanile.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.Metrics;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthView extends RelativeLayout implements DayView.OnCellStateUpdateListener {
    private TextView mMonthTitleView;
    private WeekRowsView weekRowsView;
    private Listener listener;
    private TextView checkInText;
    private TextView checkOutText;
    private DayView startingCell;

    /**
     * Static: reassigned on every create call, so all MonthView instances use the most recently
     * passed picker.
     */
    private static CalendarPickerView calendarPickerView;

    enum DragMode {
        DRAGGING_FIRST,
        DRAGGING_LAST
    }

    private DragMode dragMode;
    private DayView dragStartingCell;

    public static MonthView create(CalendarPickerView calendarPickerView, LayoutInflater inflater, DateFormat weekdayNameFormat,
                                   Listener listener, Calendar today) {
        MonthView.calendarPickerView = calendarPickerView;
        // Inflated without attaching to the picker, so the caller decides where the view is added.
        final MonthView view = (MonthView) inflater.inflate(R.layout.layout_month, calendarPickerView, false);

        today.set(Calendar.DAY_OF_WEEK, today.get(Calendar.DAY_OF_WEEK));
        view.listener = listener;
        return view;
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMonthTitleView = (TextView) findViewById(R.id.lm_month_title_tv);
        weekRowsView = (WeekRowsView) findViewById(R.id.lm_month_grid);

        // The two labels are created in code and added after the grid, so they draw over it; they
        // start hidden and are positioned by margins in onCellStateUpdate.
        checkInText = new TextView(getContext());
        checkInText.setText(getResources().getString(R.string.default_check_in));
        checkInText.setBackgroundResource(R.drawable.checking_background);
        checkInText.setTextColor(getResources().getColor(R.color.text_color_white));
        checkInText.setVisibility(GONE);

        checkOutText = new TextView(getContext());
        checkOutText.setText(getResources().getString(R.string.default_check_out));
        checkOutText.setBackgroundResource(R.drawable.checking_background);
        checkOutText.setTextColor(getResources().getColor(R.color.text_color_white));
        checkOutText.setVisibility(GONE);

        this.addView(checkInText);
        this.addView(checkOutText);

    }

    @SuppressLint("NewApi")
	public void init(MonthDescriptor month, List<List<DayDescriptor>> cells) {
        mMonthTitleView.setText(month.getLabel());

        // Hidden first so labels from a previous binding vanish when this month has no endpoint;
        // onCellStateUpdate shows them again for FIRST or LAST cells.
        checkInText.setVisibility(GONE);
        checkOutText.setVisibility(GONE);

        final int numRows = cells.size();
        weekRowsView.setNumRows(numRows);
        // The grid holds six WeekView rows; rows past the month's week count are hidden rather
        // than removed, so the same children are reused on each init.
        for (int i = 0; i < 6; i++) {
            WeekView weekRow = (WeekView) weekRowsView.getChildAt(i);
            if (i < numRows) {
                weekRow.setVisibility(VISIBLE);
                List<DayDescriptor> week = cells.get(i);
                for (int c = 0; c < week.size(); c++) {
                    final DayDescriptor cell = week.get(c);
                    DayView cellView = (DayView) weekRow.getChildAt(c);
                    // The first and last columns get left and right edge cases so labels for those
                    // cells are aligned to the cell's outer edge instead of being centred, which
                    // would push them past the row's side.
                    if (c == 0) {
                        cellView.setEdgeCase(DayView.ALIGMENT_LEFT);
                    } else if (c == week.size() - 1) {
                        cellView.setEdgeCase(DayView.ALIGMENT_RIGHT);
                    } else {
                        cellView.setEdgeCase(DayView.ALIGMENT_CENTER);
                    }
                    cellView.setText(Integer.toString(cell.getValue()));
                    // Days outside the month are disabled, so they ignore taps and long presses
                    // and can be styled through the enabled state.
                    cellView.setEnabled(cell.isCurrentMonth());
                    cellView.setSelectable(cell.isSelectable());
                    cellView.setSelected(cell.isSelected());
                    cellView.setCurrentMonth(cell.isCurrentMonth());
                    cellView.setToday(cell.isToday());
                    cellView.setRangeState(cell.getRangeState());
                    cellView.setOnCellStateUpdateListener(this);
                    // The tag must be set before the call below, which reads it; clicks, drags and
                    // label placement all recover the day from this tag.
                    cellView.setTag(cell);
                    // Called directly so labels are placed for this binding; before layout the
                    // screen positions may still be zero, and the cell's later drawable-state
                    // rebuilds call back again.
                    onCellStateUpdate(cellView);

                    cellView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DayView cellView = (DayView) v;
                            listener.handleClick((DayDescriptor) cellView.getTag());
                        }
                    });

                    // The drag-and-drop API used below exists from API level 11, so older devices
                    // get only click handling.
                    if (Build.VERSION.SDK_INT >= 11) {
                        cellView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                DayView cellView = (DayView) v;

                                /*DRAG START*/
                                if (!calendarPickerView.dragging && (cellView.getRangeState().equals(DayDescriptor.RangeState.FIRST) || cellView.getRangeState().equals(DayDescriptor.RangeState.LAST))) {
                                    calendarPickerView.dragging = true;

                                    /* Vibrate */
                                    Vibrator vibrationManager = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    // Vibrates for 500 ms to confirm that the drag has started.
                                    vibrationManager.vibrate(500);

                                    // Records which endpoint moves; the drag handler below flips
                                    // it when the drag crosses the other endpoint.
                                    calendarPickerView.draggingFirst = cellView.getRangeState().equals(DayDescriptor.RangeState.FIRST);
                                    dragStartingCell = cellView;

                                    View.DragShadowBuilder shadow = new View.DragShadowBuilder(dragStartingCell);
                                    // No ClipData is sent; the drag handlers work from the
                                    // picker's shared firstDate, lastDate and draggingFirst
                                    // fields.
                                    dragStartingCell.startDrag(null, shadow, dragStartingCell, 0);
                                }

                                return true;
                            }
                        });

                        cellView.setOnDragListener(new OnDragListener() {
                            @Override
                            public boolean onDrag(View v, DragEvent event) {
                                switch (event.getAction()) {
                                    // Each cell the drag enters becomes the new position of the
                                    // moving endpoint, so the range updates live on entry; drops
                                    // are not handled separately.
                                    case DragEvent.ACTION_DRAG_ENTERED:
                                        ALog.i(this.getClass(), "DRAG_ENTERED");
                                        DayView currentCellView = (DayView) v;

                                        // Moving the first endpoint. The gap to the last date is
                                        // counted on either side of it, so the 20-day limit applies
                                        // whether or not the drag crosses over it.
                                        if (calendarPickerView.draggingFirst) {
                                            DayDescriptor currentCell = (DayDescriptor) currentCellView.getTag();
                                            DayDescriptor lastDate = (DayDescriptor) calendarPickerView.lastDate.getTag();

                                            // The two calls in opposite orders give the absolute
                                            // gap, since daysBetween returns 0 unless its first
                                            // date is earlier. Example: last date on the 10th,
                                            // entered cell on the 30th gives max(0, 20) = 20.
                                            long bookingDays = Math.max(daysBetween(lastDate.getDate(), currentCell.getDate()), daysBetween(currentCell.getDate(), lastDate.getDate()));

                                            if (bookingDays <= CalendarPickerView.MAX_NIGHTS) {
                                                // Entering the fixed endpoint itself changes
                                                // nothing, so the drag cannot make both endpoints
                                                // the same cell.
                                                if (currentCellView != calendarPickerView.lastDate) {
                                                    if (currentCell.getDate().after(lastDate.getDate())) {
                                                        ALog.i(this.getClass(), "DRAG CURRENT AFTER LAST");
                                                        // Crossing past the last date swaps roles: the old
                                                        // last becomes first, the entered cell becomes last,
                                                        // and the drag now moves the last endpoint. Example:
                                                        // first 5th, last 10th, entering the 12th gives
                                                        // first 10th, last 12th.
                                                        calendarPickerView.firstDate = calendarPickerView.lastDate;
                                                        calendarPickerView.lastDate = currentCellView;

                                                        calendarPickerView.draggingFirst = !calendarPickerView.draggingFirst;
                                                    } else {
                                                        ALog.i(this.getClass(), "DRAG CURRENT FIRST");
                                                        calendarPickerView.firstDate = currentCellView;
                                                    }

                                                    // Reports the updated pair to the Listener on each
                                                    // accepted entry, not only when the drag ends.
                                                    listener.handleDragCompleted((DayDescriptor) calendarPickerView.firstDate.getTag(), (DayDescriptor) calendarPickerView.lastDate.getTag());
                                                }
                                            } else {
                                                // When the gap is too large the endpoint stays where
                                                // it was and a toast states the limit; entering a
                                                // nearer cell later still moves it.
                                                Toast.makeText(getContext(), R.string.max_nights_per_booking, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // Mirror of the branch above for the last endpoint.
                                            // Here the gap to the first date is counted on either
                                            // side of it, and crossing before it swaps the endpoints.
                                            DayDescriptor currentCell = (DayDescriptor) currentCellView.getTag();
                                            DayDescriptor firstDate = (DayDescriptor) calendarPickerView.firstDate.getTag();

                                            long bookingDays = Math.max(daysBetween(firstDate.getDate(), currentCell.getDate()), daysBetween(currentCell.getDate(), firstDate.getDate()));

                                            if (bookingDays <= CalendarPickerView.MAX_NIGHTS) {
                                                if (currentCellView != calendarPickerView.firstDate) {
                                                    // Example: first 5th, last 10th, dragging the last
                                                    // endpoint into the 3rd gives first 3rd, last 5th,
                                                    // and later moves shift the first endpoint.
                                                    if (currentCell.getDate().before(firstDate.getDate())) {
                                                        calendarPickerView.lastDate = calendarPickerView.firstDate;
                                                        calendarPickerView.firstDate = currentCellView;

                                                        calendarPickerView.draggingFirst = !calendarPickerView.draggingFirst;
                                                    } else {
                                                        calendarPickerView.lastDate = currentCellView;
                                                    }

                                                    listener.handleDragCompleted((DayDescriptor) calendarPickerView.firstDate.getTag(), (DayDescriptor) calendarPickerView.lastDate.getTag());
                                                }
                                            } else {
                                                Toast.makeText(getContext(), R.string.max_nights_per_booking, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        break;

                                    case DragEvent.ACTION_DRAG_ENDED:
                                        // Allows a new long-press drag; every cell whose listener
                                        // accepted ACTION_DRAG_STARTED receives this event, so the
                                        // flag is reset wherever the drag ends.
                                        calendarPickerView.dragging = false;
                                        break;

                                    default:
                                        break;
                                }

                                return true;
                            }
                        });
                    }

                }
            } else {
                weekRow.setVisibility(GONE);
            }
        }
    }

    /**
     * Counts whole calendar days from d1 forward to d2 by stepping one day at a time after both
     * are truncated to midnight; it returns 0 when d1 is on or after d2. Example: the 3rd at 18:00
     * to the 5th at 09:00 gives 2. The loop runs once per day of the gap.
     */
    private long daysBetween(Date d1, Date d2) {
        long result = 0;

        Calendar day1 = getDatePart(d1);
        Calendar day2 = getDatePart(d2);

        while (day1.before(day2)) {
            day1.add(Calendar.DATE, 1);
            result++;
        }

        return result;
    }

    /**
     * Calendar.getInstance uses the default time zone and locale, so days are counted on the
     * device's local calendar.
     */
    private Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();  // get calendar instance
        cal.setTime(date);                      // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);       // set hour to midnight
        cal.set(Calendar.MINUTE, 0);            // set minute in hour
        cal.set(Calendar.SECOND, 0);            // set second in minute
        cal.set(Calendar.MILLISECOND, 0);       // set millisecond in second

        return cal;                             // return the date part
    }

    @Override
    public void onCellStateUpdate(DayView cellView) {
        // Both positions are read on screen and subtracted to get the cell's offset inside this
        // MonthView, the frame the label margins use.
        int location[] = new int[2];
        cellView.getLocationOnScreen(location);

        DayDescriptor cell = (DayDescriptor) cellView.getTag();

        int parentLocation[] = new int[2];
        getLocationOnScreen(parentLocation);

        int cellX = location[0] - parentLocation[0];
        int cellY = location[1] - parentLocation[1];

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Side effect: any cell reporting FIRST or LAST becomes the picker's first or last
        // endpoint view, which the drag handlers then use.
        if (cell.getRangeState().equals(DayDescriptor.RangeState.FIRST)) {
            calendarPickerView.firstDate = cellView;
            // Check-in sits 23 dp above the cell: left column aligns left edges, right column
            // aligns right edges, otherwise it is centred. Until the label is measured its width
            // is under 10 px, so 65 dp is assumed. Example, centred: cell 100 px, label 130 px,
            // cellX moves left by (130 - 100) / 2 = 15.
            if (cellView.getEdgeCase() == DayView.ALIGMENT_LEFT) {
                cellY -= Metrics.dpToPx(23);
            } else if (cellView.getEdgeCase() == DayView.ALIGMENT_RIGHT) {
                cellX += (cellView.getWidth() - ((checkInText.getWidth() < 10) ? Metrics.dpToPx(65) : checkInText.getWidth()));
                cellY -= Metrics.dpToPx(23);
            } else {
                cellX -= (((checkInText.getWidth() < 10) ? Metrics.dpToPx(65) : checkInText.getWidth()) - cellView.getWidth()) / 2;
                cellY -= Metrics.dpToPx(23);
            }

            // The label is placed and shown only when at least one offset is positive; otherwise
            // it keeps its earlier position and visibility.
            if (cellX > 0 || cellY > 0) {
                params.setMargins(cellX, cellY, 0, 0);
                this.updateViewLayout(checkInText, params);
                checkInText.setVisibility(VISIBLE);
            }
        } else if (cell.getRangeState().equals(DayDescriptor.RangeState.LAST)) {
            calendarPickerView.lastDate = cellView;
            // Check-out sits directly below the cell with the same edge alignment rules, assuming
            // 80 dp width until the label is measured.
            if (cellView.getEdgeCase() == DayView.ALIGMENT_RIGHT) {
                cellX += (cellView.getWidth() - ((checkOutText.getWidth() < 10) ? Metrics.dpToPx(80) : checkOutText.getWidth()));
                cellY = (cellY + cellView.getHeight());
            } else if (cellView.getEdgeCase() == DayView.ALIGMENT_LEFT) {
                cellY += cellView.getHeight();
            } else {
                cellX -= (((checkOutText.getWidth() < 10) ? Metrics.dpToPx(80) : checkOutText.getWidth()) - cellView.getWidth()) / 2;
                cellY += cellView.getHeight();
            }

            if (cellX > 0 || cellY > 0) {
                params.setMargins(cellX, cellY, 0, 0);
                this.updateViewLayout(checkOutText, params);
                checkOutText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * handleDragCompleted receives the descriptors of the current first and last dates each time a
     * drag moves an endpoint.
     */
    public static interface Listener {
        void handleClick(DayDescriptor cell);

        void handleDragCompleted(DayDescriptor firstDate, DayDescriptor lastDate);
    }

}
