// Stand-in for the Android wearable support library's WatchViewStub (not served): a FrameLayout
// that inflates its app:rectLayout into itself (the watch here is rectangular) once a listener is
// set, then tells the listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import fr.calnevia.campanile.R;

public class WatchViewStub extends FrameLayout {
    private final int mRectLayout;
    private boolean mInflated;

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        mRectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        if (!mInflated) {
            mInflated = true;
            LayoutInflater.from(getContext()).inflate(mRectLayout, this, true);
        }
        listener.onLayoutInflated(this);
    }
}
