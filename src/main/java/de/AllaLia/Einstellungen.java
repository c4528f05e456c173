/*
 * Settings screen for the GPS source and the speed unit, stored in the default SharedPreferences.
 * onCreate fills two spinners from the saved values. onBackPressed writes the choices back before
 * leaving, so the change only takes effect through Back. The static getters read the same keys for
 * the rest of the app through GlobalApp.appContext.
 */
package de.AllaLia;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Set;

public class Einstellungen extends AppCompatActivity {
    private SharedPreferences prefs = null;
    Spinner gpsSpinner;
    Spinner unitsSpinner;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.einstellungen);
        populateGpsSpinner();
        populateUnitsSpinner();
    }

    void populateGpsSpinner() {
        // The set may be null; in that case only the internal entry is offered.
        Set<BluetoothDevice> findDevices = new BluetoothDeviceFinder().getBondedDevices();
        int selected = 0;
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Index 0 is always the internal GPS, which is stored as an empty GPS value.
        arrayAdapter.add("Internal GPS");
        String savedGpsDevice = getSavedGpsDevice();
        if (findDevices != null) {
            int position = 0;
            for (BluetoothDevice bluetoothDevice : findDevices) {
                // position is incremented before the compare, so the first bonded device maps to
                // spinner index 1; for example, a saved name matching the second device selects
                // index 2.
                position++;
                // Names are matched case-insensitively. If several devices match, the last one
                // wins; with no match, the selection stays 0.
                if (savedGpsDevice.equalsIgnoreCase(bluetoothDevice.getName())) {
                    selected = position;
                }
                arrayAdapter.add(bluetoothDevice.getName());
            }
        }
        this.gpsSpinner = findViewById(R.id.spinnerGPS);
        this.gpsSpinner.setAdapter(arrayAdapter);
        this.gpsSpinner.setSelection(selected);
    }

    void populateUnitsSpinner() {
        // Metric is assumed when nothing is saved, so index 0, km/h, is preselected.
        boolean useMiles = !getUseMetricUnits();
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order matters: index 0 is km/h and index 1 is miles, which onBackPressed maps back
        // to MetricsKMH.
        arrayAdapter.add(getResources().getString(R.string.kmh));
        arrayAdapter.add(getResources().getString(R.string.miles));
        this.unitsSpinner = findViewById(R.id.spinnerUnits);
        this.unitsSpinner.setAdapter(arrayAdapter);
        this.unitsSpinner.setSelection(useMiles ? 1 : 0);
    }

    @Override
    public void onBackPressed() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(GlobalApp.appContext);
        // For an ArrayAdapter the item id equals the position, so 0 means the internal GPS.
        if (this.gpsSpinner.getSelectedItemId() == 0) {
            this.prefs.edit().putString("GPS", "").commit();
        } else {
            // Otherwise the shown device name is saved, and it is matched by name on the next
            // visit.
            this.prefs.edit().putString("GPS", String.valueOf(this.gpsSpinner.getSelectedItem())).commit();
        }
        Log.d("Einstellungen", String.valueOf(this.gpsSpinner.getSelectedItem()));
        if (this.unitsSpinner.getSelectedItemId() == 0) {
            // commit writes synchronously, so the value is stored before the activity closes.
            this.prefs.edit().putBoolean("MetricsKMH", true).commit();
        } else {
            this.prefs.edit().putBoolean("MetricsKMH", false).commit();
        }
        super.onBackPressed();
    }

    public static String getSavedGpsDevice() {
        // Returns an empty string when nothing is saved, which populateGpsSpinner leaves on the
        // internal GPS entry.
        return PreferenceManager.getDefaultSharedPreferences(GlobalApp.appContext).getString("GPS", "");
    }

    /**
     * Scheme and host of the app's backend, "Server" in the default preferences; the caller gives
     * the host to use when none is saved.
     */
    public static String getServer(String defaultServer) {
        return PreferenceManager.getDefaultSharedPreferences(GlobalApp.appContext).getString("Server", defaultServer);
    }

    public static boolean getUseMetricUnits() {
        // Defaults to true, so units stay metric until the user picks miles.
        return PreferenceManager.getDefaultSharedPreferences(GlobalApp.appContext).getBoolean("MetricsKMH", true);
    }
}
