/*
 * Lists ringtones in a two-group expandable list, either for the device default ringtone or, when
 * the intent sets setPersonSpecial, for one contact. The assigned tone and a cursor from
 * RingtoneUtil feed AlertToneExpandableAdapter. Whenever the data may have changed (a set result,
 * a finished media scan, an edit result, or a start after onStop), the old cursor is closed, a new
 * one is queried and the adapter is notified. Tapping a row opens the tone editor, and tapping a
 * row's icon toggles playback through BasicActivity. The list's first button opens a file picker
 * whose chosen path goes to RingtoneSetTask. The title option button either switches the group to
 * the MyRing tab or starts a login check whose reply is handled as 3005.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.AlertToneExpandableAdapter;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.task.RingtoneSetTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.util.ScanCompletedListener;

/**
 * 显示用户所有的铃声
 */

public class AlertToneListActivity extends BasicActivity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ScanCompletedListener {

	/**
	 * The system default ringtone, loaded only in friend mode. It is given to the adapter as the
	 * system default entry and is played instead when a tapped row has no tone.
	 */
	private AlertToneModel defaultTone;
	/**
	 * The tone now assigned: the contact's in friend mode, the default otherwise. It is shown as
	 * the adapter's first tone, and in friend mode its getAuthor value is passed to
	 * queryMusicCursor; it may be null.
	 */
	private AlertToneModel currentTone;
	
	/**
	 * Owned by this activity: every replacement closes the open cursor first, so only one stays
	 * open.
	 */
	private Cursor toneCursor;
	private ExpandableListView expandableListView;
	private AlertToneExpandableAdapter toneAdapter;
	private ContactModel contactModel;
	private boolean isFriendSetting;
	private boolean isDownload = false;
	/**
	 * Group of the last tapped row, -1 until a row is tapped; onActivityResult uses it to tell
	 * whether an edited tone changed group.
	 */
	private int selectedGroup = -1;
	/**
	 * True from onCreate until the first onStop; while it is true, onStart skips re-querying.
	 */
	private boolean needsReload = false;
	/**
	 * Registered for the "refreshCursor" action in onCreate and unregistered in onDestroy; the two
	 * calls must stay paired.
	 */
	private BroadcastReceiver refreshReceiver = new MediaRefreshReceiver(this);

	/**
	 * Request codes matched in onActivityResult; RING_SET_REQUEST_CODE is also handed to the login
	 * check in titleOptionMenuBtnOnClick.
	 */
	private static int PICK_FILE_REQUEST_CODE = 10;
	private static int TONE_EDIT_REQUEST_CODE = 11;
	private static int RING_SET_REQUEST_CODE = 211;
	private static int CRBT_SET_REQUEST_CODE = 212;

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 4008 carries the ringtone-change result under "changeAlertToneIsSucc"; a missing flag
		// reads as false and shows the failure toast.
		if (msg.what == 4008) {
			// 更改铃声或者好友铃声响应
			this.dismissProgress();
			boolean succ = msg.getData().getBoolean("changeAlertToneIsSucc");
			if (succ) {
				// Friend mode re-reads the contact's tone and queries the music list with its
				// getAuthor value, which is null when the contact has none.
				if (isFriendSetting) {
					currentTone = RingtoneUtil
							.getContactRingtone(this, contactModel);
					String rurl = null;
					if (currentTone != null) {
						rurl = currentTone.getAuthor();
					}
					if (toneCursor != null && !toneCursor.isClosed()) {
						toneCursor.close();
					}
					toneCursor = RingtoneUtil.queryMusicCursor(this, rurl);
				} else {
					currentTone = RingtoneUtil.getDefaultRingtone(this);
					if (toneCursor != null && !toneCursor.isClosed()) {
						toneCursor.close();
					}
					toneCursor = RingtoneUtil.queryDefaultRingtoneList(this);
				}
				// The first tone and the cursor are both set before notifying, so the list redraws
				// once with matching data.
				toneAdapter.setFirstTone(currentTone);
				toneAdapter.setCursor(toneCursor);
				toneAdapter.notifyDataSetChanged();
				Toast.makeText(this, R.string.tip_set_alert_tone_succ,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.tip_set_alert_tone_fail,
						Toast.LENGTH_SHORT).show();
			}

		} else if (msg.what == 3005) {
			// 鉴权返回
			this.dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			// Status "1000000" counts as a passed login check: the login-required flag is cleared
			// and the group switches to the MyRing main tab. Any other status shows desc, or a
			// generic retry text when desc is blank.
			if (status != null && status.equals("1000000")) {
				ModelManager.getInstance().setLoginRequired(false);
				((MyRingActivityGroup) MyRingActivityGroup.instance).showTab(MyRingMainActivity.class,null);
			} else if (RingtoneUtil.isBlank(desc)) {
				// 错误描述为空时显示的提示
				Toast.makeText(this, R.string.login_fail_trylater,
						Toast.LENGTH_SHORT).show();
			} else {
				// 显示返回错误提示
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onPlayStop(String activity) {
		// Ignores stop notices carrying this screen's own tag, because onClick already refreshes
		// the adapter after it stops playback itself.
		if (this.activityTag.equals(activity)) {
			return;
		}
		// 更新播放图标
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onFileScanned(String path, Uri uri) {
		// A null uri leaves the list as it is; only the cursor is re-queried here, and currentTone
		// is not re-read.
		if (uri != null) {
			if (isFriendSetting) {
				String rurl = null;
				if (currentTone != null) {
					rurl = currentTone.getAuthor();
				}
				if (toneCursor != null && !toneCursor.isClosed()) {
					toneCursor.close();
				}
				toneCursor = RingtoneUtil.queryMusicCursor(this, rurl);
			} else {
				if (toneCursor != null && !toneCursor.isClosed()) {
					toneCursor.close();
				}
				toneCursor = RingtoneUtil.queryDefaultRingtoneList(this);
			}
			toneAdapter.setCursor(toneCursor);
			toneAdapter.notifyDataSetChanged();
			Toast.makeText(this, "歌曲更新完毕!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onPlayBufferFail() {
		// The base call shows the buffer-failure toast, and the refresh then resets the row's play
		// icon.
		super.onPlayBufferFail();
		// 更新播放按钮
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onPlayCompletion() {
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void onConnectTimeout(int what) {
		super.onConnectTimeout(what);
		// Only the login check (3005) uses the progress dialog here; other task keys get the base
		// behaviour alone.
		if (what == 3005) {
			this.dismissProgress();
			Toast.makeText(this, R.string.tip_connect_out_of_time,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onConnectIoError(int what) {
		super.onConnectIoError(what);
		// Same filter as onConnectTimeout: only an I/O failure of the login check closes the
		// dialog and shows a toast.
		if (what == 3005) {
			this.dismissProgress();
			Toast.makeText(this, R.string.tip_connect_io_exception,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An edit result reloads the list only when the tone was deleted or moved between groups;
		// other edits leave the cursor as it is.
		if (requestCode == TONE_EDIT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					boolean deleted = data.getBooleanExtra("intentKeyDeleteTone",
							false);
					boolean isInPlaylist = data.getBooleanExtra("isInPlaylist",
							false);
					// Group 0 holds playlist tones (see onChildClick). For example, a row tapped
					// in group 1 that comes back with isInPlaylist true has moved into group 0, so
					// the list reloads; while selectedGroup is still -1, only a deletion triggers
					// a reload.
					boolean needsUpdateGroup = deleted;

					// 铃声所在的分组发生变化时也需要更新列表
					if ((selectedGroup == 1 && isInPlaylist)
							|| (selectedGroup == 0 && !isInPlaylist)) {
						needsUpdateGroup = true;
					}

					if (needsUpdateGroup) {
						// Friend mode also re-reads the system default, because the adapter shows
						// it as a separate entry.
						if (isFriendSetting) {
							defaultTone = RingtoneUtil
									.getDefaultRingtone(this);
							currentTone = RingtoneUtil.getContactRingtone(this,
									contactModel);
							String ruri = null;
							if (currentTone != null) {
								ruri = currentTone.getAuthor();
							}
							if (toneCursor != null && !toneCursor.isClosed()) {
								toneCursor.close();
							}
							toneCursor = RingtoneUtil
									.queryMusicCursor(this, ruri);
							toneAdapter.setSystemDefaultTone(defaultTone);
						} else {
							currentTone = RingtoneUtil.getDefaultRingtone(this);
							if (toneCursor != null && !toneCursor.isClosed()) {
								toneCursor.close();
							}
							toneCursor = RingtoneUtil
									.queryDefaultRingtoneList(this);
						}
						toneAdapter.setFirstTone(currentTone);
						toneAdapter.setCursor(toneCursor);
						toneAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == RING_SET_REQUEST_CODE) {
			// 鉴权返回处理(跳转我的铃声主页)
			if (resultCode == RESULT_OK) {
				((MyRingActivityGroup) MyRingActivityGroup.instance).showTab(MyRingMainActivity.class,null);
			}
		} else if (requestCode == CRBT_SET_REQUEST_CODE) {
			// 鉴权返回处理(跳转彩铃定时设置)
			if (resultCode == RESULT_OK) {
				((MyRingActivityGroup) MyRingActivityGroup.instance).showTab(CRBTListSetTimeActivity.class, null);
			}
		} else if (PICK_FILE_REQUEST_CODE == requestCode && data != null) {
			// 添加本地铃声
			if (resultCode == RESULT_OK) {
				// 显示更改提示
				String filepath = data.getStringExtra("FILE_FATH");
				// A result without a path sends nothing and shows no dialog.
				if (filepath != null) {
					// A child activity embedded in an ActivityGroup cannot serve as a dialog
					// window, so the dialog uses the parent when there is one.
					Activity parent = this.getParent() == null ? this
							: this.getParent();
					// The progress dialog stays up until the task's reply reaches the 4008 branch
					// of handleMessage, which closes it and reloads on success.
					this.showProgress(parent, null,
							this.getString(R.string.tip_setting_alert_tone),
							true);
					// 提交更改
					new RingtoneSetTask(this, this.handler, isFriendSetting,
							contactModel).execute(filepath);
				}
			}
		}
	}

	@Override
	public void onBackBtnClick(View v) {
		super.onBackBtnClick(v);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Recorded before the editor opens, so onActivityResult can compare the returned
		// isInPlaylist with the group the row came from.
		selectedGroup = groupPosition;
		AlertToneModel tone = toneAdapter.getChild(groupPosition, childPosition);
		if (tone != null) {
			Bundle b = new Bundle();
			// Tells the editor (ActivityLauncher screen type 16) the source (3), the friend mode,
			// the contact and the tone; the result returns under TONE_EDIT_REQUEST_CODE.
			b.putInt("intentKeyToneFrom", 3);
			b.putBoolean("setPersonSpecial", isFriendSetting);
			b.putParcelable("contactModel", contactModel);
			b.putParcelable("intentKeyAlertToneModel", tone);
			b.putBoolean("isInPlaylist", groupPosition == 0);
			Activity parent1 = this.getParent() == null ? this : this
					.getParent();
			ActivityLauncher.openActivity(parent1,
					16, b,
					TONE_EDIT_REQUEST_CODE, null);
			if (isFriendSetting) {
				com.baidu.mobstat.f.a(AlertToneListActivity.this, getString(R.string.mobstat_view_alerttone_detail), 
						getString(R.string.mobstat_set_friend_alerttone));
			} else {
				com.baidu.mobstat.f.a(AlertToneListActivity.this, getString(R.string.mobstat_view_alerttone_detail), 
						getString(R.string.mobstat_myalerttone));
			}
		}

		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ivRingToneIcon) {
			// 播放监听
			String[] tags = ((String) v.getTag()).split(",");
			// The icon's tag holds "group,child", so "1,3" gives group 1, child 3.
			int groupIndex = Integer.parseInt(tags[0]);
			int childIndex = Integer.parseInt(tags[1]);
			AlertToneModel tone = toneAdapter.getChild(groupIndex, childIndex);

			// In friend mode a row without a tone plays the system default instead.
			if (tone == null && isFriendSetting) {
				tone = defaultTone;
			}

			// Tapping the tone that is playing now (its getAuthor equals
			// AppConfig.currentFilePath) only stops it. Any other tap stops whatever is playing
			// and then starts this tone.
			if (tone != null && AppConfig.currentFilePath != null
					&& AppConfig.currentFilePath.equals(tone.getAuthor())) {
				// 停止播放
				this.stopPlaying(activityTag);
			} else {
				// 停止其他播放
				this.stopPlaying(activityTag);
				// A null or empty source cannot be played; returning here also skips the adapter
				// refresh below.
				if (tone == null || tone.getAuthor() == null
						|| "".equals(tone.getAuthor())) {
					Toast.makeText(this, R.string.tip_music_can_not_play,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// 播放音乐
					playTone(tone.getAuthor(), null);
					if (isFriendSetting) {
						com.baidu.mobstat.f.a(AlertToneListActivity.this, getString(R.string.mobstat_play), 
								getString(R.string.mobstat_set_friend_alerttone));
					} else {
						com.baidu.mobstat.f.a(AlertToneListActivity.this, getString(R.string.mobstat_play), 
								getString(R.string.mobstat_myalerttone));
					}
				}
			}
			// Redraws the play icons to match the new AppConfig.currentFilePath.
			toneAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.ringtone_list_first_btn) {
			// 本地上传监听
			Activity parent = this.getParent() == null ? this : this
					.getParent();
			// The file picker (screen type 5) opens only with external storage mounted; its result
			// returns under PICK_FILE_REQUEST_CODE.
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(parent, R.string.tip_sdcard_cannot_use,
						Toast.LENGTH_SHORT).show();
			} else {
				ActivityLauncher.openActivity(parent,
						5, null,
						PICK_FILE_REQUEST_CODE, null);
				if (isFriendSetting) {
					com.baidu.mobstat.f.a(AlertToneListActivity.this, getString(R.string.mobstat_addlocalmusic), 
							getString(R.string.mobstat_set_friend_alerttone));
				} else {
					com.baidu.mobstat.f.a(AlertToneListActivity.this, getString(R.string.mobstat_addlocalmusic), 
							getString(R.string.mobstat_myalerttone));
				}
			}
		}
	}

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: onPlayStop and stopPlaying use this tag to tell this screen's own stop
		// notices apart.
		activityTag = "AlertToneListActivity";
		setContentView(R.layout.my_alert_tone_activity_layout);
		setTitleStyle(2);

		Button optionBtn = this.getOptionButton();
		optionBtn.setBackgroundResource(R.drawable.title_right_button_selector);
		optionBtn.setText(R.string.crbt);
		optionBtn.setWidth(getResources().getDimensionPixelSize(
				R.dimen.actvity_title_buttonwidth));
		optionBtn.setTextColor(getResources().getColor(R.color.white_color));
		// With no extras the screen runs in default-ringtone mode, and the option button keeps the
		// visibility set by style 2.
		Bundle from = this.getIntent().getExtras();
		if (from != null) {
			isFriendSetting = from.getBoolean("setPersonSpecial", false);
			if (isFriendSetting) {
				contactModel = from.getParcelable("contactModel");
			}
			//是否从下载进入
			isDownload = from.getBoolean("download", false);
			// When opened from a download, the option button is hidden and the back button is
			// shown instead.
			if (isDownload) {
				optionBtn.setVisibility(View.GONE);
				enableBackButton(true);
			} else {
				optionBtn.setVisibility(View.VISIBLE);
			}
		}

		if (!isFriendSetting) {
			String[] mathRinstArray = this.getResources().getStringArray(
					R.array.myRing_select_array);
			this.setTitleText(mathRinstArray[0]);
		} else {
			//设置好友专属铃声
			this.setTitleStyle(1);
			this.enableBackButton(true);
			this.setTitleRes(R.string.activity_title_set_friend_zhen_ling);
		}

		// 页面创建时已加载数据，onStart时无需重复加载
		needsReload = true;
		expandableListView = (ExpandableListView) findViewById(R.id.expandLvZhenRing);
		if (isFriendSetting) {
			defaultTone = RingtoneUtil.getDefaultRingtone(this);
			currentTone = RingtoneUtil.getContactRingtone(this, contactModel);
			String rurl = null;
			if (currentTone != null) {
				rurl = currentTone.getAuthor();
			}
			toneCursor = RingtoneUtil.queryMusicCursor(this, rurl);
		} else {
			currentTone = RingtoneUtil.getDefaultRingtone(this);
			toneCursor = RingtoneUtil.queryDefaultRingtoneList(this);
		}
		toneAdapter = new AlertToneExpandableAdapter(this, currentTone,
				toneCursor);

		// Friend mode alone turns on the adapter's silence option and its system default entry.
		if (isFriendSetting) {
			toneAdapter.setSilenceAllowed(isFriendSetting);
			toneAdapter.setSystemDefaultTone(defaultTone);
		}
		toneAdapter.setClickListener(this);
		expandableListView
				.setOnGroupClickListener(new AlertToneGroupClickListener(this));
		expandableListView.setOnGroupCollapseListener(this);
		expandableListView.setOnChildClickListener(this);
		expandableListView.setAdapter(toneAdapter);
		// Both groups start expanded, and onGroupCollapse reopens any group that gets collapsed.
		expandableListView.expandGroup(0);
		expandableListView.expandGroup(1);
		IntentFilter intent = new IntentFilter(
				"refreshCursor");
		registerReceiver(refreshReceiver, intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// 不允许折叠分组
		expandableListView.expandGroup(groupPosition);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the disable call in onStop, so the player receiver is registered only while
		// the screen is started.
		this.setPlayerReceiverEnabled(true);
		// Skipped on the first start, since onCreate already loaded; each later start reloads
		// because the data may have changed while the screen was hidden.
		if (!needsReload) {
			if (isFriendSetting) {
				currentTone = RingtoneUtil
						.getContactRingtone(this, contactModel);
				String rurl = null;
				if (currentTone != null) {
					rurl = currentTone.getAuthor();
				}
				if (toneCursor != null && !toneCursor.isClosed()) {
					toneCursor.close();
				}
				toneCursor = RingtoneUtil.queryMusicCursor(this, rurl);
			} else {
				currentTone = RingtoneUtil.getDefaultRingtone(this);
				if (toneCursor != null && !toneCursor.isClosed()) {
					toneCursor.close();
				}
				toneCursor = RingtoneUtil.queryDefaultRingtoneList(this);
			}
			toneAdapter.setFirstTone(currentTone);
			toneAdapter.setCursor(toneCursor);
			toneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing needsReload makes the next onStart reload.
		this.setPlayerReceiverEnabled(false);
		needsReload = false;
		// 刷新数据
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		ModelManager.getInstance();
		// Logged in means a non-blank AppConfig.userId. Otherwise the login check runs, and its
		// answer comes back either as handler message 3005 or as an activity result under
		// RING_SET_REQUEST_CODE.
		boolean loggedIn = AppConfig.userId != null
				&& !AppConfig.userId.trim().equals("");
		if (loggedIn) {
			((MyRingActivityGroup) MyRingActivityGroup.instance).showTab(MyRingMainActivity.class, null);
		} else {
			RingtoneUtil.checkCmwapLogin(handler, this, false,
					RING_SET_REQUEST_CODE);
		}
	}


}
