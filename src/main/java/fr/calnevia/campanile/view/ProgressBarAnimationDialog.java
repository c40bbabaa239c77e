/*
 * A title-less dialog that shows an animated image banner and two lines of text. Touches outside
 * it do not dismiss it, and cancelling it, for example with the back key, is passed on to the
 * owning activity's onBackPressed. getBannerAnimation returns the banner's frame animation so
 * callers can start and stop it.
 */
package fr.calnevia.campanile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import fr.calnevia.campanile.R;

public class ProgressBarAnimationDialog extends Dialog {
	private ImageView bannerImmage;
	private AnimationDrawable bannerAnimation;
	private TextView progressBarText;
	private TextView text;
	Activity activity;

	public ProgressBarAnimationDialog(Context context) {
		super(context);
		// The context is cast to Activity, so any other kind of context makes the constructor
		// throw ClassCastException.
		this.activity = (Activity) context;
		// Window features must be requested before setContentView, which Android enforces by
		// throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress_bar);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.onBackPressed();

			}
		}); 
		
		bannerImmage = ((ImageView) this.findViewById(R.id.pictures));
		bannerImmage.setBackgroundResource(R.drawable.progress_animated_photo);
		progressBarText = (TextView) this.findViewById(R.id.print1);
		text = (TextView) this.findViewById(R.id.print2);
		// Only valid because the background was set just above; the cast expects that drawable to
		// be a frame animation, and nothing here starts it.
		bannerAnimation = (AnimationDrawable) bannerImmage.getBackground();
	}

	public AnimationDrawable getBannerAnimation() {
		return this.bannerAnimation;
	}

	public void setProgressBarText(String text) {
		this.progressBarText.setText(text);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

}
