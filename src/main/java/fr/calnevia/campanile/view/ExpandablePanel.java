package fr.calnevia.campanile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.Metrics;

/**
 * 
 *         Layout of the ExpandablePanel
 */
public class ExpandablePanel extends LinearLayout {

	private class DefaultOnExpandListener implements OnExpandListener {
		public void onCollapse(View handle, View content) {
		}

		public void onExpand(View handle, View content) {
		}
	}

	/**
	 * 
	 *         An animation of the content LayoutParams 'height' between a
	 *         start and an end height
	 */
	private class ExpandAnimation extends Animation {
		private final int mDeltaHeight;
		private final int mStartHeight;

		/**
		 * Constructor
		 * 
		 * @param start
		 *            - the start height value
		 * @param end
		 *            - the end height value
		 */
		public ExpandAnimation(int start, int end) {
			mStartHeight = start;
			// Negative when collapsing. For example, start 300 and end 80 give -220, so the height
			// runs from 300 down to 80.
			mDeltaHeight = (end - start);
		}

		/**
		 * Transform the container LayoutParams 'height' with an easing Animation
		 */
		protected void applyTransformation(float interpolatedTime,
				Transformation transforms) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// Linear in interpolatedTime. With start 300, delta -220 and time 0.5, this gives 300
			// - 110 = 190 px.
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}

		/**
		 * True because the height change moves the layout, not just the drawing.
		 */
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * 
	 *         When clicking the handle of the expandable panel. - Performs the
	 *         Animation on the content - Fires the expand and collapse events
	 *         on the OnExpandListener Implementation
	 */
	private class PanelToggler implements OnClickListener {
		/**
		 * When clicking the handle. - Performs the Animation - Fires the
		 * expand/collapse events
		 */
		public void onClick(View v) {
			Animation a = null;
			if (mExpanded) {
				// The listener fires as the animation starts, before mExpanded flips.
				a = new ExpandAnimation(mContentHeight, mCollapsedHeight);
				mListener.onCollapse(mHandle, mContent);
				if (mArrow != null)
					mArrow.setImageResource(R.drawable.ic_arrow_down);
			} else {
				a = new ExpandAnimation(mCollapsedHeight, mContentHeight);
				mListener.onExpand(mHandle, mContent);
				if (mArrow != null)
					mArrow.setImageResource(R.drawable.ic_arrow_up);
			}
			a.setDuration(mAnimationDuration);
			mContent.startAnimation(a);
			// This flips only after the animation is launched, so the next click runs the reverse
			// animation.
			mExpanded = !mExpanded;
		}
	}

	/**
	 * 
	 *         Listener for the expand and collapse events
	 */
	public interface OnExpandListener {
		/**
		 * Triggered when the panel starts the collapsing Animation
		 * 
		 * @param handle
		 *            - the clickable handle layout
		 * @param content
		 *            - the collapsing content layout
		 */
		public void onCollapse(View handle, View content);

		/**
		 * Triggered when the panel starts the expanding Animation
		 * 
		 * @param handle
		 *            - the clickable handle layout
		 * @param content
		 *            - the expanding content layout
		 */
		public void onExpand(View handle, View content);
	}

	private final int mContentId;
	private View mContent;
	private boolean mExpanded = false;
	private int mCollapsedHeight = 0;
	private int mContentHeight = 0;

	private int mAnimationDuration = 0;

	private OnExpandListener mListener = new DefaultOnExpandListener();

	private final int mHandleId;
	private View mHandle;

	private ImageView mArrow;
	/**
	 * Default constructor
	 * 
	 * @param context
	 *            - the calling Context
	 */
	public ExpandablePanel(Context context) {
		this(context, null);
	}

	/**
	 * Secondary constructor, called from the LayoutInflater with attributes
	 * declared in the XML
	 * 
	 * @param context
	 *            - the calling Context
	 * @param attrs
	 * -
	 *            the local attribute set
	 */
	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandablePanel, 0, 0);
		// Indexes follow the ExpandablePanel styleable order: 0 duration (default 500 ms), 1
		// collapsed height (default 0), 2 content, 3 handle.
		mCollapsedHeight = (int) a.getDimension(1, 0);
		mAnimationDuration = a.getInteger(0, 500);

		// Read the handle and content attributes
		int handleId = a.getResourceId(3, 0);
		// getResourceId returns the default 0 when the attribute is missing, so 0 means no handle
		// was declared.
		if (handleId == 0) {
			throw new IllegalArgumentException(
					"The handle attribute is required and must refer to a valid child.");
		}

		int contentId = a.getResourceId(2, 0);
		if (contentId == 0)
			throw new IllegalArgumentException(
					"The content attribute is required and must refer to a valid child.");

		// Store the handle and content identifiers
		mHandleId = handleId;
		mContentId = contentId;

		// release the TypedArray so that it can be reused.
		a.recycle();
	}

	/**
	 * Set the OnExpandListener to fire events on.
	 * 
	 * @param l
	 *            - the OnExpandListener
	 */
	public void setOnExpandListener(OnExpandListener l) {
		// l must not be null, because onClick calls it without a check.
		mListener = l;
	}

	/**
	 * Only valid after onFinishInflate, since mContent is null before that.
	 */
	public void setCollapsedHeight(int height) {
		mCollapsedHeight = height;
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mCollapsedHeight;
		mContent.setLayoutParams(lp);
		invalidate();
	}

	public void setExpandedHeight(int height) {
		mContentHeight = height;
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mContentHeight;
		mContent.setLayoutParams(lp);
		invalidate();
	}

	public void setAnimationDuration(int duration) {
		mAnimationDuration = duration;
	}

	/**
	 * When this View has finished inflating from the XML: - Collapse the
	 * content View - Assign the OnClick Listener to the mHandle
	 */
	protected void onFinishInflate() {
		// Children exist only once inflation has finished, so the id lookups happen here and not
		// in the constructor.
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null)
			throw new IllegalArgumentException(
					"The handle attribute is must refer to an existing child.");

		mContent = findViewById(mContentId);
		if (mContent == null)
			throw new IllegalArgumentException(
					"The content attribute must refer to an existing child.");

		// The content starts collapsed.
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mCollapsedHeight;
		mContent.setLayoutParams(lp);

		PanelToggler toggler = new PanelToggler();
		mHandle.setOnClickListener(toggler);
		// Handle, content and arrow share one toggler, so a click on any of them toggles the
		// panel.
		mContent.setOnClickListener(toggler);

		mArrow = (ImageView) findViewById(R.id.expand_arrow);
		if (mArrow != null) {
			mArrow.setOnClickListener(toggler);
		}

		refreshDrawableState();

	}

	/**
	 * Defines the size of the LinearLayout by first measuring it and its
	 * children. Goal is to define the mCollapsedHeight as the current
	 * LayoutParams 'height', so the LinearLayout will appear in a collapsed
	 * state.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// First, measure how high content wants to be
		mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED lets the content report its full natural height, which becomes the expand
		// target.
		mContentHeight = mContent.getMeasuredHeight();
		Log.v("cHeight", mContentHeight + "");
		Log.v("cCollapseHeight", mCollapsedHeight + "");
		// If the content is shorter than the collapsed height, there is nothing to reveal. The
		// collapsed height shrinks to fit, a click is simulated through the content's toggler, and
		// the arrow is hidden.
		if (mContentHeight < mCollapsedHeight) {
			mCollapsedHeight = mContentHeight;
			mContent.performClick();
			if (mArrow != null) {
				mArrow.setVisibility(View.GONE);
			}
		} else if (mContentHeight == mCollapsedHeight) {
			if (mArrow != null) {
				mArrow.setVisibility(View.GONE);
			}
		} else {
			if (mArrow != null) {
				mArrow.setVisibility(View.VISIBLE);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void togglePanel() {
		// The expand target is forced to 110 dp in pixels before toggling. The next onMeasure
		// overwrites it with the measured height.
		mContentHeight = Metrics.dpToPx(110);
		mHandle.performClick();
	}

}
