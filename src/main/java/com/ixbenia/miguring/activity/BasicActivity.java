/*
 * Base screen that drives a shared title bar (title, back button, option button), a single
 * progress dialog, playback through the application's player, and back navigation. setContentView
 * must run before setTitleStyle, because setTitleStyle looks up the title views, and
 * enableBackButton needs the back button found there first. Playback state lives in
 * AppConfig.currentFilePath and currentActivity: playTone and playMusic set it, and stopPlaying
 * clears it and broadcasts a stop notice tagged with the caller. initContext and
 * dispatchCommonMessage turn common message codes into the onConnect hooks.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.ListenToneAsyncTask;
import com.ixbenia.miguring.task.DeviceReportTask;
import com.ixbenia.miguring.task.PlayCacheTask;
import com.ixbenia.miguring.util.MsgCode;
import com.ixbenia.miguring.util.PhoneBindDialogUtils;
import com.ixbenia.miguring.util.RingtoneUtil;

public class BasicActivity extends Activity implements
		android.content.DialogInterface.OnCancelListener, View.OnClickListener {

	private TextView titleTextView;
	private LinearLayout titleLayout;
	private View backButton;
	private Button optionButton;

	// Handler
	protected Handler handler;
	// 同一个handler，子类以mHandler引用
	protected Handler mHandler;
	/**
	 * Package-private so dispatchCommonMessage can dismiss it; it is reset to null after
	 * dismissal, so the next showProgress builds a new dialog with the context it is given.
	 */
	ProgressDialog progressDialog;
	// 标题样式
	// 1：隐藏选项键
	// 2：显示选项键
	// 3：隐藏标题栏
	private int titleStyle;
	// 返回键是否显示
	private boolean backEnabled;
	/**
	 * Read from the "activityGroup" extra in onCreate; when set, the back button pops the group's
	 * stack instead of calling onBackPressed.
	 */
	private BasicActivityGroup activityGroup;
	/**
	 * The tag subclasses pass to stopPlaying; it travels in the stop broadcast's ACTIVITY extra.
	 */
	public String activityTag;
	// 播放标记，与onPlayStop收到的标记比较
	protected String tag;
	// 统计用的一级、二级菜单名
	protected String firstMenuName;
	protected String secondMenuName;
	// 计费渠道号
	protected String channel_id = Constants.CHANNEL;
	// 数据线程是否已启动
	protected boolean hasStartDataThread = false;
	// 点击返回键直接结束界面
	private boolean autoFinish = false;
	/**
	 * Created on the first showPhoneBindDialog call and freed in onDestroy.
	 */
	private PhoneBindDialogUtils phoneBindDialogUtils;

	// 监听广播
	private BroadcastReceiver playerReceiver;
	// 监听广播是否注册

	private boolean receiverRegistered = false;

	/**
	 * Both handler fields refer to the one instance created here.
	 */
	public BasicActivity() {
		this.handler = new BasicActivityHandler(this);
		this.mHandler = this.handler;
	}

	// 处理公共消息：关闭进度框、连接异常、连接超时
	static void dispatchCommonMessage(BasicActivity activity, Message msg) {
		// 1001 closes the progress dialog. 1002 and 1003 pass the failed task's "asytaskKey" (0
		// when absent) to onConnectIoError and onConnectTimeout, where subclasses compare it with
		// their own task codes.
		switch (msg.what) {
		case 1001:
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			break;
		case 1002:
			activity.onConnectIoError(msg.getData().getInt("asytaskKey"));
			break;
		case 1003:
			activity.onConnectTimeout(msg.getData().getInt("asytaskKey"));
			break;
		default:
			break;
		}
	}

	// 处理公共消息：网络异常、连接超时、解析异常，其余交给dispatchCommonMessage
	final void initContext(Message msg) {
		// The three MsgCode exceptions go to the doException hooks; every other code goes to
		// dispatchCommonMessage.
		switch (msg.what) {
		case MsgCode.EXCEPTION_IO:
			doExceptionIO(msg.getData().getInt("asytaskKey"));
			break;
		case MsgCode.EXCEPTION_NET:
			doExceptionNet(msg.getData().getInt("asytaskKey"));
			break;
		case MsgCode.EXCEPTION_XML_PULL_PARSER:
			doExceptionXMLPullParser();
			break;
		default:
			dispatchCommonMessage(this, msg);
			break;
		}
	}

	// 子类可重写此方法
	protected void doExceptionIO(int asytaskKey) {
		onConnectIoError(asytaskKey);
	}

	// 子类可重写此方法
	protected void doExceptionNet(int asytaskKey) {
		// By default a network exception is handled like a timeout.
		onConnectTimeout(asytaskKey);
	}

	// 子类可重写此方法
	protected void doExceptionXMLPullParser() {
	}

	/**
	 * 
	 * 返回按钮状态改变
	 */
	private void updateBackButton() {
		// backButton is looked up only in setTitleStyle, so this needs an earlier setTitleStyle
		// call; the click listener is set in both branches.
		if (backEnabled) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		} else {
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(this);
		}
	}

	// 子类可重写此方法
	public void onPlayPrepared() {
		onPlayerPrepared();
	}

	// 子类可重写此方法
	public void onPlayerPrepared() {
		// playing...
		if (this.isFinishing()) {
			// 如果界面结束掉了就不提示播放了。
			return;
		}
		// The toast appears only on the screen that started the current playback, as recorded by
		// playTone or playMusic.
		if (AppConfig.currentActivity == this) {
			// 如果是当前界面发出的播放通知
			Toast.makeText(this, R.string.tip_music_playing, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 子类可重写此方法
	protected void onConnectTimeout(int what) {
	}

	/**
	 * Public entry that BasicActivityGroup uses to hand results to its embedded child, because the
	 * group receives them first.
	 */
	public final void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		dispatchActivityResult(requestCode, resultCode, data);
	}

	// 子类可重写此方法：开始加载数据
	public void startDataThread() {
	}

	/**
	 * 
	 * 显示进度对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public final void showProgress(Context context, String title,
			String message, boolean finishable) {
		// The context is used only when the dialog is created; a later call reuses the dialog and
		// only updates cancelability, title and message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setOnCancelListener(this);
		}
		progressDialog.setCancelable(finishable);
		if (title != null)
			progressDialog.setTitle(title);
		if (message != null)
			progressDialog.setMessage(message);
		// Showing only when hidden lets repeated calls just change the text.
		if (!progressDialog.isShowing())
			progressDialog.show();

	}

	public final void showProgressDialog(Context context, String title,
			String message, boolean finishable) {
		showProgress(context, title, message, finishable);
	}

	public final ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	// 处理信息
	protected void handleMessage(Message msg) {

	}

	public void onPlayStop(String activity) {
	}

	/**
	 * 
	 * 设置播放广播注册
	 * 
	 * @param enable
	 */
	public final void setNeedPlayerBroadcastReceiver(boolean enable) {
		setPlayerReceiverEnabled(enable);
	}

	public final void setPlayerReceiverEnabled(boolean enable) {
		// Calls should come in pairs, true then false, as AlertToneListActivity makes in onStart
		// and onStop; the flag lets onDestroy unregister a receiver that is still active.
		receiverRegistered = enable;
		if (enable) {
			// Each enable creates a fresh receiver for the prepared, error, completion and stop
			// actions.
			playerReceiver = new MediaPlayerOnPreparedReceiver(this);
			IntentFilter intentFilter = new IntentFilter(
					"intent_action_player_on_prepared");
			intentFilter.addAction("intent_action_player_on_error");
			intentFilter
					.addAction("intent_action_player_on_completion");
			intentFilter
					.addAction("intent_action_player_on_stop");
			registerReceiver(playerReceiver, intentFilter);
		} else if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
		}
	}

	/**
	 * 
	 * 播放选择的音乐
	 * 
	 * @param url
	 * @param crbtId
	 * @return
	 */
	protected final boolean playTone(String url, String crbtId) {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage nothing plays and false is returned.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.tip_sdcard_cannot_use,
					Toast.LENGTH_SHORT).show();
		} else {
			// PlayCacheTask runs on its own thread, so true only means playback was launched.
			PlayCacheTask playCacheTask = new PlayCacheTask(this, url);
			new Thread(playCacheTask).start();
			// Recorded globally so lists can mark the playing row and onPlayerPrepared can tell
			// which screen started it.
			AppConfig.currentFilePath = url;
			AppConfig.currentActivity = this;
			// Usage is reported only for a non-blank crbtId.
			if (!RingtoneUtil.isBlank(crbtId)) {
				// 上报数据
				new DeviceReportTask(this, this.handler).execute(new String[]{crbtId});
			}
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 试听：网络地址边下边播，缓冲消息发到本界面的handler；本地文件直接播放
	 * 
	 * @param url
	 * @param crbtId
	 * @param tag
	 * @param position
	 */
	protected final void playMusic(String url, String crbtId, String tag,
			int position) {
		Constants.mPlayingActivity = this;
		// url must be non-null; anything not starting with "http", such as a local file path, goes
		// straight to playTone.
		if (!url.startsWith("http")) {
			playTone(url, crbtId);
			return;
		}
		Constants.mCurListenUrl = url;
		// The task is kept in the application's listen map under its url, so stopPlayMusic can
		// find it later; its messages go to mHandler.
		ListenToneAsyncTask listenTask = new ListenToneAsyncTask(this, url);
		listenTask.setHandler(mHandler);
		((MiguRingApplication) getApplication()).getListenMap().put(url,
				listenTask);
		listenTask.execute();
		AppConfig.currentFilePath = url;
		AppConfig.currentActivity = this;
		if (!RingtoneUtil.isBlank(crbtId)) {
			// 上报数据
			new DeviceReportTask(this, this.handler).execute(new String[]{crbtId});
		}
	}

	/**
	 * 
	 * 停止试听：停止下载与播放，并广播停止
	 * 
	 * @param tag
	 */
	protected final void stopPlayMusic(String tag) {
		// Only the task for the latest listened url is stopped. The globals are then cleared, and
		// stopPlaying broadcasts the stop notice.
		if (Constants.mCurListenUrl != null) {
			ListenToneAsyncTask listenTask = (ListenToneAsyncTask) ((MiguRingApplication) getApplication())
					.getListenMap().remove(Constants.mCurListenUrl);
			if (listenTask != null) {
				listenTask.stopDownload();
				listenTask.cancel(true);
			}
		}
		Constants.mCurListenUrl = null;
		Constants.mPlayingActivity = null;
		stopPlaying(tag);
	}

	/**
	 * 
	 * 未绑定手机号时提示绑定
	 * 
	 * @param context
	 */
	public final void showPhoneBindDialog(Context context) {
		// The helper is created once, with the first context given, and reused afterwards.
		if (phoneBindDialogUtils == null) {
			phoneBindDialogUtils = new PhoneBindDialogUtils(context);
		}
		phoneBindDialogUtils.ShowDialog();
	}

	// 子类可重写此方法
	public void onPlayBufferFail() {
		onListenError();
	}

	// 子类可重写此方法
	public void onListenError() {
		if (this.isFinishing()) {
			// 如果界面结束掉了就不提示播放了。
			return;
		}
		if (AppConfig.currentActivity == this) {
			// 如果是当前界面发出的播放通知
			Toast.makeText(this, R.string.tip_music_buffer_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 子类可重写此方法
	protected void onConnectIoError(int what) {
	}

	/**
	 * 
	 * 修改标题
	 * 
	 * @param text
	 */
	public final void setTitleName(String text) {
		setTitleText(text);
	}

	public final void setTitleText(String text) {
		if (titleTextView == null) {
			titleTextView = (TextView) this
					.findViewById(R.id.tvActivityTitleName);
			titleTextView.getPaint().setFakeBoldText(true);
		}
		if (titleTextView != null) {
			titleTextView.setText(text);
		}
	}

	/**
	 * 开启返回键
	 * 
	 * @param enable
	 */
	public final void enableBackButton(boolean enable) {
		this.backEnabled = enable;
		this.updateBackButton();
	}

	public final void setShowBackButton(boolean enable) {
		enableBackButton(enable);
	}

	/**
	 * 点击返回键时直接结束界面
	 */
	public final void setAutoFinish(boolean autoFinish) {
		this.autoFinish = autoFinish;
	}

	// 子类可重写此方法
	public void onPlayCompletion() {
	}


	/**
	 * 
	 * 停止播放
	 * 
	 * @param from
	 */
	protected final void stopPlaying(String from) {
		// 停止其他播放
		MiguRingApplication app = (MiguRingApplication) getApplication();
		// Stops the shared player and clears the global playing state, then broadcasts
		// intent_action_player_on_stop with the caller's tag in ACTIVITY; a null tag stops without
		// a broadcast.
		app.stopPlayer();
		AppConfig.currentFilePath = null;
		AppConfig.currentActivity = null;
		if (from != null) {
			Intent intent = new Intent("intent_action_player_on_stop");
			intent.putExtra("ACTIVITY", from);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * 
	 * 设置字符串（根据索引）
	 * 
	 * @param res
	 */
	public final void setTitleName(int res) {
		setTitleRes(res);
	}

	public final void setTitleRes(int res) {
		if (titleTextView == null) {
			titleTextView = (TextView) this
					.findViewById(R.id.tvActivityTitleName);
			titleTextView.getPaint().setFakeBoldText(true);
		}
		if (titleTextView != null) {
			titleTextView.setText(this.getResources().getString(res));
		}
	}

	public final Button getOptionButton() {
		return optionButton;
	}

	public final Button getBtnTitleOptionMenu() {
		return optionButton;
	}

	/**
	 * 刷新中：选项键旋转
	 */
	public final void setShowProgressing(boolean show) {
		if (show) {
			Animation rotate = AnimationUtils.loadAnimation(this,
					R.anim.refresh_btn_rotate);
			// The infinite repeat keeps the option button spinning until setShowProgressing(false)
			// clears it.
			rotate.setRepeatCount(Animation.INFINITE);
			optionButton.startAnimation(rotate);
		} else {
			optionButton.clearAnimation();
		}
	}

	public final void setActivityTitleType(int style) {
		setTitleStyle(style);
	}

	/**
	 * Must follow setContentView, because the title views are looked up and cached here. Style 1
	 * hides the option button, 2 shows it and routes its clicks to onClick, and 3 hides the whole
	 * bar; any other value only refreshes the back button.
	 */
	public final void setTitleStyle(int style) {
		this.titleStyle = style;
		if (titleLayout == null) {
			titleLayout = (LinearLayout) this
					.findViewById(R.id.layoutActivityTitle);
		}
		if (titleTextView == null) {
			titleTextView = (TextView) this
					.findViewById(R.id.tvActivityTitleName);
			titleTextView.getPaint().setFakeBoldText(true);
		}
		if (backButton == null) {
			backButton = this.findViewById(R.id.btnActivityTitleBack);
		}
		if (optionButton == null) {
			optionButton = (Button) this
					.findViewById(R.id.btnActivityTitleOption);
		}
		switch (titleStyle) {
		case 1:
			optionButton.setVisibility(View.GONE);
			break;
		case 2:
			optionButton.setVisibility(View.VISIBLE);
			optionButton.setOnClickListener(this);
			break;
		case 3:
			titleLayout.setVisibility(View.GONE);
			break;
		}
		this.updateBackButton();
	}

	public final void dismissProgressDialog() {
		dismissProgress();
	}

	protected final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onBackBtnClick(View v) {

	}

	public void onCancel(DialogInterface dialogInterface) {

	}

	public void onClick(View v) {
		// The back button calls onBackBtnClick first. It then finishes if autoFinish is set, else
		// pops the activity group, else falls back to onBackPressed.
		switch (v.getId()) {
		case R.id.btnActivityTitleBack: {
			this.onBackBtnClick(v);
			if (autoFinish) {
				this.finish();
			} else if (this.activityGroup != null) {
				this.activityGroup.popActivity();
			} else {
				this.onBackPressed();
			}
		}
			break;
		case R.id.btnActivityTitleOption: {
			// 调用对应的选项按钮点击方法
			titleOptionMenuBtnOnClick(v);
		}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this extra, the back button falls through to finish or onBackPressed.
		Object localObj = getIntent().getSerializableExtra("activityGroup");
		if (localObj != null) {
			activityGroup = (BasicActivityGroup) localObj;
		} else {
			activityGroup = null;
		}
	}

	@Override
	protected void onDestroy() {
		// 注销消息监听
		if (receiverRegistered) {
			// Unregisters only while the flag says the receiver is registered.
			unregisterReceiver(playerReceiver);
		}
		if (phoneBindDialogUtils != null) {
			phoneBindDialogUtils.FreeDialog();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.baidu.mobstat.f.b(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.baidu.mobstat.f.a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void titleOptionMenuBtnOnClick(View v) {

	}
}
