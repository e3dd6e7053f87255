/*
 * Collects free-text feedback and uploads it. A TextWatcher enables the submit button only while
 * the text is non-blank. On click, the network and the text are checked, a progress dialog is
 * shown and a SingleQueryTask sends the text. The reply arrives as message 4016, and connection
 * failures arrive through onConnectIoError and onConnectTimeout; each of these paths dismisses the
 * dialog. Cancelling the dialog cancels the upload.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.task.SingleQueryTask;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BasicActivity implements TextWatcher {

    private EditText adviceEditText;
    private Button submitButton;
    private SingleQueryTask uploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        setTitleStyle(1);
        setTitleRes(R.string.advice_feedback);
        enableBackButton(true);
        submitButton = (Button) findViewById(R.id.feedback_subBtn);
        submitButton.setOnClickListener(this);
        adviceEditText = (EditText) findViewById(R.id.feedback_editText);
        adviceEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == submitButton) {
            if (RingtoneUtil.isNetworkAvailable(this)) {
                String content = adviceEditText.getText().toString();
                // The button starts enabled before any text change, so this check is still needed
                // for an untouched empty field.
                if (RingtoneUtil.isBlank(content)) {
                    Toast.makeText(this, R.string.giveus_advice_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is cancelable, which lets onCancel abort the upload.
                showProgress(this, "", getResources().getString(R.string.tip_upload_advice_crbt), true);
                // Any earlier upload is cancelled, so at most one task reports back through the
                // handler.
                if (uploadTask != null) {
                    uploadTask.cancel(true);
                    uploadTask = null;
                }
                uploadTask = new SingleQueryTask(handler);
                uploadTask.execute(new String[]{content});
                com.baidu.mobstat.f.a(this, getString(R.string.mobstat_feedback), content);
            } else {
                Toast.makeText(this, R.string.no_avaliable_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 4016) {
            dismissProgress();
            Bundle bundle = message.getData();
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            // On status 3200000 the server message is shown and the screen closes; on any other
            // status desc is shown only when non-blank, and the screen stays open for a retry.
            if (status!=null && status.equals("3200000")) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                finish();
            } else if(!RingtoneUtil.isBlank(desc)) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as blank, so it keeps the button disabled.
        if (RingtoneUtil.isBlank(s.toString())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected final void onConnectIoError(int messageType) {
        super.onConnectIoError(messageType);
        dismissProgress();
        Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onConnectTimeout(int messageType) {
        super.onConnectTimeout(messageType);
        dismissProgress();
        Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only closing the progress dialog cancels the upload; other dialogs passed here do not.
        if (dialog instanceof ProgressDialog) {
            if (uploadTask != null) {
                uploadTask.cancel(true);
                uploadTask = null;
            }
        }
    }


}
