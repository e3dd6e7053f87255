/*
 * Builds an AlertDialog and turns each press into a Message sent to the supplied Handler. The
 * constructor's tag is stored under "TAG" so one handler can tell dialogs apart. The mode field
 * picks how a press is encoded, and showDialog sets mode 1 for a plain message dialog. Result
 * codes are 2001 for positive, 2002 for negative, 2003 for neutral, and 2004 for a row pick in
 * mode 5.
 */
package com.ixbenia.miguring.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

/**
 * 对话框帮助类
 */
public final class MessageDialogHelper implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    private Context context;
    private Handler handler;
    private String tag;
    private AlertDialog dialog;
    private int mode;
    /**
     * 单选列表项时选中的项
     */
    private int selectedIndex;
    /**
     * 编辑框
     */
    private EditText editText;
    /**
     * 多选列表项
     */
    private boolean[] checkedStates;

    public MessageDialogHelper(Context context, Handler handler, String tag) {
        this.context = context;
        this.handler = handler;
        this.tag = tag;
    }

    public final void showDialog(String title, String message, String[] buttons) {
        // A null array or more than three labels shows nothing and leaves the mode as it was.
        if (buttons != null && buttons.length <= 3) {
            mode = 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            if (buttons.length == 1) {
                builder.setPositiveButton(buttons[0], this);
            } else if (buttons.length == 2) {
                builder.setPositiveButton(buttons[0], this);
                builder.setNegativeButton(buttons[1], this);
            } else if (buttons.length == 3) {
                builder.setPositiveButton(buttons[0], this);
                builder.setNeutralButton(buttons[1], this);
                builder.setNegativeButton(buttons[2], this);
            }
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The message is obtained from the handler, so sendToTarget delivers it there.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("TAG", tag);
        switch (mode) {
            case 1:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    msg.what = 2001;
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    msg.what = 2002;
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    msg.what = 2003;
                }
                break;
            case 2:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    msg.what = 2001;
                    data.putString("EDIT_TEXT", editText.getText().toString());
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    msg.what = 2002;
                }
                break;

            case 3:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    msg.what = 2001;
                    // The position travels as a decimal string; e.g. index 2 is sent as "2".
                    data.putString("POSITION", selectedIndex + "");
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    msg.what = 2002;
                } else {
                    // A row tap only records the index; the message still goes out, with what left
                    // at 0.
                    selectedIndex = which;
                }
                break;
            case 4:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    msg.what = 2001;
                    // Sends the checkedStates array, which the multi-choice callback below keeps
                    // current.
                    data.putBooleanArray("MULTI_CHOICE_CHECKED_ITEMS", checkedStates);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    msg.what = 2002;
                }
                break;
            case 5:
                msg.what = 2004;
                // In mode 5 every press is reported as 2004 with which as a string; e.g. row 1 is
                // sent as "1".
                data.putString("POSITION", which + "");
                break;
        }
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (mode == 4) {
            // Only mode 4 records checks; which indexes into checkedStates.
            checkedStates[which] = isChecked;
        }
    }
}
