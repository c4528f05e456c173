/*
 * Lists one vehicle's recorded runs, newest first, and opens the evaluation screen for a tapped
 * run. onCreate reads the vehicle id from the intent, fills runs through loadRuns and binds them
 * to the list through ArchiveAdapter. onResume reloads the runs so changes show on return. In the
 * free version, a banner ad sits at the top and is paused, resumed and destroyed along with the
 * activity.
 */
package de.AllaLia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Archiv extends AppCompatActivity {
    ArchiveAdapter adapter;
    private com.google.android.gms.ads.AdView adView;
    ListView listView;
    /**
     * Handed to the adapter and refilled in place by loadRuns, which then notifies the adapter.
     */
    List<ArchiveRow> runs;
    int vehicleId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.archiv);
        if (GlobalApp.freeVersion && adView == null) {
            // The banner is built in code and inserted at index 0 of the layout, above the list.
            adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            ((LinearLayout) findViewById(R.id.linearLayoutArchiv)).addView(this.adView, 0);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        runs = new ArrayList<ArchiveRow>();
        // The launching intent must carry extras; without the fahrzeugid key, getInt gives 0.
        vehicleId = getIntent().getExtras().getInt("fahrzeugid");
        // With no runs, onCreate returns before the adapter and click listener are set, so the
        // list stays unbound.
        if (!loadRuns()) {
            return;
        }
        adapter = new ArchiveAdapter(this, runs);
        listView = findViewById(R.id.ListViewArchiv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRun(position);
            }
        });
    }// onCreate

    @Override
    protected void onResume() {
        // Reloads before super.onResume; on first start this repeats the query onCreate has just
        // made.
        loadRuns();
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    void showRun(int i) {
        try {
            GlobalApp.logSelectContent("DIALOG", "Auswertung");
            // An out-of-range position throws and lands in the catch, which only logs the error.
            ArchiveRow archiveRow = this.runs.get(i);
            Intent auswertungIntent = new Intent(this, auswertung.class);
            // The evaluation screen receives the run's database id under the key ID.
            auswertungIntent.putExtra("ID", archiveRow.runId);
            startActivity(auswertungIntent);
        } catch (Exception e) {
            GlobalApp.logError("Archiv:ShowFahrt ", e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (this.adView != null) {
                this.adView.destroy();
                // Set to null so the null checks elsewhere skip the destroyed view.
                this.adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlobalApp.logError("fahrzeuge:onDestroy ", e);
        }
        super.onDestroy();
    }

    public boolean loadRuns() {
        this.runs.clear();
        // Runs are returned newest first, by descending id.
        Cursor rawQuery = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("select * from fahrt where fahrzeugid=" + String.valueOf(this.vehicleId) + " order by id desc", null);
        rawQuery.moveToFirst();
        // An empty result leaves runs cleared, tells the list and returns false.
        if (rawQuery.isAfterLast()) {
            rawQuery.close();
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            return false;
        }
        do {
            ArchiveRow archiveRow = new ArchiveRow();
            // Columns are looked up by name for each row; Datum is read as text, and
            // viertelmeilesek and viertelmeilekmh are read as floats.
            archiveRow.date = rawQuery.getString(rawQuery.getColumnIndex("Datum"));
            archiveRow.seconds = rawQuery.getFloat(rawQuery.getColumnIndex("viertelmeilesek"));
            archiveRow.runId = rawQuery.getInt(rawQuery.getColumnIndex("id"));
            archiveRow.kmh = rawQuery.getFloat(rawQuery.getColumnIndex("viertelmeilekmh"));
            this.runs.add(archiveRow);
            rawQuery.moveToNext();
        } while (!rawQuery.isAfterLast());
        rawQuery.close();
        // adapter is still null during the first call from onCreate, so the list is notified only
        // on reloads.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }
}
