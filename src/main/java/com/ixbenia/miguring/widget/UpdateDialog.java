/*
 * Update prompt in a custom Dialog, built on first show and reused. Each show sets the version
 * label and the change text and remembers the download link. Confirming opens that link with
 * ACTION_VIEW and closes the dialog. When the force flag is "1" at build time, the dialog cannot
 * be cancelled and has no cancel button.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.RingtoneUtil;

public final class UpdateDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private String forceFlag;
    private TextView versionView;
    private TextView contentView;
    private Button commitButton;
    private Button cancelButton;
    private String downloadUrl;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public final Dialog getDialog() {
        return dialog;
    }

    /**
     * Read only while the dialog is first built, so it must be set before the first
     * showUpdateDialog call.
     */
    public final void setForceFlag(String forceFlag) {
        this.forceFlag = forceFlag;
    }

    public final void showUpdateDialog(String currentVersion, String content, String downloadUrl) {
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, null);
            versionView = (TextView) view.findViewById(R.id.update_dialog_versionTv);
            contentView = (TextView) view.findViewById(R.id.update_dialog_contentTv);
            commitButton = (Button) view.findViewById(R.id.update_dialog_commitBtn);
            cancelButton = (Button) view.findViewById(R.id.update_dialog_cancelBtn);
            String htmlHelpFile = context.getResources().getString(R.string.use_help_content);
            // The inner pass turns escaped entities into markup text, which the outer pass
            // renders; this help text is replaced by content on every show.
            contentView.setText(Html.fromHtml(Html.fromHtml(htmlHelpFile).toString()));
            commitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixes the window height at 700 pixels, whatever the content.
            lp.height = 700;
            window.setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            if (forceFlag != null && forceFlag.equals("1")) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                cancelButton.setVisibility(View.GONE);
            }
        }

        this.downloadUrl = downloadUrl;
        // Keeps only the text after the last dash; e.g. "app-2.1.0" becomes "2.1.0". With no dash,
        // lastIndexOf gives -1 and the whole string stays.
        if (!RingtoneUtil.isBlank(currentVersion)) {
            int index = currentVersion.lastIndexOf("-");
            currentVersion = currentVersion.substring(index + 1);
        } else {
            currentVersion = "";
        }
        versionView.setText(currentVersion + context.getResources().getString(R.string.update_content));
        if (content != null) {
            // The literal marker TAGBR becomes a line break; null content leaves the text view
            // empty.
            content = content.replaceAll("TAGBR", "\n");
        }
        contentView.setText(content);
        dialog.show();
    }

    @Override
    public final void onClick(View view) {
        if (view == commitButton) {
            // Uses the link from the latest showUpdateDialog call.
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            com.baidu.mobstat.f.a(context, context.getString(R.string.mobstat_update_yes), "");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (view == cancelButton) {
            com.baidu.mobstat.f.a(context, context.getString(R.string.mobstat_update_not), "");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
