/*
 * Suggestions still appear in the dropdown, but choosing one leaves the field's text unchanged
 * because replaceText does nothing. The constructors only forward to the superclass.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Auto-complete field that never replaces the typed text with the selected suggestion.
 */
public class SearchAutoCompleteTextView extends AppCompatAutoCompleteTextView {


    public SearchAutoCompleteTextView(Context context) {
        super(context);
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Skipping the superclass call is what keeps the typed query intact.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // leave blank
    }

}
