/*
 * Builds a full-width bottom menu in code: four stacked buttons with fixed ids, each wired to the
 * caller's listener, inside a focusable popup with a transparent background.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixbenia.miguring.R;

/**
 * "我要DIY"底部弹出菜单：简易编辑、上传铃声、录音、取消。按钮点击交给调用者，由它按id处理并关闭菜单。
 */
public class DiyZonePopupWindow extends PopupWindow {

    public DiyZonePopupWindow(Activity context, View.OnClickListener itemsOnClick, String diyType) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xfff2f2f2);
        // The listener tells buttons apart only by these ids; the visible text is set separately.
        addButton(layout, R.id.btnUpload, "简易编辑", itemsOnClick);
        addButton(layout, R.id.btnEditTone, "上传铃声", itemsOnClick);
        addButton(layout, R.id.btnRecord, context.getString(R.string.record_tone), itemsOnClick);
        addButton(layout, R.id.btnCancel, context.getString(R.string.cancel), itemsOnClick);

        //设置弹出窗体的View
        this.setContentView(layout);
        // Full width and content height, so the menu spans the screen and is as tall as its four
        // buttons.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // The popup is made focusable and given a background drawable, even a transparent one. On
        // many platform versions this is what lets Back and taps outside dismiss a PopupWindow.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void addButton(LinearLayout layout, int id, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
