/*
 * Screen for changing the user's nickname. It prefills the current nickname from UserProfile and
 * trims leading and trailing whitespace as the user types. The confirm button validates the name
 * with checkNickname, then shows a progress dialog and runs UpdateUserInfoAsyncTask. The task
 * answers with message 34, handled by handleReset, or with an IO or network error callback. Each
 * of these paths dismisses the dialog. Cancelling the progress dialog cancels the task.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.UpdateUserInfoAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;

public class UserResetNicknameActivity extends BasicActivity implements
		View.OnClickListener, TextWatcher {
	private EditText EtNickName;//设置昵称
	private Button confrimBtn;
	private UpdateUserInfoAsyncTask asyncTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_nickname_activity_layout);
		setTitleName(R.string.modify_nickname);
		setActivityTitleType(1);
		setShowBackButton(true);
		initWeidgt();
		getShareValue();
	}
	
	private void initWeidgt(){
		EtNickName = (EditText)findViewById(R.id.etNickname);
		confrimBtn = (Button)findViewById(R.id.btn_confirm);

		//设置昵称编辑框中的提示字符不同字号
		String hintText = getString(R.string.please_input_nickname_hint);
		// Characters 0–3 of the hint get the normal size and characters from 5 to the end get the
		// smaller size; character 4 keeps the default size. The hint must have at least 5
		// characters, or setSpan throws IndexOutOfBoundsException.
		Spannable nickSpan = new SpannableString(hintText);
		nickSpan.setSpan(
				new AbsoluteSizeSpan(getResources().
						getDimensionPixelSize(R.dimen.login_regist_edit_textSize)),
				0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nickSpan.setSpan(
				new AbsoluteSizeSpan(getResources().
						getDimensionPixelSize(R.dimen.login_regist_hint_small_textSize)),
				5, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		EtNickName.setHint(nickSpan);

		EtNickName.addTextChangedListener(this);
		confrimBtn.setOnClickListener(this);
		
		UserModel userModel = UserProfile.getInstance().getUserModel();
		if (userModel != null) {
			String nickName = userModel.getNickName();
			if (!MiguRingUtils.isEmpty(nickName)) {
				EtNickName.setText(nickName);
				// Puts the cursor after the prefilled name.
				EtNickName.setSelection(nickName.length());
			}
		}
	}

	private void getShareValue(){
		LMSharedPreferences preferences = new LMSharedPreferences(this);
		String userName = preferences.getString("userName");
		if (!MiguRingUtils.isEmpty(userName)) {
			RegularExpression.isMobile(userName);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	@Override
	public void afterTextChanged(Editable s) {
		//去除空格
		String text = s.toString();
		// Trims leading and trailing whitespace on every edit. The setText call fires this method
		// again, but the text is then already trimmed, so it does not loop. For example, "  ab "
		// becomes "ab" with the cursor at 2. Because a trailing space is removed as soon as it is
		// typed, spaces can only go inside the name.
		if (text!=null) {
			String trim = text.trim();
			if (!text.equals(trim)) {
				EtNickName.setText(trim);
				EtNickName.setSelection(trim.length());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_confirm) {
			String newNickname = EtNickName.getText().toString().trim();
			if (checkNickname(newNickname)) {
				showProgressDialog(this, null, getString(R.string.modify_nickname_ongoing), true);
				// Cancels an earlier request so that only the latest one reports to mHandler.
				if (asyncTask != null) {
					asyncTask.cancel(true);
					asyncTask = null;
				}
				asyncTask = new UpdateUserInfoAsyncTask(this, mHandler);
				// The nickname is the task's first parameter.
				asyncTask.execute(newNickname, "");
			}	
		}
		
	}

	/**
	 * 合法性验证
	 */
	private boolean checkNickname(String newNickname) {
		// The checks run in order, and the first failure shows its toast and returns false: empty;
		// unchanged from the current nickname; length outside 2 to 30; rejected by
		// RegularExpression.isCheckNickName. For example, "a" fails on length.
		if (!MiguRingUtils.isEmpty(newNickname)) {
			String oldNickName = UserProfile.getInstance().getUserModel().getNickName();
			if (newNickname.equals(oldNickName)) {
				Toast.makeText(this, R.string.reset_nick_name_nochange, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (newNickname.length() < 2 || newNickname.length() > 30) {
				Toast.makeText(this, R.string.login_verify_nickname_count_fail, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!RegularExpression.isCheckNickName(newNickname)) {
				Toast.makeText(this, R.string.login_verify_nickname_format_fail, Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			Toast.makeText(this, R.string.register_verify_nickname_not_null, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message 34 carries the update task's result bundle.
		case 34:
			handleReset(msg.getData());
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only a cancelled progress dialog cancels the update task.
		if (dialog instanceof ProgressDialog) {
			if(asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
		}	
	}
	
	@Override
	protected void doExceptionIO(int asyTaskKey) {
		// Each error path dismisses the progress dialog before showing its toast.
		super.doExceptionIO(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}
	
	private void handleReset(Bundle bundle) {
		dismissProgressDialog();
		String status=bundle.getString("status");
		String desc = bundle.getString("desc");
		// Only status "1320" counts as success. It then calls saveUserModel with null, sets
		// RESULT_OK and closes the screen. Any other status shows the server's desc, or a generic
		// failure message when desc is empty.
		if (status != null && status.equals("1320")) {
			MiguRingUtils.saveUserModel(this, null);
			setResult(RESULT_OK);
			finish();
		} else {
			if (!MiguRingUtils.isEmpty(desc)) {
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.modify_nickname_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
