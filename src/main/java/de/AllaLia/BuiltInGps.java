/*
 * Singleton that feeds NMEA sentences from the platform LocationManager into
 * Messung.processNmeaLine. It registers for GPS updates only when BluetoothDeviceFinder finds no
 * external device and no registration is active. The static locationManager doubles as the mark of
 * an active registration. stop clears running and schedules a delayed removal that runs only if
 * running is still false, so a quick restart keeps the listener.
 */
package de.AllaLia;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BuiltInGps implements GpsStatus.NmeaListener,LocationListener  {
	boolean running=false;
	static LocationManager locationManager;
	static BuiltInGps instance;
	/**
	 * Created lazily on first call; start registers the static instance, which is this object when
	 * reached through getInstance.
	 */
	public static BuiltInGps getInstance(){
		if(instance==null)
			instance=new BuiltInGps();
		return instance;
	}

	public void start() {
		Messung.externalGpsActive=false;
		BluetoothDevice bdGps;
		try {
			BluetoothDeviceFinder finder = new BluetoothDeviceFinder();
			bdGps = finder.findGpsDevice();
		}
		catch(Exception ex)
		{
			Log.e("ExternalGPS", ex.toString());
			bdGps=null;
			// A failed device search leaves bdGps null, which lets the built-in GPS start.
			GlobalApp.logError("BuildInGPS:Start", ex);
		}
		// the built-in GPS is only used when no external device is found
		if(BuiltInGps.locationManager==null&&bdGps==null) {
			Log.v("BuildInGPS", "Start");
			locationManager=(LocationManager)GlobalApp.appContext.getSystemService(Context.LOCATION_SERVICE);
			// Zero minimum time and distance ask for every fix the provider delivers.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,instance);
			locationManager.addNmeaListener(this);
		}
		running=true;
	}
	public void onNmeaReceived(long timestamp, String nmea)
	{
		Messung.processNmeaLine(nmea);
	}
	public void onLocationChanged(Location location) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	public void stop()
	{
		// updates are removed after a delay unless the GPS was started again meanwhile
		if(stopHandler!=null)
			stopHandler.sendMessageDelayed(stopHandler.obtainMessage(0), 5000);
		running=false;
	}

	/**
	 * Built without a Looper argument, so it attaches to the thread that creates BuiltInGps, which
	 * must have one; messages are handled on that thread.
	 */
	private Handler stopHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (BuiltInGps.locationManager != null&&!running) {
				Log.v("BuildInGPS", "Stop()");
				BuiltInGps.locationManager.removeUpdates(BuiltInGps.this);
				BuiltInGps.locationManager.removeNmeaListener(BuiltInGps.this);
				BuiltInGps.locationManager = null;
			}
		}
	};
}
