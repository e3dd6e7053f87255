/*
 * Resets a password from a phone number, an SMS code and a new password typed twice. Tapping the
 * get-code button validates the phone number and starts a FetchPairTask. Tapping confirm validates
 * every field and starts a FetchStringTriplesTask. Both tasks post their replies to the inherited
 * handler, which handleMessage sorts by code 3003 or 3004. A progress dialog covers each request
 * and is closed on a reply, a timeout or an I/O error; cancelling the dialog cancels both tasks.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.task.FetchPairTask;
import com.ixbenia.miguring.task.FetchStringTriplesTask;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.regex.Pattern;

public class UserResetPasswordActivity extends BasicActivity implements View.OnClickListener {

    private EditText newPasswordEdit;

    private EditText confirmPasswordEdit;

    private EditText phoneEdit;

    private EditText veriCodeEdit;

    private TextView getVeriCodeButton;

    private Button confirmButton;

    /**
     * Holds the running code request so that a repeat click or a cancelled progress dialog can
     * cancel it; the field is nulled after cancelling.
     */
    private FetchPairTask verifyCodeTask;

    /**
     * Plays the same role for the password reset request.
     */
    private FetchStringTriplesTask resetPasswordTask;

    /**
     * A timeout on either request lands here. The which code goes only to super, and the progress
     * dialog is closed before the toast.
     */
    @Override
    protected final void onConnectTimeout(int which) {
        super.onConnectTimeout(which);
        dismissProgress();
        Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        String status;
        String desc;
        Bundle b;
        switch (msg.what) {
            // result of the verification code request
            case 3003:
                b = msg.getData();
                dismissProgress();
                status = b.getString("status");
                desc = b.getString("desc");
                // Only status "1910000" counts as sent and shows the server's desc. Any other
                // status, or none, shows the fixed failure text and drops desc; for example,
                // status "1910001" with a desc still toasts getverycode_fail_trylater.
                if (status != null && status.equals("1910000")) {
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.getverycode_fail_trylater, Toast.LENGTH_SHORT).show();
                }

                break;
            // result of the password reset request
            case 3004:
                b = msg.getData();
                dismissProgress();
                status = b.getString("status");
                desc = b.getString("desc");
                // Status "1930000" toasts desc and closes the screen. A failure shows the server's
                // desc when it has text, otherwise the fixed failure text; the code reply, by
                // contrast, never shows a failure desc.
                if (status != null && status.equals("1930000")) {
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!RingtoneUtil.isBlank(desc)) {
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.reset_pass_fail_trylater, Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    @Override
    protected final void onConnectIoError(int which) {
        super.onConnectIoError(which);
        dismissProgress();
        Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only cancelling a ProgressDialog stops work. Both tasks are cancelled and dropped, since
        // either one could be the request behind the dialog.
        if (dialog instanceof ProgressDialog) {
            if (verifyCodeTask != null) {
                verifyCodeTask.cancel(true);
                verifyCodeTask = null;
            }

            if (resetPasswordTask != null) {
                resetPasswordTask.cancel(true);
                resetPasswordTask = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_veri_code:
                String phoneNo = phoneEdit.getText().toString();
                if (RingtoneUtil.isBlank(phoneNo)) {
                    Toast.makeText(this, R.string.login_verify_phone_number_not_null,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // matches() requires the whole input to fit: a 1, then one second digit from the
                // class, then exactly nine digits, 11 characters in all. For example, 13812345678
                // passes, while 12812345678 and 1381234567 fail.
                Pattern pattern = Pattern.compile("1[3,4,8,5]{1}+[0-9]{9}");
                boolean isMatch = pattern.matcher(phoneNo).matches();
                if (!isMatch) {
                    Toast.makeText(this, R.string.login_verify_phone_number_format_fail,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                showProgress(this, "", getResources().getString(R.string.tip_getveryCode), true);
                // Any earlier code request is cancelled before a new one replaces it, so the field
                // holds at most one task.
                if (verifyCodeTask != null) {
                    verifyCodeTask.cancel(true);
                    verifyCodeTask = null;
                }
                verifyCodeTask = new FetchPairTask(handler);
                // The second parameter, "resetPassword", is the tag that differs from the login
                // screen, which sends "login" through the same task.
                verifyCodeTask.execute(new String[] {
                        phoneEdit.getText().toString(), "resetPassword"
                });

                break;
            case R.id.btn_confirm:
                String password = newPasswordEdit.getText().toString();
                String confirmPwd = confirmPasswordEdit.getText().toString();
                String verCode = veriCodeEdit.getText().toString();
                String phoneNumber = phoneEdit.getText().toString();

                // The else-if chain reports only the first failing check, in the order shown. For
                // example, a blank password together with a bad phone number gives only the
                // password toast.
                boolean fillUpValid = true;

                if (RingtoneUtil.isBlank(password)) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.login_verify_passwd_not_null, Toast.LENGTH_SHORT)
                            .show();
                } else if (RingtoneUtil.isBlank(confirmPwd)) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.login_verify_confrimpasswd_not_null,
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.login_verify_passwd_count_fail,
                            Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPwd)) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.login_verify_passwd_inconformity,
                            Toast.LENGTH_SHORT).show();
                } else if (RingtoneUtil.isBlank(phoneNumber)) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.login_verify_phone_number_not_null,
                            Toast.LENGTH_SHORT).show();
                } else if (!Pattern.compile("1[3,4,8,5]{1}+[0-9]{9}").matcher(phoneNumber)
                        .matches()) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.login_verify_phone_number_format_fail,
                            Toast.LENGTH_SHORT).show();
                } else if (RingtoneUtil.isBlank(verCode)) {
                    fillUpValid = false;
                    Toast.makeText(this, R.string.please_input_tele_veryfycode, Toast.LENGTH_SHORT)
                            .show();
                }

                if (fillUpValid) {
                    showProgress(this, "", getResources().getString(R.string.tip_resetPassword),
                            true);
                    if (resetPasswordTask != null) {
                        resetPasswordTask.cancel(true);
                        resetPasswordTask = null;
                    }
                    // The values are read again from the fields, in the order phone number, new
                    // password, code.
                    String[] params = new String[] {
                            phoneEdit.getText().toString(), newPasswordEdit.getText().toString(),
                            veriCodeEdit.getText().toString()
                    };

                    resetPasswordTask = new FetchStringTriplesTask(handler);
                    // The three values travel as the single String[] element of the task's
                    // parameter array.
                    resetPasswordTask.execute(new String[][] {
                        params
                    });

                    com.baidu.mobstat.f.a(this, getString(R.string.mobstat_resetpass), "");
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reset_password_activity);

        setTitleRes(R.string.reset_password);
        setTitleStyle(1);
        enableBackButton(true);

        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_password_confirm);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        veriCodeEdit = (EditText) findViewById(R.id.et_veri_code);
        getVeriCodeButton = (TextView) findViewById(R.id.btn_get_veri_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // Both views send their clicks to onClick here, which dispatches on view id; any other id
        // falls to the default branch.
        getVeriCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

}
