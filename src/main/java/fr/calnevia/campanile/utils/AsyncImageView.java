/*
 * Loads a remote image into this ImageView through the shared Universal Image Loader singleton.
 * Each loading method builds a DisplayImageOptions set, starts the asynchronous display of the URL
 * into this view and then applies the requested scale type. The variants differ in caching (disc
 * and memory, disc only, or none), in whether a placeholder resource and a 500 ms fade-in are
 * used, and in whether a listener is attached. stopLoading cancels any display task still pending
 * for this view.
 */
package fr.calnevia.campanile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.calnevia.campanile.model.Resort;

@SuppressWarnings("deprecation")
public class AsyncImageView extends ImageView
{
	ScaleType _scaleType;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public AsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AsyncImageView(Context context)
	{
		super(context);
	}

	/** créer une image à partir d'une URL **/
	public AsyncImageView(String url, Resort resort, ScaleType scaleType, boolean animation, Context context)
	{
		super(context);
		// Caches on disc only, not in memory, and keeps the current content visible until the new
		// image arrives instead of clearing the view first.
		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheOnDisc(true).cacheInMemory(false).build();
		ImageLoader.getInstance().displayImage(url, this, options);
		this.setScaleType(scaleType);

	}

	public void getMyPhoto(String url, ScaleType scaleType, boolean animation, DisplayImageOptions options)
	{
		// A null options argument falls back to the default set below; otherwise the caller's
		// options are used unchanged.
		if(options == null){
			// RGB_565 stores two bytes per pixel instead of four, and IN_SAMPLE_INT decodes at a
			// reduced integer sample size, both to cut bitmap memory; the image fades in over 500
			// ms.
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
			ImageLoader.getInstance().displayImage(url, this, imageOptions);
		}else{
			ImageLoader.getInstance().displayImage(url, this, options);
		}
		this.setScaleType(scaleType);
	}
	public void getMyPhoto(String url, ScaleType scaleType, boolean animation,
			final int picture, ImageLoadingListener listener)
	{
		// Same defaults as above, plus the picture resource shown as a stub while the URL loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showStubImage(picture)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		
		// The listener is handed to the loader so the caller learns of start, failure, completion
		// or cancellation.
		ImageLoader.getInstance().displayImage(url, this, options,listener);
		this.setScaleType(scaleType);
	}
	/** créer une image à partir d'une URL **/
	public void getMyPhoto(String url, ScaleType scaleType, boolean animation,
			final int picture)
	{

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showStubImage(picture)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		
		ImageLoader.getInstance().displayImage(url, this, options);
		this.setScaleType(scaleType);
	}

	public void getMyPhotoWithoutAnimation(String url, ScaleType scaleType, boolean animation, final int picture, DisplayImageOptions options)
	{
		if(options == null){
			// Same defaults without a displayer, so the loaded bitmap appears at once rather than
			// fading in.
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).showStubImage(picture).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(url, this, imageOptions);
		}else{
			ImageLoader.getInstance().displayImage(url, this, options);
		}
		this.setScaleType(scaleType);
	}

	/** créer une image à partir d'une URL **/
	public void getMyPhotoWithoutAnimation(String url, ScaleType scaleType, boolean animation,
			final int picture)
	{

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showStubImage(picture)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		ImageLoader.getInstance().displayImage(url, this, options);
		this.setScaleType(scaleType);
	}
	
	public void getMyPhotoBannerWithoutAnimation(String url, ScaleType scaleType, boolean animation,
			final int picture,final AsyncImageView mPromoImage)
	{

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showStubImage(picture)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// The listener drives mPromoImage, which can be a different view from this one: it is
		// hidden when the load fails and shown when it completes, while start and cancel leave its
		// visibility untouched.
		ImageLoader.getInstance().displayImage(url, this, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}	
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// INVISIBLE keeps the view's layout space reserved while hiding it.
				mPromoImage.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				mPromoImage.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		this.setScaleType(scaleType);
	}

	/** créer une image à partir d'une URL **/
	public void getMyPhoto(String url, ScaleType scaleType, boolean animation)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
		ImageLoader.getInstance().displayImage(url, this, options);
		this.setScaleType(scaleType);
	}
	
	/*
	affiche l'image sans cache disque ni mémoire
	 */
	public void getPictoPhoto(String url, ScaleType scaleType, boolean animation)
	{
		// Neither cache is used, so every call fetches the image from the URL again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
		ImageLoader.getInstance().displayImage(url, this, options);
		this.setScaleType(scaleType);
	}


	public void stopLoading()
	{
		// Cancels the loader's pending display task bound to this view, so a late result is not
		// drawn into it.
		ImageLoader.getInstance().cancelDisplayTask(this);
	}

}
