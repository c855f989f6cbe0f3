/*
 * ArrayAdapter that shows Conversation objects as alert rows with sender, update time, subject,
 * body and an attachment marker. update swaps in a whole list, and getView binds one item into a
 * reused or newly inflated row.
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
import com.jalraro.android.freedomsecurity.entity.Conversation;
import com.jalraro.android.freedomsecurity.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class AlertAdapter extends ArrayAdapter<Conversation> {

	public AlertAdapter(Context context) {
		super(context, R.layout.adapter_alert_row);
	}

	/**
	 * A null list keeps the current rows and an empty one clears them. Notification is off while
	 * adding, so observers get one notifyDataSetChanged, which also turns automatic notification
	 * back on.
	 */
	public void update(List<Conversation> listElements) {
		if (listElements != null) {
			setNotifyOnChange(false);
			clear();
			for (Conversation element : listElements) {
				add(element);
			}
			notifyDataSetChanged();
		}
	}


	/**
	 * convertView is reused when given, so every field below is set on each call to overwrite the
	 * previous item's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_alert_row, null);
		}

		Conversation conversation = getItem(position);

		ImageView attachmentImage = (ImageView) v
				.findViewById(R.id.alert_img_attachment);
		TextView senderTextView = (TextView) v
				.findViewById(R.id.alert_txt_sender);
		TextView timeStampTextView = (TextView) v
				.findViewById(R.id.alert_txt_timestamp);
		TextView subjectTextView = (TextView) v
				.findViewById(R.id.alert_txt_subject);
		TextView bodyTextView = (TextView) v.findViewById(R.id.alert_txt_body);

		senderTextView.setText(conversation.getSender());
		timeStampTextView.setText(FormatUtil.dateToString(conversation.getUpdatedAt(), new SimpleDateFormat(FormatUtil.DATE_FORMAT_COMMENT)));
		subjectTextView.setText(conversation.getSubject());
		bodyTextView.setText(conversation.getBody());

		// INVISIBLE keeps the icon's space so rows line up. Both branches are set because a
		// recycled row may carry the other state.
		if (!conversation.isHasImage()) {
			attachmentImage.setVisibility(View.INVISIBLE);
		}
		else {
			attachmentImage.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
