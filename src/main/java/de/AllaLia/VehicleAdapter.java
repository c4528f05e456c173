/*
 * Feeds a list of vehicles to a ListView, one row per vehicle, showing its name and its make and
 * model and reusing recycled row views. The adapter reads the caller's list directly, so the owner
 * must call notifyDataSetChanged after changing it.
 */
package de.AllaLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class VehicleAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Vehicle> vehicles;
	private Context context;

	public VehicleAdapter(Context context, List<Vehicle> vehicles)
	{
		this.context = context;
		this.vehicles = vehicles;
	}

	@Override
	public int getCount()
	{
		return vehicles.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return vehicles.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// The id is the list position, not Vehicle.id; callers look up the database id from the
		// vehicle itself.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Vehicle vehicle = vehicles.get(position);

		// Only new rows are inflated, but both texts are set every time, so reused rows never show
		// stale values.
		if (convertView == null)
		{
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.fahrzeugrow, null);
		}
		TextView tvName = convertView.findViewById(R.id.tvName);
		tvName.setText(vehicle.name);

		TextView tvFahrzeug = convertView.findViewById(R.id.tvFahrzeug);
		tvFahrzeug.setText(vehicle.makeAndModel);

		return convertView;

	}

	@Override
	public void onClick(View v)
	{
	}
}
