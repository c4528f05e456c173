package de.AllaLia;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application; the app's static state is cleared so it starts as a fresh
 * process would, and its "Server" setting points at a backend stand-in on loopback.
 */
public abstract class AppTestBase {
    BackendStub backend;

    @Before
    public void resetStaticState() throws Exception {
        backend = new BackendStub(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Server", backend.url()).commit();
        DatabaseHelper.instance = null;
        BuiltInGps.instance = null;
        BuiltInGps.locationManager = null;
        Messung.raceData = null;
        Messung.running = true;
        Messung.satellites = -1;
        Messung.usesGnss = false;
        Messung.logReader = null;
        Messung.wakeLock = null;
        Messung.debugLog = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * An NMEA sentence with its checksum, XOR of the characters between '$' and '*'.
     */
    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X\r\n", body, sum);
    }

    static void useMiles() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("MetricsKMH", false).commit();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until cond holds, for at most 10 s.
     */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The run most tests use: Anna's Audi RS4, 1/4 mile in 13.5 s at 160 km/h.
     */
    static int storedRun() {
        return insertRun(insertVehicle("Anna", "Audi", "RS4"), "2026-12-01 10:15", 13.5f, 160f);
    }

    static auswertung openResults(int run) {
        return Robolectric.buildActivity(auswertung.class, new Intent().putExtra("ID", run)).setup().get();
    }

    static int insertVehicle(String name, String make, String model) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("Ort", "Ulm");
        v.put("PLZ", "89073");
        v.put("Marke", make);
        v.put("Typ", model);
        v.put("PS", 150);
        return (int) DatabaseHelper.getInstance().getWritableDatabase().insert("fahrzeug", null, v);
    }

    /**
     * A stored run: the given date and 1/4 mile figures, other times set, two speed points and a
     * 1/8 mile mark.
     */
    static int insertRun(int vehicleId, String date, float quarterSec, float quarterKmh) {
        ContentValues f = new ContentValues();
        f.put("Datum", date);
        f.put("fahrzeugid", vehicleId);
        f.put("achtelmeilesek", 8.1f);
        f.put("achtelmeilekmh", 130f);
        f.put("viertelmeilesek", quarterSec);
        f.put("viertelmeilekmh", quarterKmh);
        f.put("einkmsek", 25.5f);
        f.put("einkmkmh", 200f);
        f.put("vmax", 210f);
        f.put("kmh100", 6.2f);
        f.put("kmh160", 12.4f);
        f.put("mph60", 5.9f);
        f.put("maxg", 0.6f);
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("fahrt", null, f);
        for (int i = 0; i <= 1; i++) {
            ContentValues g = new ContentValues();
            g.put("fahrtid", id);
            g.put("tickcount", 1000 + i * 9000);
            g.put("kmh", i * 150f);
            DatabaseHelper.getInstance().getWritableDatabase().insert("geschwindigkeit", null, g);
        }
        ContentValues s = new ContentValues();
        s.put("fahrtid", id);
        s.put("tickcount", 9100);
        s.put("distance", 201f);
        DatabaseHelper.getInstance().getWritableDatabase().insert("strecke", null, s);
        return (int) id;
    }
}
