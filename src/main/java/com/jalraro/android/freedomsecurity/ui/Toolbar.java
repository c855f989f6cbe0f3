/*
 * Builds a navigation bar inside an activity: the constructor inflates the bar layout into a
 * container view, and bind adds one ToolbarButton per MenuItem to the bar's inner toolbar_layout
 * group. A click clears the highlight on every button, opens the activity that matches the item id
 * and finishes the current one, then highlights the clicked button. The item id is kept on each
 * button twice: as its menu item id for navigation and as its view tag for markButtonSelected.
 * bind, unMarkAllButtons and markButtonSelected all need the container found by the constructor.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalraro.android.freedomsecurity.R;

public class Toolbar {

    /**
     * Stays null when the constructor finds no view with the given id, and then no bar layout is
     * inflated.
     */
    private ViewGroup mContainer;
    /**
     * Set by bind, cleared only through setBinded, so callers can tell whether the menu items were
     * already added.
     */
    private boolean mBinded;
    private Activity mActivity;

    public Toolbar(Activity context, int toolbarLayout){
        // Passes -1 as the container id, so the container lookup is expected to find nothing and
        // nothing is inflated.
        this(context, toolbarLayout, -1);
    }

    public Toolbar(Activity context, int toolbarLayout, int container){
        this.mActivity = context;

        this.mContainer = (ViewGroup)context.findViewById(container);

        if(this.mContainer!=null){
            LayoutInflater li = LayoutInflater.from(context);
            li.inflate(toolbarLayout, this.mContainer);
        }
    }

    public void bind(MenuItem item){
        final ToolbarButton btn = new ToolbarButton(mActivity);

        btn.setText(item.getTitle().toString());

        btn.setMenuItemId(item.getItemId());

        Drawable icon = item.getIcon();

        btn.setIcon(icon);
        // The tag is the boxed item id, which findViewWithTag in markButtonSelected matches by
        // equals.
        btn.setTag(item.getItemId());

        ((ViewGroup)this.mContainer.findViewById(R.id.toolbar_layout)).addView(btn);

        // The order matters: all highlights are cleared first so that exactly the clicked button
        // ends up marked.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unMarkAllButtons();
                // For a known id this starts a new activity and finishes the current one.
                navigate(btn.getMenuItemId());
                btn.markSelected();
            }
        });

        mBinded=true;
    }

    protected void unMarkAllButtons(){
        // Every child of toolbar_layout is cast to ToolbarButton, so that group must hold only
        // buttons added by bind.
        for(int i=0; i < ((ViewGroup)this.mContainer.findViewById(R.id.toolbar_layout)).getChildCount(); i++){
            ToolbarButton btn = (ToolbarButton)((ViewGroup)this.mContainer.findViewById(R.id.toolbar_layout)).getChildAt(i);
            btn.unmark();
        }
    }

    private void navigate(int resourceId){
        switch(resourceId){
            case (R.id.action_camera):
                mActivity.startActivity(new Intent(mActivity, CameraListActivity.class));
                mActivity.finish();
                break;
            case (R.id.action_distress):
                mActivity.startActivity(new Intent(mActivity, DistressActivity.class));
                mActivity.finish();
                break;
            case (R.id.action_report_incident):
                mActivity.startActivity(new Intent(mActivity, ReportIncidentActivity.class));
                mActivity.finish();
                break;
            case (R.id.action_incident):
                mActivity.startActivity(new Intent(mActivity, IncidentListActivity.class));
                mActivity.finish();
                break;
            case (R.id.action_guard_tour):
                mActivity.startActivity(new Intent(mActivity, GuardTourListActivity.class));
                mActivity.finish();
                break;
            // Unknown ids start nothing and leave the current activity open.
            default:
                break;
        }
    }

    public void markButtonSelected(int id){
        // The id must belong to an item already passed to bind, or the lookup returns null and
        // markSelected fails.
        ToolbarButton btn = (ToolbarButton)this.mContainer.findViewWithTag(id);
        btn.markSelected();
    }

    public boolean isBinded(){
        return mBinded;
    }

    public void setBinded(boolean binded){
        this.mBinded = binded;
    }
}
