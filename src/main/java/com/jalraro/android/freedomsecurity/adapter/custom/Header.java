/*
 * Supplies the drawer's section header row, inflated from the header layout, or reused from
 * convertView when the list offers one.
 */
package com.jalraro.android.freedomsecurity.adapter.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.DrawerAdapter;
import com.jalraro.android.freedomsecurity.adapter.listener.DrawerItem;

/**
 * Drawer section header that shows only its title; the adapter keeps it from being clicked.
 */
public class Header implements DrawerItem {

    private final String title;

    public Header(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        // DrawerAdapter.isEnabled checks for this ordinal to disable the row.
        return DrawerAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if(convertView == null){
            view = inflater.inflate(R.layout.adapter_drawer_header, null);
        } else{
            view = convertView;
        }

        // The title is set on every call, because a recycled view may still show another header's
        // text.
        TextView text = (TextView) view.findViewById(R.id.drawer_header_text);
        text.setText(title);
        return view;
    }
}
