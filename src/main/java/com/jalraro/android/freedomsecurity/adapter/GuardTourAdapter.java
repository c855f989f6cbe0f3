/*
 * ArrayAdapter that lists GuardTour objects with name, state text and a checkbox image that is
 * checked only for completed tours.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.GuardTour;

import java.util.List;

public class GuardTourAdapter extends ArrayAdapter<GuardTour> {

	public GuardTourAdapter(Context context) {
		super(context, R.layout.adapter_guard_tour_row);
	}

	/**
	 * Clears first, so null or empty input leaves the list empty; the adds then fire one change
	 * notice.
	 */
	public void update(List<GuardTour> listElements) {
        clear();
        if (listElements == null || listElements.size() == 0) {
			return;
		}
		setNotifyOnChange(false);
		for (GuardTour element : listElements) {
			add(element);
		}
		notifyDataSetChanged();
	}

	/**
	 * Reuses convertView when given; the child views are looked up again on each bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_guard_tour_row, null);
		}

		GuardTour guardTour = getItem(position);

		TextView nameTextView = (TextView) v
				.findViewById(R.id.guard_tour_txt_name);
		TextView stateTextView = (TextView) v
				.findViewById(R.id.guard_tour_txt_status);
		ImageView stateImageView = (ImageView) v
				.findViewById(R.id.guard_tour_img_chk);

		nameTextView.setText(guardTour.getName());
		stateTextView.setText(guardTour.getState().getText());

		// Only GuardTourStateCompleted shows checkbox_on and every other state shows checkbox_off.
		// Both branches set the image, so a recycled row never keeps a stale one.
		if (guardTour.getState().equals(
				GuardTour.GuardTourState.GuardTourStateCompleted)) {
			stateImageView.setImageResource(R.drawable.checkbox_on);
		} else {
			stateImageView.setImageResource(R.drawable.checkbox_off);
		}

		return v;
	}
}
