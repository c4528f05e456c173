/*
 * Drives the vehicle screens through Robolectric: the fahrzeuge list, and neuesfahrzeug for
 * creating, validating, loading, updating and deleting vehicles and opening their archive. Helpers
 * count rows straight from DatabaseHelper's shared database, open neuesfahrzeug with a given
 * intent, fill its six fields in a fixed order, and press a button of the latest alert dialog.
 * Each test checks its outcome through the tables fahrzeug and fahrt and through the intents the
 * activity starts, as recorded by its shadow.
 */
package de.AllaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest extends AppTestBase {
    /**
     * queryNumEntries counts every row of the table, so the tests can prove a save or delete
     * touched exactly the rows expected.
     */
    static long count(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), table);
    }

    /**
     * setup() takes the activity through resume to visible, so its fields, focus and options menu
     * are ready to use.
     */
    static neuesfahrzeug open(Intent intent) {
        return Robolectric.buildActivity(neuesfahrzeug.class, intent).setup().get();
    }

    /**
     * Values go in order name, location, postal code, maker, type, horsepower; fewer than six
     * throw ArrayIndexOutOfBoundsException, extra ones are ignored.
     */
    static void fill(neuesfahrzeug n, String... values) {
        EditText[] fields = {n.nameField, n.locationField, n.postalCodeField, n.makerField, n.typeField, n.horsepowerField};
        for (int i = 0; i < fields.length; i++) fields[i].setText(values[i]);
    }

    /**
     * Acts on whichever alert dialog was shown last, so call it right after the action that opens
     * one; button is a DialogInterface constant such as BUTTON_POSITIVE.
     */
    static void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(0);
    }

    @Test
    public void listShowsVehiclesOpensThemAndReloadsOnReturn() {
        ActivityController<fahrzeuge> controller = Robolectric.buildActivity(fahrzeuge.class).setup();
        fahrzeuge f = controller.get();
        // While the list screen is shown a location manager must exist; the end of this test
        // checks it is gone after pause.
        assertNotNull(BuiltInGps.locationManager);
        f.OnBtnNeuesFahrzeug(null);
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(neuesfahrzeug.class.getName(), next.getComponent().getClassName());
        // A new vehicle is opened without an ID extra; only the item click below passes one.
        assertFalse(next.hasExtra("ID"));

        int id = insertVehicle("Anna", "Audi", "RS4");
        // Delivering RESULT_OK for the started intent is what makes the list pick up the row
        // inserted after it was first built.
        shadowOf(f).receiveResult(next, Activity.RESULT_OK, null);
        ListView list = f.findViewById(R.id.ListView01);
        // populateItems lays the rows out so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anna", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // The vehicle line joins maker and type with one space, as "Audi" and "RS4" give "Audi
        // RS4".
        assertEquals("Audi RS4", ((TextView) list.getChildAt(0).findViewById(R.id.tvFahrzeug)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(id, shadowOf(f).getNextStartedActivity().getIntExtra("ID", -1));

        f.onBackPressed();
        controller.pause();
        idle(5000);
        assertNull(BuiltInGps.locationManager);
    }

    @Test
    public void savingANewVehicleInsertsItOpensMessungAndSavingAgainUpdates() {
        neuesfahrzeug n = open(new Intent());
        fill(n, "Anna", "Ulm", "89073", "BMW", "M3", "431");
        n.OnClickSave(null);
        Intent messung = shadowOf(n).getNextStartedActivity();
        assertEquals(Messung.class.getName(), messung.getComponent().getClassName());
        // This id is the new row's; the second save must update that row rather than insert
        // another, so the count stays 1.
        int id = messung.getIntExtra("ID", -1);
        n.typeField.setText("M4");
        n.OnClickSave(null);
        assertEquals(1, count("fahrzeug"));
        assertEquals("M4", DatabaseUtils.stringForQuery(DatabaseHelper.getInstance().getReadableDatabase(), "select Typ from fahrzeug where id = " + id, null));
        assertEquals(id, shadowOf(n).getNextStartedActivity().getIntExtra("ID", -1));
    }

    @Test
    public void eachEmptyFieldAndANonIntegerPsAreRefused() {
        neuesfahrzeug n = open(new Intent());
        String[] good = {"Anna", "Ulm", "89073", "BMW", "M3", "431"};
        EditText[] fields = {n.nameField, n.locationField, n.postalCodeField, n.makerField, n.typeField, n.horsepowerField};
        for (int i = 0; i < fields.length; i++) {
            // Each pass starts from a fresh copy of the good values with only field i blanked,
            // e.g. i = 2 blanks the postal code.
            String[] values = good.clone();
            values[i] = "";
            fill(n, values);
            n.OnClickSave(null);
            assertEquals(n.getString(R.string.FelderLeer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(fields[i].hasFocus());
        }
        fill(n, "Anna", "Ulm", "89073", "BMW", "M3", "4x1");
        n.OnClickSave(null);
        // A non-integer horsepower such as 4x1 is handled unlike an empty field: the text is
        // cleared, not kept.
        assertEquals("", n.horsepowerField.getText().toString());
        assertTrue(n.horsepowerField.hasFocus());
        assertEquals(0, count("fahrzeug"));
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void existingVehicleIsLoadedEditedAndUpdated() {
        int id = insertVehicle("Anna", "Audi", "RS4");
        neuesfahrzeug n = open(new Intent().putExtra("ID", id));
        assertEquals("Anna", n.nameField.getText().toString());
        assertEquals("Audi", n.makerField.getText().toString());
        // The 150 comes from the row insertVehicle wrote, not from its arguments.
        assertEquals("150", n.horsepowerField.getText().toString());
        n.horsepowerField.setText("450");
        n.OnClickSave(null);
        assertEquals(1, count("fahrzeug"));
        assertEquals(450, DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(), "select PS from fahrzeug", null));
    }

    @Test
    public void modelSuggestionsFollowTheMakeOnFocusLoss() {
        neuesfahrzeug n = open(new Intent());
        n.makerField.setText("  VW ");
        // Calling onFocusChange with false stands in for leaving the maker field; the spaces
        // around "  VW " must not stop the maker from matching.
        n.onFocusChange(n.makerField, false);
        ListAdapter models = n.typeField.getAdapter();
        assertEquals("181", models.getItem(0));
        assertEquals("Touran", models.getItem(models.getCount() - 1));
        n.makerField.setText("Trabant");
        n.onFocusChange(n.makerField, false);
        // An unknown maker drops the suggestions entirely rather than keeping the previous VW
        // list.
        assertNull(n.typeField.getAdapter());
    }

    @Test
    public void deleteMenuRemovesTheVehicleAndItsRunsOnlyAfterJa() {
        // With no ID passed there is no stored row, so the delete item stays hidden.
        assertFalse(shadowOf(open(new Intent())).getOptionsMenu().findItem(R.id.itemDel).isVisible());
        int id = insertVehicle("Anna", "Audi", "RS4");
        insertRun(id, "2026-12-01 10:15", 13.5f, 160f);
        neuesfahrzeug n = open(new Intent().putExtra("ID", id));
        assertTrue(shadowOf(n).getOptionsMenu().findItem(R.id.itemDel).isVisible());
        shadowOf(n).clickMenuItem(R.id.itemDel);
        // The negative button is the answer other than Ja: nothing is deleted and the screen stays
        // open.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("fahrzeug"));
        assertFalse(n.isFinishing());
        shadowOf(n).clickMenuItem(R.id.itemDel);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("fahrzeug"));
        // Deleting a vehicle also removes its rows in fahrt, here the one run inserted for it.
        assertEquals(0, count("fahrt"));
        assertTrue(n.isFinishing());
    }

    @Test
    public void archiveButtonOpensTheVehiclesArchive() {
        int id = insertVehicle("Anna", "Audi", "RS4");
        neuesfahrzeug n = open(new Intent().putExtra("ID", id));
        n.OnBtnArchiv(null);
        Intent archiv = shadowOf(n).getNextStartedActivity();
        assertEquals(Archiv.class.getName(), archiv.getComponent().getClassName());
        // The archive receives the vehicle id under the key fahrzeugid, not ID.
        assertEquals(id, archiv.getIntExtra("fahrzeugid", -1));
    }
}
