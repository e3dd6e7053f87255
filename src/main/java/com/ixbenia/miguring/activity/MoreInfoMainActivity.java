/*
 * Runs the settings page of the "more info" tab. onClick dispatches on view ids to open screens,
 * show the help dialog, start an update check or log out. The update check runs AccountInfoTask on
 * the shared handler behind a progress dialog. Its result arrives in handleMessage as type 4011,
 * and timeouts or I/O errors of the same type close the dialog and show a toast. Cancelling the
 * dialog stops a running check. updateBackButton shows or hides the account rows from
 * AppConfig.userId, and it runs on every resume and right after logout.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.task.AccountInfoTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.UpdateDialog;
import com.ixbenia.miguring.widget.UseHelpDialog;

/** 更多信息的主Activity */
public class MoreInfoMainActivity extends BasicActivity {

	/** 更多信息页面中的各个选项 */
	private LinearLayout modifyPassLayout, myAccountLayout, useHelpLayout,
			checkUpdateLayout, aboutUsLayout, feedbackLayout;

	/** 登出的Button */
	private Button logoutButton;

	/** 检查更新的Task */
	private AccountInfoTask updateTask;

	/** 正在试听的铃音：歌名、歌手、试听地址 */
	public static String playingSongName, playingArtName, playingURL;

	/** 试听缓冲消息的另一接收者 */
	public static Handler publicHandler;

	/**
	 * Only type 4011, the update check, is handled here; other types get just the base behaviour.
	 */
	@Override
	protected final void onConnectTimeout(int type) {
		super.onConnectTimeout(type);
		switch (type) {
		case 4011:
			dismissProgress();
			Toast.makeText(this, R.string.tip_connect_out_of_time,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onConnectIoError(int type) {
		super.onConnectIoError(type);
		switch (type) {
		case 4011:
			dismissProgress();
			Toast.makeText(this, R.string.tip_connect_io_exception,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	/**
	 * Only a progress dialog cancelled while the update task is still RUNNING stops the request
	 * and the task. Clearing the field lets the next check start fresh.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (dialog instanceof ProgressDialog
				&& updateTask != null
				&& updateTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateTask.cancelRequest();
			updateTask.cancel(true);
			updateTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 1. 我的账户
		case R.id.more_myAccountLay:
			ActivityLauncher.openActivity(this, 26, null, 0, null);
			break;
		// 2. 修改密码
		case R.id.more_modifypasslay:
			ActivityLauncher.openActivity(this, 9,
					null, 0, null);
			break;
		// 3. 使用帮助
		case R.id.more_useHelpLay:
			// The parent activity is used as the dialog's context because this page runs inside an
			// activity group.
			UseHelpDialog dialog = new UseHelpDialog(this.getParent());
			dialog.show();
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_help), "");
			break;
		// 4. 检查更新
		case R.id.more_checkUpdateLay:
			// Any earlier check is cancelled and dropped first, so at most one update task is
			// held.
			if (updateTask != null) {
				updateTask.cancel(true);
				updateTask = null;
			}
			this.showProgress(this.getParent(),
					getString(R.string.tip_title),
					getString(R.string.tip_checking_update), true);
			// The task reports back through this.handler, which leads to handleMessage.
			updateTask = new AccountInfoTask(this.handler);
			updateTask.execute();
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_checkupdate),
					getString(R.string.tab_name_more_info));
			break;
		// 5. 关于我们
		case R.id.more_aboutusLay:
			ActivityLauncher.openActivity(this, 35, null, 0, null);
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_aboutus),
					getString(R.string.tab_name_more_info));
			break;
		// 6. 意见反馈
		case R.id.more_feedbackLay:
			ActivityLauncher.openActivity(this, 28, null, 0, null);
			break;
		// 7. 注销
		case R.id.more_logoutBtn:
			// 7.1 如果已经登录，则清除登录数据
			ModelManager.getInstance();
			// A user counts as logged in when userId is non-null and not blank after trimming.
			if (AppConfig.userId != null && !AppConfig.userId.trim().equals("")) {
				ModelManager.getInstance();
				ModelManager.clearData();
				Toast.makeText(this, R.string.logout_success,
						Toast.LENGTH_SHORT).show();
				// Refreshes the rows and button text at once to match the state after clearing.
				updateBackButton();
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_logout),
						getString(R.string.tab_name_more_info));
			} else {
				// 7.2 如果没有登录，则需要登录该应用
				ActivityLauncher.openActivity(this, 27, null, 0, null);
			}
			break;
		default:
			break;
		}
		// The base class's click handling runs after the page-specific handling.
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_info_main_activity);
		this.setTitleStyle(1);
		this.setTitleRes(R.string.tab_name_more_info);

		modifyPassLayout = (LinearLayout) this
				.findViewById(R.id.more_modifypasslay);
		myAccountLayout = (LinearLayout) this
				.findViewById(R.id.more_myAccountLay);
		useHelpLayout = (LinearLayout) this.findViewById(R.id.more_useHelpLay);
		checkUpdateLayout = (LinearLayout) this
				.findViewById(R.id.more_checkUpdateLay);
		aboutUsLayout = (LinearLayout) this.findViewById(R.id.more_aboutusLay);
		feedbackLayout = (LinearLayout) this
				.findViewById(R.id.more_feedbackLay);
		logoutButton = (Button) this.findViewById(R.id.more_logoutBtn);

		modifyPassLayout.setOnClickListener(this);
		myAccountLayout.setOnClickListener(this);
		useHelpLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Any 4011 result closes the progress dialog first, whatever its status.
		case 4011:
			Bundle data = msg.getData();
			dismissProgress();
			String status = data.getString("status");
			String desc = data.getString("desc");
			// 是否支持WAP方式初始化
			String canInitByWap = data.getString("canInitByWap");
			// When present, the flag is parsed and stored in AppConfig.debugMode. Any text other
			// than "true", ignoring case, parses to false.
			if (canInitByWap != null) {
				AppConfig.debugMode = Boolean.parseBoolean(canInitByWap);
			}
			// Only status "1600000" shows the update dialog. Any other status, including a missing
			// one, shows desc as a toast.
			if (status != null
					&& status.equals("1600000")) {
				// 显示升级对话框
				String updateType = data.getString("updateType");
				String version = data.getString("version");
				String updateUrl = data.getString("updateUrl");
				String updateDescription = data.getString("updateDescription");

				// The update type passed to setForceFlag is also checked below: only "1" gets the
				// dismiss listener.
				UpdateDialog updateDialog = new UpdateDialog(this.getParent());
				updateDialog.setForceFlag(updateType);
				updateDialog.showUpdateDialog(version, updateDescription,
						updateUrl);
				if (updateType != null && updateType.equals("1")) {
					// 强制更新时监听对话框关闭
					updateDialog.getDialog().setOnDismissListener(
							new MoreInfoDismissListener(this));
				}
			} else {
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login state can change while the page is away, for example on the login screen, so
		// it is re-read on every resume.
		updateBackButton();
	}

	/** 根据登录状态展示修改密码、我的账户以及logoutButton的文字 */
	private void updateBackButton() {
		ModelManager.getInstance();
		// Example: a userId of "  " trims to "", so the two account rows are hidden and the button
		// shows the login text.
		if (AppConfig.userId != null && !AppConfig.userId.trim().equals("")) {
			// 已经登录的，显示修改密码和我的账户
			modifyPassLayout.setVisibility(View.VISIBLE);
			myAccountLayout.setVisibility(View.VISIBLE);
			logoutButton.setText(R.string.logout);
		} else {
			// 没有登录的，隐藏修改密码和我的账户
			modifyPassLayout.setVisibility(View.GONE);
			myAccountLayout.setVisibility(View.GONE);
			logoutButton.setText(R.string.login);
		}
	}
}
