/*
 * A toolbar entry that shows an icon and a label from an inflated layout and can be drawn as
 * selected or unselected. Only the single-argument constructor inflates that layout and looks up
 * its three child views. setText and setIcon skip a missing view, but markSelected and unmark call
 * the views directly.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;

public class ToolbarButton extends FrameLayout {

    /**
     * Read by markSelected to leave the selected background hidden for the report-incident item.
     */
    int menuItemId;

    TextView mTextView;
    ImageView mImage;
    ImageView mBackgroundSelected;

    public ToolbarButton(Context context) {
        super(context);
        //inflate the layout
        LayoutInflater.from(context).inflate(R.layout.toolbar_button_view, this, true);
        //clear the background
        setBackgroundDrawable(null);

        mTextView = (TextView)this.findViewById(R.id.toolbar_button_txt);
        mImage = (ImageView)this.findViewById(R.id.toolbar_button_img);
        mBackgroundSelected = (ImageView)this.findViewById(R.id.toolbar_button_img_bg_selected);

    }

    /**
     * These two constructors skip the inflation, so every view field stays null.
     */
    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the text on this button
     * @param text
     */
    public void setText(String text){
        if(this.mTextView != null){
            this.mTextView.setText(text);
        }
    }

    /**
     * Sets the icon on this button
     * @param icon
     */
    public void setIcon(Drawable icon){
        if(this.mImage != null){
            this.mImage.setImageDrawable(icon);
        }
    }

    public void markSelected(){
        // The report-incident button gets only the tint, never the background image.
        if(this.menuItemId != R.id.action_report_incident) {
            mBackgroundSelected.setVisibility(View.VISIBLE);
        }
        // MULTIPLY with pure green keeps only the green channel of each icon pixel, so a white
        // icon turns green.
        mImage.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);

    }

    public void unmark(){
        // INVISIBLE still reserves the background's space, so the button does not change size when
        // its selection changes.
        mBackgroundSelected.setVisibility(View.INVISIBLE);
        mImage.setColorFilter(null);
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(int menuItemId) {
        this.menuItemId = menuItemId;
    }
}
