/*
 * Lists the stored vehicles and opens the vehicle editor for a new or a tapped vehicle. onCreate
 * loads the fahrzeug rows into the list before the adapter is attached. Each return from the
 * editor reloads that list in place and notifies the adapter. The built-in GPS runs while the
 * activity is resumed and stops on pause or back. In the free version a banner ad is inserted at
 * the top of the layout and follows the activity's lifecycle.
 */
package de.AllaLia;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class fahrzeuge extends AppCompatActivity {

	List<Vehicle> vehicles;
	ListView listView;
	VehicleAdapter adapter;

	private com.google.android.gms.ads.AdView adView;

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		setContentView(R.layout.fahrzeuge);


		// The ad goes in at index 0 so it appears above the list in the linear layout.
		if (GlobalApp.freeVersion && adView == null)
		{
			adView = new com.google.android.gms.ads.AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			LinearLayout rl = findViewById(R.id.linearLayoutFahrzeuge);

			rl.addView(adView, 0);
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		// Created once; reloadData clears and refills this same instance, which the adapter keeps
		// referencing.
		vehicles = new ArrayList<Vehicle>();

		// Runs before the adapter exists, which is why reloadData checks adapter for null.
		reloadData();

		adapter = new VehicleAdapter(this, vehicles);
		listView = findViewById(R.id.ListView01);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showVehicle(position);

			}
		});
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if (adView != null)
			{
				adView.destroy();
				adView = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			GlobalApp.logError("fahrzeuge:onDestroy ", ex);
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result reloads the list, whatever the request or result code, including a
		// cancelled editor.
		reloadData();
	}

	@Override
	protected void onPause()
	{
		Log.v("Fahrzeuge", "onPause");
		BuiltInGps.getInstance().stop();

		if (adView != null) adView.pause();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.v("Fahrzeuge", "onResume");
		BuiltInGps.getInstance().start();

		super.onResume();
		if (adView != null) adView.resume();
	}

	void showVehicle(int position)
	{
		try
		{
			GlobalApp.logSelectContent("DIALOG", "ShowFahrzeug");

			// The position indexes the same list the adapter shows, so it maps to the tapped row.
			Vehicle vehicle = vehicles.get(position);

			Intent next = new Intent(this, neuesfahrzeug.class);
			// The database id goes to the editor under "ID"; starting it for a result makes
			// onActivityResult reload the list afterwards.
			next.putExtra("ID", vehicle.id);
			startActivityForResult(next, 0);
		}
		catch (Exception ex)
		{
			GlobalApp.logError("fahrzeuge:ShowFahrzeug ", ex);
		}
	}

	public boolean reloadData()
	{
		Log.d("db", "Fahrzeuge:ReloadData");

		vehicles.clear();
		DatabaseHelper dbhelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		Cursor c = db.rawQuery("select * from fahrzeug", null);
		c.moveToFirst();

		// An empty table leaves the list cleared, still notifies the adapter, and returns false.
		if (c.isAfterLast())
		{
			c.close();
			if (adapter != null) adapter.notifyDataSetChanged();
			return false;
		}

		do
		{
			Vehicle v = new Vehicle();
			// Make and type are joined with a space; a null column becomes the text "null" through
			// string concatenation.
			v.makeAndModel = c.getString(c.getColumnIndex("Marke")) + " " + c.getString(c.getColumnIndex("Typ"));
			v.name = c.getString(c.getColumnIndex("Name"));
			v.id = c.getInt(c.getColumnIndex("id"));
			vehicles.add(v);

			c.moveToNext();
		} while (!c.isAfterLast());

		c.close();

		if (adapter != null) adapter.notifyDataSetChanged();

		return true;
	}

	public void OnBtnNeuesFahrzeug(View view)
	{
		try
		{
			GlobalApp.logSelectContent("DIALOG", "NeuesFahrzeug");

			// Started without an "ID" extra, unlike showVehicle.
			startActivityForResult(new Intent(this, neuesfahrzeug.class), 0);
		}
		catch (Exception ex)
		{
			GlobalApp.logError("MainFrame:OnBtnStart ", ex);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Stops the GPS before the activity finishes; onPause also stops it.
		BuiltInGps.getInstance().stop();

		super.onBackPressed();
	}
}
