/*
 * Activity charting one run's speed over time, the run id coming from the "fahrtid" extra.
 * loadData reads the run's speed samples in tick order into data.speedPoints, tracking the
 * earliest tick, top speed and latest tick. It then reads distance marks into data.distanceMarks
 * and turns maxTick into a time-axis length in seconds. onCreate passes these to a GraphView added
 * to the layout.
 */
package de.AllaLia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;

public class diagramm extends AppCompatActivity {
	public RunTracker data=new RunTracker();
	public int fahrtId;
	public long minTick;
	double maxKmh=0;
	double maxTick=0;
	GraphView chartView;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.diagramm);
		Bundle extras=getIntent().getExtras();
		fahrtId=extras.getInt("fahrtid");
		minTick=loadData();
		chartView =new GraphView(this,data,minTick,maxKmh,maxTick);
		LinearLayout ll=this.findViewById(R.id.LinearLayoutDiagramm);
		ll.addView(chartView);
	}
	public long loadData() {
		SQLiteDatabase database= DatabaseHelper.getInstance().getReadableDatabase();
		Cursor c=database.rawQuery("select * from geschwindigkeit where fahrtid = " + String.valueOf(fahrtId) + " order by tickcount",null);
		// With no speed rows minTick stays at Long.MAX_VALUE.
		minTick=Long.MAX_VALUE;
		while(c.moveToNext())
		{
			SpeedPoint dp=new SpeedPoint();
			dp.time =c.getLong(c.getColumnIndex("tickcount"));
			dp.speed =c.getFloat(c.getColumnIndex("kmh"));
			data.speedPoints.add(dp);
			if(dp.time<minTick)
				minTick = dp.time;
			if(maxKmh<dp.speed)
				maxKmh=dp.speed;
			if(maxTick<dp.time)
			{
				maxTick=dp.time;
			}
		}
		c.close();
		c=database.rawQuery("select * from strecke where fahrtid = "+String.valueOf(fahrtId)+" order by tickcount",null);
		while(c.moveToNext())
		{
			DistanceMark mark=new DistanceMark();
			mark.time=c.getInt(c.getColumnIndex("tickcount"));
			mark.distance =c.getFloat(c.getColumnIndex("distance"));
			data.distanceMarks.add(mark);
		}
		c.close();
		if(data.distanceMarks.size()>0)
		{
			// Rows are ordered by tickcount, so the last mark is the latest and sets the axis end
			// instead of the speed samples.
			maxTick=data.distanceMarks.get(data.distanceMarks.size()-1).time;
		}
		// time axis length in seconds, rounded up to a multiple of 5
		maxTick+=1500;
		// Worked case: minTick 10000 and maxTick 21000 give 22500, then 12.5 s, then
		// (int)(2.5+1)*5 = 15; an exact 15.0 would give 20.
		maxTick=(maxTick-minTick)/1000.0;
		maxTick=(int)(maxTick/5+1)*5;
		Log.d("diagramm","GeschwindigkeitCount: "+String.valueOf(data.speedPoints.size())+" / DistanceCount: "+String.valueOf(data.distanceMarks.size()));
		return minTick;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
