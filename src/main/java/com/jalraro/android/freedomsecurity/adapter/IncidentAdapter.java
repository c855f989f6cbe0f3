/*
 * ArrayAdapter that lists Incident objects as rows of sender, subject and body text, reusing row
 * views the list passes in.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Incident;

import java.util.List;

public class IncidentAdapter extends ArrayAdapter<Incident> {

	public IncidentAdapter(Context context) {
		super(context, R.layout.adapter_incident_row);
	}

	/**
	 * A null list leaves the current rows as they are, an empty one clears them, and the adds are
	 * batched into one change notice.
	 */
	public void update(List<Incident> listElements) {
		if (listElements != null) {
			setNotifyOnChange(false);
			clear();
			for (Incident element : listElements) {
				add(element);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Each bind sets all three texts, replacing whatever a recycled row showed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_incident_row, null);
		}

		Incident incident = getItem(position);

		TextView senderTextView = (TextView) v
				.findViewById(R.id.incident_txt_sender);
		TextView subjectTextView = (TextView) v
				.findViewById(R.id.incident_txt_subject);
		TextView bodyTextView = (TextView) v
				.findViewById(R.id.incident_txt_body);

		senderTextView.setText(incident.getSender());
		subjectTextView.setText(incident.getSubject());
		bodyTextView.setText(incident.getBody());

		return v;
	}
}
