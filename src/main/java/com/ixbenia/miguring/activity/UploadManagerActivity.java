/*
 * Shows the user's uploaded ringtones in a two-group expandable list: group 0 holds local upload
 * records (UploadToneModel) read through uploadCursor, and group 1 holds the tone models in
 * toneList, which query tasks fetch. Every async task and the upload service report back through
 * mHandler, and handleMessage routes each message code to a refresh or a response handler.
 * openedGroupPosition and openedChildPosition mark the row whose operation buttons are open, and
 * most actions read their tone from it through getOpenedModel. operateModel keeps the tone an
 * order, delete or re-audit was started for until its response arrives. chartName chooses between
 * the full upload list and a per-chart query, database cursor and share URL.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.adapter.UploadExpandableAdapter;
import com.ixbenia.miguring.asyncTask.DeleteCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryPersonCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.ReAuditCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.layoutholder.GroupListItemOperateClickListener;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.layoutholder.UploadHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.UploadManagerService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.DeleteLocalToneDialog;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.List;

public class UploadManagerActivity extends BasicActivity implements
		ExpandableListView.OnChildClickListener, MiguDialog.ButtonOnClickListener,
		GroupListItemOperateClickListener, PositionCallBack,
		SharePickDialog.SharePickClickListener, ListViewDialogOnClickListener {
	/**
	 * Tag passed to playMusic and stopPlayMusic so playback started here can be stopped by this
	 * activity under the same key.
	 */
	public static final String TAG_UPLOAD_MANAGER_ACTIVITY = "com.ixbenia.miguring.activity.UploadManagerActivity";

	/**
	 * Broadcast action that makes the receiver hand mHandler to the running upload service and
	 * requery the upload cursor.
	 */
	public static final String BROADCAST_SERVICE_START = "upload_service.start";

	private ExpandableListView expandableLv;
	private UploadExpandableAdapter adapter;
	private UploadDBAdapter dbAdapter;
	private Cursor uploadCursor; // 上传游标数据
	private View layoutEmpty;
	private LoadingStatuView statuView; // 加载及空状态视图
	private MiguDialog centerCrbtDialog;
	private MiguDialog mDialogVipTip;
	private MiguDialog noRingDialog;
	private DeleteCrbtDIYAsyncTask deleteCrbtDIYAsyncTask;
	private ReAuditCrbtDIYAsyncTask reAuditCrbtDIYAsyncTask;
	private QueryCrbtDIYAsyncTask queryCrbtDIYAsyncTask;
	private QueryPersonCrbtDIYAsyncTask queryPersonCrbtDIYAsyncTask;
	private OrderToneAsyncTask orderToneAsyncTask;

	/**
	 * Tone models behind group 1; the same list instance is given to the adapter, and a group 1
	 * child position is an index into it.
	 */
	private ArrayList<CrbtDIYToneModel> toneList;

	/**
	 * A value of -1 in both fields means no row is open; only group 1 rows are ever opened, and
	 * getOpenedModel requires group 1.
	 */
	private int openedGroupPosition = -1;
	private int openedChildPosition = -1;
	/**
	 * Set by the adapter through ongoingPosition and read by message 79 to find the row whose
	 * progress bar to update; message 8 resets both to -1.
	 */
	private int ongoingGroupPosition = -1;
	private int ongoingChildPosition = -1;

	private Bundle bundle;

	private SharePickDialog sharePickDialog;
	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;

	private ListViewAlertToneDialog mDialogAlert;

	/**
	 * Tone targeted by the last order, delete or re-audit request; each response handler reads it,
	 * so a new request overwrites the target of any earlier pending one.
	 */
	private CrbtDIYToneModel operateModel;
	private Context mContext;
	/**
	 * Set to 3 while an order is pending, so the error handlers know to dismiss the progress
	 * dialog; reset to -1 when the order result or an error arrives.
	 */
	private int progressDialogType;
	/**
	 * Empty means the user's whole upload list; a non-empty value selects the per-chart database
	 * query, QueryPersonCrbtDIYAsyncTask and chart-specific share URLs.
	 */
	private String chartName;
	private DeleteLocalToneDialog mDialogDelLocal;

	/**
	 * While true, the next list response or error shows a toast and returns the footer to state 0
	 * instead of an error state, and is then cleared.
	 */
	private boolean isRefresh = false;

	/**
	 * Tone chosen through the delete action in viewOnClick; it survives until the user confirms
	 * the delete dialog, then it is copied to operateModel and cleared.
	 */
	private CrbtDIYToneModel deleteModel;

	/**
	 * Resolves chartName, sets the title, attaches mHandler to the upload service if it already
	 * runs, builds the list, starts the first load and registers the receiver that onDestroy
	 * unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TAG_UPLOAD_MANAGER_ACTIVITY;

		setContentView(R.layout.upload_manager_activity_layout);

		setActivityTitleType(1);

		// The extras key used for chartName depends on the comparison below; if there are no
		// extras, the saved state is tried next.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (TopicMusicListActivity.CHARTNAME.equals("topic")) {
				chartName = bundle.getString(TopicMusicListActivity.CHARTNAME);
			} else {
				chartName = bundle
						.getString(DIYActivityMusicListActivity.CHARTNAME);
			}
		}

		// Falls back to the value onSaveInstanceState stored under "MchartName", and otherwise to
		// an empty string, so later checks can treat null and empty alike.
		if (chartName == null && savedInstanceState != null) {
			chartName = savedInstanceState.getString("MchartName");
		} else if (chartName == null) {
			chartName = "";
		}

		// An empty chartName means the plain upload manager title; any chart name switches to the
		// upload entry title.
		if (chartName == null || "".equals(chartName)) {
			setTitleName(R.string.upload_manager);
		} else {
			setTitleName(R.string.upload_entry);
		}
		setShowBackButton(false);
		setActivityTitleType(3);

		firstMenuName = getString(R.string.tab_name_user_tone);
		secondMenuName = getString(R.string.upload_manager);

		// The service is reached through its static field; when it isn't running yet, the
		// BROADCAST_SERVICE_START receiver attaches the handler later.
		if (UploadManagerService.uploadManagerService != null)
			UploadManagerService.uploadManagerService.setUiHandler(mHandler);

		initWidgets();

		setNeedPlayerBroadcastReceiver(true);
		// Type 1 load; initWidgets has just set the footer to state 0, so the state check in
		// startThreadToLoadData passes.
		startThreadToLoadData(1);

		registBroadcast();

	}

	private void registBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UploadManagerActivity.BROADCAST_SERVICE_START);
		registerReceiver(receiver, intentFilter);
	}

	private void unRegistBroadcast() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistBroadcast();
	}

	/**
	 * Builds the empty-state layout, opens the upload database and its cursor for the current
	 * user's phone number, then wires the footer, the adapter and the listeners before expanding
	 * both groups.
	 */
	private void initWidgets() {

		layoutEmpty = findViewById(R.id.layoutEmpty);
		TextView tvTip = (TextView) layoutEmpty.findViewById(R.id.tvTip);
		tvTip.setText(R.string.upload_empty_tip);
		ImageView ivEmptyLogo = (ImageView) layoutEmpty
				.findViewById(R.id.ivEmptyLogo);
		ivEmptyLogo.setImageResource(R.drawable.upload_empty);
		layoutEmpty.setVisibility(View.GONE);

		// Prefers the parent activity as the context for dialogs and navigation when this screen
		// is hosted inside one, falling back to the application context otherwise.
		mContext = getParent();
		if (mContext == null) {
			mContext = this.getApplicationContext();
		}

		initDbAdapter();
		if (chartName != null && !"".equals(chartName)) {
			// With a chart name, only upload records for that chart are read; otherwise all
			// records for the phone number are read.
			uploadCursor = dbAdapter
					.queryAllPlayUploadData(UserProfile.getInstance()
							.getUserModel().getPhoneNumber(), chartName);
		} else {
			uploadCursor = dbAdapter.queryAllUploadData(UserProfile
					.getInstance().getUserModel().getPhoneNumber());
		}

		toneList = new ArrayList<CrbtDIYToneModel>();

		// Footer whose state drives loading: 0 idle, 1 loading, and 3, 5 or 6 after a failure;
		// clicks on it reach onClick, which retries from those failure states.
		statuView = new LoadingStatuView(this);
		statuView.setOnClickListener(this);
		statuView.setViewState(0);

		expandableLv = (ExpandableListView) findViewById(R.id.expLvUpload);
		expandableLv.addFooterView(statuView);
		adapter = new UploadExpandableAdapter(this, this, "yy");
		adapter.setmCallBack(this);
		adapter.setUploadCursor(uploadCursor);
		adapter.setToneList(toneList);
		adapter.setOpenedPosition(openedGroupPosition, openedChildPosition);
		expandableLv.setAdapter(adapter);
		expandableLv.setOnChildClickListener(this);

		// Both groups stay expanded, which the flat-position arithmetic in onChildClick and in
		// message 79 depends on.
		expandableLv.expandGroup(0);
		expandableLv.expandGroup(1);
	}

	/**
	 * Acts only when the footer is idle (state 0), so the list stays shown with the footer during
	 * loading or errors. The empty layout appears only when the cursor has no rows and toneList is
	 * empty.
	 */
	private void updateEmptyLayout() {
		if (statuView != null
				&& statuView.getViewState() == 0) {
			// 显示列表视图
			if ((uploadCursor != null && uploadCursor.getCount() != 0)
					|| (toneList != null && !toneList.isEmpty())) {
				expandableLv.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			} else {
				// 显示空布局视图
				layoutEmpty.setVisibility(View.VISIBLE);
				expandableLv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 开启线程对获取数据
	 */
	private void startThreadToLoadData(int type) {
		if (type == 1) {
			// States 1 and 2 are absent from this check, so a call made while a load is in
			// progress does nothing.
			if (statuView.getViewState() == 0
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6
					|| statuView.getViewState() == 3
					|| statuView.getViewState() == 4) {
				statuView.setViewState(1);
				// The chart name picks the task: QueryCrbtDIYAsyncTask for the whole list,
				// QueryPersonCrbtDIYAsyncTask for one chart; both reply through mHandler, where
				// message 80 reaches doQueryDiyBundle.
				if (chartName == null || "".equals(chartName)) {
					if (queryCrbtDIYAsyncTask != null
							&& queryCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						queryCrbtDIYAsyncTask.stopTask();
						queryCrbtDIYAsyncTask.cancel(true);
						queryCrbtDIYAsyncTask = null;
					}
					queryCrbtDIYAsyncTask = new QueryCrbtDIYAsyncTask(this,
							mHandler);
					queryCrbtDIYAsyncTask
							.execute(new Integer[] { toneList.size() });
				} else {
					if (queryPersonCrbtDIYAsyncTask != null
							&& queryPersonCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						queryPersonCrbtDIYAsyncTask.stopTask();
						queryPersonCrbtDIYAsyncTask.cancel(true);
						queryPersonCrbtDIYAsyncTask = null;
					}
					queryPersonCrbtDIYAsyncTask = new QueryPersonCrbtDIYAsyncTask(
							this, mHandler, chartName);
					queryPersonCrbtDIYAsyncTask.execute(new Integer[] { toneList
							.size() });
				}
			}
		} else if (type == 2) {
			if (chartName != null && !"".equals(chartName)) {
				if (queryPersonCrbtDIYAsyncTask != null
						&& queryPersonCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					queryPersonCrbtDIYAsyncTask.stopTask();
					queryPersonCrbtDIYAsyncTask.cancel(true);
					queryPersonCrbtDIYAsyncTask = null;
				}
				statuView.setViewState(1);
				queryPersonCrbtDIYAsyncTask = new QueryPersonCrbtDIYAsyncTask(
						this, mHandler, chartName);
				queryPersonCrbtDIYAsyncTask.execute(new Integer[] { 0 });
			} else {
				if (queryCrbtDIYAsyncTask != null
						&& queryCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					queryCrbtDIYAsyncTask.stopTask();
					queryCrbtDIYAsyncTask.cancel(true);
					queryCrbtDIYAsyncTask = null;
				}
				statuView.setViewState(1);
				queryCrbtDIYAsyncTask = new QueryCrbtDIYAsyncTask(this,
						mHandler);
				queryCrbtDIYAsyncTask.execute(new Integer[] { 0 });
			}
		}
	}

	/**
	 * A group 0 click toggles pause or resume of that upload. A group 1 click flips the row's play
	 * state between 1 and 2, then closes the row if it was already open, or opens it after closing
	 * the previous one. The method returns false in every branch.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {

		Object obj = view.getTag();
		if (groupPosition == 0) { // 正在上传列表项
			if (obj != null) {
				UploadHolder holder = (UploadHolder) obj;
				UploadToneModel model = (UploadToneModel) adapter.getChild(
						groupPosition, childPosition);
				doPauseClick(model);
			}

		} else if (groupPosition == 1) { // 已经上传列表项
			if (obj != null && obj instanceof UploadHolder) {
				UploadHolder holder = (UploadHolder) obj;
				if (holder.getItemState() == 1) {
					holder.setItemState(2, true);
					holder.getSmallPlayBar().setVisibility(View.VISIBLE);
				} else if (holder.getItemState() == 2) {
					holder.setItemState(1, true);
					holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
				}
			}

			if (openedGroupPosition == groupPosition
					&& openedChildPosition == childPosition) {
				// 点击已经打开的操作按钮列表，则收起
				openedGroupPosition = -1;
				openedChildPosition = -1;

				adapter.setOpenedPosition(-1, -1);
				adapter.notifyDataSetChanged();
			} else {
				if (openedGroupPosition != -1 || openedChildPosition != -1) {
					// 点击一个新的条目时，之前已打开的条目收起
					int position = openedGroupPosition
							* (adapter.getChildrenCount(0) + 1)
							+ openedChildPosition + 1;
					// Subtracting the first visible index gives the index among the views on
					// screen; for an off-screen row getChildAt returns null and only the adapter
					// state changes.
					int visibleFirst = parent.getFirstVisiblePosition();
					View opendedView = parent.getChildAt(position
							- visibleFirst);
					if (opendedView != null && opendedView.getTag() != null) {
						((UploadHolder) opendedView.getTag())
								.getRingProgressBar().setProgress(0);
						((UploadHolder) opendedView.getTag()).setItemState(
								2, true);
						((UploadHolder) opendedView.getTag())
								.getSmallPlayBar().setVisibility(View.VISIBLE);
					}

				}

				openedGroupPosition = groupPosition;
				openedChildPosition = childPosition;

				adapter.setOpenedPosition(groupPosition, childPosition);

				// 确保点的按钮全部可见
				MiguRingUtils.smoothScrollListView(expandableLv,
						(adapter.getChildrenCount(0) + 1) * groupPosition
								+ childPosition + 1);
				// Message 4 arrives after the item animation duration; handleMessage plays the row
				// only if it is still the opened one then, so a quick second click cancels the
				// auto-play.
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.arg1 = openedGroupPosition;
				msg.arg2 = openedChildPosition;
				mHandler.sendMessageDelayed(msg,
						getResources().getInteger(
								R.integer.animation_listview_item_duration));
			}
		}
		return false;
	}

	/**
	 * Dispatches task and service messages by code; most cases update shared state and then redraw
	 * through the adapter.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4: // 列表滚动结束后播放已打开的条目
			int groupPosition = msg.arg1;
			int childPosition = msg.arg2;
			// Both positions are compared with the current opened row, because the row may have
			// been closed or changed while the delay ran.
			if (groupPosition != -1 && groupPosition == openedGroupPosition) {
				if (childPosition != -1 && childPosition == openedChildPosition) {
					doPlayIconClick(null, openedGroupPosition,
							openedChildPosition, true);
				}
			}
			break;

		// Re-reads the upload records and redraws group 0.
		case 7:
			uploadCursor.requery();
			adapter.notifyDataSetChanged();
			break;

		case 79: // 更新正在上传条目的进度
			int uploadedSize = msg.arg1;
			int totalSize = msg.arg2;

			// Group 0's header is flat position 0, so child n sits at n+1. With ongoing child 2
			// and first visible position 1, the view index is 3-1 = 2; when the row is off screen
			// nothing is updated.
			if (ongoingGroupPosition == 0) {
				if (ongoingChildPosition != -1) {
					int visibleFirst = expandableLv.getFirstVisiblePosition();
					expandableLv.getLastVisiblePosition();
					int position = ongoingChildPosition + 1;
					View view = expandableLv.getChildAt(position - visibleFirst);

					if (view != null && view.getTag() != null) {
						UploadHolder holder = (UploadHolder) view.getTag();

						holder.getProgressBar().setProgress(
								uploadedSize / totalSize);
						holder.getTvUploadDesc().setTextColor(
								getResources().getColor(R.color.gray_color));

						holder.getTvUploadDesc().setGravity(Gravity.RIGHT);
						// Percentage in whole numbers: 512000 of 1024000 bytes gives
						// 512000*100/1024000 = 50.
						holder.getProgressBar().setProgress(
								uploadedSize * 100 / totalSize);
						holder.getTvUploadDesc().setText(
								initUploadSizeString(uploadedSize, totalSize));
					}
				}
			}
			break;

		// Ends an upload: clears the ongoing row, refreshes group 0 and reloads group 1 from 0
		// with a type 2 load.
		case 8:
			ongoingChildPosition = -1;
			ongoingGroupPosition = -1;
			uploadCursor.requery();
			adapter.notifyDataSetChanged();
			startThreadToLoadData(2);
			break;

		case 26:
			doOrderCrbtResult(msg.getData());
			break;

		// Messages 44, 45 and 46 set the shared Constants.bufferState to 0, 1 or 2 and redraw the
		// rows; 46 also shows a buffering failure toast.
		case 44:
			Constants.bufferState = 0;
			adapter.notifyDataSetChanged();
			break;

		case 45:
			Constants.bufferState = 1;
			adapter.notifyDataSetChanged();
			break;
		case 46:
			Constants.bufferState = 2;
			Toast.makeText(this, R.string.tip_music_buffer_fail,
					Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			break;

		case 80:
			doQueryDiyBundle(msg.getData());
			break;

		case 81:
			doDeleteTonesResponse(msg.getData());
			break;

		case 85:
			doReAuditResponse(msg.getData());
			break;
		case 68: // 微信分享结果
			if (msg.getData() != null) {
				int sendToWxResult = msg.getData().getInt("sendToWxResult");
				// Result 0 shows nothing; 1, 2 and 3 each show their own failure toast, and any
				// other value shows nothing.
				switch (sendToWxResult) {
				case 0:
					break;
				case 1:
					Toast.makeText(this, R.string.share_fail,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(this, R.string.share_weixin_version_false,
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(this, R.string.share_weixin_not_installed,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			break;
		}
	}

	/**
	 * Adapter callback recording which group 0 row is uploading, so progress messages can find its
	 * view.
	 */
	@Override
	public void ongoingPosition(int groupPosition, int childPosition) {
		ongoingGroupPosition = groupPosition;
		ongoingChildPosition = childPosition;
	}

	/**
	 * Tells the dialogs apart by identity. The centre-CRBT dialog closes on button 0, the VIP tip
	 * opens the VIP screen on button 0 and always closes, the no-ring dialog always closes, and
	 * any other dialog is taken as the delete confirmation.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View dialogView,
			int buttonIndex) {
		if (miguDialog != null && miguDialog == centerCrbtDialog) {
			if (buttonIndex == 0) {
				centerCrbtDialog.dismissDialog();
			}
		} else if (miguDialog != null && miguDialog == mDialogVipTip) {
			if (buttonIndex == 0) {
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			}
			mDialogVipTip.dismissDialog();
		} else if (miguDialog != null && miguDialog == noRingDialog) {
			miguDialog.dismissDialog();
		} else {
			if (buttonIndex == 0) {
				// A null deleteModel means no delete was requested through viewOnClick, so the
				// confirm is ignored. The request targets deleteModel, the tone the dialog names,
				// which is then cleared.
				if (deleteModel == null) {
					return;
				}
				mDialogDelLocal.dismissDialog();
				showProgressDialog(this, null,
						getString(R.string.tip_deleting_crbt), true);
				if (deleteCrbtDIYAsyncTask != null) {
					deleteCrbtDIYAsyncTask.stopTask();
					deleteCrbtDIYAsyncTask.cancel(true);
					deleteCrbtDIYAsyncTask = null;
				}
				// Any playback of this tone is stopped before the delete starts; the delete task
				// receives the song DIY id and the CRBT id, and message 81 brings the response to
				// doDeleteTonesResponse.
				operateModel = deleteModel;
				if (operateModel != null) {
					String listenUrl = operateModel.getListenUrl();
					if (listenUrl != null
							&& listenUrl.equals(Constants.mCurListenUrl)) {
						stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
						adapter.notifyDataSetChanged();
					}
					if (operateModel != null) {
						deleteCrbtDIYAsyncTask = new DeleteCrbtDIYAsyncTask(
								this, mHandler);
						deleteCrbtDIYAsyncTask.execute(operateModel
								.getSongDIYId(), operateModel.getCrbtId());
						MiguRingUtils.writeActionLog(this,
								R.string.mobstat_deletecrbt, secondMenuName);
					}
					// Runs right after the task starts, before the server reply, so it reflects
					// the list as it stands now.
					updateEmptyLayout();
					deleteModel = null;
				}
			}
		}
	}

	/**
	 * Dispatches row button taps by the action code from the adapter: play, delete confirmation,
	 * upload cancel, order, alert tone, share, fail reason and re-audit. Codes with no branch are
	 * ignored.
	 */
	@Override
	public void viewOnClick(View view, View v, int groupPosition,
			int childPosition, int viewActionType) {
		if (262 == viewActionType) {
			// 播放按钮
			doPlayIconClick(view, groupPosition, childPosition, false);
		} else if (276 == viewActionType) {
			// Rejects a stale child position so the delete dialog never names a tone outside the
			// current list.
			if (childPosition >= 0 && childPosition < toneList.size()) {
				deleteModel = toneList.get(childPosition);
				deleteTone();
				MiguRingUtils.writeActionLog(this, R.string.mobstat_deletecrbt, R.string.mobstat_upload_manager);
			}
		} else if (272 == viewActionType) {
			// Cancel for a group 0 record: an upload in state 0 is first cancelled in the service,
			// then the record is deleted from the database and the cursor re-read.
			UploadToneModel model = (UploadToneModel) adapter.getChild(
					groupPosition, childPosition);

			if (model != null) {
				long id = model.getId();
				int state = model.getUploadState();

				if (state == 0 && UploadManagerService.uploadManagerService != null) {
					UploadManagerService.uploadManagerService.cancelUploadingTask(id, true);
				}

				initDbAdapter();
				dbAdapter.deleteUploadData(id);

				uploadCursor.requery();
				adapter.notifyDataSetChanged();
				updateEmptyLayout();
				MiguRingUtils.writeActionLog(this, R.string.mobstat_cancel_upload, R.string.mobstat_upload_manager);
			}
		} else if (257 == viewActionType) {
			doOrderCrbtClick(view, groupPosition, childPosition);
		} else if (258 == viewActionType) {
			doAlertToneClick(view, groupPosition, childPosition);
		} else if (260 == viewActionType) {
			doShareClick(view, groupPosition, childPosition);
		} else if (277 == viewActionType) {
			doFailReasonClick(view, groupPosition, childPosition);
		} else if (278 == viewActionType) {
			doReAuditClick(view, groupPosition, childPosition);
		}
	}

	/**
	 * Decides by the user's flags. Without CRBT open, VIP users get an information dialog and
	 * others the offer to open VIP. With CRBT open and a DIY monthly, CRBT monthly or VIP plan,
	 * the opened row is ordered. Other users go to a navigation screen if they are on a centre
	 * CRBT gateway, or see an information dialog.
	 */
	private void doOrderCrbtClick(View view, int groupPosition,
			int childPosition) {
		// 订购彩铃
		UserModel uModel = UserProfile.getInstance().getUserModel();
		if (uModel != null) {
			if (!uModel.isOpenCrbt()) {
				if ("VIP".equals(uModel.getMusicVipType())) {
					createnoRingDialog(R.string.supermem_nocrbtfunction, new String[] { "确定" });
				} else {
					showConfirmOpenVipDialog(false);					
				}
			} else {
				String userType = uModel.getMusicVipType();
				if (uModel.isOpenDIYMonthly()||uModel.isOpenCRBTMonthly() || "VIP".equals(userType)) {
					progressDialogType = 3;
					showProgressDialog(this, null,
							getString(R.string.tip_ordering_tone), true);
					if (orderToneAsyncTask != null) {
						orderToneAsyncTask.stopTask();
						orderToneAsyncTask.cancel(true);
						orderToneAsyncTask = null;
					}
					operateModel = getOpenedModel();
					if (operateModel != null) {
						String crbtName = operateModel.getSongName();
						orderToneAsyncTask = new OrderToneAsyncTask(mHandler,
								this);
						orderToneAsyncTask.setMenuName(firstMenuName,
								secondMenuName);
						orderToneAsyncTask.setAddToPlayList(true);
						// The order uses the opened row's tone, not the tapped position; the
						// tapped child position is only passed as the last string argument. The
						// result arrives as message 26.
						orderToneAsyncTask.execute(operateModel.getCrbtId(),
								operateModel.getToneType(), "123", crbtName,
								"", String.valueOf(childPosition));
						MiguRingUtils.writeActionLog(this,
								R.string.mobstat_crbt_order,
								R.string.mobstat_upload_manager);
					}
				} else {
					if (uModel.isCenterCrbtGateway()) { // 普通用户并且是集团省
						Bundle crbtLibBundle = new Bundle();
						crbtLibBundle.putString("firstMenuName", secondMenuName);
						ActivityManager.gotoActivity(this, 87, crbtLibBundle, 0, null);
						
					} else {
						createCenterCrbtDialog(R.string.sub_diy_dialog_putong,
								new String[] { "确定" });
					}
				}
			}
		}
	}

	/**
	 * One dialog is created lazily and reused; each call sets a fixed message and the given
	 * buttons, and onButtonClick dismisses it on button 0.
	 */
	private void createCenterCrbtDialog(int textContent, String[] btns) {

		if (centerCrbtDialog == null) {
			centerCrbtDialog = new MiguDialog(this, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(btns);
		centerCrbtDialog.showDialog();
		centerCrbtDialog.setButtonOnClickListener(this);
	}

	/**
	 * Sends the opened row's song DIY id for re-audit; message 85 brings the reply to
	 * doReAuditResponse, which updates operateModel.
	 */
	private void doReAuditClick(View view, int groupPosition,
			int childPosition) {
		showProgressDialog(this, null, getString(R.string.tip_re_auditing),
				true);
		if (reAuditCrbtDIYAsyncTask != null) {
			reAuditCrbtDIYAsyncTask.stopTask();
			reAuditCrbtDIYAsyncTask.cancel(true);
			reAuditCrbtDIYAsyncTask = null;
		}
		operateModel = getOpenedModel();
		if (operateModel != null) {
			reAuditCrbtDIYAsyncTask = new ReAuditCrbtDIYAsyncTask(this,
					mHandler);
			reAuditCrbtDIYAsyncTask.execute(operateModel.getSongDIYId());
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_crbt_re_audit,
					R.string.mobstat_upload_manager);
		}
	}

	/**
	 * Shows the opened row's fail reason as a long toast; the action is logged even when no row is
	 * open.
	 */
	private void doFailReasonClick(View view, int groupPosition,
			int childPosition) {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			String message = model.getFailReason();
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		MiguRingUtils.writeActionLog(this, R.string.mobstat_fail_reason,
				R.string.mobstat_upload_manager);
	}

	/**
	 * The picker is created once with this activity as listener; the chosen channel comes back
	 * through onShareItemClick.
	 */
	private void doShareClick(View view, int groupPosition, int childPosition) {
		if (sharePickDialog == null) {
			sharePickDialog = new SharePickDialog(this);
			sharePickDialog.setListener(this);
		}
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			sharePickDialog.showShareDialog(model.getSongName(), null);
		}
		MiguRingUtils.writeActionLog(this, R.string.mobstat_share,
				R.string.mobstat_upload_manager);
	}

	/**
	 * Only status 8000113 replaces toneList with the result list. The opened model is captured
	 * before the clear so the same tone, matched by song DIY id, can be reopened at its new index.
	 * Any other status shows a toast and returns to idle during a refresh, and otherwise sets
	 * footer state 3, which a tap retries.
	 */
	private void doQueryDiyBundle(Bundle bundle) {
		if (bundle != null) {
			String updateStatus = bundle.getString("status");
			String updateDesc = bundle.getString("desc");
			if ("8000113".equals(updateStatus)) {
				List<CrbtDIYToneModel> list = bundle
						.getParcelableArrayList("resultList");
				CrbtDIYToneModel preOpenedModel = getOpenedModel();
				toneList.clear();
				if (isRefresh) {
					isRefresh = false;
					if (!MiguRingUtils.isEmpty(updateDesc)) {
						Toast.makeText(this, updateDesc, Toast.LENGTH_SHORT)
								.show();
					}
					expandableLv.setSelection(0);
				}
				if (list != null && list.size() > 0) {
					toneList.addAll(list);
					openedGroupPosition = -1;
					openedChildPosition = -1;
					// Example: the open tone sat at index 3 and is at index 5 in the new list, so
					// the open row becomes (1,5). The loop does not stop at a match, so with
					// duplicate ids the last one wins; with no match the row stays closed at -1.
					if (preOpenedModel != null) {
						// 在新数据中找回之前打开的条目
						for (int i = 0; i < toneList.size(); i++) {
							CrbtDIYToneModel model = toneList.get(i);
							AspLog.i("=====UploadManagerActivity=====",
									model.getListenNum());
							if (preOpenedModel.getSongDIYId().equals(
									model.getSongDIYId())) {
								openedGroupPosition = 1;
								openedChildPosition = i;
							}
						}
					}
					adapter.setToneList(toneList);
					adapter.setOpenedPosition(openedGroupPosition,
							openedChildPosition);
					adapter.notifyDataSetChanged();

					statuView.setViewState(0);

				} else {
					statuView.setViewState(0);

				}
				// The upload count is saved to the user model only for the full list, never for a
				// per-chart list.
				if (chartName == null || "".equals(chartName)) {
					UserProfile.getInstance().getUserModel()
							.setCountOfUpload(toneList.size());
				}
				MiguRingUtils.saveUserModel(this, null);
				updateEmptyLayout();
			} else {
				if (isRefresh) {
					isRefresh = false;
					statuView.setViewState(0);
					Toast.makeText(this,
							R.string.tip_load_data_fail_refresh,
							Toast.LENGTH_SHORT).show();
				} else {
					statuView.setViewState(3);
				}
			}
		}
	}

	/**
	 * Always clears the order progress state and shows the reply text. Status 3000014 marks
	 * operateModel with CRBT status 2 and broadcasts the order-success action; status 3100034
	 * broadcasts the library-full action.
	 */
	private void doOrderCrbtResult(Bundle data) {
		dismissProgressDialog();
		progressDialogType = -1;
		if (data != null) {
			String mResult = data.getString("status");
			String mDesc = data.getString("desc");
			Toast.makeText(this, mDesc, Toast.LENGTH_SHORT).show();
			if ("3000014".equals(mResult)) {
				if (operateModel != null) {
					operateModel.setCrbtStatus(2);
					adapter.notifyDataSetChanged();
				}
				Intent intent = new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC");
				sendBroadcast(intent);
			} else if ("3100034".equals(mResult)) {
				Intent intent = new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * A footer tap retries a type 1 load, but only from the error states 3, 5 and 6.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == statuView
				&& (statuView.getViewState() == 3
						|| statuView.getViewState() == 5
						|| statuView.getViewState() == 6)) {
			startThreadToLoadData(1);
		}
	}

	/**
	 * Creates the adapter once but calls open on every use, and each database access here calls
	 * this method first.
	 */
	private void initDbAdapter() {
		if (dbAdapter == null) {
			dbAdapter = new UploadDBAdapter(this);
		}
		dbAdapter.open();
	}

	/**
	 * When the service announces its start, it receives mHandler so its later messages reach this
	 * activity, and group 0 is re-read.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCAST_SERVICE_START.equals(action)
					&& UploadManagerService.uploadManagerService != null) {
				UploadManagerService.uploadManagerService
						.setUiHandler(mHandler);
				uploadCursor.requery();
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Stops any playback started under this activity's tag and redraws so no row still shows as
	 * playing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Errors are routed by what was in progress, in this order: pull refresh, then an order
		// (progressDialogType 3), then a delete or re-audit (task key 81 or 85). Only a list load
		// shows footer state 6, which the user can tap to retry.
		if (isRefresh) {
			isRefresh = false;
			statuView.setViewState(0);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (progressDialogType == 3) {
			dismissProgressDialog();
			progressDialogType = -1;
			statuView.setViewState(0);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (asytaskKey == 81 || asytaskKey == 85) {
			dismissProgressDialog();
			statuView.setViewState(0);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			statuView.setViewState(6);
		}
	}

	/**
	 * Same routing as doExceptionIO, except that a failed list load leaves the footer in state 5;
	 * onClick also retries from state 5.
	 */
	@Override
	protected void doExceptionNet(int asytaskKey) {
		if (isRefresh) {
			isRefresh = false;
			statuView.setViewState(0);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (progressDialogType == 3) {
			dismissProgressDialog();
			progressDialogType = -1;
			statuView.setViewState(0);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (asytaskKey == 81 || asytaskKey == 85) {
			dismissProgressDialog();
			statuView.setViewState(0);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			statuView.setViewState(5);
		}
	}

	// 分享弹框点击事件
	@Override
	public void onShareItemClick(int type) {
		switch (type) {
		case 769:
			CrbtDIYToneModel model = getOpenedModel();
			if (model != null) {
				String shareUrl = "";
				// Chart-specific share URLs pass the chart name and two true flags; the third
				// numeric argument differs per channel (3 here, 2 for Weibo, 1 for WeChat).
				if (chartName != null && !"".equals(chartName)) {
					shareUrl = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(), null, null,
							model.getSongDIYId(),
							3, true, true,
							chartName);
				} else {
					shareUrl = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(), null, null,
							model.getSongDIYId(),
							3, false, false, null);
				}

				// The built URL is encoded by UTF8toURL before it is handed to the share call.
				String resultString = UTF8toURL.toUtf8String(shareUrl);
				MiguRingUtils.extraShare(this, model.getSongName(), null,
						resultString);

			}
			break;

		case 770:
			onSinaWeiboViewClick();
			break;

		case 771:
			beginThreadToSendToWxText(0);
			break;

		case 772:
			beginThreadToSendToWxText(1);
			break;
		}
	}

	/**
	 * Stores chartName under the key that onCreate reads back when the intent extras supply none.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (chartName != null) {
			outState.putString("MchartName", chartName);
		}
	}

	/**
	 * Opens ShareSinaActivity with visible text naming the tone and an encoded hidden share URL;
	 * nothing happens when no row is open.
	 */
	public void onSinaWeiboViewClick() {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			Intent intent = new Intent(this, ShareSinaActivity.class);
			Bundle bundle = new Bundle();
			String name = model.getSongName();
			String initialText = getString(R.string.share_content_for_weibo,
					name);
			String hidenText = "";
			if (chartName != null && !"".equals(chartName)) {
				hidenText = MiguRingUtils.getShareUrlAddress(
						model.getToneType(), model.getCrbtId(), null, null,
						model.getSongDIYId(), 2,
						true, true, chartName);
			} else {
				hidenText = MiguRingUtils.getShareUrlAddress(
						model.getToneType(), model.getCrbtId(), null, null,
						model.getSongDIYId(), 2,
						false, false, null);
			}

			String resultString = UTF8toURL.toUtf8String(hidenText);
			bundle.putString("initialText", initialText);
			bundle.putString("hidenText", resultString);
			intent.putExtras(bundle);
			startActivity(intent);
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_share_sina_weibo, secondMenuName);
		}
	}

	/**
	 * Replaces any earlier WeChat send task and packs a music message: the listen URL, the share
	 * URL, the title and a thumbnail decoded from share_logo. Scene 0 and 1 add sceneType; any
	 * other scene leaves it unset. handleMessage case 68 reads the sendToWxResult value.
	 */
	public void beginThreadToSendToWxText(int scene) {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			if (sendMsgToWXAsyncTask != null) {
				sendMsgToWXAsyncTask.cancel(true);
				sendMsgToWXAsyncTask = null;
			}
			sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
			Bundle bundle = new Bundle();
			bundle.putString("type", "music");
			bundle.putString("urlOrPath", model.getListenUrl());
			String hidenText = "";
			if (chartName != null && !"".equals(chartName)) {
				hidenText = MiguRingUtils.getShareUrlAddress(
						model.getToneType(), model.getCrbtId(), null, null,
						model.getSongDIYId(), 1,
						true, true, chartName);
			} else {
				hidenText = MiguRingUtils.getShareUrlAddress(
						model.getToneType(), model.getCrbtId(), null, null,
						model.getSongDIYId(), 1,
						false, false, null);
			}

			bundle.putString("musicUrl", hidenText);
			bundle.putString("tittle", model.getSongName());
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_logo);
			bundle.putParcelable("thumb", thumb);
			if (scene == 0) { // 微信好友
				bundle.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_share_weixin_friend, secondMenuName);
			} else if (scene == 1) { // 微信朋友圈
				bundle.putInt("sceneType", 1);
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_share_weixin_friends_circle,
						secondMenuName);
			}
			sendMsgToWXAsyncTask.execute(bundle);
		}
	}

	/**
	 * Returns null unless a group 1 row is open and its index is still inside toneList, which
	 * protects callers after the list shrinks.
	 */
	private CrbtDIYToneModel getOpenedModel() {
		if (openedGroupPosition == 1 && openedChildPosition != -1
				&& toneList.size() > openedChildPosition) {
			return toneList.get(openedChildPosition);
		} else {
			return null;
		}
	}

	/**
	 * Needs deleteModel set beforehand, as viewOnClick does; the dialog is built once, its
	 * checkbox is hidden and it names the tone.
	 */
	private void deleteTone() {
		if (mDialogDelLocal == null) {
			mDialogDelLocal = new DeleteLocalToneDialog(this);
			mDialogDelLocal.setButtonOnClickListener(this);
		}
		mDialogDelLocal.hideCheckbox();
		mDialogDelLocal.showDialog(deleteModel.getSongName());
	}

	/**
	 * Status 8000114 removes operateModel from toneList, closes any open row, clears the cached
	 * "toneList" data in the user model, saves the new count for the full list and stops playback
	 * if the removed tone was playing. If operateModel is not in the list, remove changes nothing.
	 */
	private void doDeleteTonesResponse(Bundle bundle) {
		dismissProgressDialog();
		if (bundle != null) {
			String mResult = bundle.getString("status");
			String mDesc = bundle.getString("desc");
			Toast.makeText(this, mDesc, Toast.LENGTH_SHORT).show();
			if ("8000114".equals(mResult)) {
				// The model the delete was started for is the item being removed.
				CrbtDIYToneModel model = operateModel;
				toneList.remove(model);
				openedGroupPosition = -1;
				openedChildPosition = -1;
				adapter.setToneList(toneList);
				adapter.setOpenedPosition(openedGroupPosition,
						openedChildPosition);
				adapter.notifyDataSetChanged();

				UserProfile.getInstance().getUserModel()
						.setMyringTypeAndClean("toneList");
				if (chartName == null || "".equals(chartName)) {
					UserProfile.getInstance().getUserModel()
							.setCountOfUpload(toneList.size());
				}
				MiguRingUtils.saveUserModel(this, null);
				updateEmptyLayout();
				if (Constants.mCurListenUrl != null && model != null
						&& Constants.mCurListenUrl.equals(model.getListenUrl())) {
					stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
				}
			}
		}
	}

	/**
	 * Status 9110125 resets operateModel's CRBT status to 0; any other status only shows the reply
	 * text.
	 */
	private void doReAuditResponse(Bundle bundle) {
		dismissProgressDialog();
		if (bundle != null) {
			String mResult = bundle.getString("status");
			String mDesc = bundle.getString("desc");
			Toast.makeText(this, mDesc, Toast.LENGTH_SHORT).show();
			if (operateModel != null && "9110125".equals(mResult)) {
				operateModel
						.setCrbtStatus(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * isVisibleOperateLayout is true for the delayed auto-play after a row opens: then errors stay
	 * silent and playback is stopped only when a different URL is about to start. From the play
	 * button it is false: playback stops first, and a tap on the tone already playing ends as a
	 * stop.
	 */
	private void doPlayIconClick(View view, int groupPosition,
			int childPosition, boolean isVisibleOperateLayout) {
		CrbtDIYToneModel model = null;
		if (groupPosition == 1 && childPosition >= 0
				&& toneList.size() > childPosition) {
			model = toneList.get(childPosition);
		}
		if (model != null) {
			String id = model.getSongDIYId();
			String listenUrl = model.getListenUrl();

			// Read before any stop, so the comparison below uses the URL that was playing when the
			// tap happened.
			String curListenUrl = Constants.mCurListenUrl;

			if (!isVisibleOperateLayout) {
				stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
			}

			if (curListenUrl == null || !curListenUrl.equals(listenUrl)) {
				if (MiguRingUtils.isEmpty(listenUrl)) {
					if (!isVisibleOperateLayout) {
						Toast.makeText(this, R.string.tip_music_can_not_play,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Playback requires mounted external storage; otherwise the method returns without
				// starting anything.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!isVisibleOperateLayout) {
						Toast.makeText(this, R.string.tip_sdcard_cannot_use,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				if (isVisibleOperateLayout) {
					stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
				}

				// The shared current URL is set before playMusic so later comparisons and redraws
				// treat this tone as the one playing.
				Constants.mCurListenUrl = listenUrl;

				ColorRingModel model2 = new ColorRingModel();
				model2.setToneName(model.getSongName());
				model2.setSingerName(""); // 暂无
				model2.setListenUrl(listenUrl);
				MiguRingUtils.setNavPlayData(model2);
				playMusic(listenUrl, id, TAG_UPLOAD_MANAGER_ACTIVITY,
						childPosition);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_play,
						secondMenuName);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void vipOnClick() {

	}

	/**
	 * Builds a ColorRingModel from the opened row, using its listen URL as the alert-tone download
	 * URL, and opens the alert dialog; a row with an empty URL opens nothing.
	 */
	private void doAlertToneClick(View view, int groupPosition,
			int childPosition) {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			String downloadUrl = model.getListenUrl();
			if (!MiguRingUtils.isEmpty(downloadUrl)) {
				if (mDialogAlert == null) {
					mDialogAlert = new ListViewAlertToneDialog(this);
					mDialogAlert.setListViewDialogOnClickListener(this);
				}
				ColorRingModel colorModel = new ColorRingModel();
				colorModel.setCrbtId(model.getCrbtId());
				colorModel.setSongDIYIdWithPrefix((model.getSongDIYId()));
				colorModel.setAlertToneDownloadUrl(downloadUrl);
				colorModel.setToneName(model.getSongName());
				colorModel.setFileSize(model.getFileSize());
				mDialogAlert.showDialog(colorModel);
			}
		}
	}

	@Override
	public void orderCrbtClick(ColorRingModel colorRingModel,
			boolean isAddToPlayList, boolean isJustQueryRing, String price) {

	}

	@Override
	public void cancelOrderCrbtClick() {

	}

	/**
	 * Converts the three setting flags into a types string and starts the download with the
	 * contacts chosen in the dialog and the opened child position; the dialog closes and the
	 * action is logged only when the dialog exists.
	 */
	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel,
			boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone,
			ArrayList<ContactModel> chooseContactList, boolean isJustQueryRing) {

		String downloadUrl = colorRingModel.getAlertToneDownloadUrl();
		if (!MiguRingUtils.isEmpty(downloadUrl)) {
			String setTypes = ToneSettingTools.traSetTypesToString(
					isSetRingTone, isSetSmsTone, isSetAlarmTone);
			MiguRingUtils
					.startToDownload(
							this,
							colorRingModel,
							downloadUrl,
							setTypes,
							mDialogAlert != null ? mDialogAlert
									.getChooseContactList() : null,
							firstMenuName, secondMenuName, openedChildPosition);
		}

		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
			MiguRingUtils.writeActionLog(this, R.string.mobstat_alerttone_download, secondMenuName);
		}

	}

	@Override
	public void cancelDownloadAlertClick() {
		if (mDialogAlert != null)
			mDialogAlert.dismissDialog();

	}

	/**
	 * Opens contact selection through the dialog; the chosen list is read back from it in
	 * downloadAlertClick.
	 */
	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (mDialogAlert != null)
			mDialogAlert.gotoSelectContact(this);
	}

	
	@Override
	public void crbtMonthlyOnClick() {
		
	}

	/**
	 * Changes the record's upload state: 0 goes to 4 and its running service task is cancelled; 3
	 * goes to 4; 1, 4, 5 and 6 go to 3 and the upload service is started. Any other state is left
	 * unchanged.
	 */
	private void doPauseClick(UploadToneModel model) {
		int state = model.getUploadState();
		int id = model.getId();
		initDbAdapter();
		boolean isRsume = false;

		// 根据当前上传状态切换暂停或继续
		switch (state) {
		case 0:
			dbAdapter.updateUploadState(id, 4, null);
			if (UploadManagerService.uploadManagerService != null) {
				UploadManagerService.uploadManagerService
						.cancelUploadingTask(id, false);
			}
			break;

		case 1:
			dbAdapter.updateUploadState(id, 3, null);
			isRsume = true;
			break;

		case 3:
			dbAdapter.updateUploadState(id, 4, null);
			break;

		case 4:
			dbAdapter.updateUploadState(id, 3, null);
			isRsume = true;
			break;

		case 5:
			dbAdapter.updateUploadState(id, 3, null);
			isRsume = true;
			break;

		case 6:
			dbAdapter.updateUploadState(id, 3, null);
			isRsume = true;
			break;

		}

		if (isRsume) {
			Intent intent = new Intent();
			intent.setAction("com.ixbenia.miguring.service.uploadManagerAction");
			MiguRingUtils.startService(this, intent);
		}
		// Re-reads the records so group 0 shows the new state whether or not the service was
		// started.
		uploadCursor.requery();
		adapter.setInit(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayerPrepared() {
		super.onPlayerPrepared();
	}

	/**
	 * Redraws so the play icons match playback state after completion or stop.
	 */
	@Override
	public void onPlayCompletion() {
		super.onPlayCompletion();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStop(String key) {
		super.onPlayStop(key);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Converts byte counts to truncated kilobytes (1024 bytes each): 1536000 and 3072000 give
	 * "1500K / 3000K".
	 */
	private String initUploadSizeString(long uploadSize, long totalSize) {
		StringBuffer sb = new StringBuffer();
		uploadSize = (int) (uploadSize / 1024);
		totalSize = (int) (totalSize / 1024);

		sb.append(uploadSize).append("K / ").append(totalSize).append("K");
		return sb.toString();
	}

	@Override
	public void diyOnClick() {
	}

	/**
	 * Builds the dialog once on mContext with open and cancel buttons; the text depends on
	 * isDiyFunc, and onButtonClick navigates on button 0.
	 */
	private void showConfirmOpenVipDialog(boolean isDiyFunc) {
		if (mDialogVipTip == null) {
			mDialogVipTip = new MiguDialog(mContext, 2);
			mDialogVipTip.setTitle(R.string.tip_title);
			mDialogVipTip.setButtonTextArray(new String[] { getString(R.string.btn_open),getString(R.string.cancel)});
			mDialogVipTip.setButtonOnClickListener(this);
		} 
		if (isDiyFunc) {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
		} else {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
		}
		mDialogVipTip.showDialog();
	}

	/**
	 * Hosts the dialog on the parent activity when there is one; onButtonClick dismisses it on any
	 * button.
	 */
	private void createnoRingDialog(int textContent, String[] btns) {

		if (noRingDialog == null) {
			noRingDialog = new MiguDialog(getParent() != null ? getParent() : this, 2);
			noRingDialog.setTitle(R.string.tip_title);
		}
		noRingDialog.setTextContent(textContent);
		noRingDialog.setButtonTextArray(btns);
		noRingDialog.showDialog();
		noRingDialog.setButtonOnClickListener(this);
	}
}
