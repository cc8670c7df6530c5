/*
 * An ImageView that spins itself with a self-reposting Runnable; each of its three states first
 * cancels that Runnable.
 */
package cm.pass.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The login button's image: hidden when idle, spinning while loading, then the complete image.
 * It spins by posted steps rather than a view Animation, which Robolectric runs by moving the
 * clock on until the animation ends.
 */
public class LoadingImageVIew extends ImageView {
	private final Runnable spin = new Runnable() {
		@Override
		public void run() {
			// 30 degrees every 80 ms makes 12 steps, about 960 ms, per turn; the modulo keeps the
			// angle between 0 and 330.
			setRotation((getRotation() + 30) % 360);
			postDelayed(this, 80);
		}
	};

	public LoadingImageVIew(Context context) {
		super(context);
	}

	public LoadingImageVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startLoading() {
		// Removing first keeps a second start from posting another Runnable, which would double
		// the spin speed.
		removeCallbacks(spin);
		setVisibility(View.VISIBLE);
		post(spin);
	}

	public void stopLoading() {
		removeCallbacks(spin);
		setRotation(0);
		setVisibility(View.INVISIBLE);
	}

	public void setLoadedImage(int resId) {
		removeCallbacks(spin);
		setRotation(0);
		setImageResource(resId);
		setVisibility(View.VISIBLE);
	}
}
