/*
 * Covers the screens around a stored run: the archive list per vehicle, the results screen with
 * its free-version masks and unit switch, deletion, the chart and its time axis, the rate dialog
 * and the settings screen. Runs are inserted through AppTestBase helpers and activities are built
 * with Robolectric. After dialog clicks or resumes the main looper is idled, so posted work
 * finishes before views, rows or drawn pixels are checked. Native graphics mode is set for the
 * whole class because the chart test reads real pixels.
 */
package de.AllaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest extends AppTestBase {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Deletes through the results screen: press delete, confirm with the positive button, then
     * idle so the deletion and closing run.
     */
    static auswertung deleteThroughResults(int run) {
        auswertung a = openResults(run);
        a.OnBtnDelete(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        return a;
    }

    @Test
    public void archiveListsTheVehiclesRunsNewestFirstOpensOneAndEmptiesWhenTheLastIsDeleted() {
        int vehicle = insertVehicle("Anna", "Audi", "RS4");
        insertRun(vehicle, "2026-11-01 09:00", 14.2f, 150f);
        int newest = insertRun(vehicle, "2026-12-01 10:15", 13.5f, 160f);
        // A run of another vehicle, which must not appear in the list.
        insertRun(insertVehicle("Ben", "VW", "Golf"), "2026-12-02 10:15", 16f, 130f);
        useMiles();
        // The archive lists the runs of the vehicle in the "fahrzeugid" extra.
        ActivityController<Archiv> controller = Robolectric.buildActivity(Archiv.class, new Intent().putExtra("fahrzeugid", vehicle)).setup();
        Archiv archiv = controller.get();
        // The free version puts an ad view first in the layout.
        assertTrue(((LinearLayout) archiv.findViewById(R.id.linearLayoutArchiv)).getChildAt(0) instanceof AdView);
        ListView list = archiv.findViewById(R.id.ListViewArchiv);
        // Makes the list create its row views so they can be read.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("13.5s", ((TextView) first.findViewById(R.id.tvSek)).getText().toString());
        // 160 km/h is shown as 99.4 mph.
        assertEquals("@ 99.4 mph", ((TextView) first.findViewById(R.id.tvKmh)).getText().toString());
        // The date uses the short date format of the test locale.
        assertTrue(((TextView) first.findViewById(R.id.tvDatum)).getText().toString().startsWith("12/1/26"));
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(archiv).getNextStartedActivity();
        assertEquals(auswertung.class.getName(), next.getComponent().getClassName());
        assertEquals(newest, next.getIntExtra("ID", -1));
        deleteThroughResults(newest);
        // Pausing and resuming reloads the list, whose only row is now the older run.
        controller.pause().resume();
        idle(0);
        shadowOf(list).performItemClick(0);
        deleteThroughResults(shadowOf(archiv).getNextStartedActivity().getIntExtra("ID", -1));
        controller.pause().resume();
        idle(0);
        // After the last delete the list has no rows.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void resultsShowTheStoredRunWithTheFreeVersionMasks() {
        auswertung a = openResults(storedRun());
        assertEquals("8.1s @ 130.0km/h", text(a, R.id.textView8meile));
        // The free version masks the quarter mile and the 0-160 time, while the eighth mile, 0-100
        // and top speed are shown.
        assertEquals("DEMO!!!", text(a, R.id.TextView4meile));
        assertEquals("6.2s", text(a, R.id.TextView0100));
        assertEquals("DEMO !!!!", text(a, R.id.TextView0160));
        assertEquals("210.0km/h", text(a, R.id.TextViewVMAX));
        assertEquals("0.6g", text(a, R.id.TextViewMaxGForce));
        assertEquals("0-100 km/h", text(a, R.id.TextViewnull100kmh));
    }

    @Test
    public void resultsInMilesShowMphLabelsAndValues() {
        useMiles();
        auswertung a = openResults(storedRun());
        // 130 km/h shows as 80.8 mph.
        assertEquals("8.1s @ 80.8mph", text(a, R.id.textView8meile));
        assertEquals("0-60 mph", text(a, R.id.TextViewnull100kmh));
        assertEquals("0-180 mph", text(a, R.id.TextViewnull300kmh));
        // In miles the stored 0-60 mph time, 5.9 s, takes the place of 0-100 km/h.
        assertEquals("5.9s", text(a, R.id.TextView0100));
        // 210 km/h shows as 130.5 mph.
        assertEquals("130.5mph", text(a, R.id.TextViewVMAX));
    }

    @Test
    public void deleteRemovesTheRunAfterJaAndCloses() {
        auswertung a = deleteThroughResults(storedRun());
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "fahrt"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void chartOpensFromResultsAndTheRateDialogIsDueOnTheThirdReturn() {
        int run = storedRun();
        auswertung a = openResults(run);
        for (int i = 1; i <= 3; i++) {
            // Each pass opens the chart for the run and returns from it; the rate dialog appears
            // on the third return only, matching AppRater's count.
            a.OnBtnDiagramm(null);
            Intent chart = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(diagramm.class.getName(), chart.getComponent().getClassName());
            assertEquals(run, chart.getIntExtra("fahrtid", -1));
            shadowOf(a).receiveResult(chart, Activity.RESULT_CANCELED, null);
            assertEquals(i == 3, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.Bewerten), shadowOf(rate).getMessage().toString());
        // The positive button opens the store page for the app's package.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=de.AllaLia", shadowOf(a).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        // A fourth call no longer matches the due count, so no dialog appears.
        AppRater.showRateDialogIfDue(a);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chartDrawsTheStoredRunInTheChosenUnit() {
        useMiles();
        int run = storedRun();
        diagramm d = Robolectric.buildActivity(diagramm.class, new Intent().putExtra("fahrtid", run)).setup().get();
        GraphView chart = d.chartView;
        // The chart holds both speed points and the single mark; its start is the first tick,
        // 1000, and its top speed 150.
        assertEquals(2, chart.run.speedPoints.size());
        assertEquals(1, chart.run.distanceMarks.size());
        assertEquals(1000, chart.startTime);
        assertEquals(150, chart.maxSpeed, 0);
        // 9.1 s to the last mark + 1.5 s, rounded up to the next multiple of 5.
        assertEquals(10, chart.maxTime, 0);
        assertFalse(chart.kmhUnits);
        idle(0);
        // The idle above lets layout give the chart its size before the bitmap is made.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // Free version: the curve is capped at 80 km/h, so nothing is drawn above that height.
        int capY = chart.yForSpeed(80) - 3;
        int redAbove = 0, redBelow = 0;
        // Scans from 5 px right of the 0 s line to the 9 s line over the plot height, counting
        // strongly red pixels: red at least 200, green and blue at most 80.
        for (int x = chart.xForTime(0) + 5; x < chart.xForTime(9); x++) {
            for (int y = chart.plotTop() + 2; y < chart.plotBottom(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) < 200 || Color.green(p) > 80 || Color.blue(p) > 80) continue;
                // Red pixels within two text heights above the cap line count in neither tally.
                if (y < capY - chart.textSize() * 2) redAbove++;
                else if (y > capY) redBelow++;
            }
        }
        assertEquals(0, redAbove);
        assertTrue(redBelow > 0);
    }

    @Test
    public void chartTimeAxisRoundsUpToTheNextFiveSeconds() {
        // Built without its lifecycle, so loadData can be called alone after the row is changed.
        diagramm d = new diagramm();
        d.fahrtId = storedRun();
        // Moves the distance mark to tick 9500, 8.5 s after the first speed point at 1000.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("update strecke set tickcount = 9500");
        d.loadData();
        // 8.5 s + 1.5 s is exactly 10 s, which still goes up to 15.
        assertEquals(15, d.maxTick, 0);
    }

    @Test
    public void settingsListInternalAndBondedDevicesAndSaveBothOnBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice mouse = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(mouse).setName("GPS-Maus");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(mouse));
        // The setting names the bonded device in lower case.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("GPS", "gps-maus").commit();
        Einstellungen e = Robolectric.buildActivity(Einstellungen.class).setup().get();
        Spinner gps = e.findViewById(R.id.spinnerGPS);
        Spinner units = e.findViewById(R.id.spinnerUnits);
        // The internal receiver is listed first, ahead of bonded devices.
        assertEquals("Internal GPS", gps.getAdapter().getItem(0));
        // The saved name selects the bonded device regardless of case.
        assertEquals("GPS-Maus", gps.getSelectedItem());
        assertEquals("km/h", units.getSelectedItem());
        gps.setSelection(0);
        units.setSelection(1);
        // Back saves both choices: the internal GPS as an empty device name, and miles as
        // non-metric.
        e.onBackPressed();
        assertEquals("", Einstellungen.getSavedGpsDevice());
        assertFalse(Einstellungen.getUseMetricUnits());
        assertTrue(e.isFinishing());
    }
}
