/*
 * Shows the phone's current ringtone, message tone and alarm tone in three rows, plus rows that
 * open the edit, manufacture and record screens. refreshToneViews reads the current tones through
 * CommonUtil.getCurrentTone and fills the rows. It runs on every onResume and on handler messages
 * 1111 and 2222. playingType records which row is previewing: 0 for none, 1 for ring, 2 for
 * message and 3 for alarm. playTone sets it, and the stop, completion and buffer-failure callbacks
 * reset it, while startPlayingAnimation and stopPlayingAnimation redraw that row's icons from it.
 * The title option button opens a dialog that chooses a duration filter, which is kept in
 * SettingsStore under "ring_duration_filter".
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.storage.SettingsStore;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.CommonUtil;
import com.ixbenia.miguring.widget.MiguDialog;

/**
 * Implements MiguDialog.ListItemClickListener so the duration filter dialog reports the chosen row
 * to onItemSelectListener.
 */
public class MyAlertToneActivity extends BasicActivity implements
		MiguDialog.ListItemClickListener {

	/**
	 * 铃声时长设置
	 */
	private int ringDurationFilter;
	/**
	 * Built lazily on the first option-button click and reused afterwards, so the list and
	 * listener are set only once.
	 */
	private MiguDialog filterDialog;

	private SettingsStore settingsStore;

	private AnimationDrawable playingAnimation;

	/**
	 * Set only by playTone, and reset to 0 by the playback callbacks. onResume passes it back to
	 * startPlayingAnimation, so a row that was previewing gets its animation back after the
	 * activity returns.
	 */
	private int playingType;
	private RefreshReceiver refreshReceiver;
	private MediaScanReceiver mediaReceiver;

	/**
	 * Refreshed by refreshToneViews. A null model means no current tone was found, and onClick
	 * then sends null path and id extras.
	 */
	AlertToneModel ringToneModel;
	AlertToneModel smsToneModel;
	AlertToneModel alarmToneModel;

	/** 制作铃音 */
	private LinearLayout manufactureRingLayout;
	private LinearLayout manufactureRingOperateLayout;

	/** 制作专业彩铃 */
	private LinearLayout manufactureProRingLayout;
	private LinearLayout manufactureProRingOperateLayout;

	/**
	 * 来电铃声控制layout
	 */
	private LinearLayout ringLayout;
	private LinearLayout ringOperateLayout;
	private ImageView ringIcon;
	private TextView ringTitle;
	private TextView ringDesc;

	/**
	 * 信息铃声控制layout
	 */
	private LinearLayout smsLayout;
	private LinearLayout smsOperateLayout;
	private ImageView smsIcon;
	private TextView smsTitle;
	private TextView smsDesc;

	/**
	 * 闹钟设置
	 */
	private LinearLayout alarmLayout;
	private LinearLayout alarmOperateLayout;
	private ImageView alarmIcon;
	private TextView alarmTitle;
	private TextView alarmDesc;

	/**
	 * 铃音编辑层
	 */
	private LinearLayout editLayout;
	private LinearLayout editOperateLayout;

	/**
	 * 录音layout
	 */
	private LinearLayout recordLayout;
	private LinearLayout recordOperateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// stopPlaying and onPlayStop use this same literal, so all three must stay
		// identical.
		activityTag = "com.ixbenia.miguring.activity.MyAlertToneActivity";
		setContentView(R.layout.manage_alert_tone_activity_layout);

		setTitleStyle(2);

		getOptionButton().setBackgroundResource(R.drawable.top_settime_button_selector);

		setTitleName(R.string.tab_name_alert_tone);

		// 来电铃声
		ringLayout = (LinearLayout) findViewById(R.id.manage_alert_tone_ring_lay);
		// 短信铃声
		smsLayout = (LinearLayout) findViewById(R.id.manage_alert_tone_sms_lay);
		// 闹钟设置
		alarmLayout = (LinearLayout) findViewById(R.id.manage_alert_tone_alarm_lay);
		// 铃音编辑
		editLayout = (LinearLayout) findViewById(R.id.manage_alert_tone_edit_lay);
		// 录音
		recordLayout = (LinearLayout) findViewById(R.id.manage_alert_tone_record_lay);

		/** 制作铃音 */
		manufactureRingLayout = (LinearLayout) findViewById(R.id.manufacture_ring_lay);

		/** 制作专业彩铃 */
		manufactureProRingLayout = (LinearLayout) findViewById(R.id.manufacture_pro_ring_lay);

		// All rows use the same item layout and therefore repeat the same view ids, so every
		// lookup is scoped to its row layout rather than to the activity.
		ringOperateLayout = (LinearLayout) ringLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		// Each tone row has two click targets. The operate area opens another screen through
		// onClick, and the play icon toggles a preview.
		ringOperateLayout.setOnClickListener(this);
		ringIcon = (ImageView) ringLayout.findViewById(R.id.ivMyAlertToneIcon);
		ringIcon.setOnClickListener(this);
		ringTitle = (TextView) ringLayout.findViewById(R.id.tvItemTitle);
		ringDesc = (TextView) ringLayout.findViewById(R.id.tvItemDesc);

		smsOperateLayout = (LinearLayout) smsLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		smsOperateLayout.setOnClickListener(this);
		smsIcon = (ImageView) smsLayout.findViewById(R.id.ivMyAlertToneIcon);
		smsIcon.setOnClickListener(this);
		smsTitle = (TextView) smsLayout.findViewById(R.id.tvItemTitle);
		smsDesc = (TextView) smsLayout.findViewById(R.id.tvItemDesc);

		alarmOperateLayout = (LinearLayout) alarmLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		alarmOperateLayout.setOnClickListener(this);
		alarmIcon = (ImageView) alarmLayout.findViewById(R.id.ivMyAlertToneIcon);
		alarmIcon.setOnClickListener(this);
		alarmTitle = (TextView) alarmLayout.findViewById(R.id.tvItemTitle);
		alarmDesc = (TextView) alarmLayout.findViewById(R.id.tvItemDesc);

		recordOperateLayout = (LinearLayout) recordLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		recordOperateLayout.setOnClickListener(this);
		((ImageView) recordLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.alert_tone_record);
		// Action rows hide the play icon and the description, leaving only the logo, the title and
		// the clickable operate area.
		recordLayout.findViewById(R.id.ivMyAlertToneIcon).setVisibility(
				View.GONE);
		recordLayout.findViewById(R.id.tvItemDesc).setVisibility(View.GONE);
		((TextView) recordLayout.findViewById(R.id.tvItemTitle))
				.setText(R.string.record_tone);

		editOperateLayout = (LinearLayout) editLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		editOperateLayout.setOnClickListener(this);
		((ImageView) editLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.ringbar_edit);
		editLayout.findViewById(R.id.ivMyAlertToneIcon).setVisibility(
				View.GONE);
		editLayout.findViewById(R.id.tvItemDesc).setVisibility(View.GONE);
		((TextView) editLayout.findViewById(R.id.tvItemTitle))
				.setText(R.string.edit_my_ring);

		// 制作铃音
		manufactureRingOperateLayout = (LinearLayout) manufactureRingLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		manufactureRingOperateLayout.setOnClickListener(this);
		((ImageView) manufactureRingLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.alert_tone_manufacture);
		manufactureRingLayout.findViewById(R.id.ivMyAlertToneIcon)
				.setVisibility(View.GONE);
		manufactureRingLayout.findViewById(R.id.tvItemDesc).setVisibility(
				View.GONE);
		((TextView) manufactureRingLayout.findViewById(R.id.tvItemTitle))
				.setText(R.string.manufacture_tone);

		// 制作专业彩铃
		manufactureProRingOperateLayout = (LinearLayout) manufactureProRingLayout
				.findViewById(R.id.my_alert_tone_item_operatelay);
		manufactureProRingOperateLayout.setOnClickListener(this);
		((ImageView) manufactureProRingLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.alert_tone_manufacture_pro);
		manufactureProRingLayout.findViewById(R.id.ivMyAlertToneIcon)
				.setVisibility(View.GONE);
		manufactureProRingLayout.findViewById(R.id.tvItemDesc).setVisibility(
				View.GONE);
		((TextView) manufactureProRingLayout.findViewById(R.id.tvItemTitle))
				.setText(R.string.manufacture_pro_tone);

		((ImageView) ringLayout.findViewById(R.id.ivMyAlertToneIcon))
				.setImageResource(R.drawable.icon_play_yellow);
		((ImageView) ringLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.ringbar_phone);
		((ImageView) smsLayout.findViewById(R.id.ivMyAlertToneIcon))
				.setImageResource(R.drawable.icon_play_pink);
		((ImageView) smsLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.ringbar_message);
		((ImageView) alarmLayout.findViewById(R.id.ivMyAlertToneIcon))
				.setImageResource(R.drawable.icon_play_purple);
		((ImageView) alarmLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.ringbar_alert);
		((ImageView) editLayout.findViewById(R.id.ivToneLogo))
				.setBackgroundResource(R.drawable.ringbar_edit);

		// A stored value of 1, which is also the default when the key is absent, is replaced by
		// 10000 ms and written back. Later reads then return 10000 directly.
		if (settingsStore == null) {
			settingsStore = new SettingsStore(this);
		}
		ringDurationFilter = settingsStore.getInt("ring_duration_filter", 1);
		if (ringDurationFilter == 1) {
			ringDurationFilter = 10000;
			settingsStore.putInt("ring_duration_filter", ringDurationFilter);
		}

		// No row is previewing when the screen is first built.
		playingType = 0;

		// Refreshes are triggered by the app broadcast "broadcast_refresh_my_alert_tone".
		// Registration here is paired with the unregister calls in onDestroy.
		refreshReceiver = new RefreshReceiver(this);
		IntentFilter localIntentFilter = new IntentFilter(
				"broadcast_refresh_my_alert_tone");
		registerReceiver(refreshReceiver, localIntentFilter);

		setTitleStyle(2);

		mediaReceiver = new MediaScanReceiver(this);
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media-scanner and unmount broadcasts carry a file: data URI, and an IntentFilter without
		// a matching data scheme does not match intents that have data.
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mediaFilter);
	}

	@Override
	protected void onDestroy() {

		// The null checks cover the case where onCreate failed before registering.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}

		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新彩铃视图
		refreshToneViews();

		// Must run after refreshToneViews, because the refresh resets play icons on rows with a
		// file path. Calling it earlier would let the refresh overwrite the stop icon of the row
		// that is playing.
		startPlayingAnimation(playingType);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void titleOptionMenuBtnOnClick(View view) {
		super.titleOptionMenuBtnOnClick(view);

		if (filterDialog == null) {
			// Uses the parent activity as its context, because this activity is hosted inside a
			// group. The null button array leaves only the list rows for choosing.
			filterDialog = new MiguDialog(getParent(), 3);
			filterDialog.setTitle(getString(R.string.alert_tone_filter));
			filterDialog.setListTextArray(R.array.ring_duration_filter);
			filterDialog.setButtonTextArray((String[]) null);
			filterDialog.setListItemClickListener(this);
		}
		// Maps the stored milliseconds to the dialog row: 5000→0, 10000→1, 20000→2, 0 (no
		// limit)→3. Any other value selects row 2. The order must match onItemSelectListener and the
		// ring_duration_filter array.
		int filterIndex = 2;
		if (ringDurationFilter == 5000) {
			filterIndex = 0;
		} else if (ringDurationFilter == 10000) {
			filterIndex = 1;
		} else if (ringDurationFilter == 20000) {
			filterIndex = 2;
		} else if (ringDurationFilter == 0) {
			filterIndex = 3;
		}
		filterDialog.setSelectPosition(filterIndex);
		filterDialog.showDialog();
	}

	/**
	 * Fills the rows for type codes 1, 2 and 4. A null model shows the disabled icon and the
	 * system-default title, and hides the description. Otherwise the title is the tone name, or ""
	 * when the name is empty, and the description is the formatted duration. The play icon is
	 * reset only when the file path is non-empty, so an empty path leaves the icon as it was.
	 */
	final void refreshToneViews() {

		ringToneModel = CommonUtil.getCurrentTone(this, 1);
		if (ringToneModel != null) {
			if (CommonUtil.isEmpty(ringToneModel.getName())) {
				ringTitle.setText("");
			} else {
				ringTitle.setText(ringToneModel.getName());
			}
			ringDesc.setVisibility(View.VISIBLE);
			ringDesc.setText("时长:" + CommonUtil.formatDuration(ringToneModel.getDuration()));

			if (!CommonUtil.isEmpty(ringToneModel.getFilePath())) {
				ringIcon.setImageResource(R.drawable.icon_play_yellow);
			}
		} else {
			ringIcon.setImageResource(R.drawable.icon_play_disable);
			ringTitle.setText(R.string.system_default_alert_tone);
			ringDesc.setVisibility(View.GONE);
		}

		smsToneModel = CommonUtil.getCurrentTone(this, 2);
		if (smsToneModel != null) {
			if (CommonUtil.isEmpty(smsToneModel.getName())) {
				smsTitle.setText("");
			} else {
				smsTitle.setText(smsToneModel.getName());
			}
			smsDesc.setVisibility(View.VISIBLE);
			smsDesc.setText("时长:" + CommonUtil.formatDuration(smsToneModel.getDuration()));

			if (!CommonUtil.isEmpty(smsToneModel.getFilePath())) {
				smsIcon.setImageResource(R.drawable.icon_play_pink);
			}
		} else {
			smsIcon.setImageResource(R.drawable.icon_play_disable);
			smsTitle.setText(R.string.system_default_notification_tone);
			smsDesc.setVisibility(View.GONE);
		}

		alarmToneModel = CommonUtil.getCurrentTone(this, 4);
		if (alarmToneModel != null) {
			if (CommonUtil.isEmpty(alarmToneModel.getName())) {
				alarmTitle.setText("");
			} else {
				alarmTitle.setText(alarmToneModel.getName());
			}
			alarmDesc.setText("时长:" + CommonUtil.formatDuration(alarmToneModel.getDuration()));
			alarmDesc.setVisibility(View.VISIBLE);

			if (!CommonUtil.isEmpty(alarmToneModel.getFilePath())) {
				alarmIcon.setImageResource(R.drawable.icon_play_purple);
			}

		} else {
			alarmIcon.setImageResource(R.drawable.icon_play_disable);
			alarmTitle.setText(R.string.system_default_alarm_tone);
			alarmDesc.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the preview of one row. Suppose the ring tone is playing with playingType 1 and
	 * AppConfig.currentFilePath equal to its path. Tapping the ring icon again stops playback and
	 * resets to 0. Tapping the message icon instead stops the ring tone and starts the message
	 * tone. The first stopPlayingAnimation restores the previous row's icons before any new
	 * animation starts.
	 */
	private void playTone(int type) {
		// 先停下播放动画
		stopPlayingAnimation(playingType);

		AlertToneModel toneModel = null;
		if (type == 1) {
			toneModel = ringToneModel;
		} else if (type == 2) {
			toneModel = smsToneModel;
		} else if (type == 3) {
			toneModel = alarmToneModel;
		}

		// A row counts as playing only if both the global current path and playingType match. The
		// same file assigned to two rows therefore starts the other row instead of stopping.
		if (toneModel != null && AppConfig.currentFilePath != null
				&& AppConfig.currentFilePath.equals(toneModel.getFilePath()) && playingType == type) {
			stopPlaying("com.ixbenia.miguring.activity.MyAlertToneActivity");

			stopPlayingAnimation(playingType);
			playingType = 0;
		} else {
			stopPlaying("com.ixbenia.miguring.activity.MyAlertToneActivity");

			// A missing model or an empty path only shows a toast, and nothing is played.
			if (toneModel == null || CommonUtil.isEmpty(toneModel.getFilePath())) {
				Toast.makeText(this, R.string.tip_music_can_not_play,
						Toast.LENGTH_SHORT).show();
			} else {
				// A path under external storage cannot play while the storage is not mounted. This
				// check prevents a play attempt on a file that cannot be reached.
				if (toneModel.getFilePath().contains(
						"" + Environment.getExternalStorageDirectory())
						&& !Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use,
							Toast.LENGTH_SHORT).show();
				} else {
					// The path is handed to the inherited two-argument playTone, and the model is
					// recorded with CommonUtil.setPlayingTone. playingType must be set before the
					// animation starts so that the later callbacks stop the right row.
					playTone(toneModel.getFilePath(), null);
					CommonUtil.setPlayingTone(toneModel);

					playingType = type;

					startPlayingAnimation(type);
					
					com.baidu.mobstat.f.a(this, getString(R.string.mobstat_play), getString(R.string.alert_tone));
				}
			}
		}
	}

	/**
	 * Stops any running animation first, because only one row animates at a time. For types 1 to 3
	 * it swaps in the stop icon and loads a frame animation into ivArrow. The cast requires that
	 * resource to be an animation list. Any other type, including 0, only stops the animation.
	 */
	private void startPlayingAnimation(int type) {
		if (playingAnimation != null && playingAnimation.isRunning()) {
			playingAnimation.stop();
			playingAnimation = null;
		}

		if (type == 1) {
			((ImageView) ringLayout.findViewById(R.id.ivMyAlertToneIcon))
					.setImageResource(R.drawable.icon_stop_yellow);
			ImageView view = (ImageView) ringLayout
					.findViewById(R.id.ivArrow);
			view.setImageResource(R.anim.playing_blue_anim);
			playingAnimation = (AnimationDrawable) view.getDrawable();
			playingAnimation.start();
		} else if (type == 2) {
			((ImageView) smsLayout.findViewById(R.id.ivMyAlertToneIcon))
					.setImageResource(R.drawable.icon_stop_pink);
			ImageView smsView = (ImageView) smsLayout.findViewById(R.id.ivArrow);
			smsView.setImageResource(R.anim.playing_pink_anim);
			playingAnimation = (AnimationDrawable) smsView.getDrawable();
			playingAnimation.start();
		} else if (type == 3) {
			((ImageView) alarmLayout.findViewById(R.id.ivMyAlertToneIcon))
					.setImageResource(R.drawable.icon_stop_purple);
			ImageView alarmView = (ImageView) alarmLayout
					.findViewById(R.id.ivArrow);
			alarmView.setImageResource(R.anim.playing_green_anim);
			playingAnimation = (AnimationDrawable) alarmView.getDrawable();
			playingAnimation.start();
		}
	}

	/**
	 * Restores the row's play icon and the static arrow in ivArrow. Type 0 or an unknown type only
	 * stops the running animation and leaves all icons untouched.
	 */
	private void stopPlayingAnimation(int type) {
		LinearLayout layout = null;

		if (playingAnimation != null && playingAnimation.isRunning()) {
			playingAnimation.stop();
			playingAnimation = null;
		}

		if (type == 1) {
			layout = ringLayout;
			((ImageView) layout.findViewById(R.id.ivMyAlertToneIcon))
					.setImageResource(R.drawable.icon_play_yellow);
		} else if (type == 2) {
			layout = smsLayout;
			((ImageView) layout.findViewById(R.id.ivMyAlertToneIcon))
					.setImageResource(R.drawable.icon_play_pink);
		} else if (type == 3) {
			layout = alarmLayout;
			((ImageView) layout.findViewById(R.id.ivMyAlertToneIcon))
					.setImageResource(R.drawable.icon_play_purple);
		}

		if (layout != null) {
			((ImageView) layout.findViewById(R.id.ivArrow))
					.setImageResource(R.drawable.arrow);
		}
	}

	@Override
	protected final void handleMessage(Message message) {
		super.handleMessage(message);
		// Both message codes lead to the same full refresh of the three rows.
		if (message.what == 1111) {
			refreshToneViews();
		} else if (message.what == 2222) {
			refreshToneViews();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// Screen 36 is launched with intent_key_ring_type 1 to 5 and request code 125. Types 1 to
		// 3 also pass the row's path and tone id, type 4 passes nothing else, and type 5 adds
		// intent_key_manufacture_ispro to tell the two manufacture rows apart. The record row
		// launches screen 69 with no bundle and request code 0.
		if (view == ringIcon) {
			playTone(1);
		} else if (view == smsIcon) {
			playTone(2);
		} else if (view == alarmIcon) {
			playTone(3);
		} else {
			if (view == ringOperateLayout) {
				Bundle param = new Bundle();
				param.putInt("intent_key_ring_type", 1);
				param.putString("intent_key_file_path",
						ringToneModel == null ? null : ringToneModel.getFilePath());
				param.putString("intent_key_toneid",
						ringToneModel == null ? null : ringToneModel.getToneId());
				ActivityLauncher.launch(getParent(), 36, param, 125, null);
			} else if (view == smsOperateLayout) {
				Bundle param = new Bundle();
				param.putInt("intent_key_ring_type", 2);
				param.putString("intent_key_file_path",
						smsToneModel == null ? null : smsToneModel.getFilePath());
				param.putString("intent_key_toneid",
						smsToneModel == null ? null : smsToneModel.getToneId());
				ActivityLauncher.launch(getParent(), 36, param, 125, null);
			} else if (view == alarmOperateLayout) {
				Bundle param = new Bundle();
				param.putInt("intent_key_ring_type", 3);
				param.putString("intent_key_file_path",
						alarmToneModel == null ? null : alarmToneModel.getFilePath());
				param.putString("intent_key_toneid",
						alarmToneModel == null ? null : alarmToneModel.getToneId());
				ActivityLauncher.launch(getParent(), 36, param, 125, null);
			} else if (view == editOperateLayout) {
				Bundle param = new Bundle();
				param.putInt("intent_key_ring_type", 4);
				ActivityLauncher.launch(getParent(), 36, param, 125, null);
			} else if (view == manufactureRingOperateLayout) {
				Bundle param = new Bundle();
				param.putInt("intent_key_ring_type", 5);
				param.putBoolean("intent_key_manufacture_ispro", false);
				ActivityLauncher.launch(getParent(), 36, param, 125, null);
			} else if (view == manufactureProRingOperateLayout) {
				Bundle param = new Bundle();
				param.putInt("intent_key_ring_type", 5);
				param.putBoolean("intent_key_manufacture_ispro", true);
				ActivityLauncher.launch(getParent(), 36, param, 125, null);
			} else if (view == recordOperateLayout) {
				ActivityLauncher.launch(getParent(), 69, null, 0, null);
			}
		}
	}

	@Override
	public final void onPlayStop(String tag) {
		super.onPlayStop(tag);

		// The row is reset only when the reported tag differs from this activity's literal. Stops
		// reported with this activity's own tag leave playingType for playTone to manage.
		if (!"com.ixbenia.miguring.activity.MyAlertToneActivity".equals(tag)) {
			stopPlayingAnimation(playingType);
			playingType = 0;
		}
	}

	@Override
	public final void onPlayCompletion() {
		super.onPlayCompletion();
		// Resets the previewing row to its play icon and clears playingType, so onResume does not
		// restart an animation.
		stopPlayingAnimation(playingType);
		playingType = 0;
	}

	/**
	 * Same reset as onPlayCompletion.
	 */
	@Override
	public final void onPlayBufferFail() {
		super.onPlayBufferFail();

		stopPlayingAnimation(playingType);
		playingType = 0;
	}

	/**
	 * Inverse of the mapping in titleOptionMenuBtnOnClick: row 0 gives 5000, 1 gives 10000, 2
	 * gives 20000 and 3 gives 0 ms. For any other row the value stays as it was, but it is still
	 * saved and the dialog still closes.
	 */
	@Override
	public final void onItemSelectListener(MiguDialog confirmDialog, int which) {
		if (which == 0) {
			ringDurationFilter = 5000;
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_ring_filter), "5秒");
		} else if (which == 1) {
			ringDurationFilter = 10000;
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_ring_filter), "10秒");
		} else if (which == 2) {
			ringDurationFilter = 20000;
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_ring_filter), "20秒");
		} else if (which == 3) {
			ringDurationFilter = 0;
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_ring_filter), "不限");
		}
		settingsStore.putInt("ring_duration_filter", ringDurationFilter);
		filterDialog.dismissDialog();
	}
}
