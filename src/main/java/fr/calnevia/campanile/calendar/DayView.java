/*
 * A calendar day cell that exposes selectable, current-month, today and range-endpoint flags as
 * custom drawable states, so a state-list background can style each cell. Each setter that changes
 * one of these flags calls refreshDrawableState, which rebuilds the state set in
 * onCreateDrawableState. When the cell is a range endpoint, the registered listener is told about
 * it, both from setRangeState and on each drawable-state rebuild, so it can place labels next to
 * the cell. The edge case records the cell's column position for that listener.
 */
package fr.calnevia.campanile.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.calnevia.campanile.R;

public class DayView extends TextView {

    public final static int ALIGMENT_LEFT = 0;
    public final static int ALIGMENT_CENTER = 1;
    public final static int ALIGMENT_RIGHT = 2;

    /**
     * Receives the cell whenever its range state is set or, for FIRST and LAST cells, whenever its
     * drawable state is rebuilt, so it may be called several times for one change.
     */
    public interface OnCellStateUpdateListener {
        public void onCellStateUpdate(DayView view);
    }


    /**
     * Represents the id and state of a custom attribute
     */
    private static final int[] STATE_SELECTABLE = {R.attr.state_selectable};
    private static final int[] STATE_CURRENT_MONTH = {R.attr.state_current_month};
    private static final int[] STATE_TODAY = {R.attr.state_today};
    private static final int[] STATE_RANGE_FIRST = {R.attr.state_range_first};
    private static final int[] STATE_RANGE_MIDDLE = {R.attr.state_range_middle};
    private static final int[] STATE_RANGE_LAST = {R.attr.state_range_last};

    private boolean isSelectable = false;
    private boolean isCurrentMonth = false;
    private boolean isToday = false;
    /**
     * Holds one of the ALIGMENT constants; the view only stores it, and callers read it to align
     * labels against the cell's column.
     */
    private int edgeCase = ALIGMENT_CENTER;
    private DayDescriptor.RangeState rangeState = DayDescriptor.RangeState.NONE;

    private OnCellStateUpdateListener listener;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
        refreshDrawableState();
    }

    public void setCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
        refreshDrawableState();
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
        if(isToday) {
            // Bold marks today's date; the NORMAL branch matters because cells are rebound and
            // must drop a bold face set by an earlier binding.
            setTypeface(null, Typeface.BOLD);
        }
        else {
            setTypeface(null, Typeface.NORMAL);
        }
        refreshDrawableState();
    }

    public void setRangeState(DayDescriptor.RangeState rangeState) {
        this.rangeState = rangeState;

        // The listener hears of the new state before the refresh below, which may notify it a
        // second time for FIRST or LAST.
        if(this.listener != null) {
            this.listener.onCellStateUpdate(this);
        }

        refreshDrawableState();
    }

    public DayDescriptor.RangeState getRangeState() {
        return this.rangeState;
    }

    public int getEdgeCase() {
        return edgeCase;
    }

    public void setEdgeCase(int edgeCase) {
        this.edgeCase = edgeCase;
    }

    /**
     * Adds the custom selectable, month, today and range states to the drawable state.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Four extra slots cover the most states merged below: selectable, current month, today
        // and one of the three mutually exclusive range states. Adding another state needs a
        // larger count, or the merge runs past the reserved space.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);
        if(this.isSelectable) {
            mergeDrawableStates(drawableState, STATE_SELECTABLE);
        }
        if (isCurrentMonth) {
            mergeDrawableStates(drawableState, STATE_CURRENT_MONTH);
        }
        if (isToday) {
            mergeDrawableStates(drawableState, STATE_TODAY);
        }
        if (rangeState == DayDescriptor.RangeState.FIRST) {
            mergeDrawableStates(drawableState, STATE_RANGE_FIRST);

            // Endpoints re-notify the listener on every rebuild, so their labels are repositioned
            // after any state change such as pressing or enabling.
            if(this.listener != null) {
                this.listener.onCellStateUpdate(this);
            }
        } else if (rangeState == DayDescriptor.RangeState.MIDDLE) {
            mergeDrawableStates(drawableState, STATE_RANGE_MIDDLE);
        } else if (rangeState == DayDescriptor.RangeState.LAST) {
            mergeDrawableStates(drawableState, STATE_RANGE_LAST);

            if(this.listener != null) {
                this.listener.onCellStateUpdate(this);
            }
        }
        return drawableState;
    }

    public void setOnCellStateUpdateListener(OnCellStateUpdateListener listener) {
        this.listener = listener;
    }
}
