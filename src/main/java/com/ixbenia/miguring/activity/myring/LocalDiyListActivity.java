/*
 * Shows the locally stored DIY ringtones kept in the shared static Constants.mLocalDIYDataList,
 * and lets the user play one, set it as phone, SMS or alarm tone, or delete one or all of them.
 * Tapping a row expands it, then posts message 4 to mHandler after the expand animation, and
 * handleMessage starts playback of that row. Row buttons arrive through viewOnClick. Setting and
 * deleting run on AsyncTasks that are given mHandler; message 88 ("operation done") then edits the
 * shared list, re-reads the default tones and refreshes the adapter. Row icons follow the player
 * through ItemPlayState, the static currentTag/previousTag holders and the player callbacks, which
 * all call resetAdapter.
 */
package com.ixbenia.miguring.activity.myring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.asyncTask.DeleteAllTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.MediaOperateAsyncTask;
import com.ixbenia.miguring.layoutholder.LocalDiyHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.util.MessageCenter;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.DeleteLocalToneDialog;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDiyListActivity extends BasicActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener, MiguDialog.ButtonOnClickListener, View.OnClickListener, MediaItemOperateListener {
	
	public static final String TAG_TOPIC_MUSIC_LIST_ACTIVITY = "TopicMusicListActivity";
	public static final int TAG_SETTINGCHANGE = 1;
	public static final String TAG_SET_LOCAL_DIY_ACTIVITY = "com.ixbenia.miguring.activity.myring.LocalDiyListActivity";

	private Context mContext;

	private View layoutEmpty;
	private PullToRefreshListView mListView;
	private ListLocalDiyAdapter mAdapter;
	/**
	 * Current default phone, SMS and alarm tones, fetched with types 1, 2 and 4 and handed to the
	 * adapter.
	 */
	private AlertToneModel phoneToneModel, smsToneModel, alarmToneModel;
	
	/**
	 * 点击子项时，将子项展开的位置
	 */
	private int mExpandPosition = -1;
	
	/**
	 * At most one task of each kind is kept; starting a new one cancels the previous one if it has
	 * not finished.
	 */
	private MediaOperateAsyncTask operateAsyncTask;
	private DeleteAllTonesAsyncTask deleteAllTonesAsyncTask;

	/**
	 * 操作类型
	 */
	private int OPERATION;
	/**
	 * 删除一个item的boolean值
	 */
	private boolean isDeleteOneItem;
	/**
	 * 需要删除的条目位置
	 */
	private int needDelePosition;

	
	/**
	 * 影响播放的几个变量
	 */
	private  static Object currentTag;
	/**
	 * Holders of the last two clicked rows; because they are static they are shared by every
	 * instance of this activity, and updateListItemPlayState uses them to reset the row that was
	 * clicked before.
	 */
	private static Object previousTag;
	public static boolean isTopListItem = false;// 是否点击的topList的歌曲
	public static int doFullSongClick = 1;
	/**
	 * Keyed by data index; the click and play paths leave exactly one entry true and set the rest
	 * false.
	 */
	private Map<Integer, Boolean> ItemPlayState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent activity is used as context, so toasts, the progress dialog, the delete-all
		// dialog and the operate task belong to it; the single-delete dialog and deleteAll use
		// this activity instead.
		mContext = this.getParent();
		// Paired with removeHandler in onDestroy so the shared MessageCenter stops delivering to a
		// destroyed activity.
		MessageCenter.getInstance().addHandler(mHandler);
		setContentView(R.layout.local_diy_laout);
		mScanFilePath = Environment.getExternalStorageDirectory().getPath() + "/miguring/edit";
		File file = new File(mScanFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		setNeedPlayerBroadcastReceiver(true);
		
		// Must run before initView, because the adapter is built with this map.
		initPlayState();
		initView();
	}
	
	@SuppressLint("UseSparseArrays")
	public void initPlayState() {
		// 设置项播放状态
		ItemPlayState = new HashMap<Integer, Boolean>();
		// One false entry per item present at creation time.
		for (int i = 0; i < Constants.mLocalDIYDataList.size(); i++) {
			ItemPlayState.put(i, false);
		}
	}

	private void initView() {
		layoutEmpty = findViewById(R.id.layoutEmpty);
		((TextView) layoutEmpty.findViewById(R.id.tvTip)).setText(R.string.upload_empty_tip);
		((ImageView) layoutEmpty.findViewById(R.id.ivEmptyLogo)).setImageResource(R.drawable.upload_empty);
		layoutEmpty.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) findViewById(R.id.localdiyList);
		// The adapter shares the static list and the map, so changes to either show up after
		// notifyDataSetChanged.
		mAdapter = new ListLocalDiyAdapter(this, Constants.mLocalDIYDataList,ItemPlayState);
		mAdapter.setRingListItemOperateClickListener(this);
		mAdapter.setOpenedPosition(mExpandPosition);
		
		// Called only after mAdapter exists, since it passes the tones to it.
		get_three_ToneModel();
		mListView.setAdapter(mAdapter);
		// 只有单击Item才支持展开
		mListView.setOnItemClickListener(this);
		
		updateEmptyLayout();
	}

	private void updateEmptyLayout() {
		if (Constants.mLocalDIYDataList.size() == 0) {
			layoutEmpty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			layoutEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * 获取手机的手机铃声 短信铃声 闹钟铃声
	 */
	public void get_three_ToneModel() {
		phoneToneModel = MiguRingUtils.getDefaultRingTone(mContext, 1);
		smsToneModel = MiguRingUtils.getDefaultRingTone(mContext, 2);
		alarmToneModel = MiguRingUtils.getDefaultRingTone(mContext, 4);

		mAdapter.set_three_ToneModel(phoneToneModel,smsToneModel,alarmToneModel);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		resetAdapter();
		
		// 保存项当前点击前的Tag
		if (currentTag != null) {
			previousTag = currentTag;
		}

		// 将当点击后的Item的tag赋给currentTag
		currentTag = view.getTag();

		// Clicks on header rows do nothing.
		if (position >= mListView.getHeaderViewsCount()) {
			Object object = view.getTag();
			final LocalDiyHolder holder = (LocalDiyHolder) object;
			
			// 获取holder对象并更新当前操作状态
			if (object != null && object instanceof LocalDiyHolder) {
				// State 1 becomes 2 and shows the line bar (OPERATION 0); state 2 becomes 1 and
				// hides it (OPERATION 1); any other state keeps OPERATION from the previous click.
				if (holder.getItemState() == 1) {
					holder.setItemState(2, true);
					holder.getLinePgsBar().setVisibility(View.VISIBLE);
					OPERATION = 0;
				} else if (holder.getItemState() == 2) {
					holder.setItemState(1, true);
					holder.getLinePgsBar().setVisibility(View.INVISIBLE);
					OPERATION = 1;
				}
			}
			
			// Expands when nothing is open, when another row was clicked, or when the row went
			// back to state 1; clicking the open row while it moves from 1 to 2 collapses it.
			if (mExpandPosition == -1
					|| mExpandPosition != position
							- mListView.getHeaderViewsCount()
					|| OPERATION == 1) {
				// 展开新项之前关闭已经展开的项
				if (mExpandPosition != -1) {
					// 优化性能：展开新项之前手动收起已展开的项
					int index = parent.getFirstVisiblePosition();
					// Turns a data index into an index among visible children: expanded item 5,
					// one header and first visible position 3 give child 5 + 1 - 3 = 3.
					View previousView = parent.getChildAt(mExpandPosition
							+ mListView.getHeaderViewsCount() - index);

					if(previousView != null && previousView.getTag() != null){
						((LocalDiyHolder) previousView.getTag()).getBackPgsBar().setProgress(0);
						((LocalDiyHolder) previousView.getTag()).getLinePgsBar().setVisibility(View.VISIBLE);
					}
				}

				// Stored as a data index, without header rows.
				mExpandPosition = position - mListView.getHeaderViewsCount();
				mAdapter.setOpenedPosition(mExpandPosition);

				// 点击展开某一项时平滑滑动
				MiguRingUtils.smoothScrollListView(mListView, position);
				
				// Uses position - 1 as the data index, which equals mExpandPosition when the list
				// has exactly one header row.
				for (int i = 0; i < Constants.mLocalDIYDataList.size(); i++) {
					if (position - 1 == i) {
						ItemPlayState.put(position - 1, true);
					} else {
						ItemPlayState.put(i, false);
					}
				}
				
				// The delay equals the expand animation length, and arg1 carries the data index
				// that case 4 checks again.
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.arg1 = mExpandPosition;
				// 展开动画结束后自动播放
				mHandler.sendMessageDelayed(msg, this.getResources().getInteger(R.integer.animation_listview_item_duration));
				
			} else {// 收缩已展开项
				mExpandPosition = -1;
				mAdapter.setOpenedPosition(-1);
			}
		}
	}
	
	/**
	 * Redraws visible rows from the player state first, then resets the previously clicked row.
	 */
	private void resetAdapter() {
		// 优化性能：避免执行notifyDataChanged导致整个列表(item数量较多)刷新
		updateListPlayState();
		updateListItemPlayState();
	}
	
	public void updateListItemPlayState () {
		if ((previousTag!=null) && (previousTag instanceof LocalDiyHolder)) {
			if (previousTag != currentTag) {
				final LocalDiyHolder pre_holder = (LocalDiyHolder) previousTag;
				pre_holder.setItemState(2, false);
				pre_holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
			}
		}
		
	}
	
	private void updateListPlayState() {
		int first =  mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		// Walks every visible child, from 0 to last - first inclusive; children whose tag is not a
		// LocalDiyHolder are skipped.
		for (int i=0; i<=last-first; i++) {
			View v = mListView.getChildAt(i);
			if (v != null) {
			Object object = v.getTag();
			final LocalDiyHolder holder = (LocalDiyHolder) v.getTag();
				if ((object!=null) && (object instanceof LocalDiyHolder)) {
					handleListen((LocalDiyHolder) object, holder.getListenUrl());
				}
			
			}
		}
	}
	
	private void handleListen(LocalDiyHolder holder, String url) {
		// Stop icon by default; if the row's URL is the current one and playState is not 1, 2 or
		// 3, it stays.
		holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
		if (MiguRingUtils.isEmpty(url) || Constants.mCurListenUrl==null
				|| !Constants.mCurListenUrl.equals(url)) {
			// 如果听铃的地址为null，或者该条目的地址与其他条目的地址不同
			// 则该条目上的播放状态界面为播放界面
			holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
		} else if (Constants.playState == 1) {
			holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
		} else if (Constants.playState == 2) {
			holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
		} else if (Constants.playState == 3) {
			holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4:
			int position = msg.arg1;
			// Plays only if the same row is still expanded, so a collapse or another expand during
			// the delay cancels the queued playback.
			if (mExpandPosition != -1 && position == mExpandPosition) {
				// 用于当刷新界面时候，如果收缩某项Item，将会导致之前准备执行的操作错误
				doPlayIconClick(null, mExpandPosition, false, true);
				
				resetAdapter();
			}
			break;
		case 88: // 操作完成
			dismissProgressDialog();

			Bundle mbundle = msg.getData();
			if (mbundle != null) {
				boolean operateSucc = mbundle.getBoolean("operate_succ"); // 处理是否成功
				int operateType = mbundle.getInt("operate_type");	// 操作类型
				mbundle.getBoolean("end_finish");
				String tip = mbundle.getString("toast_comment");

				Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
				// 276 is the delete operation. On success a single delete removes
				// needDelePosition, and any other delete clears the whole list; on failure the
				// list is left as it is.
				if (operateType == 276) {
					if(operateSucc){
						if (isDeleteOneItem) {
							Constants.mLocalDIYDataList.remove(needDelePosition);
							isDeleteOneItem = false;
						}else {
							Constants.mLocalDIYDataList.clear();
						}
					}
				}
				
			}

			
			// Runs after every result, because a set operation may have changed the system
			// defaults the adapter marks.
			get_three_ToneModel();
			mAdapter.notifyDataSetChanged();
			updateEmptyLayout();
			break;
		// Opens the dialog in all-items mode; clearing deleteModel and isDeleteOneItem sends
		// onButtonClick down the delete-all path and makes case 88 clear the list.
		case 3429189:
			if (Constants.mLocalDIYDataList.size() > 0) {
				if (!isFinishing()) {	
					if (deleteLocalToneDialog == null) {
						deleteLocalToneDialog = new DeleteLocalToneDialog(mContext);
						deleteLocalToneDialog.setButtonOnClickListener(this);
					}
					deleteModel = null;
					isDeleteOneItem = false;
					deleteLocalToneDialog.showDialog("all");
				}
			} else {
				Toast.makeText(this, "当前本地DIY列表没有铃声", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}
	
	/**
	 * 播放或停止列表中某项的铃声
	 * 参数说明：
	 * @param v
	 * @param listPosition
	 * @param isButtonFullSongClick
	 * @param isVisibleOperateLayout:item的设置layout是否可见
	 */
	private void doPlayIconClick(final View v,final int listPosition, boolean isButtonFullSongClick, boolean isVisibleOperateLayout) {
		AlertToneModel model = mAdapter.getItem(listPosition);
		
		File file = new File(model.getFilePath());
		
		if(file == null || !file.exists()){
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
			return;
		}else {
			final String listenUrl = file.getAbsolutePath();
			String mCurrentListenUrl = Constants.mCurListenUrl;
			// Button path: playback is stopped first, and mCurrentListenUrl was read before that,
			// so clicking the row that is playing stops it and does not restart it.
			if (!isVisibleOperateLayout) {
				stopPlayMusic(TAG_SET_LOCAL_DIY_ACTIVITY);
			}
			// 如果试听地址为空或者恰好与当前听铃路径不相同，则开始播放
			if (MiguRingUtils.isEmpty(mCurrentListenUrl)
					|| !mCurrentListenUrl.equals(listenUrl)) {
				if (MiguRingUtils.isEmpty(listenUrl)) {
					Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
					return;
				}

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT).show();
					return;
				}

				// Expand path: the old sound is stopped only when a different file is about to
				// start, so expanding the playing row again keeps it playing.
				if (isVisibleOperateLayout) {
					stopPlayMusic(TAG_SET_LOCAL_DIY_ACTIVITY);
				}
				
				// Set before playMusic so handleListen matches this row's URL on the next redraw.
				Constants.mCurListenUrl = listenUrl;
				// 设置即将要在NavigationView中显示的对象
				ColorRingModel ringModel = new ColorRingModel();
				ringModel.setToneName(model.getToneName());
				ringModel.setSingerName(model.getSingerName());
				MiguRingUtils.setNavPlayData(ringModel);

				playMusic(listenUrl, null, TAG_SET_LOCAL_DIY_ACTIVITY, listPosition); 
				MiguRingUtils.writeActionLog(this, R.string.mobstat_play, R.string.mobstat_download_manager);	//统计播放行为
			}

			// Marks the clicked row as playing even when the click only stopped playback.
			for (int i =0; i < Constants.mLocalDIYDataList.size(); i++) {
				if (listPosition == i) {
					ItemPlayState.put(listPosition, true);
				} else {
					ItemPlayState.put(i, false);
				}
			}
			//刷新listview
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {

	}
	
	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayStop(String url) {
		resetAdapter();
	}
	
	@Override
	public void onPlayCompletion() {
		resetAdapter();
	}

	private int mType;
	private AlertToneModel deleteModel;
	private DeleteLocalToneDialog deleteLocalToneDialog;
	@Override
	public void viewOnClick(View convertView, View view, final int listPosition, final int button_id) {
		final AlertToneModel model = mAdapter.getItem(listPosition);
		
		if (currentTag != null) {
			previousTag = currentTag;
		}
		currentTag = convertView.getTag();
		
		// 262 plays and 276 asks to delete; the other ids (1, 2, 4) set the file as phone, SMS or
		// alarm tone, the same codes get_three_ToneModel uses.
		if (262 == button_id) {	//播放
			// 播放铃声，先传入带点击事件的view，由于处理播放view的Button状态
			doPlayIconClick(convertView, listPosition, true, false);
		}  else if (276 == button_id) {	//删除
			deleteModel = model;
			if (deleteLocalToneDialog == null) {
				deleteLocalToneDialog = new DeleteLocalToneDialog(this);
				deleteLocalToneDialog.setButtonOnClickListener(this);
			}
			// Remembered so that case 88 removes this row once the delete task reports success.
			isDeleteOneItem = true;
			needDelePosition = listPosition;
			deleteLocalToneDialog.showDialog(model.getMusicName());
		} else {
			switch (button_id) {
			case 1:
				Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_LOCALDIY_SETRING, "", "", "", "", "", "", "");
				break;
			case 2:
				Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_LOCALDIY_SETSMS, "", "", "", "", "", "", "");
				break;
			case 4:
				Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_LOCALDIY_SETCLOCK, "", "", "", "", "", "", "");
				break;
			default:
				break;
			}
			String path = model.getFilePath();
			mType = button_id;
			doOperate(button_id, path, false, null, false, null);
		}
	}

	private String mScanFilePath = null;
	/**
	 * With an empty path and a non-empty selectLists, the paths are handed to the delete-all task;
	 * otherwise the single path goes to MediaOperateAsyncTask behind a progress dialog.
	 */
	private void doOperate(int operateType, String path, boolean isDeleteFile,
			String simNum, boolean endFinish, List<String> selectLists) {
		
		if (MiguRingUtils.isEmpty(path) && selectLists != null && !selectLists.isEmpty()) {
			if (deleteAllTonesAsyncTask != null
					&& deleteAllTonesAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				deleteAllTonesAsyncTask.cancel(true);
				deleteAllTonesAsyncTask = null;
			}
			deleteAllTonesAsyncTask = new DeleteAllTonesAsyncTask(mContext, mHandler,
					operateType, isDeleteFile, simNum, endFinish);
			deleteAllTonesAsyncTask.execute(new List[]{selectLists});
		} else {
		// The existence check is skipped for deletes (276); for other operations a missing file
		// gives a toast and no task.
		if (!MiguRingUtils.isEmpty(path) && (operateType != 276)) {
			File file = new File(path);
			if (file == null || !file.exists()) {
				Toast.makeText(mContext, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		String message;
		if (operateType == 276) {
			message = getString(R.string.tip_deleting_tone);
		} else {
			message = getString(R.string.tip_setting_alert_tone);
		}
		showProgressDialog(mContext, null, message, true);
		
		if (operateAsyncTask != null
				&& operateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			operateAsyncTask.cancel(true);
			operateAsyncTask = null;
		}
		operateAsyncTask = new MediaOperateAsyncTask(mContext, mHandler,
				operateType, isDeleteFile, simNum, endFinish);
		operateAsyncTask.execute(new String[]{path});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void titleOptionMenuBtnOnClick(View view) {
		super.titleOptionMenuBtnOnClick(view);
	}
	
	/**
	 * 获取本地DIY列表中所有歌曲的文件路径
	 * */
	private List<String> getAllPath() {
		List<String> all_data = new ArrayList<String>();
		// Reads adapter items 0 through getCount() - 2, because the list view's count is taken
		// minus one.
		for (int pos = 0; pos < mListView.getCount()-1; pos++) {
			AlertToneModel model = mAdapter.getItem(pos);
			String path = model.getFilePath();
			all_data.add(path);
		}
		return all_data;
	}
	
	@Override
	public void onButtonClick(MiguDialog dialog, View view, final int button_id) {
		// Button 0 is the confirm button; a set deleteModel means a single-row delete.
		if (button_id == 0 && deleteModel != null) {
			File file = new File(deleteModel.getFilePath());
			// Stops playback first if the file being deleted is the one playing.
			if (file!=null && file.getAbsolutePath()!=null
					&& file.getAbsolutePath().equals(Constants.mCurListenUrl)) {
				stopPlayMusic(TAG_SET_LOCAL_DIY_ACTIVITY);
			}
			if (deleteLocalToneDialog != null) {
				// Deletes only if the dialog exists; the flags set in viewOnClick let case 88
				// update the list afterwards.
				doOperate(276, deleteModel.getFilePath(), deleteLocalToneDialog.needDeleteFile(), null, false, null);
				deleteLocalToneDialog.dismissDialog();
			}
			mAdapter.notifyDataSetChanged();
			Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_LOCALDIY_DELETE, "", "", "", "", "", "", "");
		} else { 
			// Cancel, or confirm in all-items mode: the single-delete state is cleared.
			deleteModel = null;
			isDeleteOneItem = false;
		}
		
		// Only reached on confirm after the all-items dialog, since the single-delete branch
		// leaves deleteModel set.
		if (button_id == 0 && deleteModel == null && deleteLocalToneDialog != null) {
			deleteAll(deleteLocalToneDialog.needDeleteFile());
			deleteLocalToneDialog.dismissDialog();
			
			updateEmptyLayout();
			
			Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_ALLDELETE, "", "", "", "", "", "", "");
		}
	}

	public void deleteAll(boolean isDeleteFile) {
		// Empty list: no task starts and no event is tracked.
		if (getAllPath().isEmpty()) return;
		if (deleteAllTonesAsyncTask != null
				&& deleteAllTonesAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			deleteAllTonesAsyncTask.cancel(true);
			deleteAllTonesAsyncTask = null;
		}
		deleteAllTonesAsyncTask = new DeleteAllTonesAsyncTask(this, mHandler,
				276, isDeleteFile, null, false);
		// The paths are collected again at this point and not reused from the check above.
		deleteAllTonesAsyncTask.execute(new List[]{getAllPath()});
		Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_LOCALDIY_ALLDELETE, "", "", "", "", "", "", "");
	}

	@Override
    protected void onDestroy() {
    	MessageCenter.getInstance().removeHandler(mHandler);
    	super.onDestroy();	
    	finish();
    }
}
