/*
 * Activity showing the stored results of one run, whose id comes from the "ID" extra, together
 * with its vehicle row. onCreate fills the result TextViews through the show helpers, which also
 * keep each raw column value in values keyed by column name. upload later reads those values
 * through formatValue, so it depends on onCreate having run. It loads the speed samples through a
 * diagramm object and posts a form on a background thread. The server's reply goes back through a
 * Handler either to a message dialog or to shareFacebook with the returned run id.
 */
package de.AllaLia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class auswertung extends AppCompatActivity {
	int fahrtId, fahrzeugId, ps;
	String typ, marke, ort, plz,ownerName, startDatum;
	/**
	 * Raw column values by column name; speeds are stored before any mph conversion, so uploads
	 * always carry km/h figures.
	 */
	Hashtable<String,Float> values;
	/**
	 * Falls back to startDatum when the vehicle row has no CreateTime.
	 */
	String carCreateTime;
	/**
	 * Kept so onDestroy can dismiss a still-open confirmation dialog.
	 */
	AlertDialog deleteDialog;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.auswertung);
		values=new Hashtable<>();
		Bundle extras=getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is missing, and that id is then used in the query
		// below.
		fahrtId=extras.getInt("ID");
		SQLiteDatabase database= DatabaseHelper.getInstance().getReadableDatabase();
		Cursor c=database.rawQuery("select * from Fahrt where id = " + String.valueOf(fahrtId), null);
		if(c.moveToFirst())
		{
			// The eighth-mile line passes showDemo false, so it stays readable in the free version
			// while the other lines show demo text.
			showTimeAndSpeed(c, "achtelmeilesek", "achtelmeilekmh", R.id.textView8meile,false);
			showTimeAndSpeed(c,"viertelmeilesek","viertelmeilekmh",R.id.TextView4meile,true);
			showTimeAndSpeed(c,"einkmsek","einkmkmh",R.id.TextView1km,true);
			showTime(c,"kmh100",R.id.TextView0100,false);
			showTime(c,"kmh160",R.id.TextView0160,true);
			showTime(c,"kmh200",R.id.TextView0200,true);
			showTime(c,"kmh250",R.id.TextView0250,true);
			showTime(c,"kmh300",R.id.TextView0300,true);
			showG(c, "maxg", R.id.TextViewMaxGForce);
			// With imperial units the same five TextViews are refilled from the mph columns and
			// relabelled; those mph values land in values under their own keys, so the upload
			// still sends the kmh columns.
			if (!Einstellungen.getUseMetricUnits()) {
				showTime(c,"mph60",R.id.TextView0100,false);
				((TextView)this.findViewById(R.id.TextViewnull100kmh)).setText(R.string.null60mph);
				showTime(c,"mph100",R.id.TextView0160,true);
				((TextView)this.findViewById(R.id.TextViewnull160kmh)).setText(R.string.null100mph);
				showTime(c,"mph120",R.id.TextView0200,true);
				((TextView)this.findViewById(R.id.TextViewnull200kmh)).setText(R.string.null120mph);
				showTime(c,"mph160",R.id.TextView0250,true);	
				((TextView)this.findViewById(R.id.TextViewnull250kmh)).setText(R.string.null160mph);
				showTime(c,"mph180",R.id.TextView0300,true);
				((TextView)this.findViewById(R.id.TextViewnull300kmh)).setText(R.string.null180mph);
			}
			showSpeed(c,"vmax",R.id.TextViewVMAX);
			// The stored text is re-emitted with seconds through dateTimeFormat; on a parse
			// failure startDatum stays null.
			String strDate=c.getString(c.getColumnIndex("Datum"));
			try{
				Date d = ArchiveAdapter.dateParser.parse(strDate);
				strDate=dateTimeFormat.format(d);
				startDatum=strDate;
			} catch (ParseException e) {
				e.printStackTrace();
				if(strDate!=null)
					Crashlytics.log("TempDatum:" + strDate);
				Crashlytics.logException(e);
			}
			// If no Fahrt row matches, fahrzeugId keeps 0 and the vehicle fields below stay null
			// unless a fahrzeug row with id 0 exists.
			fahrzeugId=c.getInt(c.getColumnIndex("fahrzeugid"));
		}
		c.close();
		c=database.rawQuery("select * from fahrzeug where id = " + String.valueOf(fahrzeugId),null);
		if(c.moveToFirst())
		{
			ps=c.getInt(c.getColumnIndex("PS"));
			typ=c.getString(c.getColumnIndex("Typ"));
			marke=c.getString(c.getColumnIndex("Marke"));
			ort=c.getString(c.getColumnIndex("Ort"));
			plz=c.getString(c.getColumnIndex("PLZ"));
			ownerName=c.getString(c.getColumnIndex("Name"));
			carCreateTime = c.getString(c.getColumnIndex("CreateTime"));
            if(carCreateTime==null)
				carCreateTime=startDatum;
		}
		c.close();
	}

	protected void onDestroy() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		super.onDestroy();
	}


	/**
	 * Sharing waits for the upload: upload calls shareFacebook with the id from the server's
	 * reply.
	 */
	public void OnBtnFacebook(View v) {
		try {
			GlobalApp.logMessage("OnBtnFacebook");
			upload(true,this);
		} catch (Exception e) {
			GlobalApp.logError("auswertung:OnBtnFacebook ", e);
		}
	}
	/**
	 * An empty id, for example when the reply had no "id=" line, skips sharing entirely; "-1"
	 * shares the site root instead of a run page.
	 */
	void shareFacebook(String fahrtId) {
		if (fahrtId.length() > 0) {
			try {
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Facebook");
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "FB");
				// Logs a share event to Firebase Analytics before any dialog is shown.
				GlobalApp.analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

				GlobalApp.logMessage("OnButtonFacebook");
				CallbackManager callbackManager = CallbackManager.Factory.create();
				ShareDialog shareDialog = new ShareDialog(this);
				String sprache = Locale.getDefault().getLanguage();
				String url;
				if (fahrtId.equals("-1"))
					url = "https://runboard.example";
				else
					url = "https://runboard.example/fahrt.php?f=" + fahrtId;
				// The dialog is shown only when the Facebook SDK reports it can show link content.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					GlobalApp.logSelectContent("SHARE", "FacebookFahrt");
					ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
					if (shareDialog != null)
						shareDialog.show(linkContent);
				}
			} catch (Exception e) {
				GlobalApp.logError("OnBtnFacebook ", e);
			}
		}
	}


	/**
	 * Asks for confirmation first; the Ja button deletes only the Fahrt row for this id and closes
	 * the activity, and Nein just closes the dialog.
	 */
	public void OnBtnDelete(View v) {
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setMessage(R.string.FahrtLoeschen);
		b.setPositiveButton(R.string.Ja, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SQLiteDatabase database= DatabaseHelper.getInstance().getWritableDatabase();
				database.execSQL("delete from fahrt where id = " + String.valueOf(fahrtId));
				auswertung.this.finish();
			}
		});
		b.setNegativeButton(R.string.Nein,null);
		deleteDialog =b.create();
		deleteDialog.show();
	}
	/**
	 * A stored 0 shows as "-"; with showDemo in the free version the demo text replaces both, but
	 * the value is still recorded for upload.
	 */
	void showTime(Cursor c,String colname, int TextId,boolean showDemo) {
		float v=c.getFloat(c.getColumnIndex(colname));
		String value=String.format("%.01f", v)+"s";
		((TextView)this.findViewById(TextId)).setText(showDemo&&GlobalApp.freeVersion?"DEMO !!!!":(v==0?"-":value));
		values.put(colname, v);
	}
	void showSpeed(Cursor c,String colname, int TextId) {
		float v=c.getFloat(c.getColumnIndex(colname));
		// values keeps the stored km/h figure for upload.
		values.put(colname, v);
		if(!Einstellungen.getUseMetricUnits())
		{
			// Converts km/h to mph, for example 100 km/h becomes about 62.1 mph.
			v=(float)(v/1.609344);
		}
		String value=String.format("%.01f",v);
		if(Einstellungen.getUseMetricUnits())
			value+="km/h";
		else
			value+="mph";
		((TextView)this.findViewById(TextId)).setText(v==0?"-":value);
	}
	/**
	 * Shows the peak g figure to one decimal, or "-" when it is 0, and records the raw value.
	 */
	void showG(Cursor c,String colname, int TextId) {
		float v=c.getFloat(c.getColumnIndex(colname));
		String value=String.format("%.01f", v)+"g";
		((TextView)this.findViewById(TextId)).setText(v==0?"-":value);
		values.put(colname, v);
	}

	/**
	 * Time and speed go in one TextView, for example 11.2 s and 120 km/h as "11.2s @ 120.0km/h"; a
	 * 0 time shows "-", and the demo text overrides both.
	 */
	void showTimeAndSpeed(Cursor c, String colnameTime, String colnameSpeed, int TextId,boolean showDemo) {
		float v=c.getFloat(c.getColumnIndex(colnameTime));
		String value=String.format("%.01f", v)+"s";
		float k=c.getFloat(c.getColumnIndex(colnameSpeed));
		values.put(colnameSpeed,k);
		if(!Einstellungen.getUseMetricUnits())
		{
			k=(float)(k/1.609344);
		}
		value+=" @ ";
		value+=String.format("%.01f", k);
		if(Einstellungen.getUseMetricUnits())
			value+="km/h";
		else
			value+="mph";
		String s=v==0?"-":value;
		if(showDemo&&GlobalApp.freeVersion)
			s="DEMO!!!";
		((TextView)this.findViewById(TextId)).setText(s);
		values.put(colnameTime, v);
	}


	/**
	 * Request code 99 lets onActivityResult offer the rating dialog once the chart is closed.
	 */
	public void OnBtnDiagramm(View v) {
		try {
			GlobalApp.logSelectContent("DIALOG", "Diagramm");
			Intent i = new Intent(this,diagramm.class);
			i.putExtra("fahrtid",this.fahrtId);
			this.startActivityForResult(i,99);
		} catch (Exception e) {
			GlobalApp.logError("auswertung:OnBtnDiagramm ", e);
		}
	}
	/**
	 * Turns a locale comma into a dot, so 12.34 is sent as "12.3" in any locale.
	 */
	public String formatValue(String key) {
		return String.format("%.01f", values.get(key)).replace(',', '.');
	}
	static public final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * Gives startDatum its seconds-precision text for display and upload.
	 */
	static public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public void OnBtnUpload(View v) {
		GlobalApp.logMessage("OnBtnUpload");
		upload(false,this);
	}

	/**
	 * Set on the worker thread and read by the runnable it posts back; it is cleared at the start
	 * of each upload.
	 */
	String uploadError="";

	/**
	 * The dialog for the server's answer or the upload error; OK only closes it.
	 */
	void showMessage(Context context, String message) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setMessage(message);
		alert.setButton("OK", (DialogInterface.OnClickListener) null);
		alert.show();
	}

	/**
	 * A plain diagramm instance is used here only for loadData, which needs just fahrtId and fills
	 * data and minTick.
	 */
	public void upload(final boolean shareFacebook, final Context context) {
		uploadError="";
		diagramm dia=new diagramm();
		dia.fahrtId=fahrtId;
		dia.loadData();
		final RunTracker data= dia.data;
		try {
			// Einstellungen.getServer supplies the base URL, with the given default; the form is
			// posted to its add.php path.
			URL url = new URL(Einstellungen.getServer("https://runboard.example") + "/add.php");
			// openConnection opens no network link yet; the request is sent on the worker thread
			// below.
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			final Uri.Builder builder=new Uri.Builder();
			// speed samples as "tickOffset-kmh" pairs separated by '!'
			String speed="";
			for(int i=0;i<data.speedPoints.size();i++)
			{
				SpeedPoint dp=data.speedPoints.get(i);
				// Ticks are offsets from the earliest sample, so a sample at 15300 with minTick
				// 15000 and 42.5 km/h becomes "300-42.50".
				long tick=dp.time-dia.minTick;
				if(i>0)
					speed+="!";
				speed+= String.valueOf(tick)+ '-';
				speed += String.format("%.02f", dp.speed).replace(',', '.');
			}
			String deviceId=
					GlobalApp.getAndroidId();
			String version="AND";
			try {
				// On a lookup failure the version stays "AND".
				PackageInfo pInfo = GlobalApp.appContext.getPackageManager().getPackageInfo("de.AllaLia", 0);
				version = "And " + pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				GlobalApp.logError("MainFrame:OnBtnStart ", e);
			}
			builder.appendQueryParameter("deviceid", deviceId);
			builder.appendQueryParameter("geschwindigkeit", speed);
			builder.appendQueryParameter("CarCreateTime", carCreateTime);
			builder.appendQueryParameter("Besitzername", ownerName);
			builder.appendQueryParameter("Ort", ort);
			builder.appendQueryParameter("PLZ", plz);
			builder.appendQueryParameter("Hersteller", marke);
			builder.appendQueryParameter("Typ", typ);
			builder.appendQueryParameter("PS", String.valueOf(ps));
			builder.appendQueryParameter("StartDatum", startDatum);
			builder.appendQueryParameter("g100", formatValue("kmh100"));
			builder.appendQueryParameter("g160", formatValue("kmh160"));
			builder.appendQueryParameter("g200", formatValue("kmh200"));
			builder.appendQueryParameter("g250", formatValue("kmh250"));
			builder.appendQueryParameter("g300", formatValue("kmh300"));
			builder.appendQueryParameter("maxdop", "0");
			builder.appendQueryParameter("ddop", "0");
			builder.appendQueryParameter("achtelmeile", formatValue("achtelmeilesek"));
			builder.appendQueryParameter("viertelmeile", formatValue("viertelmeilesek"));
			builder.appendQueryParameter("einkm", formatValue("einkmsek"));
			builder.appendQueryParameter("achtelmeile_kmh", formatValue("achtelmeilekmh"));
			builder.appendQueryParameter("viertelmeile_kmh", formatValue("viertelmeilekmh"));
			builder.appendQueryParameter("einkm_kmh", formatValue("einkmkmh"));
			builder.appendQueryParameter("VMAX", formatValue("vmax"));
			builder.appendQueryParameter("email", "");
			builder.appendQueryParameter("version", version);
			builder.appendQueryParameter("owner", "");
			builder.appendQueryParameter("getid", "1");
			try {
				builder.appendQueryParameter("devicename", Build.MANUFACTURER);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try {
				builder.appendQueryParameter("oem", Build.MODEL);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			String language="";
			try {
				language = Locale.getDefault().getLanguage();
			}
			catch(Exception ex)
			{

			}
			builder.appendQueryParameter("language", language);
			// Created on the calling UI thread, so runnables posted from the worker run there.
			final Handler handler = new Handler();
			Thread thread = new Thread() {
				@Override
				public void run() {
					String id="";
					BufferedReader reader=null;
					try {
						final OutputStream os = connection.getOutputStream();
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
						// The encoded form is written as the POST body.
						writer.write(builder.build().getEncodedQuery());

						writer.flush();
						writer.close();
						os.close();
						connection.connect();
						final StringBuffer stringBuffer = new StringBuffer("");
						System.out.println("Response Code: "+ connection.getResponseCode());

						reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
						final String LS = System.getProperty("line.separator");
						String line;
						// the server reports the new run id in a line "id=<id>"
						while ((line = reader.readLine()) != null) {
							if(line.startsWith("id=")) {
								// Everything after "id=" is the id; every other line goes into the
								// text shown to the user.
								id=line.substring(3);
							}
							else
							stringBuffer.append(line + LS);
						}
						reader.close();
						final String response = stringBuffer.toString();
						System.out.println(response);
						final String tempId=id;
						// Dialogs must be shown on the UI thread, hence the post through handler.
						handler.post(new Runnable() {

							public void run() {
								if (shareFacebook) {
									shareFacebook(tempId);
								} else {
									showMessage(context, response);
								}
							}
						});
					} catch (UnknownHostException e) {
						// UnknownHostException is caught before the general IOException, so it
						// skips the extra Crashlytics.log call.
						e.printStackTrace();
						uploadError=e.getMessage();
						Crashlytics.logException(e);
					} catch (IOException e) {
						e.printStackTrace();
						uploadError=e.getMessage();
						Crashlytics.log(e.getMessage());
						Crashlytics.logException(e);
					}
					finally
					{
						// The reader was already closed after a successful read; closing it again
						// here covers a failure part way through.
						if(reader!=null)
							try {
								reader.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						// A failed upload or share shows its error in place of the server's answer.
						if (!"".equals(uploadError)) handler.post(new Runnable() {
							public void run() {
								showMessage(context, uploadError);
							}
						});
					}
				}
			};
			// The network work runs on this thread; upload returns right away.
			thread.start();

		} catch (MalformedURLException e1) {
			// Failures while building the connection return silently without a message.
			e1.printStackTrace();
			return;
		} catch (ProtocolException e2) {
			e2.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Only the return from the diagram screen, request code 99, may trigger the rating dialog.
	 */
	protected void onActivityResult(int requestCode, int resultCode,	Intent data) {
		if (requestCode==99) {
		AppRater.showRateDialogIfDue(this);
		}
	}

}
