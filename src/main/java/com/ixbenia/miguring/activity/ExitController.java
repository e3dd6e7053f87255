/*
 * Asks the user to confirm leaving the app with a two-button dialog. On confirm, it starts
 * ExitActivity and finishes the calling activity. The dialog is built once, on the first call to
 * creatExitDialog, and later calls show the same instance again. onButtonClick is that dialog's
 * listener and dismisses it after any button.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.widget.MiguDialog_Exit;

public class ExitController implements MiguDialog_Exit.ButtonOnClickListener {
    private Activity activity;
    private MiguDialog_Exit exitDialog;

    public ExitController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 创建 退出菜单窗体
     */
    public void creatExitDialog() {
        // Builds the dialog lazily, so the confirm/cancel texts, HTML content and listener are set
        // only once per controller.
        if (exitDialog == null) {
            exitDialog = new MiguDialog_Exit(activity, 2);
            exitDialog.setButtonTextArray(new String[] {
                    activity.getString(R.string.confirm),
                    activity.getString(R.string.cancel) });
            exitDialog.setNeedHtml(true);
            exitDialog.setTextContent(R.string.tip_exit_app_make_sure_for_exit);
            exitDialog.setButtonOnClickListener(this);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        exitDialog.showDialog();
    }

    /**
     * 点击退出 按钮时 执行该方法
     */
    public void exit() {
        Intent intent = new Intent();
        intent.setClass(activity, ExitActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ExitActivity in the task
        // instead of stacking a new copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onButtonClick(MiguDialog_Exit dialog, View view, int buttonIndex) {
        // Index 0 is the confirm button, following the order of the text array set in
        // creatExitDialog; any other index just closes the dialog.
        if (buttonIndex == 0) {
            this.exit();
        }
        exitDialog.dismissDialog();
    }
}
