/*
 * ArrayAdapter that shows Comment objects with sender, body and creation time, reusing row views
 * when the list passes one in.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Comment;
import com.jalraro.android.freedomsecurity.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {

	public CommentAdapter(Context context) {
		super(context, R.layout.adapter_comment_row);
	}

	/**
	 * A null list leaves the rows untouched and an empty one clears them; the adds are batched
	 * into one change notice.
	 */
	public void update(List<Comment> listElements) {
		if (listElements != null) {
			setNotifyOnChange(false);
			clear();
			for (Comment element : listElements) {
				add(element);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * All three text fields are set on each call because the row may be reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_comment_row, null);
		}

		Comment comment = getItem(position);

		TextView senderTextView = (TextView) v
				.findViewById(R.id.comment_txt_sender);
		TextView bodyTextView = (TextView) v.findViewById(R.id.comment_txt_body);
		TextView timeStampTextView = (TextView) v
				.findViewById(R.id.comment_txt_timestamp);

		senderTextView.setText(comment.getSender());
		bodyTextView.setText(comment.getBody());
		// A missing creation time gives an empty string, which also wipes the timestamp a recycled
		// row showed for its previous comment.
		timeStampTextView.setText(
                comment.getCreatedAt()!=null ? FormatUtil.dateToString(comment.getCreatedAt(), new SimpleDateFormat(FormatUtil.DATE_FORMAT_COMMENT)) : "");

		return v;
	}
}
