/*
 * Runs the screen that turns on the CRBT service. The user asks for a verification code sent to
 * the session's phone number, types it, and confirms. Both requests run as background tasks that
 * reply through handleMessage on the shared handler. Each click first checks the network, shows a
 * progress dialog and replaces any earlier task of the same kind, and cancelling that progress
 * dialog cancels both tasks. A successful subscription reply marks CRBT as open in the session,
 * returns RESULT_OK and finishes.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserSession;
import com.ixbenia.miguring.task.FetchPairTask;
import com.ixbenia.miguring.task.ParamQueryTask;
import com.ixbenia.miguring.util.RingtoneUtil;

public class SubscribeCRBTActivity extends BasicActivity {
    private TextView introduceTv;
    private Button confirmBtn;
    private EditText verifyCodeEt;
    private ParamQueryTask subscribeTask;
    private TextView getVeryCodeTv;
    private FetchPairTask getVeryCodeTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_crbr_service_activity);
        setTitleStyle(1);
        setTitleRes(R.string.open_crbt);
        enableBackButton(true);
        introduceTv = (TextView) findViewById(R.id.open_crbt_introduceTv);
        verifyCodeEt = (EditText) findViewById(R.id.open_crbt_verycodeEt);
        getVeryCodeTv = (TextView) findViewById(R.id.open_crbt_getVeryCodeTv);
        confirmBtn = (Button) findViewById(R.id.open_crbt_comfirmBtn);
        confirmBtn.setOnClickListener(this);
        getVeryCodeTv.setOnClickListener(this);
        // The resource is parsed as HTML, turned back into plain text and parsed again. Markup
        // stored escaped in the resource (such as &lt;b&gt;) only becomes real formatting on the
        // second pass.
        introduceTv.setText(Html.fromHtml(Html.fromHtml(getString(R.string.open_crbt_introduce)).toString()));
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // verify code reply
        if (msg.what == 3003) {
            Bundle data = msg.getData();
            dismissProgress();
            String status = data.getString("status");
            String desc = data.getString("desc");
            // Only status 1910000 shows the server's desc text. A null or any other status shows
            // the fixed retry message and ignores desc.
            if (status != null && status.equals("1910000")) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.getverycode_fail_trylater, Toast.LENGTH_SHORT).show();
            }

        // subscription reply
        } else if (msg.what == 4017) {
            Bundle data = msg.getData();
            dismissProgress();
            String status = data.getString("status");
            String desc = data.getString("desc");
            // On status 3400000 the session flag is set before finish(), so whoever reads the
            // shared session after this screen closes sees CRBT as open. Any other status shows
            // desc and leaves the screen open for another try.
            if (status != null && status.equals("3400000")) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                UserSession session = ModelManager.getInstance().getUserSession();
                session.setCrbtOpen(true);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a ProgressDialog cancels the tasks; other dialogs just reach the base class.
        if (dialog instanceof ProgressDialog) {
            if (subscribeTask != null) {
                subscribeTask.cancel(true);
                subscribeTask = null;
            }
            if (getVeryCodeTask != null) {
                getVeryCodeTask.cancel(true);
                getVeryCodeTask = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The network check comes before both actions, so when offline no progress dialog is shown
        // and no task is created.
        if (!RingtoneUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_avaliable_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.open_crbt_getVeryCodeTv) {
            showProgress(this, "", getResources().getString(R.string.tip_getveryCode), true);
            // The earlier request is cancelled and dropped, so tapping again does not leave two
            // code requests running under one progress dialog.
            if (getVeryCodeTask != null) {
                getVeryCodeTask.cancel(true);
                getVeryCodeTask = null;
            }
            getVeryCodeTask = new FetchPairTask(handler);
            UserSession us = ModelManager.getInstance().getUserSession();
            String phoneNumber = us.getPhoneNumber();
            // The task gets the phone number plus the fixed purpose tag "subscribeCrbt". The
            // register screen passes "registe" to the same task type.
            getVeryCodeTask.execute(new String[] {phoneNumber,"subscribeCrbt"});
        } else if (v.getId() == R.id.open_crbt_comfirmBtn) {
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_subscribe), "");
            showProgress(this, "", getResources().getString(R.string.tip_subscribe_crbt), true);
            if (subscribeTask != null) {
                subscribeTask.cancel(true);
                subscribeTask = null;
            }
            subscribeTask = new ParamQueryTask(handler, this);
            // The code is sent exactly as typed, and blank input is not rejected here.
            subscribeTask.execute(new String[] {verifyCodeEt.getText().toString()});
        }
    }
}
