/*
 * Draws a speed-over-time chart of one recorded run into an offscreen bitmap, then copies that
 * bitmap onto the view's canvas. The constructor fixes the axis ranges (maxSpeed, maxTime) and the
 * run's start time. onSizeChanged must create the bitmap before onDraw runs. onDraw reads the
 * bitmap's size into width and height, and all layout helpers derive from those two fields. onDraw
 * draws five-step speed gridlines with labels, time gridlines, the curve from the tracker's speed
 * points and markers at the tracker's distance marks, with xForTime and yForSpeed mapping seconds
 * and speeds to pixels.
 */
package de.AllaLia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class GraphView extends View {

    public static double xScale = 2;
    public static double yScale = 2;
    public static int designWidth = 480;
    public static int designHeight = 390;
    boolean kmhUnits = true;
    /**
     * Only the speed axis labels are divided by this factor; plotted positions use the stored
     * speeds unchanged.
     */
    double unitFactor = 1;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    RunTracker run;
    long startTime;

    double maxSpeed = 0;
    double maxTime = 0;

    /**
     * Zero until the first onDraw, which copies the bitmap's size here; every layout helper below
     * reads these two fields.
     */
    int height = 0;
    int width = 0;

    public GraphView(Context context, RunTracker run, long starttime, double maxspeed, double maxtime) {
        super(context);
        this.run = run;
        startTime = starttime;

        maxSpeed = maxspeed;
        maxTime = maxtime;

        kmhUnits = Einstellungen.getUseMetricUnits();
        if (!kmhUnits) unitFactor = 1.609344;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmapCanvas = new Canvas();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
    }

    /**
     * Layout helpers, all integer arithmetic; for a 480x390 bitmap they give marginLeft 48,
     * plotRight 468, labelPadding 3, plotBottom 351, plotTop 26 and textSize 21.
     */
    int marginLeft() {
        return width / 10;
    }

    int plotRight() {
        return width - width / 40;
    }

    int labelPadding() {
        return height / 100;
    }

    int plotBottom() {
        return height - height / 10;
    }

    int plotTop() {
        return height / 15;
    }

    int textSize() {
        return (height < width ? height : width) / 18;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layout follows the bitmap size set in onSizeChanged, not the canvas passed in.
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);

        Paint text = new Paint();
        text.setColor(Color.RED);
        text.setStyle(Paint.Style.FILL);
        text.setTextSize(textSize());

        p.setStrokeWidth(3);
        bitmapCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), p);

        for (int i = 0; i <= 5; i++) {
            // Row 0 is the top line and row 5 the bottom; with plotTop 26 and plotBottom 351 the
            // step is 65, giving lines at 26, 91, 156, 221, 286 and 351.
            double ypos = ((plotBottom() - plotTop()) / 5.0) * i + plotTop();

            if (i == 0 || i == 5) p.setStrokeWidth(2);
            else p.setStrokeWidth(1);
            bitmapCanvas.drawLine(marginLeft() - labelPadding(), (int) ypos, plotRight(), (int) ypos, p);

            // Labels count down from the top, e.g. maxSpeed 200 metric at i=1 gives 200/5*4 = 160;
            // in mph 200/5/1.609344*4 ≈ 99.4, shown as 99. Row 0's value is replaced by the unit
            // name.
            String txt = String.valueOf((int) (maxSpeed / 5 / unitFactor * (5 - i)));

            if (i == 0) {
                text.setTextAlign(Paint.Align.LEFT);
                txt = (kmhUnits ? "km/h" : "mph");
                bitmapCanvas.drawText(txt, 0, (float) ypos - 2, text);
            } else {
                text.setTextAlign(Paint.Align.RIGHT);
                bitmapCanvas.drawText(txt, marginLeft() - labelPadding(), (float) ypos, text);
            }
        }

        Paint p2 = new Paint();
        p2.setColor(Color.argb(255, 255, 0, 0));
        p2.setStyle(Paint.Style.STROKE);
        p2.setStrokeWidth(5);

        Paint p3 = new Paint();
        p3.setColor(Color.argb(255, 255, 20, 0));
        p3.setStyle(Paint.Style.STROKE);
        p3.setStrokeWidth(3);

        Paint p4 = new Paint();
        p4.setColor(Color.argb(255, 255, 40, 0));
        p4.setStyle(Paint.Style.STROKE);
        p4.setStrokeWidth(2);

        Paint p5 = new Paint();
        p5.setColor(Color.argb(255, 255, 60, 0));
        p5.setStyle(Paint.Style.STROKE);
        p5.setStrokeWidth(1);

        text.setColor(Color.BLACK);

        for (int i = 0; i <= 5; i++) {
            // Columns split the plot width into five equal steps, from marginLeft at i=0 to
            // plotRight at i=5.
            double xpos = (plotRight() - marginLeft()) / 5.0 * i + marginLeft();

            if (i == 0 || i == 5) p.setStrokeWidth(2);
            else p.setStrokeWidth(1);

            bitmapCanvas.drawLine((int) xpos, plotTop(), (int) xpos, plotBottom() + labelPadding() + 2, p);

            // With maxTime 20 the labels are 0, 4, 8, 12, 16, 20. Any label that truncates to "0"
            // is shown as "Sek" and left-aligned.
            String txt = String.valueOf((int) (maxTime / 5 * (i)));

            if (txt.equals("0")) {
                txt = "Sek";
                text.setTextAlign(Paint.Align.LEFT);
            } else text.setTextAlign(Paint.Align.CENTER);

            bitmapCanvas.drawText(txt, (float) xpos, plotBottom() + labelPadding() + textSize() / 2 + 5, text);

            // Runs inside the column loop, so the curve and the distance markers are drawn once
            // per column, each time over the gridlines drawn so far.
            for (int x = 0; x < run.speedPoints.size() - 1; x++) {
                SpeedPoint fix1 = run.speedPoints.get(x);

                // Point times become seconds after startTime, e.g. a fix at 5000 ms with startTime
                // 2000 gives 3.0.
                double time1 = (int) ((int) fix1.time - startTime) / 1000.0;
                double speed1 = fix1.speed;

                SpeedPoint fix2 = run.speedPoints.get(x + 1);

                double time2 = (int) ((int) fix2.time - startTime) / 1000.0;
                double speed2 = fix2.speed;

                // The free version caps plotted speeds at 80, the same height as the "DEMO !!!"
                // text drawn below.
                if (GlobalApp.freeVersion) {
                    if (speed1 > 80) speed1 = 80;
                    if (speed2 > 80) speed2 = 80;
                }

                // Four strokes over the same segment, each narrower and a little more orange, give
                // a layered red line.
                bitmapCanvas.drawLine(xForTime(time1), yForSpeed(speed1), xForTime(time2), yForSpeed(speed2), p2);
                bitmapCanvas.drawLine(xForTime(time1), yForSpeed(speed1), xForTime(time2), yForSpeed(speed2), p3);
                bitmapCanvas.drawLine(xForTime(time1), yForSpeed(speed1), xForTime(time2), yForSpeed(speed2), p4);
                bitmapCanvas.drawLine(xForTime(time1), yForSpeed(speed1), xForTime(time2), yForSpeed(speed2), p5);

            }

            for (int x = 0; x < run.distanceMarks.size(); x++) {
                DistanceMark p1 = run.distanceMarks.get(x);
                double time1 = (int) (p1.time - startTime) / 1000.0;
                double dist = p1.distance;

                drawMarker(bitmapCanvas, time1, dist);

            }

        }

        if (GlobalApp.freeVersion) {
            text.setColor(Color.RED);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize((float) (textSize() * 1.5));
            bitmapCanvas.drawText("DEMO !!!", xForTime(maxTime / 2), yForSpeed(80) - 4, text);
        }

        // Copied at 1:1 scale, since source and destination rectangles are both the full bitmap.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);

    }

    /**
     * Draws a blue vertical line at the mark's time, from just above the plot top down to the plot
     * bottom, labelled at its top. Only distances of exactly 201, 402 and 1000 get a label,
     * matching the values RunTracker records; any other distance draws an empty label.
     */
    private void drawMarker(Canvas canvas, double time1, double dist) {
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.FILL);
        // Integer arithmetic: a textSize of 21 gives 21/5*4 = 16.
        p.setTextSize(textSize() / 5 * 4);
        p.setTextAlign(Paint.Align.CENTER);
        String text = "";
        if (dist == 201) text = "1/8 mi";
        else if (dist == 402) text = "1/4 mi";
        else if (dist == 1000) text = "1 km";

        Paint p1 = new Paint();
        p1.setColor(Color.BLUE);
        p1.setStyle(Paint.Style.STROKE);
        p1.setStrokeWidth(3);

        int starty = plotTop() - labelPadding();

        canvas.drawLine(xForTime(time1), starty, xForTime(time1), plotBottom(), p1);

        canvas.drawText(text, xForTime(time1), starty, p);

    }

    /**
     * Maps seconds linearly onto marginLeft..plotRight, e.g. with 48..468 and maxTime 20, t=10
     * gives 10*420/20+48 = 258.
     */
    int xForTime(double time1) {
        return (int) (time1 * ((double) (plotRight() - marginLeft()) / maxTime) + marginLeft());
    }

    /**
     * Maps speed onto plotBottom..plotTop, e.g. with 351..26 and maxSpeed 200, speed 100 gives 351
     * - 100*325/200 = 188.5, truncated to 188. Speeds above maxSpeed land above plotTop.
     */
    int yForSpeed(double pos1) {
        return (int) (plotBottom() - ((pos1 * ((double) (plotBottom() - plotTop()) / maxSpeed))));
    }
}
