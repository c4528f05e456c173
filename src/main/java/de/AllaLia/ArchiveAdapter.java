/*
 * Binds a list of ArchiveRow entries to recycled list rows. Each row's stored date text is parsed
 * with dateParser and shown in the locale's short date-time style. Time and speed are shown to one
 * decimal, with speed turned into mph when Einstellungen has metric units off. In landscape the
 * speed joins the time line; in portrait it fills its own TextView.
 */
package de.AllaLia;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArchiveAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<ArchiveRow> rows;
	/**
	 * Public so auswertung parses the Datum column with it too; input text must begin with this
	 * pattern or parse throws ParseException.
	 */
	public static final SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public ArchiveAdapter(Context context, List<ArchiveRow> rows) {
		this.context = context;
		this.rows = rows;
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}
	static final DateFormat displayFormat=SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,SimpleDateFormat.SHORT);
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchiveRow entry = rows.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.archivrow, null);
		}
		TextView tv = convertView.findViewById(R.id.tvDatum);
		String strDate=entry.date;
		// Starts as the current time, so a date that fails to parse still shows the current time
		// instead of nothing.
		Date d=new Date();
		try {
			d = dateParser.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.log("datum:"+strDate);
			Crashlytics.logException(e);
		}
		tv.setText(displayFormat.format(d));
		tv=convertView.findViewById(R.id.tvSek);
		TextView tvkmh=convertView.findViewById(R.id.tvKmh);
		// The default locale picks the decimal separator, so 12.34 may become "12.3s" or "12,3s".
		String content=String.format("%.01f", entry.seconds)+"s";
		String speedText="";
		// Miles conversion divides by 1.609344, so 160.9 km/h shows as "100.0 mph".
		if(Einstellungen.getUseMetricUnits())
			speedText=String.format("%.01f", entry.kmh)+" km/h";
		else
			speedText=String.format("%.01f", entry.kmh/1.609344)+" mph";
		// landscape shows time and speed on one line
		if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			content+=" @ "+speedText;
			tvkmh.setVisibility(View.GONE);
		}
		else
		{
			tvkmh.setText("@ "+speedText);
			tvkmh.setVisibility(View.VISIBLE);
		}
		tv.setText(content);
		return convertView;
	}

	public void onClick(View v) {
	}
}
