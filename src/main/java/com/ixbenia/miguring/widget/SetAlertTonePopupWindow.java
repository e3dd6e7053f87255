/*
 * Builds a focusable popup menu of three text items, sized to wrap its content, that all report
 * clicks to the single listener passed in. When the popup is created from MyRingMainActivity, the
 * three items are relabelled and given new left icons for two play-order choices and a help entry;
 * elsewhere they keep the layout's texts. A touch listener on the content view closes the popup
 * when a touch is released above the delete area.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MyRingMainActivity;

public class SetAlertTonePopupWindow extends PopupWindow{

    private View mView;
    
    private TextView searchLinearLayout;
    private TextView scanLinearLayout;
    private TextView deleteLinearLayout;
    
    /**
     * The caller's listener has to tell the items apart by view id: search_ll, scan_ll and
     * delete_ll.
     */
    public SetAlertTonePopupWindow(Activity context, View.OnClickListener itemsOnClick) {

        mView = LayoutInflater.from(context).inflate(R.layout.popup_item_layout, null);

        searchLinearLayout = (TextView) mView.findViewById(R.id.search_ll);
        scanLinearLayout = (TextView) mView.findViewById(R.id.scan_ll);
        deleteLinearLayout = (TextView) mView.findViewById(R.id.delete_ll);

        if(context instanceof MyRingMainActivity){
        	searchLinearLayout.setText(R.string.crbt_playtype_random_click);
        	// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is
        	// first given its minimum size.
        	Drawable drawable = context.getResources().getDrawable(R.drawable.crbt_playtype_order_click);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
        	searchLinearLayout.setCompoundDrawables(drawable, null, null, null);
        	
        	scanLinearLayout.setText(R.string.crbt_playtype_order_click);
        	drawable = context.getResources().getDrawable(R.drawable.crbt_playtype_random_click);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
        	scanLinearLayout.setCompoundDrawables(drawable, null, null, null);
        	
        	deleteLinearLayout.setText(R.string.common_question);
        	drawable = context.getResources().getDrawable(R.drawable.common_question);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
        	deleteLinearLayout.setCompoundDrawables(drawable, null, null, null);
        }

        //设置按钮监听
        searchLinearLayout.setOnClickListener(itemsOnClick);
        scanLinearLayout.setOnClickListener(itemsOnClick);
        deleteLinearLayout.setOnClickListener(itemsOnClick);

        //设置弹出窗体的View
        this.setContentView(mView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);

        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);    
        
        // Releasing a touch above the top of the popop_delete view dismisses the popup; a release
        // at or below it, and every other action, leaves it open. Returning true consumes every
        // touch that reaches the content view.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read at each touch, so it uses the current layout position.
                int height = mView.findViewById(R.id.popop_delete).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                       dismiss();
                    }
                }                
                return true;
            }
        });
    }
    
}
