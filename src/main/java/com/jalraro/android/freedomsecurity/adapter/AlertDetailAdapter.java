/*
 * ArrayAdapter that lists the Message objects of one alert with sender name, creation time, body
 * and an optional attached image. update swaps in a whole list. getView binds a message into a
 * reused or new row and starts a background image load when the message has an image link.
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
import com.jalraro.android.freedomsecurity.entity.Message;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.jalraro.android.freedomsecurity.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class AlertDetailAdapter extends ArrayAdapter<Message> {

	public AlertDetailAdapter(Context context) {
		super(context, R.layout.adapter_alert_detail_row);
	}

	/**
	 * A null list keeps the current rows and an empty one clears them; notification is off during
	 * the adds, so listeners hear one change.
	 */
	public void update(List<Message> listElements) {
		if (listElements != null) {
			setNotifyOnChange(false);
			clear();
			for (Message element : listElements) {
				add(element);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * A recycled row is reused as it is, so every text and the image visibility are set again on
	 * each call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_alert_detail_row, null);
		}

		Message message = getItem(position);

		ImageView attachmentImage = (ImageView) v.findViewById(R.id.alert_detail_img_attachment);
		TextView senderTextView = (TextView) v.findViewById(R.id.alert_detail_txt_sender);
		TextView timeStampTextView = (TextView) v.findViewById(R.id.alert_detail_txt_timestamp);
		TextView bodyTextView = (TextView) v.findViewById(R.id.alert_detail_txt_body);

		senderTextView.setText(message.getSenderName());
		timeStampTextView.setText(FormatUtil.dateToString(message.getCreatedAt(), new SimpleDateFormat(FormatUtil.DATE_FORMAT_TIME)));
		bodyTextView.setText(message.getBody());

		String imageLink = message.getImageLink();
		// A null or empty link hides the image and removes its space; a reused row shows it again.
		if (imageLink != null && imageLink.length() != 0) {
			attachmentImage.setVisibility(View.VISIBLE);
			// The load target is twice the view's current size, e.g. a 100x60 view asks for
			// 200x120; a row not yet laid out reports 0 for both.
			BitmapUtil.BitmapStreamWorkerTask task = new BitmapUtil.BitmapStreamWorkerTask(attachmentImage, attachmentImage.getWidth() * 2, attachmentImage.getHeight() * 2);
			task.execute(imageLink);
		} else {
			attachmentImage.setVisibility(View.GONE);
		}

		return v;
	}
}
