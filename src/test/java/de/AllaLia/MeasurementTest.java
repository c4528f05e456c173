/*
 * Drives the measurement screen Messung, BuiltInGps, RunTracker and StopwatchView with NMEA
 * sentences built here. rmc turns a time offset, a distance north and a speed into a checksummed
 * RMC line, and acceleratingRun strings such lines into a run at constant acceleration. Sentences
 * reach the app through BuiltInGps.onNmeaReceived, Messung.processNmeaLine, a Bluetooth socket
 * feed or a replayed log file. The tests then idle the main looper so posted updates run before
 * reading text views, stored rows or Messung's static fields, which AppTestBase clears before each
 * test.
 */
package de.AllaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest extends AppTestBase {
    /**
     * Its "08" field is the satellite count the tests expect as 8; the fix quality field is 1.
     */
    static final String GGA = "GPGGA,120000.00,4800.000000,N,01130.000000,E,1,08,0.9,520.0,M,47.0,M,,";

    /**
     * An RMC fix t ms after 12:00:00 at s metres north of 48°N, at kmh (sent in knots).
     */
    static String rmc(String talker, long t, double s, double kmh) {
        // 43200000 ms is 12:00:00 as milliseconds of the day, the clock the RMC time field
        // carries.
        long ms = 43200000 + t;
        // Builds hhmmss.cc with hundredths; for t = 1500, ms = 43201500 gives "120001.50".
        String time = String.format(Locale.US, "%02d%02d%02d.%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000 / 10);
        // Metres north become arc minutes of latitude: divide by the metres-per-degree figure used
        // here, then multiply by 60; the minutes follow the fixed 48 degrees.
        double minutes = s / 111189.57696 * 60;
        // %09.6f keeps the minutes in the mm.mmmmmm width, and dividing km/h by the factor gives
        // knots, so 18.5169186465 km/h is sent as 10 knots.
        return nmea(String.format(Locale.US, "%sRMC,%s,A,48%09.6f,N,01130.000000,E,%.6f,0.0,161226,,", talker, time, minutes, kmh / 1.85169186465));
    }

    /**
     * Standstill for 0.3 s, then 5 m/s² (18 km/h a second) up to 21 s, ten fixes a second.
     */
    static List<String> acceleratingRun() {
        List<String> lines = new ArrayList<>();
        // k from -3 to 0 gives four fixes at speed 0 and distance 0 over 300 ms. The remaining 210
        // fixes reach t = 21 s, 378 km/h and 2.5·21² = 1102.5 m.
        for (int k = -3; k <= 210; k++) {
            double t = Math.max(k, 0) / 10.0;
            lines.add(rmc("GP", k * 100, 2.5 * t * t, 18 * t));
        }
        return lines;
    }

    static ActivityController<Messung> openMessung(int vehicleId) {
        // The "ID" extra is the vehicle the run is stored for.
        return Robolectric.buildActivity(Messung.class, new Intent(RuntimeEnvironment.getApplication(), Messung.class).putExtra("ID", vehicleId)).setup();
    }

    static String text(Messung m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void builtInGpsRunIsTimedStoredAndOpensResults() {
        int vehicleId = insertVehicle("Anna", "BMW", "M3");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered before the activity is built, so Messung finds an accelerometer
        // to listen to.
        shadowOf(sm).addSensor(accelerometer);
        Messung m = openMessung(vehicleId).get();
        // With no "GPS" setting the built-in receiver is used, so its location manager is set.
        assertNotNull(BuiltInGps.locationManager);

        BuiltInGps gps = BuiltInGps.getInstance();
        gps.onNmeaReceived(0, nmea(GGA));
        List<String> run = acceleratingRun();
        // Only the four standstill fixes go in first, so the screen can be checked before motion.
        for (String line : run.subList(0, 4)) gps.onNmeaReceived(0, line);
        // A 1.5 g reading, which later shows up as the run's maxg of 0.5.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, (float) (9.80665 * 1.5)}).build());
        idle(600);
        // Standing still with a valid fix and 8 satellites shows the drive-off status and the best
        // coverage text.
        assertEquals(m.getString(R.string.Losfahren), text(m, R.id.textViewStatus));
        assertEquals("8", text(m, R.id.TextViewSAT));
        assertEquals(m.getString(R.string.SehrGut), text(m, R.id.TextViewCoverage));
        assertEquals("0.0", text(m, R.id.TextViewKmh));
        assertEquals("48°00'00.0\"", text(m, R.id.textViewLat));

        for (String line : run.subList(4, run.size())) gps.onNmeaReceived(0, line);
        idle(300);
        // The last fix lies at 1102.5 m, shown with one decimal and "m".
        assertTrue(text(m, R.id.TextViewDistance).matches("110\\d\\.\\dm"));
        assertTrue(Integer.parseInt(text(m, R.id.TextViewSec)) >= 0);

        // Ending the run stores it and starts the results screen with the new run id.
        m.OnBtnAuswertung(null);
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(auswertung.class.getName(), next.getComponent().getClassName());
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("select * from fahrt", null);
        assertTrue(c.moveToFirst());
        assertEquals(next.getIntExtra("ID", -1), c.getInt(c.getColumnIndex("id")));
        assertEquals(vehicleId, c.getInt(c.getColumnIndex("fahrzeugid")));
        // Times count from the launch point the app extrapolates from its first fixes after
        // standstill: 300 ms - 900 ms / 7.1.
        double launch = 0.3 - 0.9 / 7.1;
        // 100 km/h is reached after 100/18 ≈ 5.56 s of acceleration.
        assertEquals(100 / 18.0 - launch, c.getFloat(c.getColumnIndex("kmh100")), 0.01);
        // The eighth mile, 201.168 m, is passed at √(2·201.168/5) ≈ 8.97 s, between the 8.9 s and
        // 9.0 s fixes.
        assertEquals(Math.sqrt(2 * 201.168 / 5) - launch, c.getFloat(c.getColumnIndex("achtelmeilesek")), 0.01);
        // 162 km/h is the speed of the 9.0 s fix, the first one past the mark at 202.5 m; the
        // exact crossing speed would be about 161.5.
        assertEquals(162, c.getFloat(c.getColumnIndex("achtelmeilekmh")), 0.1);
        // The quarter mile, 402.336 m, is reached at ≈ 12.69 s; 228.6 km/h is again the speed of
        // the next fix, at 12.7 s.
        assertEquals(Math.sqrt(2 * 402.336 / 5) - launch, c.getFloat(c.getColumnIndex("viertelmeilesek")), 0.01);
        assertEquals(228.6, c.getFloat(c.getColumnIndex("viertelmeilekmh")), 0.1);
        // 1000 m falls exactly on the 20 s fix, 2.5·20² m.
        assertEquals(20 - launch, c.getFloat(c.getColumnIndex("einkmsek")), 0.01);
        assertEquals(360, c.getFloat(c.getColumnIndex("einkmkmh")), 2);
        // 378 km/h is the last fix, 18·21.
        assertEquals(378, c.getFloat(c.getColumnIndex("vmax")), 0.1);
        // The 1.5 g reading gives 0.5, the part above 1 g.
        assertEquals(0.5, c.getFloat(c.getColumnIndex("maxg")), 0.001);
        c.close();
        c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("select (select count(*) from geschwindigkeit), group_concat(distance) from strecke", null);
        c.moveToFirst();
        // 214 fixes were sent, so the speed table holds more than 200 rows.
        assertTrue(c.getInt(0) > 200);
        // The three distance marks are stored as whole metres: 201, 402 and 1000.
        assertEquals("201.0,402.0,1000.0", c.getString(1));
        c.close();
    }

    @Test
    public void statusTextFollowsLinkSatellitesAndMotion() {
        Messung m = openMessung(1).get();
        idle(600);
        // With no data yet, the status waits for GPS.
        assertEquals(m.getString(R.string.WarteGps), text(m, R.id.textViewStatus));
        // The "DISCONNECT" line, not an NMEA sentence, switches the status to no connection.
        Messung.processNmeaLine("DISCONNECT");
        idle(100);
        assertEquals(m.getString(R.string.KeineVerbindung), text(m, R.id.textViewStatus));
        Messung.processNmeaLine(nmea(GGA));
        Messung.processNmeaLine(rmc("GP", 0, 0, 50));
        idle(100);
        // Moving at 50 km/h without a standstill first asks the user to stop.
        assertEquals(m.getString(R.string.Anhalten), text(m, R.id.textViewStatus));
        assertEquals("50.0", text(m, R.id.TextViewKmh));
        Messung.processNmeaLine(rmc("GP", 1000, 0, 0));
        idle(100);
        // A following standstill fix allows a launch.
        assertEquals(m.getString(R.string.Losfahren), text(m, R.id.textViewStatus));
    }

    @Test
    public void bondedBluetoothReceiverNamedInSettingsFeedsTheRun() throws Exception {
        // The permission lets the app list bonded devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("GPS-Maus");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // The setting holds the device name in another case and still selects the device.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("GPS", "gps-maus").commit();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothDeviceFinder.SERIAL_PORT_UUID);
        // Bytes written to this feeder are what the app's reader receives from the socket.
        OutputStream receiver = shadowOf(socket).getInputStreamFeeder();

        ActivityController<Messung> controller = openMessung(1);
        // A configured Bluetooth receiver replaces the built-in GPS, so no location manager is
        // set.
        assertNull(BuiltInGps.locationManager);
        // Rotating keeps the one reader thread.
        Thread reader = Messung.readerThread;
        controller.recreate();
        assertSame(reader, Messung.readerThread);
        receiver.write((nmea(GGA) + rmc("GP", 0, 0, 0) + rmc("GP", 1000, 1, 7.2)).getBytes());
        receiver.flush();
        // The reader runs on its own thread, so the test polls with sleeps for up to about 10 s
        // instead of idling the looper.
        for (int i = 0; i < 1000 && (Messung.raceData.lastFix == null || Messung.raceData.lastFix.speed == 0); i++) {
            Thread.sleep(10);
        }
        assertEquals(8, Messung.satellites);
        assertEquals(7.2, Messung.raceData.lastFix.speed, 0.001);
        // The launch time is the time of the first moving fix after standstill, 43201000 ms.
        assertEquals(43201000, Messung.raceData.launchTime);
        controller.get().onBackPressed();
        // Closing the feed ends the reader's input once the run has been left.
        receiver.close();
    }

    @Test
    public void accelerometerShowsGForceAndKeepsTheHighestAverage() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        Messung m = openMessung(1).get();
        Messung.processNmeaLine(rmc("GP", 0, 0, 0));
        // 1.5 g on z, then 1.2 g on y.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, (float) (9.80665 * 1.5)}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, (float) (9.80665 * 1.2), 0}).build());
        idle(600);
        // The current value comes from the latest reading, 1.2 g less 1 g; the maximum keeps 0.50
        // from the first.
        assertEquals("0.20", text(m, R.id.TextViewGForce));
        assertEquals("0.50", text(m, R.id.TextViewMaxGForce));
    }

    @Test
    public void replayNmeaLogFeedsTheCurrentRun() throws Exception {
        openMessung(1);
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nmealog.txt");
        try (FileWriter w = new FileWriter(log)) {
            // The GSV line reports 00 satellites, yet the count read from GGA stays 8 below.
            w.write(nmea(GGA) + rmc("GP", 0, 0, 0) + "$GPGSV,1,1,00*79\r\n" + rmc("GP", 200, 0.2, 7.2));
        }
        // The replay reads the whole file before returning, so the checks follow at once.
        Messung.replayNmeaLog();
        assertEquals(8, Messung.satellites);
        // Last fix and launch are both the moving 200 ms fix that follows the standstill fix at 0.
        assertEquals(43200200, Messung.raceData.lastFix.time);
        assertEquals(43200200, Messung.raceData.launchTime);
        // The log reader is cleared once the file has been read through.
        assertNull(Messung.logReader);
    }

    @Test
    public void backEndsTheRunReleasesTheWakeLockAndStopsTheGps() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Messung> controller = openMessung(1);
        // Opening the screen registers one sensor listener, takes a wake lock and starts the
        // built-in GPS.
        assertEquals(1, shadowOf(sm).getListeners().size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(BuiltInGps.locationManager);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Idling 5 s lets delayed teardown steps run before the checks.
        idle(5000);
        assertNull(Messung.raceData);
        assertFalse(Messung.running);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(BuiltInGps.locationManager);
        assertTrue(controller.get().isFinishing());
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stopwatchDrawsOnlyTheCurrentSplits() {
        // Two views: one is given an eighth-mile split, the other never is.
        StopwatchView used = new StopwatchView(RuntimeEnvironment.getApplication());
        StopwatchView fresh = new StopwatchView(RuntimeEnvironment.getApplication());
        Bitmap before = drawn(used, 20, 8);
        assertFalse(before.sameAs(drawn(fresh, 20, 0)));
        // A new run resets the split: its label goes.
        assertTrue(drawn(used, 20, 0).sameAs(drawn(fresh, 20, 0)));
    }

    static Bitmap drawn(StopwatchView view, double elapsed, double eighthMile) {
        // The fixed layout gives both views the same size, so their bitmaps can be compared pixel
        // by pixel.
        view.layout(0, 0, 480, 390);
        // The time fields are set directly, with no run behind them.
        view.elapsedTime = elapsed;
        view.eighthMileTime = eighthMile;
        Bitmap bitmap = Bitmap.createBitmap(480, 390, Bitmap.Config.ARGB_8888);
        // The method's native graphics mode makes this draw real pixels.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void sentencesAreCheckedAndParsedByTheNmeaRules() {
        // A fresh tracker receives the parsed fixes.
        Messung.raceData = new RunTracker();
        assertTrue(Messung.isChecksumValid(nmea(GGA)));
        // An extra digit after '*' makes the checksum field invalid.
        assertFalse(Messung.isChecksumValid(nmea(GGA).replace("*", "*0")));
        // A sentence without a checksum is rejected.
        assertFalse(Messung.isChecksumValid("$" + GGA));

        // A sentence with a wrong checksum is dropped.
        Messung.processNmeaLine(nmea(GGA).replace(",08,", ",09,"));
        // -1 is the value AppTestBase sets, so the bad sentence changed nothing.
        assertEquals(-1, Messung.satellites);

        // RMC: time of day in ms, position in degrees, knots to km/h.
        Messung.processNmeaLine(nmea("GPRMC,085241.87,A,4807.038,N,01131.000,E,10.0,084.4,230394,003.1,W"));
        GpsFix fix = Messung.raceData.lastFix;
        // 08:52:41.87 is (8·3600 + 52·60 + 41)·1000 + 870 = 31961870 ms.
        assertEquals(31961870, fix.time);
        // 48 degrees plus 07.038 minutes: 48 + 7.038/60 = 48.1173.
        assertEquals(48.1173, fix.latitude, 1e-9);
        // 11 degrees plus 31.000 minutes gives 11.516666.
        assertEquals(11.516666, fix.longitude, 1e-6);
        // 10 knots times 1.85169186465.
        assertEquals(18.5169186465, fix.speed, 1e-9);

        // A void fix is ignored.
        Messung.processNmeaLine(nmea("GPRMC,085242.00,V,4807.038,N,01131.000,E,20.0,084.4,230394,003.1,W"));
        // Status V leaves the last fix unchanged.
        assertEquals(31961870, Messung.raceData.lastFix.time);

        // Once a GN sentence is seen, GP sentences no longer count.
        Messung.processNmeaLine(rmc("GN", 1000, 0, 10));
        Messung.processNmeaLine(rmc("GP", 2000, 0, 20));
        // The GN fix at 10 km/h stays the last fix; the later GP fix at 20 km/h is ignored.
        assertEquals(10, Messung.raceData.lastFix.speed, 1e-3);
    }

    static GpsFix fix(long time, double speed) {
        GpsFix fix = new GpsFix();
        fix.time = time;
        fix.speed = speed;
        return fix;
    }

    @Test
    public void launchIsExtrapolatedAndThresholdsAreInterpolated() {
        // Moving from the first fix on: no standstill, so no launch.
        RunTracker tracker = new RunTracker();
        tracker.processFix(fix(9000, 8));
        tracker.processFix(fix(10000, 12));
        assertEquals(0, tracker.launchTime);

        // Gain at least the launch speed: 1000 ms / 15 km/h * 20 km/h before the launch.
        tracker = new RunTracker();
        tracker.processFix(fix(9000, 0));
        tracker.processFix(fix(10000, 5));
        tracker.processFix(fix(10500, 12));
        // Neither 5 nor 12 km/h sets the reference yet.
        assertEquals(0, tracker.referenceTime);
        tracker.processFix(fix(11000, 20));
        // The gain from 5 to 20 km/h over 1000 ms puts the reference 1000/15·20 ≈ 1333.3 ms before
        // the launch at 10000: 8666.7, kept as 8666.
        assertEquals(8666, tracker.referenceTime);
        tracker.processFix(fix(15000, 95));
        tracker.processFix(fix(16000, 105));
        // 100 km/h is crossed halfway between 95 at 15000 and 105 at 16000, at 15500, giving 6.834
        // s.
        assertEquals((15500 - 8666) / 1000.0, tracker.timeTo100kmh, 1e-9);
        // 160 km/h is never reached, so its time stays 0.
        assertEquals(0, tracker.timeTo160kmh, 0);
        assertEquals(105, tracker.topSpeed, 0);

        // A fix without gain waits. Then a gain below the launch speed: (1000 + 1000 + 1000 / 5 *
        // 15) / 7.1 ms before the launch.
        tracker = new RunTracker();
        tracker.processFix(fix(9000, 0));
        tracker.processFix(fix(10000, 10));
        tracker.processFix(fix(10500, 12));
        // The drop from 12 to 10 km/h is no gain, so nothing is set.
        tracker.processFix(fix(10750, 10));
        assertEquals(0, tracker.referenceTime);
        tracker.processFix(fix(11000, 15));
        // The existing formula gives 5000/7.1 ≈ 704.2 ms, and 10000 − 704.2 = 9295.8, kept as
        // 9295.
        assertEquals(9295, tracker.referenceTime);
    }
}
