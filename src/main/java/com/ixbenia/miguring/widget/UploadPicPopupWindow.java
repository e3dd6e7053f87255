/*
 * Builds a bottom popup menu in code: a vertical column of three full-width buttons on a light
 * grey background. The two photo buttons report clicks to the caller's listener, which tells them
 * apart by their resource ids. The cancel button is handled by the popup itself and only dismisses
 * it.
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
 * 上传头像/图片的底部弹出菜单：拍照、从相册选择、取消。拍照和相册的点击交给调用者。
 */
public class UploadPicPopupWindow extends PopupWindow implements View.OnClickListener {

    public UploadPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xfff2f2f2);
        addButton(layout, R.id.btn_take_photo, "拍照", itemsOnClick);
        addButton(layout, R.id.btn_pick_photo, "从相册选择", itemsOnClick);
        // Passing this routes cancel to onClick below, which dismisses the popup without telling
        // the caller.
        addButton(layout, R.id.cancel, context.getString(R.string.cancel), this);

        //设置弹出窗体的View
        this.setContentView(layout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // A transparent background drawable lets a focusable popup close on an outside touch or
        // the back key.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void addButton(LinearLayout layout, int id, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        // Resource ids let the caller's listener check v.getId() to see which choice was made.
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** 取消：只关闭菜单 */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
