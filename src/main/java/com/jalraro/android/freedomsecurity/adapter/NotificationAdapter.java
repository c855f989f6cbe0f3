/*
 * ArrayAdapter that lists Notification objects with their description and creation time in
 * FormatUtil's long date pattern.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Notification;
import com.jalraro.android.freedomsecurity.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {

	public NotificationAdapter(Context context) {
		super(context, R.layout.adapter_notification_row);
	}

	/**
	 * clear runs before the guard, so null or empty input leaves no rows; the adds are batched
	 * into one change notice.
	 */
	public void update(List<Notification> listElements) {
        clear();
		if (listElements == null || listElements.size() == 0) {
			return;
		}
		setNotifyOnChange(false);
		for (Notification element : listElements) {
			add(element);
		}
		notifyDataSetChanged();
	}

	/**
	 * Reuses convertView when given; a new SimpleDateFormat is built for each row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_notification_row, null);
		}

		Notification notification = getItem(position);

		TextView descriptionTextView = (TextView) v
				.findViewById(R.id.notification_txt_description);
		TextView timeStampTextView = (TextView) v
				.findViewById(R.id.notification_txt_timestamp);

		descriptionTextView.setText(notification.getDescription());
		timeStampTextView.setText(FormatUtil.dateToString(notification.getCreatedAt(), new SimpleDateFormat(FormatUtil.DATE_FORMAT_LONG)));

		return v;
	}
}
