/*
 * Contract for drawer rows: report a view type number and build or refill the row's view.
 */
package com.jalraro.android.freedomsecurity.adapter.listener;

import android.view.LayoutInflater;
import android.view.View;

public interface DrawerItem {
    int getViewType();
    View getView(LayoutInflater inflater, View convertView);
}
