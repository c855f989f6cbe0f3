/*
 * Adapts a list of DrawerItem objects to the navigation drawer. Each item reports its own row type
 * and builds its own view. Rows whose type is the header ordinal are disabled, so they cannot be
 * selected.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalraro.android.freedomsecurity.adapter.listener.DrawerItem;

import java.util.List;

/**
 * Drawer rows; each item makes its own view, and headers can't be clicked.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Row types; an item's getViewType returns one of these ordinals.
	 */
	public enum RowType {
		PROPERTY_ITEM,
		ACTION_ITEM,
		HEADER_ITEM
	}

	private final LayoutInflater mInflater;

	public DrawerAdapter(Context context, List<DrawerItem> items) {
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// There is one view type per RowType constant, so the list only recycles a row into a row
		// of the same type. Adding a constant raises this count with no other change.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(mInflater, convertView);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The comparison is by ordinal, so it holds only while Header returns
		// HEADER_ITEM.ordinal() from getViewType.
		return getItemViewType(position) != RowType.HEADER_ITEM.ordinal();
	}
}
