/*
 * Turns a stream of GPS fixes into one acceleration run. It waits at standstill, detects the
 * launch, and estimates the moment motion began (referenceTime). From then on it records speed
 * points, the first time each speed threshold is reached, and distance marks, all measured from
 * that moment. Fixes must arrive in time order; every processFix call ends by storing the fix in
 * lastFix, which the interpolation helpers treat as the previous sample. Distances are
 * great-circle kilometres from the last standstill fix. updateDop keeps precision statistics once
 * the launch has been seen.
 */
package de.AllaLia;

import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.LinkedList;

public class RunTracker {
    public Boolean enabled = true;

    public LinkedList<SpeedPoint> speedPoints;
    public LinkedList<DistanceMark> distanceMarks;

    /**
     * Estimated time of zero speed, in fix time milliseconds; while it is 0, processFix records no
     * results.
     */
    public long referenceTime = 0;
    public long launchTime = 0;                   // time of the first fix at or above 5 km/h
    double launchSpeed = 0;                  // speed at launchTime
    int pendingCount = 0;
    /**
     * Result times are in seconds after referenceTime, and 0 means not yet reached, which also
     * makes each one set only once.
     */
    public double timeTo100kmh = 0;
    public double timeTo201m = 0;
    public double speedAt201m = 0;
    public double timeTo402m = 0;
    public double speedAt402m = 0;
    public double distanceTravelled = 0;
    /**
     * Together with dopSamples, gives the average DOP after launch.
     */
    public double dopSum = 0;
    public double dopSamples = 0;

    public double maxDop = 0;
    public double lastDop = 0;
    public double timeTo160kmh = 0;
    public double timeTo200kmh = 0;
    public double timeTo250kmh = 0;
    public double timeTo300kmh = 0;
    /**
     * The mph results use km/h thresholds equal to 60, 100, 120, 160 and 180 mph, since 60 *
     * 1.609344 = 96.56064.
     */
    public double timeTo96mph = 0;
    public double timeTo160mph = 0;
    public double timeTo193mph = 0;
    public double timeTo257mph = 0;
    public double timeTo289mph = 0;
    public double timeTo1000m = 0;
    public double speedAt1000m = 0;

    public double topSpeed = 0;
    public double maxGForce = 0;
    public GpsFix lastFix = null;
    GpsFix startFix = null;

    public Boolean launchDetected = false;

    /**
     * Offset between fix time and SystemClock.uptimeMillis, taken at the latest standstill fix.
     */
    public long startOffset = 0;

    public RunTracker()
    {
        initLists();
    }

    /**
     * Replaces both lists and so drops recorded points and marks; the other fields keep their
     * values.
     */
    public void initLists()
    {
        speedPoints = new LinkedList<>();
        distanceMarks = new LinkedList<>();
    }

    void addPoint(GpsFix fix)
    {
        SpeedPoint point = new SpeedPoint();
        point.speed = fix.speed;
        point.gForce = fix.gForce;
        point.time = fix.time;
        speedPoints.add(point);
    }

    /**
     * The time is a fix-clock value, as returned by timeAtDistance.
     */
    void addDistanceMark(double distance, int time)
    {
        DistanceMark mark = new DistanceMark();
        mark.time = time;
        mark.distance = distance;
        distanceMarks.add(mark);
    }

    public void updateDop(double dop)
    {
        // lastDop is always updated, but the average and maximum only count samples after
        // launch.
        lastDop = dop;
        if (launchTime > 0)
        {
            dopSum += dop;
            dopSamples++;
            if (maxDop < dop) maxDop = dop;
        }

    }

    public void processFix(GpsFix fix)
    {
        try
        {
            // Each fix under 5 km/h before launch replaces startFix, so distance is measured from
            // the last fix before moving.
            if (launchTime == 0 && fix.speed < 5)
            {
                Log.d("nmea", "Startpos");
                startFix = fix;
                startOffset = fix.time - SystemClock.uptimeMillis();
            }
            else if (launchTime == 0 && startFix != null && fix.speed >= 5)
            {
                launchTime = fix.time;
                launchSpeed = fix.speed;
                Log.d("nmea", "Start");
                addPoint(fix);
            }
            else if (launchTime > 0 && referenceTime == 0)
            {
                // The first fix after launch only sets launchDetected. The next one faster than the
                // launch extrapolates referenceTime and then falls through to be recorded.
                Log.d("nmea", "Realstart");
                // If the pending fix is not faster than the launch fix, the else branch adds it as
                // one more point and detection stays pending.
                if (launchDetected == true && fix.speed > launchSpeed)
                {
                    // launch detected !!!

                    // 3rd step, decide by launchtime and speed

                    double time = (fix.time - launchTime);
                    // Speed gained since launch, always above 0.
                    double speed = (fix.speed - launchSpeed);
                    // Example for the first case: launchSpeed 20, next fix 30 km/h, 1000 ms later,
                    // so speed is 10. scaled = 1000/10*30 = 3000, time = 5000, and referenceTime =
                    // launchTime - 5000/7.1 ≈ launchTime - 704.
                    if (speed < launchSpeed)
                    {
                        double scaled = (time / speed) * fix.speed;
                        time = time + time + scaled;
                        referenceTime = (int) (launchTime - time / 7.1);
                    }
                    else
                    {
                        // Example for the second case: launchSpeed 10, next fix 30 km/h, 1000 ms
                        // later, so speed is 20. time = 1000/20*30 = 1500, and referenceTime =
                        // launchTime - 1500.
                        time = (time / speed) * fix.speed;
                        referenceTime = (int) (launchTime - time);
                    }

                    // The 0 km/h point at referenceTime is added first; the same fix then falls
                    // through and is added at the end of the point list.
                    GpsFix newfix = new GpsFix(); // insert 0 km/h start point
                    newfix.time = referenceTime;
                    newfix.speed = 0;
                    addPoint(newfix);
                }
                else
                {

                    // second step: pending detection, keep the current fix

                    launchDetected = true;
                    addPoint(fix); // and add point

                }
            }

            if (referenceTime == 0) return;  //// ignore until real position


            addPoint(fix); // and add point

            if (topSpeed < fix.speed) topSpeed = fix.speed;

            // The interpolated times use lastFix as the previous sample, so they rely on the
            // previous fix having been stored in the finally block.
            if (timeTo100kmh == 0 && fix.speed >= 100) timeTo100kmh = elapsedSecondsAt(fix, 100);
            if (timeTo160kmh == 0 && fix.speed >= 160) timeTo160kmh = elapsedSecondsAt(fix, 160);
            if (timeTo200kmh == 0 && fix.speed >= 200) timeTo200kmh = elapsedSecondsAt(fix, 200);
            if (timeTo250kmh == 0 && fix.speed >= 250) timeTo250kmh = elapsedSecondsAt(fix, 250);
            if (timeTo300kmh == 0 && fix.speed >= 300) timeTo300kmh = elapsedSecondsAt(fix, 300);

            if (timeTo96mph == 0 && fix.speed >= 96.56064) timeTo96mph = elapsedSecondsAt(fix, 96);
            if (timeTo160mph == 0 && fix.speed >= 160.9344) timeTo160mph = elapsedSecondsAt(fix, 160);
            if (timeTo193mph == 0 && fix.speed >= 193.12128) timeTo193mph = elapsedSecondsAt(fix, 193);
            if (timeTo257mph == 0 && fix.speed >= 257.49504) timeTo257mph = elapsedSecondsAt(fix, 257);
            if (timeTo289mph == 0 && fix.speed >= 289.68192) timeTo289mph = elapsedSecondsAt(fix, 289);

            if (startFix != null)
            {
                distanceTravelled = distanceBetween(startFix, fix);
                // Thresholds are in kilometres: 0.201168 is 1/8 mile and 0.402336 is 1/4 mile.
                if (timeTo201m == 0 && distanceTravelled >= 0.201168)
                {
                    int time = timeAtDistance(fix, 0.201168);
                    timeTo201m = (time - referenceTime) / 1000.0;
                    speedAt201m = fix.speed;
                    // The mark distances 201, 402 and 1000 are the exact values GraphView labels.
                    addDistanceMark(201.0, time);
                }
                if (timeTo402m == 0 && distanceTravelled >= 0.402336)
                {
                    int time = timeAtDistance(fix, 0.402336);
                    timeTo402m = (time - referenceTime) / 1000.0;
                    speedAt402m = fix.speed;
                    addDistanceMark(402.0, time);
                }
                if (timeTo1000m == 0 && distanceTravelled >= 1)
                {
                    int time = timeAtDistance(fix, 1);
                    timeTo1000m = (time - referenceTime) / 1000.0;
                    speedAt1000m = fix.speed;
                    addDistanceMark(1000.0, time);
                }

            }

        }
        catch (Exception ex)
        {
            // Failures are logged and reported to Crashlytics, and the run goes on with the next
            // fix.
            Log.e("nmea", "Exeption", ex);
            Crashlytics.logException(ex);
        }
        finally
        {
            // Runs even after an exception, so the next call always interpolates from this fix.
            lastFix = fix;
        }
    }

    /**
     * Interpolates linearly between lastFix and fix. Example: lastFix at 0.19 km and 10000 ms, fix
     * at 0.21 km and 11000 ms gives 50000 ms per km. The 0.201168 mark is then 50000*0.008832 ≈
     * 442 ms before the fix, i.e. 10558.
     */
    private int timeAtDistance(GpsFix fix, double dist)
    {
        double oldDist = distanceBetween(startFix, lastFix);
        double currDist = distanceBetween(startFix, fix);
        double speed = (fix.time - lastFix.time) / (currDist - oldDist);

        double expTime = speed * (currDist - dist);

        return (int) (fix.time - expTime);
    }

    /**
     * Interpolates linearly in speed. Example: lastFix 95 km/h at 9000 ms, fix 105 at 10000 ms
     * gives 100 ms per km/h, so 100 km/h falls at 9500. With referenceTime 500 the result is 9.0
     * s.
     */
    private double elapsedSecondsAt(GpsFix fix, int kmh)
    {
        double speed = (fix.speed - lastFix.speed);
        double time = (fix.time - lastFix.time) / speed;

        double expTime = time * (fix.speed - kmh);

        return ((double) (int) (fix.time - expTime) - referenceTime) / 1000.0;
    }

    private double distanceBetween(GpsFix pos1, GpsFix pos2)
    {
        if (pos1 == null || pos2 == null) return 0;

        return greatCircleDistance(pos1.latitude, pos1.longitude, pos2.latitude, pos2.longitude, 'K');
    }

    /**
     * Spherical law of cosines: the central angle in degrees times 60 gives nautical miles, and
     * times 1.1515 gives statute miles. 'K' then converts to kilometres and 'N' to nautical miles;
     * distanceBetween always passes 'K'.
     */
    private double greatCircleDistance(double latitude1, double longitude1, double latitude2, double longitude2, char unit)
    {
        double theta = longitude1 - longitude2;
        double dist = Math.sin(toRadians(latitude1)) * Math.sin(toRadians(latitude2)) + Math
                .cos(toRadians(latitude1)) * Math.cos(toRadians(latitude2)) * Math.cos(toRadians(theta));
        dist = toDegrees(Math.acos(dist)) * 60 * 1.1515;
        if (unit == 'K')
            dist = dist * 1.609344;
        else if (unit == 'N')
            dist = dist * 0.8684;

        return dist;
    }

    private double toRadians(double degrees)
    {
        return degrees * Math.PI / 180;
    }

    private double toDegrees(double radians)
    {
        return radians / Math.PI * 180;
    }

}
