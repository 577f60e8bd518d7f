/*
 * Draws a ring in onDraw from the values that chartRender derives. setPercentage alone changes
 * nothing that is drawn, and neither method calls invalidate, so a caller has to call chartRender
 * and then ask for a redraw.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valsafen.db.R;

/**
 * Ring chart: a grey ring with an arc over the given percentage of it and the point count in the
 * middle. setPercentage takes the values, chartRender turns them into what onDraw draws.
 */
public class CircleChart01View extends View {

	private int mPercentage = 0;
	private int mPoint = 0;
	private float mSweep = 0;
	private String mLabel = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleChart01View(Context context) {
		super(context);
	}

	public CircleChart01View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPercentage(int percentage, int point) {
		mPercentage = percentage;
		mPoint = point;
	}

	public void chartRender() {
		// Clamps the value to 0..100 before scaling; for example, 25 gives a 90-degree sweep and
		// 150 gives a full 360.
		mSweep = 360f * Math.max(0, Math.min(100, mPercentage)) / 100;
		mLabel = String.valueOf(mPoint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side and is centered on the view; its stroke is a tenth of
		// that side, so a 200 px side gives a 20 px ring.
		float size = Math.min(getWidth(), getHeight());
		float ring = size / 10;
		// Insetting by half the stroke keeps the stroke, which straddles the oval's edge, inside
		// the square.
		float left = (getWidth() - size) / 2 + ring / 2;
		float top = (getHeight() - size) / 2 + ring / 2;
		mOval.set(left, top, left + size - ring, top + size - ring);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ring);
		mPaint.setColor(getResources().getColor(R.color.db_color_f));
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(getResources().getColor(R.color.db_color_a));
		// Starting at -90 degrees puts the start of the arc at the top, and it sweeps clockwise.
		canvas.drawArc(mOval, -90, mSweep, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.db_color_d));
		mPaint.setTextSize(size / 5);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Subtracting half of descent plus ascent centers the glyphs vertically, rather than the
		// baseline.
		canvas.drawText(mLabel, getWidth() / 2f,
				getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
