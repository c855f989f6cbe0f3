/*
 * ArrayAdapter that lists Stop objects with a name, a status line, a checkbox and a details icon.
 * The status line and checkbox depend on whether the stop has a scan time. Tapping the icon opens
 * StopDetailActivity with the stop's name, location description and photo URL as extras.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Stop;
import com.jalraro.android.freedomsecurity.ui.StopDetailActivity;
import com.jalraro.android.freedomsecurity.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class StopAdapter extends ArrayAdapter<Stop> {

	public StopAdapter(Context context) {
		super(context, R.layout.adapter_stop_row);
	}

	/**
	 * Clears first, so null or empty input leaves no rows; the adds are batched into one change
	 * notice.
	 */
	public void update(List<Stop> listElements) {
        clear();
        if (listElements == null || listElements.size() == 0) {
			return;
		}
		setNotifyOnChange(false);
		for (Stop element : listElements) {
            add(element);
		}
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_stop_row, null);
		}
		// final so the click listener below can capture it.
		final Stop stop = getItem(position);

		TextView nameTextView = (TextView) v.findViewById(R.id.stop_txt_name);
		TextView stateTextView = (TextView) v.findViewById(R.id.stop_txt_status);
		ImageView detailImageView = (ImageView) v.findViewById(R.id.stop_img_details);
		ImageView stateImageView = (ImageView) v.findViewById(R.id.stop_img_chk);

		// A new listener is set on every bind and replaces the old one, so a recycled row opens
		// the stop it now shows.
		detailImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),StopDetailActivity.class);
				// Needed because the activity is started through a view's context, which may not
				// be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(StopDetailActivity.STOP_NAME, stop.getName());
				intent.putExtra(StopDetailActivity.STOP_LOCATION_DESCRIPTION, stop.getLocationDescription());
				intent.putExtra(StopDetailActivity.STOP_IMAGE_URL, stop.getPhotoURL());
				v.getContext().startActivity(intent);
			}
		});


		nameTextView.setText(stop.getName());
		stateTextView.setText(stop.getState().getText());
        // When there is a scan time, it overwrites the state text set just above. A scanned stop
        // shows its formatted scan time and a checked box instead of its state label.
        if (stop.getScanned() != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(FormatUtil.DATE_FORMAT_LONG);
			String formatedDate = FormatUtil.dateToString(stop.getScanned(), formatter);
			stateTextView.setText(formatedDate);
			stateImageView.setImageResource(R.drawable.checkbox_on);
		} else {
			stateImageView.setImageResource(R.drawable.checkbox_off);
		}

		return v;
	}
}
