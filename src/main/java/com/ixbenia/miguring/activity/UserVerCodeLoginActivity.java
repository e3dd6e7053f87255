/*
 * Signs a user in with a phone number and an SMS code. The get-code view validates the phone
 * number and starts a FetchPairTask with the tag "login"; the login button starts a
 * UserLoginAsyncTask. Both reply through the inherited handler, and handleMessage closes the
 * progress dialog for code 3003 or 13.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.task.FetchPairTask;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.regex.Pattern;

/**
 * Login by phone number and SMS code.
 */
public class UserVerCodeLoginActivity extends BasicActivity {
    private EditText phoneEdit;

    private EditText veriCodeEdit;

    private TextView getVeriCodeView;

    private Button loginButton;

    private FetchPairTask verifyCodeTask;

    private UserLoginAsyncTask loginTask;

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 3003: code request reply; 13: login reply
        if (msg.what == 3003 || msg.what == 13) {
            dismissProgress();
            String status = msg.getData().getString("status");
            String desc = msg.getData().getString("desc");
            // Only a login reply with status "1920000" ends the screen with RESULT_OK, and a code
            // reply never does. Any other reply toasts its desc if it has text; for example, a
            // 3003 reply with status "1920000" still only shows desc.
            if (msg.what == 13 && "1920000".equals(status)) {
                setResult(RESULT_OK);
                finish();
            } else if (!RingtoneUtil.isBlank(desc)) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_verycode_login_getverycode_tv:
                String phoneNo = phoneEdit.getText().toString();
                if (RingtoneUtil.isBlank(phoneNo)) {
                    Toast.makeText(this, R.string.login_verify_phone_number_not_null,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same rule as the reset screen: the whole input must be a 1, one digit from the
                // class, then nine digits.
                Pattern pattern = Pattern.compile("1[3,4,8,5]{1}+[0-9]{9}");
                boolean isMatch = pattern.matcher(phoneNo).matches();
                if (!isMatch) {
                    Toast.makeText(this, R.string.login_verify_phone_number_format_fail,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                showProgress(this, "", getResources().getString(R.string.tip_getveryCode), true);
                // Any earlier code request is cancelled first, so the field holds at most one
                // task.
                if (verifyCodeTask != null) {
                    verifyCodeTask.cancel(true);
                    verifyCodeTask = null;
                }
                verifyCodeTask = new FetchPairTask(handler);
                verifyCodeTask.execute(new String[] {
                        phoneEdit.getText().toString(), "login"
                });
                break;
            case R.id.user_verycode_login_btn:
                String verCode = veriCodeEdit.getText().toString();
                // Only the code is checked here. The phone field is read as typed, without the
                // blank and pattern checks used for the code request.
                if (RingtoneUtil.isBlank(verCode)) {
                    Toast.makeText(this, R.string.please_input_tele_veryfycode, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                showProgress(this, "", getResources().getString(R.string.tip_logining), true);
                loginTask = new UserLoginAsyncTask(this, handler);
                // The arguments are the phone number, null in the second slot, a fixed login-type
                // label and the code.
                loginTask.setParams(phoneEdit.getText().toString(), null, "短信登录", verCode);
                loginTask.execute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userverycode_login_layout);

        setTitleRes(R.string.login_by_verycode);
        setTitleStyle(1);
        enableBackButton(true);

        phoneEdit = (EditText) findViewById(R.id.user_verycode_login_inputtel_et);
        veriCodeEdit = (EditText) findViewById(R.id.user_verycode_login_inputverycode_et);
        getVeriCodeView = (TextView) findViewById(R.id.user_verycode_login_getverycode_tv);
        loginButton = (Button) findViewById(R.id.user_verycode_login_btn);

        // Both views dispatch to onClick by view id.
        getVeriCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }
}
