/*
 * Draws a stopwatch. The dial bitmap and needles go straight onto the view canvas, while split
 * labels go into an off-screen bitmap that is copied over them at the end of onDraw. onSizeChanged
 * must run before onDraw, because it creates that bitmap and the common scale used by scaleWidth
 * and scaleHeight. The public time fields drive the drawing, and each split appears only while it
 * is positive and below elapsedTime.
 */
package de.AllaLia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;

public class StopwatchView extends View {

	Rect clipRect;
	Paint strokePaint = new Paint();
	Paint textPaint = new Paint();
	public double elapsedTime = 0;
	public double quarterMileTime = 0;
	public double eighthMileTime = 0;
	public double thousandMeterTime = 0;
	/**
	 * Added to every needle angle in degrees, so a time of zero points 26° clockwise from straight
	 * up.
	 */
	final double startAngle = 26;
	Rect dstRect;
	Rect srcRect;
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	int offsetX = 0;
	double scaleX = 2;
	double scaleY = 2;
	int dialWidth = 480;
	int dialHeight = 390;
	Bitmap dialBitmap;
	Rect dialRect;

	public StopwatchView(Context context) {
		super(context);
		dialBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stoppuhr);
		dialRect = new Rect(0, 0, dialBitmap.getWidth(), dialBitmap.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (bufferBitmap != null)
			bufferBitmap.recycle();

		bufferCanvas = new Canvas();
		bufferBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		bufferCanvas.setBitmap(bufferBitmap);
		srcRect = new Rect(0, 0, bufferBitmap.getWidth(),
				bufferBitmap.getHeight());
		dstRect = new Rect(0, 0, bufferBitmap.getWidth(),
				bufferBitmap.getHeight());

		// initialize resize factors
		scaleX = 480.0 / 240.0 / (480.0 / getWidth());
		// Relates the view to a 240 × 195 dial: scaleX = w/240 and scaleY = h/195. For 720 × 390,
		// scaleX = 3 and scaleY = 2, and the smaller value, 2, is used for both so the dial keeps
		// its shape.
		scaleY = 480.0 / 240.0 / (390.0 / getHeight());
		scaleX = scaleY = Math.min(scaleX, scaleY);
		dialWidth = scaleWidth(240);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Centers the dial horizontally; at scale 2 in a 720-wide view, dialWidth = 480 and
		// offsetX = 120.
		offsetX = (bufferBitmap.getWidth() - dialWidth) / 2;
		clipRect = new Rect(offsetX, 0, offsetX + dialWidth, scaleHeight(195));
		// The split labels are drawn anew each time.
		bufferBitmap.eraseColor(Color.TRANSPARENT);

		if ((clipRect != null) && (dialRect != null)) {
			canvas.drawBitmap(dialBitmap, dialRect, clipRect, null);
		}

		int y = 0, yi = 10;

		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(scaleHeight(15));
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(3);
		strokePaint.setColor(Color.BLACK);

		// main needle -> elapsed time
		drawNeedle(canvas, strokePaint, elapsedTime);

		y = scaleHeight(68);

		if (eighthMileTime > 0 && eighthMileTime < elapsedTime) {
			// draw small needle -> 1/8 mile time
			strokePaint.setStrokeWidth(2);
			// Stroke width 2 set here carries over to the blue and green needles; when this split
			// is skipped they keep width 3.
			strokePaint.setColor(Color.RED);
			drawNeedle(canvas, strokePaint, eighthMileTime);

			textPaint.setColor(Color.RED);
			String text = getContext().getResources().getString(
					R.string.einachtelmeile);
			bufferCanvas.drawText(text, offsetX + scaleWidth(139), y, textPaint);
			// Height of one text line, used to step y down.
			yi = (int) (textPaint.descent() - textPaint.ascent());
			y += yi;

			text = "%.01f";
			bufferCanvas.drawText(String.format(text, eighthMileTime), offsetX
					+ scaleWidth(139), y, textPaint);
			// Moves y below the time line and adds a scaled 5-pixel gap before the next split.
			yi = (int) (y + (textPaint.descent() - textPaint.ascent() + scaleHeight(5)));
			y = yi;
		}

		// draw small needle -> 1/4 mile time
		if (quarterMileTime > 0 && quarterMileTime < elapsedTime) {
			strokePaint.setColor(Color.BLUE);
			// When GlobalApp.freeVersion is set, the blue and green needles are hidden and their
			// times read "DEMO !!!".
			if (!GlobalApp.freeVersion) {
				drawNeedle(canvas, strokePaint, quarterMileTime);
			}

			textPaint.setColor(Color.BLUE);
			String text = getContext().getResources().getString(
					R.string.einviertelmeile);
			bufferCanvas.drawText(text, offsetX + scaleWidth(139), y, textPaint);
			yi = (int) (y + (textPaint.descent() - textPaint.ascent()));
			y = yi;

			text = "%.01f";
			if (GlobalApp.freeVersion) {
				text = "DEMO !!!";
				bufferCanvas.drawText(text, offsetX + scaleWidth(139), y,
						textPaint);
			} else {
				bufferCanvas.drawText(String.format(text, quarterMileTime),
						offsetX + scaleWidth(139), y, textPaint);
			}
			y = (int) (y + (textPaint.descent() - textPaint.ascent() + scaleHeight(5)));
		}
		if (thousandMeterTime > 0 && thousandMeterTime < elapsedTime) {
			strokePaint.setColor(Color.GREEN);
			if (!GlobalApp.freeVersion) {
				drawNeedle(canvas, strokePaint, thousandMeterTime);
			}
			textPaint.setColor(Color.GREEN);
			String text = "1000m";
			bufferCanvas.drawText(text, offsetX + scaleWidth(139), y, textPaint);
			yi = (int) (y + (textPaint.descent() - textPaint.ascent()));
			y = yi;

			text = "%.01f";
			if (GlobalApp.freeVersion) {
				text = "DEMO !!!";
				bufferCanvas.drawText(text, offsetX + scaleWidth(139), y,
						textPaint);
			} else {
				bufferCanvas.drawText(String.format(text, thousandMeterTime),
						offsetX + scaleWidth(139), y, textPaint);
			}
			y += (textPaint.descent() - textPaint.ascent());
			y += scaleHeight(5);
		}

		// Copies the label layer over the dial and needles already on the canvas.
		canvas.drawBitmap(bufferBitmap, srcRect, dstRect, null);

	}

	public void drawNeedle(Canvas canvas, Paint strokePaint,
			double time) {
		int length = scaleHeight(58);
		// Six degrees per time unit, so 60 units make a full turn; time 10 gives 86°.
		double angle = (time * 6 + startAngle) * Math.PI / 180;
		double winkelanteilX = Math.cos(angle);
		double winkelanteilY = Math.sin(angle);
		int startX = offsetX + scaleWidth(70);
		int startY = scaleHeight(40 + 77);
		// sin gives x and cos the upward y, so angles run clockwise from twelve o'clock. At scale
		// 2 the needle is 116 px long from (offsetX+140, 234), and at 86° it ends about 115 px
		// right and 8 px up.
		int x = (int) (winkelanteilY * length);
		int y = startY - (int) (winkelanteilX * length);
		canvas.drawLine(startX, startY, x + startX, y, strokePaint);
	}

	public int scaleWidth(int v) {
		// Truncates toward zero, so scaleWidth(139) at scale 1.5 gives 208.
		return (int) (scaleX * v);
	}

	public int scaleHeight(int v) {
		return (int) (scaleY * v);
	}

}
