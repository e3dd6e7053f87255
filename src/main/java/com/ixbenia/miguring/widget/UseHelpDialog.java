/*
 * Shows help text from a string resource in a custom Dialog, built once on first show and reused
 * afterwards.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 使用帮助对话框
 */
public final class UseHelpDialog {
    private Context context;
    private Dialog dialog;

    public UseHelpDialog(Context context) {
        this.context = context;
    }

    public final void show() {
        // Later calls skip the build and only show the same dialog again.
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.use_help_dialog, null);
            TextView tv = (TextView) view.findViewById(R.id.use_help_tv);
            // 使用帮助
            String htmlHelpFile = context.getResources().getString(R.string.use_help_content);
            // The inner fromHtml decodes escaped entities into markup text, and the outer one
            // renders it.
            tv.setText(Html.fromHtml(Html.fromHtml(htmlHelpFile).toString()));
            dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Height is fixed at 700 pixels whatever the text length.
            lp.height = 700;
            window.setAttributes(lp);
            // Unlike the update prompt, a touch outside the window closes this dialog.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
        }
        dialog.show();
    }
}
