/*
 * A horizontal LinearLayout rebuilt from a resort's features, plus two text helpers. setResort
 * clears the children and the label and icon lists, then, when the resort has feature codes and a
 * feature list, adds one vertical wrap-content container. countWords breaks a builder into lines
 * of three words and records how many breaks it added in the shared lines field, while getNumLines
 * counts how many lines a text needs at a given size and width.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import fr.calnevia.campanile.model.Feature;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.ALog;

import java.util.ArrayList;

public final class FeaturesView extends LinearLayout {

	/**
	 * Shared by all instances; countWords resets it to zero at the start of each call, so it only
	 * holds the result of the latest call.
	 */
	static int lines;

	int _currentIndex = -1;
	final ArrayList<String> _labels = new ArrayList<String>();
	boolean _iconClicked;
	AutoResizeTextView _label;
	final ArrayList<FeatureIconView> _icons = new ArrayList<FeatureIconView>();

	boolean _attached;

	public FeaturesView(final Context context) {
		super(context);
	}

	public FeaturesView(final Resort resort, final Context context) {
		super(context);
		setResort(resort);
	}

	public FeaturesView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onAttachedToWindow() {
	}

	@Override
	public void onDetachedFromWindow() {
		_attached = false;
	}

	/**
	 * Clearing comes first, so a null resort, null feature codes or a null feature list all leave
	 * an empty horizontal layout.
	 */
	public void setResort(final Resort resort) {
		removeAllViews();
		_labels.clear();
		_icons.clear();
		setOrientation(HORIZONTAL);
		if (resort == null)
			return;
		// Any exception raised while reading features is logged and swallowed; String.valueOf
		// turns a null message into printable text.
		try {
			if(resort.featuresCodes!=null  ){
				final Context context = getContext();
				final ArrayList<Feature> features = resort.getFeatures();
				if (features == null) {
					ALog.d(getClass(), "FEATURES NULL");
					return;
				}

				final LinearLayout rootView = new LinearLayout(context);
				rootView.setOrientation(LinearLayout.VERTICAL);

				LayoutParams rootParams = new LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rootView.setLayoutParams(rootParams);
				ALog.d(getClass(), "FEATURESVIEW SIZE: " + features.size());
				this.addView(rootView);

				for (final Feature feature : features) {
				}
			}
		} catch (final Exception e) {
			Log.e("Features", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a line break after every third word and counts the added lines
	 * in {@link #lines}.
	 */
	public static String countWords(StringBuilder strBuilder) {
		lines = 0;
		// Despite its name, this flag is true while the loop is inside a run of letters.
		boolean prevWhiteSpace = false;
		int wordCount = 0;

		int length = strBuilder.length();
		// The last index of the starting text; a letter found there counts the final word, since
		// no separator follows it to close the word.
		length--;
		for (int indx = 0; indx < strBuilder.length(); indx++) {
			if (Character.isLetter(strBuilder.charAt(indx))) {
				if (indx != length) {
					if (!prevWhiteSpace) {
						prevWhiteSpace = true;
					}
				} else {
					wordCount++;
				}
			} else if (!Character.isLetter(strBuilder.charAt(indx))
					&& prevWhiteSpace == true) {
				// A non-letter that follows letters ends a word; every third word end gets a
				// break, so "a b c d" becomes "a b c \nd" with lines equal to 1.
				wordCount++;
				if (wordCount % 3 == 0) {
					lines++;
					// The break goes after the separator; the loop reads the length again on every
					// pass, so it then visits the inserted newline, a non-letter seen with the
					// flag false, and skips it.
					strBuilder.insert(indx + 1, "\n");
				}
				prevWhiteSpace = false;
			}
		}

		ALog.d("COUNT WORD: " + strBuilder.toString());
		ALog.d("COUNT WORD LINES: " + lines);

		return strBuilder.toString();
	}

	/**
	 * Each breakText call measures forward from indx and returns how many characters fit in
	 * usableWidth, so every pass uses up one line; with 100 characters and 40 fitting per line,
	 * indx goes 40, 80, 100 and 3 is returned.
	 */
	public int getNumLines(String text, int textSize, int usableWidth) {
		TextPaint paint = new TextPaint();
		StringBuilder strBuilder = new StringBuilder(text);
		paint.setTextSize(textSize);
		int indx = 0;
		int cnt = 0;
		while (indx < text.length()) {
			indx += paint.breakText(text, indx, text.length(), true,
					usableWidth, null);
			cnt++;
			if (cnt >= 2) {
				strBuilder.insert(indx, "\n");
			}
		}
		return cnt;
	}

}
