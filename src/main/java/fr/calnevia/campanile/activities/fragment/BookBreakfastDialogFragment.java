/*
 * Lets the user choose how many adult and child breakfasts to add, each between zero and the party
 * size from the current SearchCriteria, and returns the choice to BookActivity. newInstance seeds
 * the counts, the price strings and a resort code. onCreateView reads the maximums, then calls
 * setupViews, setupClickListeners and setupValues in that order. setupViews hides the child row
 * using the maximum, and setupValues compares counts against it. One shared click listener routes
 * by view id. The counter buttons check the new value with checkValue and redraw through
 * setupValues. OK passes a BreakfastModel to the activity and dismisses the dialog.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.BookActivity;
import fr.calnevia.campanile.activities.BookActivity.BreakfastModel;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.SearchCriteria;

public class BookBreakfastDialogFragment extends DialogFragment{
	/**
	 * Current adult (1) and child (2) counts. They start at zero unless newInstance copies them
	 * from a model.
	 */
	private int breakfast_value_1 =0;
	private int breakfast_value_2 = 0;
	private String price_adult="";
	private String price_child="";
	private TextView mAdultPriceTextView;
	private LinearLayout mAdultLinearLayout;
	private TextView mChildPriceTextView;
	private LinearLayout mChildLinearLayout;
	private ImageView close_x_button;
	private LinearLayout okButton;
	private LinearLayout cancelButton;
	private FrameLayout mButtonMinus1;
	private FrameLayout mButtonMinus2;
	private FrameLayout mButtonPlus1;
	private FrameLayout mButtonPlus2;
	private TextView counterText1;
	private TextView counterText2;
	private ImageView imgMinus1;
	private ImageView imgMinus2;
	private ImageView imgPlus1;
	private ImageView imgPlus2;
	/**
	 * Upper limits for the counters, taken from the search criteria's adult and child numbers in
	 * onCreateView.
	 */
	private int max_breakfast_adult = 0;
	private int max_breakfast_child = 0;
    /**
     * Sent as the hotel id with every analytics action from this dialog.
     */
    private String mResortCode;

	public static BookBreakfastDialogFragment newInstance(BreakfastModel model, String price_adult, String price_child, String resortCode){
		BookBreakfastDialogFragment fragment = new BookBreakfastDialogFragment();
		// A null model leaves both counts at zero.
		if(model != null){
			fragment.breakfast_value_1 = model.breakfast_adult;
			fragment.breakfast_value_2 = model.breakfast_child;
		}
		
		fragment.price_adult = price_adult;
		fragment.price_child = price_child;
        fragment.mResortCode = resortCode;

		return fragment;	
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		View view = inflater.inflate(R.layout.book_breakfast_dialog, container, false);

		// The maximums must be read before setupViews runs, because it hides the child row when
		// the child maximum is zero or less.
		SearchCriteria searchCrit = SearchCriteria.getCurrent(getActivity());
		max_breakfast_adult = searchCrit.adults;
		max_breakfast_child = searchCrit.children;

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		//setup views
		setupViews(view);
		//setup click listeners
		setupClickListeners();
		//setup values
		setupValues();
		return view;
	}
	
	private void setupViews(View view){
		//setup buttons
		cancelButton = (LinearLayout) view.findViewById(R.id.b_booking_breakfast_dialog_cancel);
		okButton = (LinearLayout) view.findViewById(R.id.b_booking_breakfast_dialog_ok);
		close_x_button = (ImageView) view.findViewById(R.id.close_x_button);
		
		//setup for counter
		mButtonMinus1 = (FrameLayout)view.findViewById(R.id.b_booking_breakfast_dialog_counter_minus_1);
		mButtonMinus2 = (FrameLayout)view.findViewById(R.id.b_booking_breakfast_dialog_counter_minus_2);
		mButtonPlus1 = (FrameLayout)view.findViewById(R.id.b_booking_breakfast_dialog_counter_plus_1);
		mButtonPlus2 = (FrameLayout)view.findViewById(R.id.b_booking_breakfast_dialog_counter_plus_2);
		counterText1 = (TextView)view.findViewById(R.id.b_booking_breakfast_dialog_counter_text_1);
		counterText2 = (TextView)view.findViewById(R.id.b_booking_breakfast_dialog_counter_text_2);
		mAdultPriceTextView = (TextView) view.findViewById(R.id.b_booking_breakfast_dialog_adult_tv);
		mChildPriceTextView = (TextView) view.findViewById(R.id.b_booking_breakfast_dialog_child_tv);
		imgMinus1 = (ImageView) view.findViewById(R.id.b_booking_breakfast_dialog_image_minus_1);
		imgMinus2 = (ImageView) view.findViewById(R.id.b_booking_breakfast_dialog_image_minus_2);
		imgPlus1 = (ImageView) view.findViewById(R.id.b_booking_breakfast_dialog_image_plus_1);
		imgPlus2 = (ImageView) view.findViewById(R.id.b_booking_breakfast_dialog_image_plus_2);
		
		mAdultLinearLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_breakfast_adult);
		mChildLinearLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_breakfast_child);
		// The child row is hidden when the child price is null, empty or "0", or when the search
		// has no children. The child counter then stays at its seeded value.
		if (price_child == null || price_child.equals("") || price_child.equals("0") || max_breakfast_child <= 0) {
			mChildLinearLayout.setVisibility(View.GONE);
		}
		
		// If either price fails to parse, the exception is printed and the remaining price texts
		// keep their layout text. The buttons and counters are set up regardless.
		try{
			float price_adult_float = Locale.getValue(getActivity(), price_adult);
			float price_child_float = Locale.getValue(getActivity(), price_child);
			
			String adult_breakfast = getString(R.string.booking_breakfast_adult_breakfast);
			String child_breakfast = getString(R.string.booking_breakfast_child_breakfast);
			// Label, newline, then the price formatted to two decimals in the default locale; for
			// example, 7.5 gives "7.50", or "7,50" in a French locale.
			SpannableString spannableStringAdult  = new SpannableString(adult_breakfast+"\n"+getString(R.string.booking_breakfast_price_text, String.format("%.2f", price_adult_float)));
			// The bold span starts at the label's length, so the newline and the price line are
			// bold and the label is not.
			spannableStringAdult.setSpan(new StyleSpan(Typeface.BOLD), adult_breakfast.length(), spannableStringAdult.length(), 0);
			mAdultPriceTextView.setText(spannableStringAdult);
			
			
			SpannableString spannableStringChild = new SpannableString(child_breakfast+"\n"+getString(R.string.booking_breakfast_price_text, String.format("%.2f", price_child_float)));
			spannableStringChild.setSpan(new StyleSpan(Typeface.BOLD), child_breakfast.length(), spannableStringChild.length(), 0);
			mChildPriceTextView.setText(spannableStringChild);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	private void setupClickListeners(){
		// setup listeners 
		close_x_button.setOnClickListener(dialogClickListener);
		cancelButton.setOnClickListener(dialogClickListener);
		okButton.setOnClickListener(dialogClickListener);
		mButtonMinus1.setOnClickListener(dialogClickListener);
		mButtonMinus2.setOnClickListener(dialogClickListener);
		mButtonPlus1.setOnClickListener(dialogClickListener);
		mButtonPlus2.setOnClickListener(dialogClickListener);
		
	}
	
	/**
	 * Redraws both counters and all four icons from the current state; it is called after every
	 * accepted change.
	 */
	private void setupValues(){
		//breakfast
		//text
		counterText1.setText(""+breakfast_value_1);
		counterText2.setText(""+breakfast_value_2);
		//buttons state
		if(breakfast_value_1 == 0){
			imgMinus1.setImageResource(R.drawable.increment_minus_light);
		}else{
			imgMinus1.setImageResource(R.drawable.increment_minus_dark);
		}
		
		if(breakfast_value_2 == 0){
			imgMinus2.setImageResource(R.drawable.increment_minus_light);
		}else{
			imgMinus2.setImageResource(R.drawable.increment_minus_dark);
		}
		if(breakfast_value_1 == max_breakfast_adult){
			imgPlus1.setImageResource(R.drawable.increment_plus_light);
		}else{
			imgPlus1.setImageResource(R.drawable.increment_plus_dark);
		}
		
		if(breakfast_value_2 == max_breakfast_child){
			imgPlus2.setImageResource(R.drawable.increment_plus_light);
		}else{
			imgPlus2.setImageResource(R.drawable.increment_plus_dark);
		}
	}
	
	/**
	 * Shared by all seven clickable views; the branch is chosen by the id of the clicked view.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.close_x_button) {
				AnalyticsManager.sendBookActionWithHotelID("Search.BookingSummary", "ModifyBreakfast.Cancel", mResortCode);
				getDialog().dismiss();
			} else if (view.getId() == R.id.b_booking_breakfast_dialog_cancel) {
				AnalyticsManager.sendBookActionWithHotelID("Search.BookingSummary", "ModifyBreakfast.Cancel", mResortCode);
				getDialog().dismiss();
			} else if (view.getId() == R.id.b_booking_breakfast_dialog_ok) {
				AnalyticsManager.sendBookActionWithHotelID("Search.BookingSummary", "ModifyBreakfast.Ok", mResortCode);
				clickOk();
				getDialog().dismiss();
			} else if (view.getId() == R.id.b_booking_breakfast_dialog_counter_minus_1) {
				// Each counter branch changes the value and redraws only when checkValue accepts
				// the result. For example, minus at 0 tests -1, is refused, and nothing changes.
				if (checkValue(breakfast_value_1 - 1, true)) {
					breakfast_value_1--;
					setupValues();
				}
			} else if (view.getId() == R.id.b_booking_breakfast_dialog_counter_minus_2) {
				if (checkValue(breakfast_value_2 - 1, false)) {
					breakfast_value_2--;
					setupValues();
				}
			} else if (view.getId() == R.id.b_booking_breakfast_dialog_counter_plus_1) {
				// With a maximum of 2 adults and a count of 2, plus tests 3, which is refused.
				if (checkValue(breakfast_value_1 + 1, true)) {
					breakfast_value_1++;
					setupValues();
				}
			} else if (view.getId() == R.id.b_booking_breakfast_dialog_counter_plus_2) {
				if (checkValue(breakfast_value_2 + 1, false)) {
					breakfast_value_2++;
					setupValues();
				}
			}
		}
	};

	/**
	 * Accepts values from 0 to the matching maximum, inclusive.
	 */
	private boolean checkValue(int newValue, boolean isAdult) {
		int maxValue = isAdult ? max_breakfast_adult : max_breakfast_child;
		return (newValue >= 0 && newValue <= maxValue);
	}

	/**
	 * Delivers the choice only when the host is a BookActivity. In any other host nothing is sent,
	 * but the OK handler still dismisses the dialog.
	 */
	private void clickOk(){
		FragmentActivity activity=getActivity();
		if(activity != null && activity instanceof BookActivity){
			BookActivity dialogActivity = (BookActivity) activity;
			
			BreakfastModel model = new BreakfastModel();
			// A count outside 0 to the maximum is not copied, so that model field keeps its
			// initial value.
			if(breakfast_value_1 >= 0 && breakfast_value_1 <= max_breakfast_adult){
				model.breakfast_adult = breakfast_value_1;
			}
			if(breakfast_value_2 >= 0 && breakfast_value_2 <= max_breakfast_child){
				model.breakfast_child = breakfast_value_2;	
			}
			dialogActivity.callbackBreakfast(model);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requests the untitled window when the dialog is first created, before onCreateView
		// requests the same feature again.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
}
