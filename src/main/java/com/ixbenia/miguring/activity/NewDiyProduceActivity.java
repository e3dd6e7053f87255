/*
 * Shows the signed-in user's DIY ring tones in an expandable list with two groups. Group 0 holds
 * local upload tasks read from a database cursor, and group 1 holds server-side DIY tones that
 * query tasks load into toneList. Background tasks and the upload service report back through
 * mHandler with message codes, and handleMessage sends each result to a handler that updates
 * toneList, the cursor or the footer status view, then notifies the adapter. Row buttons arrive
 * through viewOnClick, and several of them act on the row stored in
 * openedGroupPosition/openedChildPosition, so a row must first be opened by onChildClick. A
 * non-empty chartName switches the data source, share links and title from the whole list to one
 * chart.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.adapter.NewUploadExpandableAdapter;
import com.ixbenia.miguring.asyncTask.DeleteCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.JoinDiyAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryPersonVerifyCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.ReAuditCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.layoutholder.GroupListItemOperateClickListener;
import com.ixbenia.miguring.layoutholder.NewUploadHolder;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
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

/**
 * 新DIY的制作列表.
 *
 */
public class NewDiyProduceActivity extends BasicActivity implements
		ExpandableListView.OnChildClickListener, MiguDialog.ButtonOnClickListener,
		GroupListItemOperateClickListener, PositionCallBack,
		SharePickDialog.SharePickClickListener,
		ListViewDialogOnClickListener {

	/**
	 * Tag passed to playMusic and stopPlayMusic so that playback started here can be stopped from
	 * here; onCreate also assigns it to the inherited tag field.
	 */
	public static final String TAG_UPLOAD_MANAGER_ACTIVITY = "com.ixbenia.miguring.activity.UploadManagerActivity";
	private UploadDBAdapter dbAdapter;
	/**
	 * Cursor over local upload rows that backs group 0. After each state change it is requeried in
	 * place, not reopened, so the adapter keeps the same cursor instance.
	 */
	private Cursor uploadCursor;
	private ExpandableListView expandableLv;
	private NewUploadExpandableAdapter adapter;
	private QueryCrbtDIYAsyncTask queryCrbtDIYAsyncTask;// 查询所有DIY铃音。
	private JoinDiyAsyncTask joinDiyAsncTask;// 加入某DIY。

	private QueryPersonVerifyCrbtDIYAsyncTask queryPersonCrbtDIYAsyncTask;
	/**
	 * Server tones shown in group 1. The adapter is given this same list instance, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<CrbtDIYToneModel> toneList;
	/**
	 * Currently opened row, with -1/-1 meaning none. Only group 1 rows are ever opened, and
	 * getOpenedModel resolves the pair against toneList.
	 */
	private int openedGroupPosition = -1;
	private int openedChildPosition = -1;
	private int ongoingGroupPosition = -1;// 正在上传的tone所在的组号。
	private int ongoingChildPosition = -1;// 正在上传的tone所在的组内位置号。
	/**
	 * Set to 3 while an order request runs, so doExceptionIO and doExceptionNet know to dismiss
	 * the progress dialog; reset to -1 when the order result or an error arrives.
	 */
	private int progressDialogType;
	private OrderToneAsyncTask orderToneAsyncTask;
	private MiguDialog centerCrbtDialog;// 彩铃包月
	
	/**
	 * Tone targeted by the last order, re-audit or delete request. The response handlers update or
	 * remove this same object, so it must not be reassigned while a request is pending.
	 */
	private CrbtDIYToneModel operateModel;

	private ReAuditCrbtDIYAsyncTask reAuditCrbtDIYAsyncTask;

	private DeleteCrbtDIYAsyncTask deleteCrbtDIYAsyncTask;

	private SharePickDialog sharePickDialog;
	private ListViewAlertToneDialog mDialogAlert;//铃音提示
	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;
	private LoadingStatuView statuView;// 状态View。
	private Bundle bundle;
	private String chartName;// 用户显示是那首歌的DIY。
	/**
	 * When true, the next query result or network/IO error is reported by toast and the footer
	 * returns to state 0 instead of showing an error state; every handler that reads it clears it.
	 */
	private boolean isRefresh = false;
	private Context mContext;
	private View layoutEmpty;
	/**
	 * Set when a row's delete button is pressed and cleared after the user confirms; onButtonClick
	 * starts a delete only while this is non-null.
	 */
	private CrbtDIYToneModel deleteModel;
	private DeleteLocalToneDialog mDialogDelLocal;
	public static final String BROADCAST_SERVICE_START = "upload_service.start";
	private static final int DIALOG_TYPE_DIY_APPLY = 1;
	private MiguDialog mDialog;
	/**
	 * Set to DIALOG_TYPE_DIY_APPLY when the join dialog is shown through mDialog; -1 means no
	 * dialog type has been chosen yet.
	 */
	private int mDialogType = -1;
	/**
	 * Status and description of the last join response, stored by message 259.
	 */
	String joindiystatus;
	String joindiydesc;
	/**
	 * Set in viewOnClick just before gotoApplyDiy, so the join response can name the song in its
	 * dialog.
	 */
	private CrbtDIYToneModel applyModel;// The tone whose apply request is pending.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TAG_UPLOAD_MANAGER_ACTIVITY;
		setContentView(R.layout.upload_manager_activity_layout);
		setActivityTitleType(1);
		bundle = getIntent().getExtras();
		// The chart name is taken from the extras only while TopicMusicListActivity.CHARTNAME does
		// not equal "topic"; otherwise chartName stays null here.
		if (bundle != null) {
			if (!TopicMusicListActivity.CHARTNAME.equals("topic"))
				chartName = bundle.getString(DIYActivityMusicListActivity.CHARTNAME);
		}
		// Falls back to the value saved by onSaveInstanceState, then turns null into "", so later
		// checks can treat null and empty as whole-list mode.
		if (chartName == null && savedInstanceState != null
				&& !MiguRingUtils.isEmpty(savedInstanceState.getString("MchartName"))) {
			chartName = savedInstanceState.getString("MchartName");
		} else if (chartName == null) {
			chartName = "";
		}

		// The fixed title is set only in whole-list mode; chart mode keeps the title set
		// elsewhere.
		if (chartName == null || "".equals(chartName)) {
			setTitleName(R.string.mine_Diy_production);
		}
		setShowBackButton(true);
		setActivityTitleType(1);
		firstMenuName = getString(R.string.tab_name_user_tone);
		secondMenuName = getString(R.string.upload_manager);
		// 设置上传的的ui handler
		if (UploadManagerService.uploadManagerService != null)
			UploadManagerService.uploadManagerService.setUiHandler(mHandler);
		// initWidgets must run before the first load, because startThreadToLoadData reads
		// statuView and toneList, which are created there.
		initWidgets();
		setNeedPlayerBroadcastReceiver(true);
		// Type 1 load; the footer was just put into state 0, so the guard in startThreadToLoadData
		// lets the request start.
		startThreadToLoadData(1);
		// The receiver stays registered until onDestroy.
		registBroadcast();
	}

	/**
	 * Lets the service attach this screen's handler if it starts after onCreate, when the direct
	 * setUiHandler call found no service instance.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (BROADCAST_SERVICE_START.equals(intent.getAction())) {
				// Progress and completion messages such as 79, 7 and 8 reach mHandler only after
				// setUiHandler, so the cursor is requeried and redrawn to catch up.
				if (UploadManagerService.uploadManagerService != null) {
					UploadManagerService.uploadManagerService
							.setUiHandler(mHandler);
					uploadCursor.requery();
					adapter.notifyDataSetChanged();
				}
			}

		}

	};

	/**
	 * Called once from onCreate; unRegistBroadcast in onDestroy is its only counterpart.
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_SERVICE_START);
		registerReceiver(receiver, filter);
	}

	private void unRegistBroadcast() {
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistBroadcast();
	}


	/**
	 * Builds the empty-state view, the data sources and the adapter. It must finish before any
	 * message handler runs, since they all use adapter, statuView and uploadCursor without null
	 * checks.
	 */
	private void initWidgets() {
		layoutEmpty = findViewById(R.id.layoutEmpty);
		TextView tvTip = (TextView) layoutEmpty.findViewById(R.id.tvTip);
		tvTip.setText(R.string.upload_empty_tip);
		ImageView ivEmptyLogo = (ImageView) layoutEmpty
				.findViewById(R.id.ivEmptyLogo);
		ivEmptyLogo.setImageResource(R.drawable.upload_empty);
		// The empty layout starts hidden; updateEmptyLayout decides later, once data has loaded.
		layoutEmpty.setVisibility(View.GONE);

		// mContext is the parent activity when this screen is hosted inside one, otherwise the
		// application context; it is only used for a toast in onButtonClick.
		mContext = this.getParent();
		if (mContext == null) {
			mContext = getApplicationContext();
		}

		// The database is opened before the cursor query below.
		initDbAdapter();
		// In chart mode only uploads for chartName are queried; otherwise every upload for the
		// user's phone number is listed.
		if (chartName != null && !"".equals(chartName))
			uploadCursor = dbAdapter.queryAllPlayUploadData(
					UserProfile.getInstance().getUserModel().getPhoneNumber(),
					chartName);
		else
			uploadCursor = dbAdapter.queryAllUploadData(UserProfile
					.getInstance().getUserModel().getPhoneNumber());
		toneList = new ArrayList<CrbtDIYToneModel>();
		statuView = new LoadingStatuView(this);
		statuView.setOnClickListener(this);
		// The footer starts in state 0 so the first startThreadToLoadData(1) passes its state
		// check.
		statuView.setViewState(0);
		expandableLv = (ExpandableListView) findViewById(R.id.expLvUpload);
		expandableLv.addFooterView(statuView);
		adapter = new NewUploadExpandableAdapter(this, this, "yy");
		// Registers this activity as the PositionCallBack, so the adapter can report the uploading
		// row through ongoingPosition.
		adapter.setmCallBack(this);
		adapter.setUploadCursor(uploadCursor);
		adapter.setToneList(toneList);
		adapter.setOpenedPosition(openedGroupPosition, openedChildPosition);
		expandableLv.setAdapter(adapter);
		expandableLv.setOnChildClickListener(this);
		// Both groups are expanded, so the flat row arithmetic in onChildClick and message 79 can
		// count every child row of group 0.
		expandableLv.expandGroup(0);
		expandableLv.expandGroup(1);

	}

	/**
	 * Runs only while the footer is in state 0, so the empty view never replaces the list during
	 * loading or error states. Example: no upload rows and an empty toneList in state 0 shows the
	 * empty view; one upload row keeps the list visible.
	 */
	private void updateEmptyLayout() {
		if (statuView == null
				|| statuView.getViewState() != 0)
			return;
		if ((uploadCursor == null || uploadCursor.getCount() == 0)
				&& (toneList == null || toneList.isEmpty())) {
			layoutEmpty.setVisibility(View.VISIBLE);
			expandableLv.setVisibility(View.GONE);
		} else {
			expandableLv.setVisibility(View.VISIBLE);
			layoutEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 1 is the guarded load used at start and on footer retry, and it does nothing while the
	 * footer is in a state outside 0, 3, 4, 5 and 6, such as the loading state 1. Type 2 always
	 * reloads. Any running query of the same kind is stopped and cancelled first, so at most one
	 * of each kind runs.
	 */
	private void startThreadToLoadData(int type) {
		if (1 == type) {
			if (statuView.getViewState() == 0
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6
					|| statuView.getViewState() == 3
					|| statuView.getViewState() == 4) {// 底部无数据、网络错误、IO错误等状态也允许刷新。
				// 进入页面调用。
				statuView.setViewState(1);// 无论调用多少次startThreadToLoadData，将状态置为加载中。
				// Whole-list mode uses QueryCrbtDIYAsyncTask; chart mode uses
				// QueryPersonVerifyCrbtDIYAsyncTask with chartName.
				if (chartName == null || "".equals(chartName)) {
					if (queryCrbtDIYAsyncTask != null
							&& queryCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						queryCrbtDIYAsyncTask.stopTask();
						queryCrbtDIYAsyncTask.cancel(true);
						queryCrbtDIYAsyncTask = null;
					}
					queryCrbtDIYAsyncTask = new QueryCrbtDIYAsyncTask(this,
							mHandler);
					// The task is given the current list size; type 2 passes 0 instead.
					queryCrbtDIYAsyncTask.execute(toneList.size());
				} else {
					if (queryPersonCrbtDIYAsyncTask != null
							&& queryPersonCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						queryPersonCrbtDIYAsyncTask.stopTask();
						queryPersonCrbtDIYAsyncTask.cancel(true);
						queryPersonCrbtDIYAsyncTask = null;
					}
					queryPersonCrbtDIYAsyncTask = new QueryPersonVerifyCrbtDIYAsyncTask(
							this, mHandler, chartName);
					queryPersonCrbtDIYAsyncTask.execute(toneList.size());
				}
			}
		} else if (2 == type) {
			// Type 2 is triggered by message 8 and asks both task kinds for argument 0 regardless
			// of the current footer state.
			if (chartName == null || "".equals(chartName)) {
				if (queryCrbtDIYAsyncTask != null
						&& queryCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					queryCrbtDIYAsyncTask.stopTask();
					queryCrbtDIYAsyncTask.cancel(true);
					queryCrbtDIYAsyncTask = null;
				}
				// The footer is forced into the loading state before the task starts, bypassing
				// the state check that type 1 applies.
				statuView.setViewState(1);
				queryCrbtDIYAsyncTask = new QueryCrbtDIYAsyncTask(this, mHandler);
				queryCrbtDIYAsyncTask.execute(0);
			} else {
				if (queryPersonCrbtDIYAsyncTask != null
						&& queryPersonCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					queryPersonCrbtDIYAsyncTask.stopTask();
					queryPersonCrbtDIYAsyncTask.cancel(true);
					queryPersonCrbtDIYAsyncTask = null;
				}
				statuView.setViewState(1);
				queryPersonCrbtDIYAsyncTask = new QueryPersonVerifyCrbtDIYAsyncTask(
						this, mHandler, chartName);
				queryPersonCrbtDIYAsyncTask.execute(0);
			}
		}
	}

	/**
	 * Group 0 clicks toggle an upload task; group 1 clicks open or close a server tone row and,
	 * after the open animation, auto-play it through message 4.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		Object obj = view.getTag();
		// For group 0, the row's UploadToneModel is passed to doPauseClick, which changes the
		// stored upload state.
		if(groupPosition==0){
			if (obj != null) {
				NewUploadHolder holder = (NewUploadHolder) obj;
				UploadToneModel model = (UploadToneModel) adapter.getChild(
						groupPosition, childPosition);
				this.doPauseClick(model);
			}
		}else if(groupPosition==1){
			if (obj != null && obj instanceof NewUploadHolder) {
				NewUploadHolder holder = (NewUploadHolder) obj;
				// Switches the clicked row's holder between states 1 and 2, showing the small play
				// bar in state 2 and hiding it in state 1.
				if (holder.getItemState() == 1) {
					holder.setItemState(2, true);
					holder.getSmallPlayBar().setVisibility(View.VISIBLE);
				} else if (holder.getItemState() == 2) {
					holder.setItemState(1, true);
					holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
				}
			}

			if (openedGroupPosition == groupPosition
					&& openedChildPosition == childPosition) {// 点击已展开的项则收起。
				openedGroupPosition = -1;
				openedChildPosition = -1;
				adapter.setOpenedPosition(openedGroupPosition,
						openedChildPosition);
				adapter.notifyDataSetChanged();
			} else {
				// Resets the row that was open before to its state-2 look with zero progress. Its
				// flat row is group*(childrenCount(0)+1)+child+1, where the +1 terms count group
				// header rows. Example: group 0 has 3 children and row (1,2) is open, so 1*4+2+1 =
				// 7.
				if (openedGroupPosition != -1 || openedChildPosition != -1) {
					int position = openedGroupPosition
							* (adapter.getChildrenCount(0) + 1)
							+ openedChildPosition + 1;

					// getChildAt indexes only visible rows, so the first visible position is
					// subtracted. When the old row is scrolled off screen the result is null and
					// no reset is done.
					int firstVisiblePosition = parent.getFirstVisiblePosition();
					View opendedView = parent.getChildAt(position
							- firstVisiblePosition);
					if (opendedView != null && opendedView.getTag() != null) {
						((NewUploadHolder) opendedView.getTag())
								.getRingProgressBar().setProgress(0);
						((NewUploadHolder) opendedView.getTag())
								.setItemState(2, true);
						((NewUploadHolder) opendedView.getTag())
								.getSmallPlayBar().setVisibility(
										View.VISIBLE);
					}
				}
				// The new row becomes opened before scrolling; the scroll target uses the same
				// flat row formula.
				openedGroupPosition = groupPosition;
				openedChildPosition = childPosition;
				adapter.setOpenedPosition(openedGroupPosition,
						openedChildPosition);
				MiguRingUtils.smoothScrollListView(expandableLv, (adapter
						.getChildrenCount(0) + 1)
						* groupPosition + childPosition + 1);
				// Delays auto-play by the row animation's duration. Message 4 rechecks that the
				// row is still the opened one, so a quick click on another row does not play a
				// stale tone.
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.arg1 = openedGroupPosition;
				msg.arg2 = openedChildPosition;
				mHandler.sendMessageDelayed(msg, this.getResources().getInteger(
						R.integer.animation_listview_item_duration));
			}
		}
		
		
		// Returns false, reporting the click as not consumed.
		return false;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4:// 当项展开动画完成之后才会回调这里。
			int groupPosition = msg.arg1;
			int childPosition = msg.arg2;
			// Plays only when the delayed position still matches the opened row. Passing true
			// keeps doPlayIconClick silent and leaves an already playing tone running.
			if (groupPosition != -1 && groupPosition == openedGroupPosition
					&& childPosition != -1
					&& childPosition == openedChildPosition)
					doPlayIconClick(null, openedGroupPosition,
							openedChildPosition, true);
			break;
		// Message 7 only requeries the upload cursor and redraws.
		case 7:
			uploadCursor.requery();
			adapter.notifyDataSetChanged();
			break;
		// Message 8 clears the tracked uploading row, refreshes group 0 and reloads group 1 from
		// the start with a type 2 load.
		case 8:
			ongoingChildPosition = -1;
			ongoingGroupPosition = -1;
			uploadCursor.requery();
			adapter.notifyDataSetChanged();
			startThreadToLoadData(2);
			break;

		case 80:// 查询DIY铃音返回。
			doQueryDiyBundle(msg.getData());
			break;
		case 26:// 订购。
			doOrderCrbtResult(msg.getData());
			break;
		// Messages 44, 45 and 46 store buffer state 0, 1 or 2 in the shared Constants.bufferState
		// and redraw the rows; 46 also shows a toast.
		case 44:
			Constants.bufferState = 0;
			adapter.notifyDataSetChanged();
			break;
		case 45:
			Constants.bufferState = 1;
			adapter.notifyDataSetChanged();
			break;
		case 46:// 缓冲失败。
			Constants.bufferState = 2;
			Toast.makeText(this, R.string.tip_music_buffer_fail,
					Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			break;
		case 79:// 上传进度
			int uploadSize = msg.arg1;
			int totalSize = msg.arg2;
			// Progress is drawn only for an uploading row in group 0; other rows ignore the
			// message.
			if (ongoingGroupPosition == 0
					&& ongoingChildPosition != -1) {
				int firstVisiblePosition = expandableLv
						.getFirstVisiblePosition();
				int lastVisiblePosition = expandableLv.getLastVisiblePosition();
				// Group 0's header is flat row 0, so child n is row n+1; a row scrolled out of
				// view gets no update.
				int position = ongoingChildPosition + 1;
				View view = expandableLv.getChildAt(position
						- firstVisiblePosition);
				if (view != null && view.getTag() != null) {
					NewUploadHolder holder = (NewUploadHolder) view
							.getTag();
					holder.getProgressBar().setProgress(
							uploadSize / totalSize);
					holder.getTvUploadDesc().setTextColor(
							getResources().getColor(R.color.gray_color));
					holder.getTvUploadDesc()
					.setGravity(Gravity.RIGHT);
					// arg1 and arg2 are byte counts turned into a percentage. Example: 51200 of
					// 204800 bytes gives 51200*100/204800 = 25, with the text "50K / 200K".
					holder.getProgressBar().setProgress(
							uploadSize * 100 / totalSize);
					holder.getTvUploadDesc().setText(
							initUploadSizeString(uploadSize,
									totalSize));

				}
			}

			break;
		case 85:// 重新审核
			doReAuditResponse(msg.getData());
			break;
		case 81:// 删除
			doDeleteTonesResponse(msg.getData());
			break;
		// Message 68 carries SendMsgToWXAsyncTask's result: codes 1 to 3 show a toast, and any
		// other code is silent.
		case 68:
			if(msg.getData()!=null){
				Bundle bundle=msg.getData();
				int result=bundle.getInt("sendToWxResult");
				switch (result) {
				case 1:
					Toast.makeText(this, R.string.share_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(this, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(this, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
			break;
		// Stores the join result and shows the apply dialog or the server description for the
		// tone chosen in viewOnClick.
		case 259:
			dismissProgressDialog();
			if(msg.getData()!=null){
				Bundle bundle=msg.getData();
				joindiystatus=bundle.getString("status");
				joindiydesc=bundle.getString("desc");
				// Only status 2105321 opens the join dialog, and only when viewOnClick found a
				// tone; any other status shows desc when it is non-empty.
				if(joindiystatus!=null&&joindiystatus.equals("2105321")){
					if (applyModel != null) {
						String songName = applyModel.getSongName();
						mDialogType = DIALOG_TYPE_DIY_APPLY;
						String[] btns = { getString(R.string.enter) };
						createDialog(getString(R.string.diy_join, songName), btns);
					}
				}else {
					if(!TextUtils.isEmpty(joindiydesc))
						Toast.makeText(this, joindiydesc, Toast.LENGTH_SHORT).show();
				}
			}				
			break;
		}
	}

	/**
	 * mDialog is created once and reused, with content and buttons replaced on every call;
	 * onButtonClick tells it apart from the other dialogs by identity.
	 */
	private void createDialog(String content, String[] buttons) {
		if (mDialog == null) {
			mDialog = new MiguDialog(this, 2);
			mDialog.setTitle(R.string.tip_title);

		}
		mDialog.setTextContent(content);
		mDialog.setButtonTextArray(buttons);
		mDialog.showDialog();
		mDialog.setButtonOnClickListener(this);
	}

	/**
	 * Called by the adapter through setmCallBack to report which row is uploading; message 79 only
	 * uses it when the group is 0.
	 */
	@Override
	public void ongoingPosition(int groupPosition, int childPosition) {
		ongoingGroupPosition = groupPosition;
		ongoingChildPosition = childPosition;
	}

	/**
	 * Dispatches on dialog identity: mDialog, then centerCrbtDialog, and any other dialog is
	 * handled as the delete confirmation from mDialogDelLocal.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		if (miguDialog == mDialog) {
			// mDialog closes on every button index except 1.
			if (position != 1) {
				mDialog.dismissDialog();
			}
		} else if (miguDialog != null && miguDialog == centerCrbtDialog) {
			if (position == 0) {
				centerCrbtDialog.dismissDialog();
			}
		} else {
			// Button 0 confirms the delete; it is ignored unless deleteTone was reached through
			// the delete button, which sets deleteModel.
			if (position == 0 && deleteModel != null) {
				mDialogDelLocal.dismissDialog();
				showProgressDialog(this, null,
						getString(R.string.tip_deleting_crbt), true);
				// Any earlier delete task is stopped so its response cannot arrive after this one.
				if (deleteCrbtDIYAsyncTask != null) {
					deleteCrbtDIYAsyncTask.stopTask();
					deleteCrbtDIYAsyncTask.cancel(true);
					deleteCrbtDIYAsyncTask = null;
				}
				// The request is built from the opened row, and doDeleteTonesResponse later
				// removes this operateModel from toneList.
				operateModel = getOpenedModel();
				if (operateModel != null) {
					String listenUrl = operateModel.getListenUrl();
					// Stops playback first when the tone being deleted is the one currently
					// playing.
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

					// Runs before the server answers; the row is only removed in
					// doDeleteTonesResponse on message 81.
					updateEmptyLayout();
					deleteModel = null;
					if (mDialogType == DIALOG_TYPE_DIY_APPLY) {
						if (position == 0) {
							Toast.makeText(mContext, "申请参赛", Toast.LENGTH_LONG)
									.show();
						}
					}

				}
			}
		}

	}

	/**
	 * Receives row button presses from the adapter and dispatches on operateViewType, whose values
	 * are named by the comments on each branch.
	 */
	@Override
	public void viewOnClick(View contentView, View clickView, int groupPosition,
			int childPosition, int operateViewType) {
		if (262 == operateViewType) {// 播放。
			doPlayIconClick(contentView, groupPosition, childPosition, false);
		} else if (276 == operateViewType) {// 删除。
			// Indexes toneList directly and ignores out-of-range positions, so a press on a stale
			// row does nothing.
			if (childPosition >= 0 && childPosition < toneList.size()) {
				deleteModel = toneList.get(childPosition);
				deleteTone();
				MiguRingUtils.writeActionLog(this, R.string.mobstat_deletecrbt,
						R.string.mobstat_upload_manager);
			}
		} else if (272 == operateViewType) {// 取消上传任务。
			UploadToneModel model = (UploadToneModel) adapter.getChild(
					groupPosition, childPosition);
			if (model != null) {
				long id = model.getId();
				// 只有正在上传的任务需要停止。
				int state = model.getUploadState();
				if (state == 0
						&& UploadManagerService.uploadManagerService != null)
					UploadManagerService.uploadManagerService
							.cancelUploadingTask(id, true);

				// The local row is deleted whatever its state, so a finished or paused task is
				// just removed from the list.
				initDbAdapter();
				dbAdapter.deleteUploadData(id);
				uploadCursor.requery();
				adapter.notifyDataSetChanged();
				updateEmptyLayout();
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_cancel_upload,
						R.string.mobstat_upload_manager);
			}
		} else if (257 == operateViewType) {// 订购彩铃。
			doOrderCrbtClick(contentView, groupPosition, childPosition);
		} else if (258 == operateViewType) {// 设置提示音。
			doAlertToneClick(contentView, groupPosition, childPosition);
		} else if (260 == operateViewType) {// 分享。
			doShareClick(contentView, groupPosition, childPosition);
		} else if (277 == operateViewType) {// 查看失败原因。
			doFailReasonClick(contentView, groupPosition, childPosition);
		} else if (278 == operateViewType) {// 重新审核。
			doReAuditClick(contentView, groupPosition, childPosition);
		} else if (281 == operateViewType) {// 申请参赛
			// Cleared first so a press outside group 1 leaves no stale tone for the join response;
			// the bounds check matches the one in gotoApplyDiy.
			applyModel = null;
			if ((groupPosition == 1) && (childPosition >= 0)
					&& toneList.size() > childPosition)
				applyModel = (CrbtDIYToneModel) toneList.get(childPosition);
			gotoApplyDiy(contentView, groupPosition, childPosition);
			
			
			

		}

	}

	
	/**
	 * Sends a join request for the tone at the given row, and the result comes back as message
	 * 259. The progress dialog is shown before any checks, and message 259 is what dismisses it.
	 */
	private void gotoApplyDiy(View contentView, int groupPosition,
			int childPosition) {
		showProgressDialog(this, "", getString(R.string.tip_subscribing), true);
		UserModel userModel = UserProfile.getInstance().getUserModel();
		// An earlier join task is stopped unless it was already cancelled.
		if (joinDiyAsncTask != null && !joinDiyAsncTask.isCancelled()) {
			joinDiyAsncTask.stopTask();
			joinDiyAsncTask.cancel(true);
			joinDiyAsncTask = null;
		}
		if (userModel != null) {
			CrbtDIYToneModel model = null;
			if ((groupPosition == 1) && (childPosition >= 0)
					&& toneList.size() > childPosition)
				model = toneList.get(childPosition);

			if (model != null) {
				String id = model.getCrbtId();

				joinDiyAsncTask = new JoinDiyAsyncTask(this, mHandler);
				joinDiyAsncTask.setUserModel(userModel);
				joinDiyAsncTask.setCrbtId(id);
				// The request uses this fixed chart name, not the chartName field.
				joinDiyAsncTask.setChartName("《以铃会友》第二期");

				joinDiyAsncTask.execute();
			}
		}
	}

	// 彩铃
	private void doOrderCrbtClick(View contentView, int groupPosition,
			int childPosition) {
		// Three outcomes: if the ring service is not open, the user is sent to activity 87 or
		// shown centerCrbtDialog; if it is open and a monthly or VIP plan is active, an order is
		// sent for the opened row; otherwise the user is routed the same way as the first case.
		UserModel model = UserProfile.getInstance().getUserModel();
		if (model != null) {
			if (!model.isOpenCrbt()) {// 彩铃未开通。
				if (model.isCenterCrbtGateway()) {// 是否能跳到全网彩铃。
					Bundle bundle = new Bundle();
					bundle.putString("firstMenuName",
							secondMenuName);
					ActivityManager.gotoActivity(this, 87,
							bundle, 0, null);
				} else {
					createCenterCrbtDialog(R.string.sub_diy_dialog_putong,
							new String[] { "确定" });
				}
			} else {// 彩铃已开通。
				String musicVipType = model.getMusicVipType();
				if (model.isOpenDIYMonthly() || model.isOpenCRBTMonthly()
						|| "VIP".equals(musicVipType)) {// 彩铃包月、DIY包月或者
														// 咪咕包月
					progressDialogType = 3;
					showProgressDialog(this, null,
							getString(R.string.tip_ordering_tone), true);
					// Any previous order task is stopped so only the newest result reaches
					// doOrderCrbtResult.
					if (orderToneAsyncTask != null) {
						orderToneAsyncTask.stopTask();
						orderToneAsyncTask.cancel(true);
						orderToneAsyncTask = null;
					}
					operateModel = getOpenedModel();
					if (operateModel != null) {
						String songName = operateModel.getSongName();

						orderToneAsyncTask = new OrderToneAsyncTask(mHandler,
								this);
						orderToneAsyncTask.setMenuName(firstMenuName,
								secondMenuName);
						orderToneAsyncTask.setAddToPlayList(true);
						// Task arguments in order: tone id, tone type, a fixed code, song name, an
						// empty string, and the clicked child position as text.
						orderToneAsyncTask.execute(new String[] {
								operateModel.getCrbtId(),
								operateModel.getToneType(),
								"123",
								songName,
								"",
								String.valueOf(childPosition) });
						MiguRingUtils.writeActionLog(this,
								R.string.mobstat_crbt_order,
								R.string.mobstat_upload_manager);
					}
				} else {
					if (model.isCenterCrbtGateway()) {
						Bundle bundle = new Bundle();
						bundle.putString("firstMenuName",
								secondMenuName);
						ActivityManager.gotoActivity(this, 87,
								bundle, 0, null);
					} else {
						createCenterCrbtDialog(R.string.sub_diy_dialog_putong,
								new String[] { "确定" });
					}

				}
			}
		}
	}

	/**
	 * centerCrbtDialog is created once and reused. The shown text is the fixed string below, the
	 * buttons are replaced on each call, and onButtonClick closes it on button 0.
	 */
	private void createCenterCrbtDialog(int contentResId, String[] buttons) {
		if (centerCrbtDialog == null) {
			centerCrbtDialog = new MiguDialog(this, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(buttons);
		centerCrbtDialog.showDialog();
		centerCrbtDialog.setButtonOnClickListener(this);
	}

	/**
	 * Asks the server to review the opened tone again by its song DIY id; the reply arrives as
	 * message 85. On a network or IO error, key 85 makes the error handlers dismiss the progress
	 * dialog.
	 */
	private void doReAuditClick(View contentView, int groupPosition,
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
			MiguRingUtils.writeActionLog(this, R.string.mobstat_crbt_re_audit,
					R.string.mobstat_upload_manager);
		}

	}

	/**
	 * Shows the opened tone's fail reason as a long toast. The action log is written even when no
	 * row is open.
	 */
	private void doFailReasonClick(View contentView, int groupPosition,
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
	 * The share dialog is built once and reports the picked target to onShareItemClick, which
	 * shares the opened row again, so a row must stay open while the dialog is shown.
	 */
	private void doShareClick(View contentView, int groupPosition,
			int childPosition) {
		if (sharePickDialog == null) {
			sharePickDialog = new SharePickDialog(this);
			sharePickDialog.setListener(this);
		}
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null)
			sharePickDialog.showShareDialog(model.getSongName(), null);
		MiguRingUtils.writeActionLog(this, R.string.mobstat_share,
				R.string.mobstat_upload_manager);
	}

	/**
	 * Handles message 80. On success the list is replaced with the returned tones and the opened
	 * row is found again by song DIY id; on any other status the footer shows an error state.
	 */
	private void doQueryDiyBundle(Bundle bundle) {
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			if ("8000113".equals(status)) {// 查询数据列表成功。
				ArrayList<CrbtDIYToneModel> tmpList = bundle
						.getParcelableArrayList("resultList");

				// The opened tone is captured before clearing. Example: the tone at index 4 with
				// id X reappears at index 2, so the opened row becomes (1,2); if X is absent, the
				// opened row stays -1/-1.
				CrbtDIYToneModel preOpenedModel = getOpenedModel();
				toneList.clear();
				if (isRefresh) {
					isRefresh = false;
					if (!MiguRingUtils.isEmpty(desc))
						Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
					expandableLv.setSelection(0);
				}
				// An empty result leaves toneList cleared and only resets the footer to state 0.
				if (tmpList != null && tmpList.size() > 0) {
					toneList.addAll(tmpList);
					openedGroupPosition = -1;
					openedChildPosition = -1;
					if (preOpenedModel != null) {
						for (int i = 0; i < toneList.size(); i++) {
							CrbtDIYToneModel model = toneList
									.get(i);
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
				// The upload count is stored only in whole-list mode, while the user model is
				// saved in both modes.
				if (chartName == null || "".equals(chartName))
					UserProfile.getInstance().getUserModel()
							.setCountOfUpload(toneList.size());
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
					// Without a refresh, the footer goes to state 3, one of the states from which
					// a tap on the footer retries through onClick.
					statuView.setViewState(3);
				}

			}
		}
	}

	/**
	 * Handles message 26. desc is always shown; "3000014" marks operateModel with status 2 and
	 * broadcasts an order success, while "3100034" broadcasts that the tone library is full.
	 */
	private void doOrderCrbtResult(Bundle bundle) {
		dismissProgressDialog();
		progressDialogType = -1;
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			if ("3000014".equals(status)) {
				if (operateModel != null) {
					operateModel.setCrbtStatus(2);
					adapter.notifyDataSetChanged();
				}
				Intent crbtIntent = new Intent();
				crbtIntent.setAction("android.intent.action.MAIN_TAB.ORDER_SUCC");
				sendBroadcast(crbtIntent);
			} else if ("3100034".equals(status)) {
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the footer retries a type 1 load only in states 3, 5 and 6, the states set by a
		// failed query, a network error and an IO error.
		if (v == statuView) {
			if (statuView.getViewState() == 3
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6)
				startThreadToLoadData(1);
		}
	}

	/**
	 * Called before each database use; the adapter object is created once, but open() is called on
	 * every call.
	 */
	private void initDbAdapter() {
		if (dbAdapter == null)
			dbAdapter = new UploadDBAdapter(this);
		dbAdapter.open();
	}

	/**
	 * Any tone started here is stopped on return, and the rows are redrawn so none still shows a
	 * playing state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Checks run in order: a pending refresh first, then an order in progress, then delete (81)
	 * and re-audit (85), which only need their progress dialog closed. Any other task, such as a
	 * list query, puts the footer into state 6, from which a tap retries.
	 */
	@Override
	protected void doExceptionIO(int asytaskKey) {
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
		} else {
			if (asytaskKey == 81 || asytaskKey == 85) {
				dismissProgressDialog();
				statuView.setViewState(0);
				Toast.makeText(this, R.string.tip_net_io_exception,
						Toast.LENGTH_SHORT).show();
			} else {
				statuView.setViewState(6);
			}
		}
	}

	/**
	 * Same order as doExceptionIO, except the fallback footer state is 5.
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
		} else {
			if (asytaskKey == 81 || asytaskKey == 85) {
				dismissProgressDialog();
				statuView.setViewState(0);
				Toast.makeText(this, R.string.tip_net_io_exception,
						Toast.LENGTH_SHORT).show();
			} else {
				statuView.setViewState(5);
			}
		}
	}

	/**
	 * 769 opens the generic share with an encoded link, 770 opens Sina Weibo, and 771 and 772 send
	 * to WeChat with scene 0 or 1.
	 */
	@Override
	public void onShareItemClick(int shareType) {
		switch (shareType) {
		case 769:
			CrbtDIYToneModel model = getOpenedModel();
			if (model != null) {
				String url;
				// In chart mode the link carries chartName with both flags set to true; otherwise
				// both flags are false and no chart is passed.
				if (chartName != null && !"".equals(chartName))
					url = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(), null, null,
							model.getSongDIYId(),
							3, true, true,
							chartName);
				else
					url = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(), null, null,
							model.getSongDIYId(),
							3, false, false, null);
				String resultString = UTF8toURL.toUtf8String(url);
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (chartName != null)
			outState.putString("MchartName", chartName);
	}

	/**
	 * 新浪微博分享.
	 */
	public void onSinaWeiboViewClick() {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			Intent intent = new Intent(this, ShareSinaActivity.class);
			Bundle bundle = new Bundle();

			String name = model.getSongName();
			String initialText = this.getString(R.string.share_content_for_weibo,
					name);
			String hidenText = "";
			if (chartName != null && !"".equals(chartName))
				hidenText = MiguRingUtils.getShareUrlAddress(
						model.getToneType(), model.getCrbtId(), null, null,
						model.getSongDIYId(),
						2, true, true, chartName);
			else
				hidenText = MiguRingUtils.getShareUrlAddress(
						model.getToneType(), model.getCrbtId(), null, null,
						model.getSongDIYId(),
						2, false, false, null);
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
	 * Builds the message bundle for the opened tone and runs SendMsgToWXAsyncTask; the result
	 * comes back as message 68. A type other than 0 or 1 sends the bundle without a sceneType.
	 */
	public void beginThreadToSendToWxText(int type) {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			// The previous send task is cancelled so only the newest result reaches message 68.
			if (sendMsgToWXAsyncTask != null) {
				sendMsgToWXAsyncTask.cancel(true);
				sendMsgToWXAsyncTask = null;
			}
			sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
			Bundle bundle = new Bundle();
			bundle.putString("type", "music");
			bundle.putString("urlOrPath",model.getListenUrl());
			String url;
			if (chartName != null && !"".equals(chartName))
				url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
						model.getCrbtId(), null, null, model.getSongDIYId(),
						1, true, true, chartName);
			else
				url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
						model.getCrbtId(), null, null, model.getSongDIYId(),
						1, false, false, null);
			bundle.putString("musicUrl", url);
			bundle.putString("tittle", model.getSongName());
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_logo);
			bundle.putParcelable("thumb", thumb);
			if (type == 0) {// 微信好友
				bundle.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_share_weixin_friend, secondMenuName);
			}else if(type==1){//朋友圈
				bundle.putInt("sceneType", 1);
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_share_weixin_friends_circle, secondMenuName);				
			}
			sendMsgToWXAsyncTask.execute(bundle);
		}
	}

	/**
	 * Returns null unless a group 1 row is open and its index is still inside toneList, so an
	 * index left over after the list shrinks gives null instead of an exception.
	 */
	private CrbtDIYToneModel getOpenedModel() {
		CrbtDIYToneModel model = null;
		if ((openedGroupPosition == 1) && (openedChildPosition != -1)
				&& toneList.size() > openedChildPosition)
			model = toneList.get(openedChildPosition);
		return model;
	}

	/**
	 * Needs deleteModel to be non-null; the dialog is created once, with this activity as its
	 * listener, so the confirmation arrives in onButtonClick's last branch.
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
	 * On "8000114" the item the delete was started for is removed and the opened position is
	 * cleared. The cached tone list is reset, the upload count is saved, and playback stops if the
	 * removed tone was playing.
	 */
	private void doDeleteTonesResponse(Bundle bundle) {
		dismissProgressDialog();
		if (bundle != null) {
			String deleteStatus = bundle.getString("status");
			String deleteDesc = bundle.getString("desc");
			Toast.makeText(this, deleteDesc, Toast.LENGTH_SHORT).show();
			if ("8000114".equals(deleteStatus)) {// 删除视为成功。
				CrbtDIYToneModel model = operateModel;
				// Removes by object, so this is the instance the request was built from; if
				// operateModel is null, nothing is removed.
				toneList.remove(model);
				openedGroupPosition = -1;
				openedChildPosition = -1;
				adapter.setToneList(toneList);
				adapter.setOpenedPosition(openedGroupPosition,
						openedChildPosition);
				adapter.notifyDataSetChanged();
				// 保存到数据库。
				UserProfile.getInstance().getUserModel()
						.setMyringTypeAndClean("toneList");
				if (chartName == null || "".equals(chartName))
					UserProfile.getInstance().getUserModel()
							.setCountOfUpload(toneList.size());
				MiguRingUtils.saveUserModel(this, null);
				updateEmptyLayout();
				if (model != null && (Constants.mCurListenUrl != null)
						&& (Constants.mCurListenUrl.equals(model.getListenUrl())))
					stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
			}
		}
	}

	/**
	 * Handles message 85. desc is always shown, and only status 9110125 resets the tone's status
	 * to 0 so the row redraws.
	 */
	private void doReAuditResponse(Bundle bundle) {
		dismissProgressDialog();
		if (bundle != null) {
			String reAuditStatus = bundle.getString("status");
			String reAuditDesc = bundle.getString("desc");
			Toast.makeText(this, reAuditDesc, Toast.LENGTH_SHORT).show();
			if (operateModel != null
					&& "9110125".equals(reAuditStatus)) {
				// 修改审核状态。
				operateModel.setCrbtStatus(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Plays the tone at the given group 1 row. With isVisibleOperateLayout false (a button press),
	 * playback is stopped first and problems are reported by toast; with true (auto-play after
	 * opening), it is silent and a tone that is already playing keeps playing.
	 */
	private void doPlayIconClick(View contentView, int groupPosition,
			int childPosition, boolean isVisibleOperateLayout) {
		CrbtDIYToneModel model = null;
		if ((groupPosition == 1) && (childPosition >= 0)
				&& toneList.size() > childPosition)
			model = toneList.get(childPosition);

		if (model != null) {
			String id = model.getSongDIYId();
			String url = model.getListenUrl();
			String currentUrl = Constants.mCurListenUrl;
			if (!isVisibleOperateLayout) {
				stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
			}
			// 判断是否是正在播放的
			if (!(currentUrl != null && currentUrl.equals(url))) {
				if (MiguRingUtils.isEmpty(url)) {
					if (!isVisibleOperateLayout) {
						Toast.makeText(this,
								R.string.tip_music_can_not_play,
								Toast.LENGTH_SHORT).show();
					}
					return;
				} else if (!Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					if (!isVisibleOperateLayout) {
						Toast.makeText(this, R.string.tip_sdcard_cannot_use,
								Toast.LENGTH_SHORT).show();
					}
					return;
				} else {
					// Auto-play stops the previous tone only here, after the URL and storage
					// checks have passed.
					if (isVisibleOperateLayout)
						stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
					// The current URL is stored before playMusic, so later comparisons here and in
					// the delete paths see the new tone.
					Constants.mCurListenUrl = url;
					ColorRingModel colorRingModel = new ColorRingModel();
					colorRingModel.setToneName(model.getSongName());
					colorRingModel.setSingerName("");
					colorRingModel.setListenUrl(url);
					MiguRingUtils.setNavPlayData(colorRingModel);
					playMusic(url, id, TAG_UPLOAD_MANAGER_ACTIVITY, childPosition);
					MiguRingUtils.writeActionLog(this, R.string.mobstat_play,
							secondMenuName);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the alert-tone dialog for the opened row with a ColorRingModel built from its fields;
	 * rows without a listen URL are ignored. The dialog reports back through downloadAlertClick,
	 * contactOnClick or cancelDownloadAlertClick.
	 */
	private void doAlertToneClick(View contentView, int groupPosition,
			int childPosition) {
		CrbtDIYToneModel model = getOpenedModel();
		if (model != null) {
			String downloadUrl = model.getListenUrl();
			if (!MiguRingUtils.isEmpty(downloadUrl)) {
				if (mDialogAlert == null) {
					mDialogAlert = new ListViewAlertToneDialog(this);
					mDialogAlert.setListViewDialogOnClickListener(this);
				}
				ColorRingModel model2 = new ColorRingModel();
				model2.setCrbtId(model.getCrbtId());
				model2.setSongDIYIdWithPrefix(model.getSongDIYId());
				model2.setAlertToneDownloadUrl(downloadUrl);
				model2.setToneName(model.getSongName());
				model2.setFileSize(model.getFileSize());
				mDialogAlert.showDialog(model2);
			}
		}
	}

	/**
	 * These callbacks are required by the dialog listener interfaces and do nothing on this
	 * screen.
	 */
	@Override
	public void vipOnClick() {
	}

	@Override
	public void orderCrbtClick(ColorRingModel colorRingModel,
			boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {
	}

	@Override
	public void cancelOrderCrbtClick() {
	}

	@Override
	public void cancelDownloadAlertClick() {
		if (mDialogAlert != null)
			mDialogAlert.dismissDialog();
	}

	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (mDialogAlert != null)
			mDialogAlert.gotoSelectContact(this);
	}

	/**
	 * Starts the download only when the model has a URL, passing the chosen set types as text and
	 * the opened child position; the dialog is closed and logged either way.
	 */
	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel,
			boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone,
			ArrayList<ContactModel> chooseContactList, boolean isGenera) {
		String downloadUrl = colorRingModel.getAlertToneDownloadUrl();
		if (!MiguRingUtils.isEmpty(downloadUrl)) {
			String sets = ToneSettingTools.traSetTypesToString(isSetRingTone,
					isSetSmsTone, isSetAlarmTone);
			MiguRingUtils.startToDownload(NewDiyProduceActivity.this,
					colorRingModel, downloadUrl, sets,
					mDialogAlert != null ? mDialogAlert.getChooseContactList()
							: null, firstMenuName, secondMenuName,
					openedChildPosition);
		}
		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_alerttone_download, secondMenuName);
		}

	}

	@Override
	public void crbtMonthlyOnClick() {

	}

	@Override
	public void diyOnClick() {
	}

	/**
	 * Changes the stored state of a group 0 upload: 0 goes to 4 and cancels the running task; 1,
	 * 4, 5 and 6 go to 3 and start the upload service; 3 goes to 4. Any other state is left
	 * unchanged, but the list is still redrawn.
	 */
	private void doPauseClick(UploadToneModel model) {
		int state = model.getUploadState();
		int id = model.getId();
		initDbAdapter();
		boolean needStartService = false;
		switch (state) {
		case 0:
			dbAdapter.updateUploadState(id, 4, null);
			if (UploadManagerService.uploadManagerService != null)
				UploadManagerService.uploadManagerService
						.cancelUploadingTask(id, false);
			break;
		case 1:
			dbAdapter.updateUploadState(id, 3, null);
			needStartService = true;
			break;
		case 3:
			dbAdapter.updateUploadState(id, 4, null);
			break;
		case 4:
			dbAdapter.updateUploadState(id, 3, null);
			needStartService = true;
			break;
		case 5:
			dbAdapter.updateUploadState(id, 3, null);
			needStartService = true;
			break;
		case 6:
			dbAdapter.updateUploadState(id, 3, null);
			needStartService = true;
			break;
		}
		if (needStartService) {
			Intent uploadIntent = new Intent();
			uploadIntent
					.setAction("com.ixbenia.miguring.service.uploadManagerAction");
			MiguRingUtils.startService(this, uploadIntent);
		}
		uploadCursor.requery();
		adapter.setInit(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayerPrepared() {
		super.onPlayerPrepared();
	}

	/**
	 * Rows are redrawn when playback completes or stops so the play icons match the player.
	 */
	@Override
	public void onPlayCompletion() {
		super.onPlayCompletion();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onPlayStop(String tag) {
		super.onPlayStop(tag);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Formats byte counts as whole kilobytes, dropping remainders. Example: 1500 of 10240 bytes
	 * gives "1K / 10K".
	 */
	private String initUploadSizeString(long uploadSize, long totalSize) {
		StringBuffer sb = new StringBuffer();
		int kb1 = (int) (uploadSize / 1024);
		int kb2 = (int) (totalSize / 1024);
		sb.append(kb1).append("K / ").append(kb2).append("K");
		return sb.toString();
	}
}
