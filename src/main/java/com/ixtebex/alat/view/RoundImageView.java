/*
 * Clipping happens at draw time: the ImageView draws as usual inside a path rebuilt from the
 * current size, so size changes need no extra handling.
 */
package com.ixtebex.alat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ixtebex.alat.R;

/**
 * 圆形或圆角的头像 ImageView。
 * 属性 type：circle 圆形（默认），round 圆角；borderRadius：圆角半径（默认 10dp）。
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type;
	private int borderRadius;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The 10dp default is converted to pixels for the current screen, giving 20px at density
		// 2.
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()));
		// Any value other than TYPE_ROUND draws a circle.
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		if (type == TYPE_ROUND) {
			rect.set(0, 0, w, h);
			clipPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		} else {
			// The circle is centred with a radius of half the shorter side: a 200x100 view gets
			// radius 50 at (100, 50), cutting off the wider sides.
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		// Saving and restoring the canvas keeps the clip from affecting anything drawn after this
		// view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
