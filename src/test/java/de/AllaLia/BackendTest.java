/*
 * Checks the app's exchanges with the backend that AppTestBase starts for each test: uploading a
 * stored run from the results screen, sharing it afterwards, posting the NMEA debug log from the
 * measurement menu, the log calls, and an upload while the server is down. Each test calls the
 * handler directly, then uses waitUntil because the outcome shows up only after later looper
 * turns. It then compares what the backend recorded with what the app shows.
 */
package de.AllaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackendTest extends AppTestBase {
    @Test
    public void uploadSendsTheRunAndShowsTheServersAnswer() throws Exception {
        auswertung a = openResults(storedRun());
        a.OnBtnUpload(null);
        // Waiting for the answer dialog rather than for backend.runs means the reply has been
        // shown as well before both sides are checked.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Map<String, String> run = backend.runs.get(0);
        assertEquals("Audi", run.get("Hersteller"));
        assertEquals("13.5", run.get("viertelmeile"));
        assertEquals("160.0", run.get("viertelmeile_kmh"));
        // insertRun stores speed points at ticks 1000 and 10000 with 0 and 150 km/h. They go out
        // as tick relative to the first point and speed with two decimals, pairs joined by "!":
        // 1000−1000=0 and 10000−1000=9000.
        assertEquals("0-0.00!9000-150.00", run.get("geschwindigkeit"));
        // The stored minute-precision date is sent with ":00" seconds added.
        assertEquals("2026-12-01 10:15:00", run.get("StartDatum"));
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(message.toString().startsWith("Fahrt 1 gespeichert: 1/4 Meile 13.5s @ 160.0 km/h"));
    }

    @Test
    public void shareUploadsThenHandsOnTheLinkWithTheServersId() throws Exception {
        // Storing a first run makes the run shared below the second one stored, id 2.
        openResults(storedRun());
        // Shown in mph, the speeds still go to the server in km/h.
        useMiles();
        auswertung a = openResults(storedRun());
        a.OnBtnUpload(null);
        waitUntil(() -> backend.runs.size() == 1);
        assertEquals("160.0", backend.runs.get(0).get("viertelmeile_kmh"));
        assertEquals("210.0", backend.runs.get(0).get("VMAX"));
        a.OnBtnFacebook(null);
        // The share intent starts only after later looper turns, hence the wait.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://runboard.example/fahrt.php?f=2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void debugMenuPostsTheNmeaLogUnderTheDeviceId() throws Exception {
        Messung m = Robolectric.buildActivity(Messung.class, new Intent().putExtra("ID", 1)).setup().get();
        Messung.processNmeaLine(nmea(MeasurementTest.GGA));
        shadowOf(m).clickMenuItem(R.id.senddbgfile);
        waitUntil(() -> backend.nmeaUploads.size() == 1);
        // The body is "#" and the device id, a blank line, then each logged line without its CR
        // LF, ended by "\n".
        assertEquals("#" + GlobalApp.getAndroidId() + "\n\n" + nmea(MeasurementTest.GGA).trim() + "\n", backend.nmeaUploads.get(0));
        assertNotNull(Messung.debugLog);
    }

    @Test
    public void startAndLogCallsReachTheLogServer() throws Exception {
        GlobalApp.logMessage("hallo");
        GlobalApp.logError("tag", new Exception("kaputt"));
        String id = GlobalApp.getAndroidId();
        waitUntil(() -> backend.logLines.contains(id + "|hallo") && backend.logLines.contains(id + "|tag\r\njava.lang.Exception: kaputt")
                && backend.logLines.stream().anyMatch(l -> l.endsWith("|FREE|")));
        // waitUntil gives up silently after 10 s, so the conditions are asserted again to fail the
        // test on a timeout.
        assertTrue(backend.logLines.contains(id + "|hallo"));
        assertTrue(backend.logLines.contains(id + "|tag\r\njava.lang.Exception: kaputt"));
        String deviceInfo = backend.logLines.stream().filter(l -> l.endsWith("|FREE|")).findFirst().get();
        assertTrue(deviceInfo.startsWith(id + "|1.0|35|"));
    }

    @Test
    public void unreachableServerLeavesResultsUsableAndReportsTheError() throws Exception {
        auswertung a = openResults(storedRun());
        // Stopping the backend first makes the upload's connection fail.
        backend.stop();
        a.OnBtnUpload(null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(a.uploadError.contains("Connection refused"));
        assertEquals(a.uploadError, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed upload the delete button still opens its confirmation dialog.
        a.OnBtnDelete(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
