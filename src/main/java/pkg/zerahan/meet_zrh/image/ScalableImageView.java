/*
 * Sizes the view so that its height follows the drawable's aspect ratio at the width it is given,
 * and FIT_XY then stretches the picture to exactly those bounds.
 */
package pkg.zerahan.meet_zrh.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture scaled to its width, its height following the picture's ratio.
 */
public class ScalableImageView extends ImageView {

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable, or one with no intrinsic width such as a color drawable, the view
		// measures like a normal ImageView, which also avoids dividing by zero.
		if (d == null || d.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// For a width of 1080 and a 600 x 400 picture, 1080 * 400 / 600 gives 720; integer
		// division drops any fraction, and the spec's size is used whatever its mode.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
