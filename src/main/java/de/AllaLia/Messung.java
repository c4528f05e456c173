/*
 * Records a timed acceleration run from GPS NMEA sentences and the phone's accelerometer, shows
 * live values, and saves the finished run to SQLite. Each NMEA line passed to processNmeaLine is
 * copied to a debug file and checked against its checksum. GGA sentences then set the static
 * satellite, DOP and altitude fields, and RMC sentences become a GpsFix handed to the shared
 * static RunTracker raceData. A main-thread handler redraws the screen from raceData every 100 ms,
 * and the sensor listener writes half-second g-force averages into it. OnBtnAuswertung stores the
 * run in the tables fahrt, geschwindigkeit and strecke, then opens the evaluation screen. The
 * static state outlives a single activity instance and is shared with reader threads; fileLock
 * guards debugLog.
 */
package de.AllaLia;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class Messung extends AppCompatActivity {

	/**
	 * -1 until the first GGA sentence is parsed, -2 after a DISCONNECT line; updateStatus needs at
	 * least 4 before it reports a usable fix.
	 */
	public static  int satellites=-1;
   public  static  double altitude;
	/**
	 * Taken from GGA field 8; set to 1000 when a DISCONNECT line arrives.
	 */
	public static  double dop ;
	/**
	 * Serializes opening, writing and closing of debugLog between reader threads and the UI
	 * thread. Being reentrant lets openDebugLog call closeDebugLog while it already holds the
	 * lock.
	 */
	private static final ReentrantLock fileLock = new ReentrantLock();
	static FileOutputStream debugLog;
	/**
	 * Once a GN sentence has been seen, processNmeaLine drops GP sentences. Only replayNmeaLog
	 * resets this flag.
	 */
	static boolean usesGnss;
	static boolean externalGpsActive;
	/**
	 * Created without a looper, so it runs on the thread that builds the activity. Each message
	 * reposts itself from the finally block, which makes a 100 ms refresh loop. The loop ends when
	 * raceData or the handler field becomes null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Returning before the try skips the finally block, so clearing raceData also stops
			// the refresh loop.
			if (raceData == null) return;
			if (msg.what == 0) {
				try {
					// This return is inside the try, so the finally block still reposts and the
					// loop keeps waiting for statusImage.
					if (statusImage == null) {
						return;
					}
					updateStatus();
					// launchTime 0 means the run has not started yet. Once referenceTime is known,
					// clockStart slides from launchTime to referenceTime over 100 ticks (about 10
					// s), so the clock does not jump. Example: launchTime 50000, referenceTime
					// 49000 gives step 10; at interpolationStep 30, clockStart is 49700.
					long clockStart;
					if (raceData.launchTime == 0) clockStart = 0;
					else if (raceData.referenceTime !=0) {
					  interpolationStep++;
						if (interpolationStep<100) {
							double step = (raceData.launchTime-raceData.referenceTime)/100d;
							clockStart = (int) (raceData.launchTime-step*interpolationStep);
						}
						else clockStart = raceData.referenceTime; //TO GPS Time
					} else {
						// In this branch referenceTime is 0, so the step counter restarts and the
						// slide begins afresh once a referenceTime appears.
						if (raceData.referenceTime == 0)
							interpolationStep = 0;
						clockStart = raceData.launchTime;
					}
					
					// Before launch the screen shows position, speed and g-force, and the elapsed
					// seconds stay at 0.
					if (clockStart==0) {
						String ausgabe = "Sat: " +satellites + "\r\n";
						
						satText.setText(String.valueOf(satellites));
				        if ((raceData != null) && (raceData.lastFix != null)) {
							latText.setText(formatCoordinate(raceData.lastFix.latitude));
							lngText.setText(formatCoordinate(raceData.lastFix.longitude));
							coverageText.setText(getReceptionQuality());
							// gForce is the latest raw reading; maxGForce is the highest
							// half-second average.
							gForceText.setText(String.format("%.02f", gForce));
							maxGForceText.setText(String.format("%.02f", raceData.maxGForce));
                            altitudeText.setText(String.valueOf(Messung.altitude));
							kmhText.setText( String.format("%.01f", raceData.lastFix.speed));
                            ausgabe += "kmh: " +raceData.lastFix.speed + "\r\n";
                            ausgabe += "mph: " +raceData.lastFix.speed/1.6093 + "\r\n";
							ausgabe += "lat: " +raceData.lastFix.latitude + "\r\n";
							ausgabe += "lng: " +raceData.lastFix.longitude + "\r\n";
                            ausgabe += "höhe: " +altitude + "\r\n";
							ausgabe += "DOP: " +raceData.lastDop + " / Empfang: ";
							ausgabe +=  getReceptionQuality();
							ausgabe += "\r\nG: " +gForce;
						}
				        
						seconds = 0;
					}
					else {
						// clockStart is subtracted from SystemClock.uptimeMillis, so launchTime
						// and referenceTime must be on that clock. Integer division truncates:
						// uptime 62500, clockStart 50000 and startOffset 300 give 12800 / 1000 =
						// 12 s.
						seconds = (SystemClock.uptimeMillis() - clockStart + raceData.startOffset)/1000;
				        
						// The chart takes the elapsed time and the 201 m, 402 m and 1000 m times,
						// and invalidate schedules a redraw.
						chart.elapsedTime = seconds;
						chart.eighthMileTime = raceData.timeTo201m;
						chart.quarterMileTime = raceData.timeTo402m;
						chart.thousandMeterTime = raceData.timeTo1000m;
                        chart.invalidate();

                        secText.setText(String.valueOf(seconds));
                        double dst = raceData.distanceTravelled;
                        // distanceTravelled is in kilometres. For example, 0.4023 is shown as
                        // "402.3m".
                        String s = String.format("%.01f", dst*1000) + "m";
                        distanceText.setText(s);

						String ausgabe = "Sek: " +seconds + "\r\n";
				        ausgabe += "Sat: " +satellites + "\r\n";
				        ausgabe += "kmh: "  + raceData.lastFix.speed +"\r\n";
				        ausgabe += "distance: "  + raceData.distanceTravelled +"\r\n";
						ausgabe += "lat:"  +raceData.lastFix.latitude+"\r\n";
						ausgabe += "lng:" +raceData.lastFix.longitude+"\r\n";
                        ausgabe += "höhe:" +altitude+ "\r\n";
				        ausgabe += "DOP:" +raceData.lastDop+ " - Empfang: ";
				        ausgabe +=  getReceptionQuality();
						// onCreate reads "SEK" back into chart.elapsedTime when the activity is
						// recreated with this intent.
						getIntent().putExtra("SEK", chart.elapsedTime);
				    }
				} catch (Exception e) {
					Log.e("NMEA", "Error", e);

				} finally {
					if (handler != null) {
					    // Reposting only while the field is non-null lets onBackPressed,
					    // OnBtnAuswertung and onDestroy end the loop by setting handler to null.
					    handler.sendMessageDelayed(handler.obtainMessage(0), 100);
					}
				}
			}
		}
	};

	LinearLayout statsLayout;
	TextView statusText;
	TextView satText;
	TextView secText;
	TextView coverageText;
	TextView distanceText;
	TextView latText;
	TextView lngText;
	TextView altitudeText;
	TextView gForceText;
	TextView kmhText;
    TextView maxGForceText;
	StopwatchView chart;
	int vehicleId;
	ImageView statusImage;
	/**
	 * Static so that a run survives activity recreation. onCreate creates a new tracker only when
	 * this is null, and onBackPressed and OnBtnAuswertung clear it.
	 */
	public static RunTracker raceData;
	/**
	 * Read by the Bluetooth reader loop and by replayNmeaLog. Setting it false stops both.
	 */
	static boolean running = true;
	/**
	 * Static, so a recreated activity sees the thread that is already running and does not start a
	 * second one.
	 */
	static Thread readerThread;
	static BufferedReader logReader;
    /**
     * Static so that acquireWakeLock and releaseWakeLock work across activity instances. Only one
     * lock is held at a time.
     */
    static PowerManager.WakeLock wakeLock;
    double gForce = 0;
	/**
	 * Offsets subtracted from each raw accelerometer axis before the magnitude is computed.
	 */
	double baseZ = 0;
	double baseY = 0;
    double baseX = 0;
    /**
     * Counts handler ticks spent moving clockStart toward referenceTime.
     */
    double interpolationStep = 0;
	public static long seconds;
	/**
	 * Kept so that onDestroy can unregister the same listener.
	 */
	SensorEventListener sensorListener;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messung);
		statsLayout = findViewById(R.id.LinearLayoutStoppuhr);
		statusText = findViewById(R.id.textViewStatus);
		satText = findViewById(R.id.TextViewSAT);
		secText = findViewById(R.id.TextViewSec);
		coverageText = findViewById(R.id.TextViewCoverage);
        distanceText = findViewById(R.id.TextViewDistance);
        latText = findViewById(R.id.textViewLat);
        lngText = findViewById(R.id.TextViewLng);
		altitudeText = findViewById(R.id.TextViewHoehe);
		gForceText = findViewById(R.id.TextViewGForce);
        kmhText = findViewById(R.id.TextViewKmh);
        maxGForceText = findViewById(R.id.TextViewMaxGForce);


		latText.setText(formatCoordinate(0));
		lngText.setText(formatCoordinate(0));
        // In landscape the chart and the value table sit side by side, with the table stretched to
        // fill its share of the space.
        if (ScreenOrientation.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
             statsLayout.setOrientation(LinearLayout.HORIZONTAL);
             TableLayout t2 = findViewById(R.id.tlWerte);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) t2.getLayoutParams();
            params.weight = 1f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            t2.setLayoutParams(params);
            t2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

		// Only the first creation starts a run. openDebugLog truncates NMEA-debug.txt, so each run
		// begins with an empty debug log.
		if (raceData == null) {
			raceData = new RunTracker();
			openDebugLog();
		}
        // Inserted at index 0 so the stopwatch chart comes before the value table.
        chart = new StopwatchView(this);
		running = true;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("SEK")) chart.elapsedTime = b.getDouble("SEK");
			// The vehicle id is stored later in the fahrt row as fahrzeugid.
			vehicleId = b.getInt("ID");
		}
        updateStatus();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	param.weight = 1;
    	chart.setLayoutParams (param);
		statsLayout.addView(chart, 0);
		Log.d("", "RelativeLayoutWidth: " + String.valueOf(statsLayout.getWidth()));
		
		statusImage = findViewById(R.id.imageView1);
		// Hidden, but the handler only needs the reference to be non-null to start updating.
		statusImage.setVisibility(View.GONE);
		handler.sendMessageDelayed(handler.obtainMessage(0), 500);
		BluetoothDevice btDevice = null;
		try {
			// If no device is found or the lookup throws, btDevice stays null and the built-in GPS
			// is used instead.
			btDevice = new BluetoothDeviceFinder().findGpsDevice();
		} catch (Exception ex) {
			GlobalApp.logError("Messung:OnCreate/MyBluetooth ", ex);
			Log.e("ExternalGPS", ex.toString());
		}
		if (btDevice == null) {
            BuiltInGps builtInGps = BuiltInGps.getInstance();
            builtInGps.start();
        }
		// A recreated activity, for example after rotation, keeps the reader thread that is still
		// running.
		else if (readerThread == null) {
			final BluetoothDevice mDev = btDevice;
			// In this branch mDev is non-null, so connect is called again each time it returns,
			// until running turns false.
			readerThread = new Thread() {
				@Override
				public void run() {
					if (mDev != null) {
						BluetoothDeviceFinder finder = new BluetoothDeviceFinder();
						while (running) {
							finder.connect();
						}
					}
					else {
						replayNmeaLog();
					}
				}
			};
			readerThread.start();
		}
        try {

            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Rolling window of recent readings. It belongs to this listener and is touched only
            // from its callbacks.
            final ArrayList<GForceSample> samples = new ArrayList<GForceSample>();
            SensorEventListener listener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent se) {
                    double x = se.values[0];
                    double y = se.values[1];
                    double z = se.values[2];
                    double dx = x - baseX;
                    double dy = y - baseY;
                    double dz = z - baseZ;
                    // Betrag der Beschleunigung in g, ohne die Erdbeschleunigung
                    gForce = Math.sqrt(dx * dx + dy * dy + dz * dz) / 9.80665 - 1.0;

                    GForceSample sample = new GForceSample();
                    sample.value = gForce;
                    sample.timestamp = System.currentTimeMillis();
                    samples.add(sample);

                    // Mittelwert über 0.5 sek bestimmen:
                    long now = System.currentTimeMillis();
                    double avg = 0;
                    double cnt = 0;
                    int i=0;
                    // The index advances only when a sample is kept, so removing one never skips
                    // the next. Example: samples at now-700 and now-300; the first is removed, and
                    // the second moves to index 0 and is counted.
                    while (i<samples.size()) {
                        GForceSample g = samples.get(i);
                        if (g.timestamp<now-500)
                            samples.remove(i);
                        else {
                            i++;
                            avg += g.value;
                            cnt++;
                        }
                    }
                    // The average is stored on the current fix, so each fix carries the g-force
                    // from the half second before it.
                    if (cnt>0) {
                        avg = avg /cnt;
                        if (raceData!=null) {
                            if (raceData.lastFix != null) {
                                raceData.lastFix.gForce = avg;
                            }
                            // maxGForce keeps the highest half-second average of the run. It is
                            // shown as max g and saved as maxg.
                            if (avg>raceData.maxGForce) {
                                raceData.maxGForce = avg;
                            }
                        }
                    }
                }
            };
            // The fastest delivery rate keeps the half-second window well filled. Any failure
            // during setup is only printed, and the run continues without g-force.
            sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            sensorListener = listener;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        acquireWakeLock();
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messung, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Under fileLock the debug log is closed and read back in full, with an Android id header
		// line, and debugLog is cleared so processNmeaLine stops writing. The upload then runs on
		// its own thread. The finally block unlocks and reopens the log, which truncates the file,
		// so logging starts empty after a send.
		if (item.getItemId() == R.id.senddbgfile) {
			try {
				fileLock.lock();
				if (debugLog != null) {
					debugLog.close();
					File filesDir = GlobalApp.appContext.getFilesDir();
					File debugFile = new File(filesDir, "NMEA-debug.txt");
					final StringBuilder nmea = new StringBuilder();
					try {
						// If the id cannot be read, the upload goes ahead without the header line.
						nmea.append("#" + GlobalApp.getAndroidId());
						nmea.append("\n\n");
					} catch (Exception ex) {
					    // no device Id!
                    }
					BufferedReader br = new BufferedReader(new FileReader(debugFile));
					String line;
					while ((line = br.readLine()) != null) {
						nmea.append(line);
						nmea.append('\n');
					}
					br.close();
					debugLog = null;
					Thread thr = new Thread() {
						@Override
						public void run() {

							try {
								URL url = new URL(Einstellungen.getServer("https://nmea-upload.example") + "/nmeadbg.php");
								final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								connection.setRequestMethod("POST");
								connection.setDoInput(true);
								connection.setDoOutput(true);

								// The whole log travels as one form-encoded parameter, nmea, in
								// the POST body.
								Uri.Builder builder = new Uri.Builder()
										.appendQueryParameter("nmea", nmea.toString());

								OutputStream os = connection.getOutputStream();
								BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
								writer.write(builder.build().getEncodedQuery());
								writer.flush();
								writer.close();
								os.close();
								connection.connect();
								StringBuffer buffer = new StringBuffer("");

								// The response is read to the end and closed; errors on this
								// thread are only printed.
								System.out.println("Response Code: " + connection.getResponseCode());

								BufferedReader in = new BufferedReader(
										new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
								String inputLine;
								String	crlf = System.getProperty( "line.separator" );
								while ((inputLine = in.readLine()) != null) {
									if (inputLine.startsWith("id=")) {
										inputLine = inputLine.substring(3);
									}
									else {
										buffer.append(inputLine + crlf);
									}
								}
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					thr.start();

				}
			} catch (Exception ex) {
				Crashlytics.logException(ex);
			} finally {
				fileLock.unlock();
				openDebugLog();
			}
		}
		return super.onOptionsItemSelected(item);
	}

    private void acquireWakeLock()
    {
        if (wakeLock == null)
        {
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while a run is
            // measured.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AllaLiaWakeLock");
            wakeLock.acquire();
        }
    }

    void releaseWakeLock()
    {
        if (wakeLock != null)
        {
            wakeLock.release();
            // Cleared after release so that the next acquireWakeLock creates and acquires a fresh
            // lock.
            wakeLock = null;
        }
    }

    @Override
    protected void onPause() {
        Log.v("Messung", "onPause");
        // The built-in GPS and the wake lock are released while the screen is in the background.
        // onResume starts them again whether or not a Bluetooth receiver is in use.
        BuiltInGps builtInGps = BuiltInGps.getInstance();
        builtInGps.stop();
        releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.v("Messung", "onResume");
	    BuiltInGps builtInGps = BuiltInGps.getInstance();
        builtInGps.start();
        acquireWakeLock();
        super.onResume();
    }
    void updateStatus() {

		 // Checks run in order: a lost connection first, then too few satellites or no run, then
		 // the launch prompt. Before launch, a speed below 5 km/h shows Losfahren in green and a
		 // higher speed shows Anhalten in red. After launch the text is left unchanged.
		 if (satellites == -2) {
			 statusText.setText(R.string.KeineVerbindung);
			 statusText.setTextColor(Color.RED);
		 }
		else if ((raceData == null) || (satellites<4)) {
			 statusText.setText(R.string.WarteGps);
			 statusText.setTextColor(Color.RED);
		 }
		else {
			 if (raceData.launchTime==0 && raceData.lastFix != null) {
				 if (raceData.lastFix.speed<5) {
					 statusText.setText(R.string.Losfahren);
					 statusText.setTextColor(Color.GREEN);
				 }
				else {
					 statusText.setText(R.string.Anhalten);
					 statusText.setTextColor(Color.RED);
				 }
			 }
		 }
	}

	/**
	 * Replays nmealog.txt from the app files directory as though a receiver were sending it. Only
	 * RMC and GGA lines are passed on, and other lines are skipped without delay.
	 */
	public static void replayNmeaLog() {
		// Log-File öffnen
		usesGnss = false;
		if (logReader == null) {
			String fileName = GlobalApp.appContext.getFilesDir().getAbsolutePath() + "/nmealog.txt";

			try {
				FileInputStream fis = new FileInputStream(fileName);
				InputStreamReader inputStreamReader = new InputStreamReader(fis);
				logReader = new BufferedReader(inputStreamReader);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		long startTime = 0;
		long firstGpsSec = 0;
		// Starts at -2, so the first RMC makes it -1 and the second makes it 0, which anchors the
		// schedule at firstGpsSec.
		int secondCount = -2;

		while (running && logReader != null) {
			// A cleared run ends the replay at once.
			if (raceData == null) return;
			
			// Datei Zeilenweise lesen
			String line = "";
			try {
				line = logReader.readLine();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// At end of file the reader is closed and nulled, which also ends the loop condition.
			if (line == null) {
				try {
					logReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logReader = null;
			}
			if (line != null) {
				if (line.startsWith("$GPRMC,") || line.startsWith("$GNRMC,")) {
					secondCount++;
					if (startTime > 0) {
						// Each RMC is timed to firstGpsSec + (secondCount + 1) * 200 ms, which
						// gives five fixes per second. Example: at secondCount 0 and now =
						// firstGpsSec + 30, it sleeps 170 ms; if processing runs late, sleep is
						// negative and it does not wait.
						long sleep = 200 - ((SystemClock.uptimeMillis() - (firstGpsSec + secondCount * 200)));
						if (sleep > 0) {
							try {
								Thread.sleep(sleep);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Log.d("ReadNMEA", "Wait : " + String.valueOf(sleep));
						}
						startTime = SystemClock.uptimeMillis();
					}
					else {
						try {
							// The first fix comes after a 950 ms pause and sets the time base for
							// all later ones.
							Thread.sleep(950);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						firstGpsSec = SystemClock.uptimeMillis(); // Zeit der ersten Pause merken
						startTime = firstGpsSec;
					}
					processNmeaLine(line);
				}
				else if (line.startsWith("$GPGGA,") || line.startsWith("$GNGGA,")) {
					processNmeaLine(line);
				}
			}
		}
		Log.d("", "End of file");
		if (logReader != null) {
			try {
				logReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			logReader = null;
		}
	}

	/**
	 * The two digits before the dot begin the minutes. "4807.038" gives 48 + 7.038/60 = 48.1173,
	 * and "01131.000" gives 11 + 31/60 = 11.5167. An empty field makes p negative, and substring
	 * throws; parseRmcSentence catches that.
	 */
	static double parseCoordinate(String coord) {
		// NMEA-Format (d)ddmm.mmmm: Grad gefolgt von Minuten
		int p = coord.indexOf(".");
		p = p - 2;
		String degStr = coord.substring(0, p);
		String minStr = coord.substring(p);
		double valueDeg = Double.valueOf(degStr);
		double valueMin = Double.valueOf(minStr);
		double result = valueDeg + valueMin/60;
		return result;
	}


	@Override
	public void onBackPressed() {
		// Clearing the shared state stops the handler loop, the reader loop and the replay, so the
		// next onCreate starts a new run.
		raceData = null;
		handler = null;
		running = false;
		if (logReader != null) try {
			logReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logReader = null;
		readerThread = null;
        releaseWakeLock();
		closeDebugLog();
		super.onBackPressed();
	}

	public void OnBtnAuswertung(View view) {
		closeDebugLog();
		// Nothing is saved unless the run has at least 3 speed points and a 201 m time. These
		// early returns come before the try, so the finally cleanup does not run for them.
		if (raceData == null) return;
		if (raceData.speedPoints.size()<3 || raceData.timeTo201m == 0) return;
		try {
			BuiltInGps.getInstance().stop();
			final DatabaseHelper db = DatabaseHelper.getInstance();
			SQLiteDatabase dch = db.getWritableDatabase();

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ContentValues fahrt = new ContentValues();
			fahrt.put("Datum", format.format(new Date()));
			fahrt.put("fahrzeugid", vehicleId);
			fahrt.put("achtelmeilesek", raceData.timeTo201m);
			fahrt.put("achtelmeilekmh", raceData.speedAt201m);
			fahrt.put("viertelmeilesek", raceData.timeTo402m);
			fahrt.put("viertelmeilekmh", raceData.speedAt402m);
			fahrt.put("einkmsek", raceData.timeTo1000m);
			fahrt.put("einkmkmh", raceData.speedAt1000m);
			fahrt.put("vmax", raceData.topSpeed);
			fahrt.put("kmh100", raceData.timeTo100kmh);
			fahrt.put("kmh160", raceData.timeTo160kmh);
			fahrt.put("kmh200", raceData.timeTo200kmh);
			fahrt.put("kmh250", raceData.timeTo250kmh);
			fahrt.put("kmh300", raceData.timeTo300kmh);
            fahrt.put("mph60", raceData.timeTo96mph);
            fahrt.put("mph100", raceData.timeTo160mph);
            fahrt.put("mph120", raceData.timeTo193mph);
            fahrt.put("mph160", raceData.timeTo257mph);
            fahrt.put("mph180", raceData.timeTo289mph);
            fahrt.put("maxg", raceData.maxGForce);

			// insert returns the new row id, which becomes fahrtid for every speed and distance
			// row below and is passed to the evaluation screen.
			final long fid = dch.insert("fahrt", null, fahrt);
			// raceData is cleared below, so the thread keeps its own reference to this run.
			final RunTracker tracker = raceData;
			Thread thr = new Thread() {
				@Override
				public void run() {
					GlobalApp.logMessage("Neue Fahrt: 0-100:" + tracker.timeTo100kmh + "; 1/4meile " +
							String.format("%.01f", tracker.timeTo402m) + "s @ " +
							String.format("%.01f", tracker.speedAt402m) + " kmh ; VMX " +
							String.format("%.01f", tracker.topSpeed) + "kmh");

				}
			};
			thr.start();
			GlobalApp.logSelectContent("Item", "NeueFahrt");
			// Each SpeedPoint becomes one geschwindigkeit row with its time, speed and g-force.
			for (int i = 0; i < raceData.speedPoints.size(); i++) {
				SpeedPoint v = raceData.speedPoints.get(i);
				ContentValues geschwindigkeit = new ContentValues();

				geschwindigkeit.put("fahrtid", fid);
				geschwindigkeit.put("tickcount", v.time);
				geschwindigkeit.put("kmh", v.speed);
				geschwindigkeit.put("GForce", v.gForce);

				dch.insert("geschwindigkeit", null, geschwindigkeit);
			}
			// Each DistanceMark becomes one strecke row with its time and distance.
			for (int i = 0; i < raceData.distanceMarks.size(); i++) {
				DistanceMark c = raceData.distanceMarks.get(i);
				ContentValues geschwindigkeit = new ContentValues();

				geschwindigkeit.put("fahrtid", fid);
				geschwindigkeit.put("tickcount", c.time);
				geschwindigkeit.put("distance", c.distance);

				dch.insert("strecke", null, geschwindigkeit);
			}
			finish();
			GlobalApp.logSelectContent("DIALOG", "Auswertung");
			Intent intent = new Intent(this, auswertung.class);
			intent.putExtra("ID", (int) fid);
			startActivity(intent);
			// Clearing the shared state stops the refresh loop and the reader, so a new
			// measurement starts from scratch.
			raceData = null;
			handler = null;
			running = false;
			if (logReader != null) {
				try {
					logReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			GlobalApp.logError("Messung:OnBtnAuswertung ", e);
		} finally {
			// Runs even if saving threw: the reader is dropped, readerThread is cleared and the
			// wake lock is released.
			logReader = null;
			readerThread = null;
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
		}
	}
	
	static void closeDebugLog()
	{
		try {
			fileLock.lock();
			// If close throws, debugLog keeps its old reference.
			if (debugLog != null) {
				try {
					debugLog.close();
					debugLog = null;
				} catch (IOException e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		} finally {
			fileLock.unlock();
		}
	}
	
	static void openDebugLog()
	{
		try {
			fileLock.lock();
			// Closing first means a second call never leaves an earlier stream open. It also
			// truncates NMEA-debug.txt. If opening fails, debugLog stays null and processNmeaLine
			// writes nothing.
			closeDebugLog();
			File filesDir = GlobalApp.appContext.getFilesDir();
            File debugFile = new File(filesDir, "NMEA-debug.txt");
			debugLog = new FileOutputStream(debugFile, false);
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} finally {
			fileLock.unlock();
		}
	}
	
	static void processNmeaLine(String line)
	{
		try {
			fileLock.lock();
			// The bytes are written as given, with no line separator added.
			if (debugLog != null) debugLog.write(line.getBytes());
		} catch (Exception ex) {
			Crashlytics.log("Line:" + line);
			Crashlytics.logException(ex);
		} finally {
			fileLock.unlock();
		}
		
		if (raceData == null) return;
				
		// A DISCONNECT line marks the receiver as lost: updateStatus shows KeineVerbindung while
		// satellites is -2.
		if (line.equals("DISCONNECT")) {
			satellites = -2;
			dop = 1000;
	    }
		if (line.contains("$GPRMC,") || 
				line.contains("$GPGGA,") ||
				line.contains("$GNRMC,") ||
				line.contains("$GNGGA,")) {
					// A failed checksum drops the whole line before any state changes, including
					// the switch to GNSS.
					if (!isChecksumValid(line)) return;
					if (!usesGnss && (line.contains("$GNRMC,") || line.contains("$GNGGA,"))) {
						usesGnss = true;
						Crashlytics.log("useGNSS = true");
					}
					// After the first GN sentence only GN sentences are parsed, so GP and GN fixes
					// are never mixed in one run.
					if (usesGnss && (line.contains("$GPRMC,") || line.contains("$GPGGA,"))) return;
					// Dispatch below uses startsWith, so a line that only contains a sentence
					// further in passes the checksum test but is not parsed. String.split drops
					// trailing empty fields, so the parsers check parts.length.
					String[] parts = line.split("\\,");
					if (line.startsWith("$GPGGA,") || line.startsWith("$GNGGA,")) {
						parseGgaSentence(line, parts);
					}
					else if (line.startsWith("$GPRMC,") || line.startsWith("$GNRMC,")) {
						parseRmcSentence(line, parts);
					}
		        }
    }

	private static void parseGgaSentence(String line, String[] parts) {

		// Field 7 is the satellite count, field 8 the DOP and field 9 the altitude.
		// "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,..." gives 8, 0.9 and 545.4. An
		// empty count gives 0, an empty DOP keeps the previous value, and any parse error sets
		// satellites to 0.
		if (parts.length > 7) {
			try {
				if ((parts[7] == null) || (parts[7].length() == 0)) satellites = 0;
				else satellites = Integer.valueOf(parts[7]);
				if (parts.length > 8 && parts[8] != null && parts[8].length() > 0)
					 dop = Double.valueOf(parts[8]);
				if (parts.length > 9 && parts[9] != null && parts[9].length() > 0)
                    altitude = Double.valueOf(parts[9]);
				// The tracker gets the current dop even if this sentence had no DOP field.
				if (raceData != null) raceData.updateDop(dop);
			} catch (Exception e) {
				satellites = 0;
				Crashlytics.log("Line:" + line);
				Crashlytics.logException(e);
			}
		}
	}

	private static void parseRmcSentence(String line, String[] parts) {
		if (parts.length > 7) {
			// Auf gültige Daten prüfen A = active, V= void
			if (parts[2].equals("A")) {
				try {
					GpsFix fix = new GpsFix();
					/////////////
					// Uhrzeit in Millisekunden auswerten:
					String millis = "0";
					String s = parts[1]; //085241.87
					int d = s.indexOf(".");
					if (d>0) millis = s.substring(d+1);
					int hours = Integer.valueOf(s.substring(0, 2));
					int minutes = Integer.valueOf(s.substring(2, 4));
					int seconds = Integer.valueOf(s.substring(4, 6));
					// Time becomes milliseconds since midnight. "085241.87" gives 800 + 70 + 41000
					// + 52*60000 + 8*3600000 = 31961870. Without a fraction, millis stays "0" and
					// adds nothing.
					d = 100 * Integer.valueOf(millis.substring(0, 1));
					if (millis.length() > 1) d += 10 * Integer.valueOf(millis.substring(1, 2));
					if (millis.length() > 2) d += 1  * Integer.valueOf(millis.substring(2,3));
					d += 1000 * seconds + 60000 * minutes + 3600000 * hours;
					fix.time = d;
					///////////////

					// South and west are negative.
					fix.latitude = parseCoordinate(parts[3]) * (parts[4].equals("S") ? -1 : 1);
					fix.longitude = parseCoordinate(parts[5]) * (parts[6].equals("W") ? -1 : 1);
					double speed = 0;
					String speedString = parts[7];
					// An empty speed field counts as standing still.
					if (speedString.length()==0) speedString = "0";
					speed = Double.valueOf(speedString);
					// Knoten in km/h
					fix.speed = speed * 1.85169186465;
					raceData.processFix(fix);	
				} catch (Exception e) {
					Log.e("nmea", "Error", e);
					Crashlytics.log("Line:" + line);
					Crashlytics.logException(e);
				}
			}
		}
	}

	static boolean isChecksumValid(String line) {
		// Compares the hex text after '*', trimmed and uppercased, with the value computed from
		// the sentence body.
		String checksum = line.substring(line.indexOf("*") + 1).toUpperCase().trim();
		String calculated = computeChecksum(line).toUpperCase();
		return checksum.equals(calculated);
	}

	static String computeChecksum(String line) {
		// XOR of all bytes between $ and *.
		int sum = 0;
		for(int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '*') break;
			if (c == '$') continue;
			// Starting from 0, both branches give the same XOR, because 0 ^ c equals c.
			if (sum==0) sum = c;
			else sum ^= c;
		}
		// Padded to two hex digits, so a sum of 0x7 becomes "07" and matches the sentence's
		// two-character checksum.
		String result = Integer.toHexString(sum).toUpperCase();
		
		if (result.length()==1) {
			result = "0" + result;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Setting handler to null stops the refresh loop from reposting.
		handler = null;
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
		super.onDestroy();
	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds. 48.1173 gives 48°, 7.038 minutes
	 * shown as "07", and 0.038*60 = 2.28 s shown as "02.3". A negative value gets a leading "-".
	 * DecimalFormat uses the default locale's decimal separator.
	 */
	private String formatCoordinate(double coord) {
		String result = coord < 0 ? "-" : "";
		coord = Math.abs(coord);
		int grad = (int) coord;
		result += String.valueOf(grad) + "°";
		double minutes = (coord - grad) * 60;
		result += String.format("%02d", (int)minutes);
		result += "'";
		double seconds = (minutes -(int)minutes) * 60;
		DecimalFormat dec = new DecimalFormat("00.0");
		result += dec.format(seconds);
		result += "\"";
		return result;
	}

	public String getReceptionQuality() {

		// Example: lastDop 2.0 gives Gut, and lastDop 7 gives Unbrauchbar.
		if (raceData == null) return "";
		// lastDop thresholds: below 1.5, below 2.5, below 6, otherwise the last label.
		if (raceData.lastDop < 1.5) return getResources().getString(R.string.SehrGut);
		if (raceData.lastDop < 2.5) return getResources().getString(R.string.Gut);
		if (raceData.lastDop < 6) return getResources().getString(R.string.Schlecht);
		return getResources().getString(R.string.Unbrauchbar);
	}

	/**
	 * One accelerometer reading and its wall-clock time, kept in the listener's half-second
	 * window.
	 */
	class GForceSample {
	    double value;
	    long timestamp;
    }

}
