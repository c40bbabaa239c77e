/*
 * Shows the resort images from the "resort_images" extra in a full-screen swipeable pager titled
 * with "resort_name". It closes itself when the accelerometer shows the device turned to portrait
 * or upside down. The listener is registered in onResume and removed in onPause, so readings
 * arrive only while the screen is in the foreground.
 */
package fr.calnevia.campanile.activities;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.adapters.ImagesPagerAdapter;
import fr.calnevia.campanile.view.CampanileViewPager;
import fr.calnevia.campanile.view.DepthPageTransformer;

import java.util.ArrayList;

public class FullScreenGallery extends Activity implements SensorEventListener{

	private CampanileViewPager mResortImagesPager;
	private TextView mResortName;
	private SensorManager sensorManager;

	public int mOrientationDeg; //last rotation in degrees
	public int mOrientationRounded; //last orientation int from above
	private final int ORIENTATION_UNKNOWN = -1; //flag value when orientation cannot be determined
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE_LEFT = 2;
	public static final int UPSIDE_DOWN = 3;
	public static final int LANDSCAPE_RIGHT = 4;

	private static final int SLIDE_TIME_FRAME = 4000;
	private static final int _DATA_X = 0;
	private static final int _DATA_Y = 1;
	private static final int _DATA_Z = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_full_gallery);

		mResortImagesPager = (CampanileViewPager) findViewById(R.id.sfg_resort_image_vp);
		mResortName = (TextView) findViewById(R.id.sfg_resort_name_tv);

		ArrayList<String> images = this.getIntent().getStringArrayListExtra("resort_images");
		String resortName = this.getIntent().getStringExtra("resort_name");
		mResortName.setText(resortName);

		ImagesPagerAdapter imagesPagerAdapter = new ImagesPagerAdapter(this, images);
		mResortImagesPager.setAdapter(imagesPagerAdapter);

		// The depth page transformer is applied only on API 11 and above.
		if(Build.VERSION.SDK_INT>=11) {
			mResortImagesPager.setPageTransformer(true, new DepthPageTransformer());
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener (this, 
				sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_NORMAL); 
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this); 
	} 

	@Override
	public void onSensorChanged (SensorEvent se) {
		float x = -se.values[_DATA_X];
		float y = -se.values[_DATA_Y];
		float z = -se.values[_DATA_Z];

		int newRotationDeg;
		// A rotation is computed only when x²+y² is at least a quarter of z², meaning the device
		// is tilted about 27 degrees or more from lying flat. Otherwise the rotation is marked
		// unknown (-1).
		if ((x * x + y * y) * 4 >= z * z) {
			// radians to degrees
			float angle = (float) Math.atan2 (-y, x) * 57.29578F; 
			// The angle is shifted and wrapped into 0..359. For example, an upright reading of
			// y=9.8 gives atan2(9.8, 0)=90 and a rotation of 0, which is portrait.
			newRotationDeg = 90 - Math.round(angle);  
			while (newRotationDeg >= 360) { 
				newRotationDeg -= 360; 
			} 
			while (newRotationDeg < 0) { 
				newRotationDeg += 360; 
			} 
		} else {
			newRotationDeg = -1; 
		}
		int newOrientation = ORIENTATION_UNKNOWN; 
		// Orientation is reclassified only when the degree value changes. On an unchanged reading,
		// newOrientation stays ORIENTATION_UNKNOWN, and that value is stored in
		// mOrientationRounded.
		if (newRotationDeg != mOrientationDeg) { 
			mOrientationDeg = newRotationDeg; 

			if (newRotationDeg != -1) { 
				// Rotations within 45 degrees of upright or of upside down close the gallery; the
				// two landscape bands only record the orientation.
				if (newRotationDeg <= 45 || newRotationDeg > 315) { 
					newOrientation = PORTRAIT;
					this.finish();
				} else if (newRotationDeg > 45 && newRotationDeg <= 135) { 
					newOrientation = LANDSCAPE_LEFT; 
				} else if (newRotationDeg > 135 && newRotationDeg <= 225) { 
					newOrientation = UPSIDE_DOWN;
					this.finish();
				} else if (newRotationDeg > 225 && newRotationDeg <= 315) { 
					newOrientation = LANDSCAPE_RIGHT; 
				} 
			}
		}
		if(mOrientationRounded != newOrientation) { 
			mOrientationRounded = newOrientation; 
		}
	} 

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy ) {

	}
}
