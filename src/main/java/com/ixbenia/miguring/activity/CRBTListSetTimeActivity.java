/*
 * Shows a list of time ranges, each a CRBTSettingsModel with its own list of ColorRingModel
 * entries, and lets the user add a range, change its times or open another screen to edit its
 * ringtones. updateBackButton starts a ListQueryTask, and message 4007 then appends the returned
 * ranges to settingsList, which the RingToneListAdapter displays. selectedIndex is the shared
 * cursor: row clicks and openItemMenu set it, and deleteSettings, saveTime, the 4010 reply and the
 * 113 activity result all act on that row, so it must not move while a save or edit is pending.
 * For a range that already has ringtones, a time change goes out through a QueryRecordsTask and is
 * written into the row only when the reply succeeds.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.RingToneListAdapter;
import com.ixbenia.miguring.model.CRBTSettingsModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.task.ListQueryTask;
import com.ixbenia.miguring.task.QueryRecordsTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.widget.LoadMoreFooterView;
import com.ixbenia.miguring.widget.OnOptionSelectedListener;
import com.ixbenia.miguring.widget.SpinnerPopup;
import com.ixbenia.miguring.widget.TimeRangeDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 彩铃定时功能列表页面
 *
 */
public class CRBTListSetTimeActivity extends BasicActivity implements AdapterView.OnItemClickListener,
		OnOptionSelectedListener {

	/**
	 * Wraps settingsList directly, so each change to that list is followed by
	 * notifyDataSetChanged.
	 */
	private RingToneListAdapter adapter;
	private ListView listView;
	/**
	 * Holds CRBTSettingsModel rows; load results are appended, and saveTime adds or edits rows
	 * locally.
	 */
	List settingsList;
	private LoadMoreFooterView loadingFooter;
	/** 列表操作按钮 **/
	SpinnerPopup optionMenu;
	/** 选中列表点 **/
	int selectedIndex;
	/**
	 * Only one load is kept: updateBackButton cancels the previous task before starting a new one.
	 */
	private ListQueryTask loadTask;
	/**
	 * Cancelled when the progress dialog is cancelled (onCancel) or when a new time edit starts.
	 */
	private QueryRecordsTask saveTask;
	TimeRangeDialog timeRangeDialog;
	private LinearLayout hintLayout;
	private TextView hintText;
	private Button openButton;
	/** 暂存区 **/
	private ArrayList pendingTimes;
	/**
	 * Filled in onActivityResult with non-blank ids returned by the edit screen; a non-empty set
	 * makes onBackPressed return usedCrbtList.
	 */
	private HashSet usedCrbts;// 已设置使用的彩铃ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crbt_settime_activity);
		setTitleStyle(2);
		enableBackButton(true);
		setTitleRes(R.string.set_time_crbt);
		getOptionButton().setBackgroundResource(R.drawable.crbt_settime_addtime_button_selector);
		listView = (ListView) findViewById(R.id.lvCRBTSetTime);
		// When this screen runs inside an activity group, the footer is built with the parent
		// activity as its context.
		loadingFooter = new LoadMoreFooterView(getParent() == null ? this : getParent());
		loadingFooter.setState(0);
		// Footer clicks reach onClick, which reloads only when the footer is in a failure state.
		loadingFooter.setOnClickListener(this);
		loadingFooter.setVisibility(View.GONE);
		listView.addFooterView(loadingFooter);
		hintLayout = (LinearLayout) findViewById(R.id.ringtone_hint_top_lay);
		hintText = (TextView) findViewById(R.id.ringtone_hint_top_tv);
		// The string is parsed twice, so markup stored in escaped form in the resource becomes
		// literal tags on the first pass and is rendered on the second.
		hintText.setText(Html.fromHtml(Html.fromHtml(getString(R.string.open_crbt_introduce)).toString()));
		openButton = (Button) findViewById(R.id.ringtone_hint_topopen_btn);
		openButton.setOnClickListener(this);
		settingsList = new ArrayList();
		adapter = new RingToneListAdapter(this, settingsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Starts with the hint panel hidden and the list visible; the 111 activity result restores
		// the same state.
		hintLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Starts the first load.
		updateBackButton();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check skips the footer row, whose position equals settingsList.size().
		if (settingsList != null && settingsList.size() > position && settingsList.get(position) != null) {
			selectedIndex = position;
			openSettingsEditor(((CRBTSettingsModel) settingsList.get(selectedIndex)));
		}
	}

	/**
	 * 进入彩铃列表编辑
	 */
	private void openSettingsEditor(CRBTSettingsModel model) {
		// A range with a null ringtone list never opens the editor; otherwise its ids and times
		// are sent, and request code 113 routes the result to onActivityResult.
		if (model.getCrbtList() != null) {
			ArrayList<String> currentList = new ArrayList<String>();
			for (ColorRingModel colorRingModel : model.getCrbtList()) {
				currentList.add(colorRingModel.getCrbtId());
			}
			Bundle data = new Bundle();
			data.putStringArrayList("currentList", currentList);
			data.putString("startTime", model.getStartTime());
			data.putString("endTime", model.getEndTime());
			ActivityLauncher.openActivity(this, 7, data, 113, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 弹出设置彩铃列表操作菜单
	 */
	public void openItemMenu(View listItem) {
		if (optionMenu == null) {
			optionMenu = new SpinnerPopup(this, getResources().getStringArray(R.array.crbt_settime_menu),
					R.style.spinnerWindowAnim, null);
			optionMenu.setOnItemClickListener(new CrbtSetTimeItemClickListener(this));
		}
		// The row view must carry its list position as an Integer tag.
		selectedIndex = (Integer) listItem.getTag();
		optionMenu.show(listItem);

	}

	/** 删除选中的时间区段 **/
	final void deleteSettings() {
		// Only the local list changes here; no request is sent.
		settingsList.remove(selectedIndex);
		adapter.notifyDataSetChanged();
	}

	/** 弹出修改时间区段对话框 **/
	void showTimeRangeDialog(String startTime, String endTime) {
		if (timeRangeDialog == null) {
			// Created once and reused for both edit and add; the two bounds cover a full day.
			timeRangeDialog = new TimeRangeDialog(this, "00:00:00", "23:59:59");
		}
		timeRangeDialog.setTimeRange(startTime, endTime);
		// Edit mode, as opposed to the add mode set by titleOptionMenuBtnOnClick.
		timeRangeDialog.setAddMode(false);
		timeRangeDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 113 is started only by openSettingsEditor, which requires a non-null ringtone
		// list, so the clear below has a list to work on.
		if (requestCode == 113 && resultCode == RESULT_OK) {
			/** 返回了当前设置 **/
			CRBTSettingsModel model = (CRBTSettingsModel) settingsList.get(selectedIndex);
			ArrayList<ColorRingModel> modelList = data.getParcelableArrayListExtra("crbtSetResult");
			model.getCrbtList().clear();
			model.getCrbtList().addAll(modelList);
			adapter.notifyDataSetChanged();
			// State 4 comes from the empty-result branch of handleMessage; stepping through 0 to 8
			// replaces it.
			if (loadingFooter.getState() == 4) {
				loadingFooter.setState(0);
				loadingFooter.setState(8);
			}
			// The set is created lazily on the first returned ringtone, so it stays null if the
			// edit screen returned none.
			for (ColorRingModel crbt : model.getCrbtList()) {
				if (usedCrbts == null) {
					usedCrbts = new HashSet();
				}
				String temp = crbt.getCrbtId();
				if (!RingtoneUtil.isBlank(temp)) {
					usedCrbts.add(temp);
				}
			}
		} else if (requestCode == 111 && resultCode == RESULT_OK) {
			// 111 is the result of the screen opened by openButton; on success the hint is hidden
			// and the list is reloaded.
			hintLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			updateBackButton();
		}
	}

	@Override
	public void onBackPressed() {
		// A result is set here only when at least one ringtone id was recorded during this visit.
		if (usedCrbts != null && !usedCrbts.isEmpty()) {
			Intent data = new Intent();
			data.putExtra("usedCrbtList", true);
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// On status 3100045, a non-null resultList is appended and the footer hidden, while a null
		// list leaves the footer in state 4 with the no-settings tip. Any other status shows desc
		// and sets state 3, which a footer click retries.
		case 4007:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String status = bundle.getString("status");
				String desc = bundle.getString("desc");
				if ("3100045".equals(status)) {
					ArrayList<CRBTSettingsModel> resultList = bundle.getParcelableArrayList("resultList");
					if (resultList != null) {
						// Appends without clearing, so rows already in the list are kept.
						settingsList.addAll(resultList);
						adapter.notifyDataSetChanged();
						loadingFooter.setState(0);
						loadingFooter.setVisibility(View.GONE);
					} else {
						loadingFooter.setState(4);
						loadingFooter.getTipView().setText(R.string.no_crbt_time_settings);
					}
				} else {
					if (!RingtoneUtil.isBlank(desc))
						Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
					loadingFooter.setState(3);
				}
			}
			break;
		// Save reply for saveTime: the progress dialog is dismissed before the status is checked.
		case 4010:
			bundle = msg.getData();
			if (bundle != null) {
				dismissProgress();
				String status = bundle.getString("status");
				String desc = bundle.getString("desc");
				// On success, the times stashed by saveTime are copied into the row at
				// selectedIndex: pendingTimes index 0 is the start and index 1 is the end.
				if ("3000003".equals(status)) {
					((CRBTSettingsModel) settingsList.get(selectedIndex)).setStartTime((String) pendingTimes.get(0));
					((CRBTSettingsModel) settingsList.get(selectedIndex)).setEndTime((String) pendingTimes.get(1));
					adapter.notifyDataSetChanged();
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				} else if (!RingtoneUtil.isBlank(desc))
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				// Same footer reset as after an edit-screen result.
				if (loadingFooter.getState() == 4) {
					loadingFooter.setState(0);
					loadingFooter.setState(8);
				}
			}
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only cancelling the progress dialog aborts the save; a running load is left alone.
		if (dialog instanceof ProgressDialog) {
			if (saveTask != null) {
				saveTask.cancel(true);
				saveTask = null;
			}
		}
	}

	@Override
	protected final void onConnectTimeout(int connectionTag) {
		// A load timeout sets footer state 5, which a footer click retries; a save timeout closes
		// the progress dialog and shows a toast.
		if (connectionTag == 4007) {
			loadingFooter.setState(5);
		} else if (connectionTag == 4010) {
			dismissProgress();
			Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onConnectIoError(int connectionTag) {
		// An I/O error during a load sets footer state 6, which a footer click retries; a failed
		// save closes the progress dialog and shows a toast.
		if (connectionTag == 4007) {
			loadingFooter.setState(6);
		} else if (connectionTag == 4010) {
			dismissProgress();
			Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == loadingFooter) {
			// States 3, 5 and 6 are the ones set by the failed status, timeout and I/O error
			// paths; clicking the footer in any of them reloads.
			if (loadingFooter.getState() == 3
					|| loadingFooter.getState() == 5
					|| loadingFooter.getState() == 6) {
				updateBackButton();
			}
		} else if (v == openButton) {
			ActivityLauncher.openActivity(this, 34, null, 111, null);
		}
	}

	/** 更新后操作,重新获取列表 **/
	private void updateBackButton() {
		// Puts the footer in loading state 1 and replaces any running load task with a fresh one
		// that reports to handler.
		loadingFooter.setState(1);
		loadingFooter.setVisibility(View.VISIBLE);
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new ListQueryTask(handler);
		loadTask.execute();
	}

	/**
	 * 保存时间区段
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param isAdd
	 *            当前是否为添加时间模式
	 */
	public final void saveTime(String startTime, String endTime, boolean isAdd) {
		// Edit branch: any earlier save is cancelled first, so only the newest request is tracked.
		if (!isAdd) {// 修改时间区段
			if (saveTask != null) {
				saveTask.cancel(true);
				saveTask = null;
			}
			CRBTSettingsModel setModel = ((CRBTSettingsModel) settingsList.get(selectedIndex));
			// A range with no ringtones changes only locally, with no request or progress dialog.
			if (setModel.getCrbtList() == null || setModel.getCrbtList().isEmpty()) {// 不给空时间段进行网络修改
				setModel.setStartTime(startTime);
				setModel.setEndTime(endTime);
				adapter.notifyDataSetChanged();
			} else {
				showProgress(getParent() == null ? this : getParent(), "",
						getResources().getString(R.string.tip_setting_crbt), true);
				saveTask = new QueryRecordsTask(handler);
				// A fresh [start, end] list is kept until the 4010 reply, which applies it only on
				// success.
				pendingTimes = null;
				pendingTimes = new ArrayList();
				pendingTimes.add(startTime);
				pendingTimes.add(endTime);
				ArrayList list = new ArrayList();
				// The task gets two lists: the selected row's ringtone ids and [start, end], the
				// same shape ChangeCRBTActivity sends on save.
				if (!settingsList.isEmpty()) {
					for (ColorRingModel color : ((CRBTSettingsModel) settingsList.get(selectedIndex)).getCrbtList()) {
						list.add(color.getCrbtId());
					}
				}
				saveTask.execute(new ArrayList[] { list, pendingTimes });
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_crbt_settime),
						getString(R.string.mobstat_change_timerange));
			}
		} else {// 新增时间
			// Add branch: the new range starts with an empty ringtone list, so later time edits on
			// it stay local under the rule in the edit branch.
			CRBTSettingsModel model = new CRBTSettingsModel();
			model.setStartTime(startTime);
			model.setEndTime(endTime);
			model.setCrbtList(new ArrayList());
			settingsList.add(model);
			adapter.notifyDataSetChanged();
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_crbt_settime),
					getString(R.string.time_dialog_title_addtime));
		}
	}

	@Override
	public final void onOptionSelected(int option) {
		// Option 1 switches the shared MyRingActivityGroup to MyRingMainActivity and option 0 to
		// AlertToneListActivity; other values do nothing.
		if (option == 1) {
			((MyRingActivityGroup) MyRingActivityGroup.instance).showTab(MyRingMainActivity.class, null);
		} else if (option == 0) {
			((MyRingActivityGroup) MyRingActivityGroup.instance).showTab(AlertToneListActivity.class, null);
		}

	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		// The title option button always resets the dialog to the full day and add mode.
		if (timeRangeDialog == null) {
			timeRangeDialog = new TimeRangeDialog(this, "00:00:00", "23:59:59");
		}
		timeRangeDialog.setTimeRange("00:00:00", "23:59:59");
		timeRangeDialog.setAddMode(true);
		timeRangeDialog.show();
	}
}
