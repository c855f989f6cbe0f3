/*
 * A drawer list row that shows a text label and carries an ActionItemIntent value; getViewType
 * reports the ACTION_ITEM row type from DrawerAdapter, and getView fills the label into a reused
 * or newly inflated row.
 */
package com.jalraro.android.freedomsecurity.adapter.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.DrawerAdapter;
import com.jalraro.android.freedomsecurity.adapter.listener.DrawerItem;

public class ActionItem implements DrawerItem {

    public enum ActionItemIntent{
        LOGOUT,
        ALERTS,
        NOTIFICATIONS;
    }

    private ActionItemIntent actionIntent;

    public ActionItem(String name, ActionItemIntent actionIntent) {
        this.name = name;
        this.actionIntent = actionIntent;
    }

    private final String name;

    @Override
    public int getViewType() {
        return DrawerAdapter.RowType.ACTION_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // A passed convertView is reused as is, so it must contain a drawer_text view, or
        // findViewById returns null and setText fails.
        if(convertView == null){
            view = inflater.inflate(R.layout.adapter_drawer_list_item, null);
        } else{
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(R.id.drawer_text);
        text.setText(name);
        return view;
    }

    public ActionItemIntent getActionIntent() {
        return actionIntent;
    }
}
