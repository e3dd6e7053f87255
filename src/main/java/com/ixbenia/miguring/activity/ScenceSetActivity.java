/*
 * Shows the scene ring tones as a list, lets the user preview one, order it for a duration picked
 * in SceneCrbtTimeSetDialog, or cancel the one already active. ShowChartDetailAsyncTask loads the
 * list, and OrderToneAsyncTask and RestoreToGeneralToneAsyncTask change the active tone. All three
 * report back as Handler messages that handleMessage routes by msg.what, updating ringList and
 * redrawing the adapter. A row click stores its index in clickModelPosition before the dialog
 * opens or the cancel task starts, and the result handlers read that field to know which row to
 * flag. Intent extras decide whether an advert image is shown above the list.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.MyringSceneListAdapter;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.RestoreToGeneralToneAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowChartDetailAsyncTask;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.SceneCrbtTimeSetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the duration dialog's callback and the list's item-click listener, and through
 * BasicActivity also receives view clicks, handler messages, task exceptions and player events.
 */
public class ScenceSetActivity extends BasicActivity implements	SceneCrbtTimeSetDialog.ListItemClickListener,AdapterView.OnItemClickListener
{

	/**
	 * Passed to stopPlayMusic and playMusic so playback started here can be recognised; onPlayStop
	 * compares against it.
	 */
	public static final String TAG_MY_SCENE_SET_ACTIVITY = "com.ixbenia.miguring.activity.ScenceSetActivity";

	/**
	 * The adapter wraps ringList itself, so editing ringList and then calling notifyDataSetChanged
	 * is how every change reaches the screen.
	 */
	private MyringSceneListAdapter adapter = null;

	private ListView mainListView = null;

	/**
	 * Created lazily on the first order click and then reused, so the identity check in
	 * onItemSelectListener matches it.
	 */
	private SceneCrbtTimeSetDialog timeSetDialog = null;

	private OrderToneAsyncTask orderToneAsyncTask = null;

	/**
	 * Set to the scene title string in onCreate before the first load, then used as the chart name
	 * for loading and as both menu names when ordering.
	 */
	private String chartName = "";

	private RestoreToGeneralToneAsyncTask restoreToGeneralToneAsyncTask = null;

	/** 当前点击的列表位置 **/
	private int clickModelPosition = -1;

	private LoadingStatuView statuView = null;

	private LinearLayout containerLay = null;

	/**
	 * True from showRefreshAnimation until closeRefreshAnimation; it blocks the title refresh
	 * button while a load is running.
	 */
	private boolean isRefreshing = false;

	private ShowChartDetailAsyncTask asyncTask = null;

	/**
	 * Filled in place by doChartDetailMessageBundle rather than replaced, so the adapter keeps
	 * pointing at the same list.
	 */
	private ArrayList<ColorRingModel> ringList = null;

	private ImageView ivInfo;
	private ImageView advertImageView;
	private LinearLayout contentLayoutView;
	/**
	 * Comes from the "type" extra and only decides whether showcrbtOrdiyAdvert shows anything.
	 */
	private String mChartContentType;
	/**
	 * Comes from the "chartContentType" extra; "OTHER" or "DIY" picks which advert to show and
	 * where its click leads.
	 */
	private String mContentType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TAG_MY_SCENE_SET_ACTIVITY;
		setContentView(R.layout.scene_crbt_activity);
        contentLayoutView = (LinearLayout)findViewById(R.id.contentLayoutView);
		this.setActivityTitleType(2);
		this.setShowBackButton(true);
		this.getBtnTitleOptionMenu().setBackgroundResource(
				R.drawable.top_refresh_button_selector);
		this.setTitleName(R.string.scene_title);

		// Must run before the next line, because it creates statuView and finds containerLay.
		initWeidget();
		containerLay.addView(statuView, 0);
		chartName = getString(R.string.scene_title);
		// Starts the network load at once, so chartName has to be set first; the extras read below
		// are not used by the load.
		readSavedDbData();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mChartContentType = extras.getString("type");
			mContentType = extras.getString("chartContentType");
			
		}
		
		// The advert view is added hidden at the end of contentLayoutView, and showcrbtOrdiyAdvert
		// makes it visible when it applies.
		if(advertImageView == null ){
			advertImageView = new ImageView(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			advertImageView.setLayoutParams(param);
			advertImageView.setVisibility(View.GONE);
			advertImageView.setOnClickListener(this);
			contentLayoutView.addView(advertImageView);
		}
		showcrbtOrdiyAdvert();
	}

	private void initWeidget() {

		mainListView = (ListView) findViewById(R.id.myring_scene_listv);
		ringList = new ArrayList<ColorRingModel>();
		adapter = new MyringSceneListAdapter(this, ringList);
		adapter.setRingList(ringList);
		adapter.setClickListener(this);
		mainListView.setAdapter(adapter);
		mainListView.setOnItemClickListener(this);
		containerLay = (LinearLayout) findViewById(R.id.scence_container);
		statuView = new LoadingStatuView(this);
		statuView.setViewState(0);
		statuView.setOnClickListener(this);
		statuView.setVisibility(View.GONE);
		ivInfo = (ImageView) findViewById(R.id.ivInfo);
		ivInfo.setOnClickListener(this);
	}
	
	/**
	 * Shows an advert only when the screen was opened with type "sceneCharts". For a logged-in
	 * user with a content type set, the CRBT advert appears for "OTHER" unless the user has CRBT
	 * monthly, and the DIY advert appears for "DIY" unless the user has DIY monthly. If the user
	 * model is null, nothing is shown. In every other case the advert for "OTHER" or "DIY" is
	 * shown without any check, and the constant-first equals calls also cover a null mContentType.
	 */
	public void showcrbtOrdiyAdvert(){
		UserModel model = UserProfile.getInstance().getUserModel();
		
		if("sceneCharts".equals(mChartContentType)){
			if(UserProfile.getInstance().isLogin() && mContentType!=null){
				if (mContentType.equals("OTHER") && model != null && !model.isOpenCRBTMonthly()) {
					advertImageView.setImageDrawable(getResources().getDrawable(R.drawable.advert_crbt_btn_selector));
					advertImageView.setVisibility(View.VISIBLE);
				}
				else if(mContentType.equals("DIY") && model !=null && !model.isOpenDIYMonthly()){
					advertImageView.setImageDrawable(getResources().getDrawable(R.drawable.advert_diy_btn_selector));
					advertImageView.setVisibility(View.VISIBLE);
				}
			}
			else{
				if("OTHER".equals(mContentType)){
					advertImageView.setImageDrawable(getResources().getDrawable(R.drawable.advert_crbt_btn_selector));
					advertImageView.setVisibility(View.VISIBLE);
				}
				else if("DIY".equals(mContentType)){
					advertImageView.setImageDrawable(getResources().getDrawable(R.drawable.advert_diy_btn_selector));
					advertImageView.setVisibility(View.VISIBLE);
				}
			}
				
		}
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		// A press while a load is already running is ignored. A press that goes through reloads
		// the list and stops any playback in progress.
		if (!isRefreshing) {
			showProgressDialog(this, "", getString(R.string.pull_to_refresh_refreshing_label), true);
			startThreadToLoadData();
			if(Constants.playState != -1){
				stopPlayMusic(TAG_MY_SCENE_SET_ACTIVITY);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Redraws on focus change so play and buffer indicators follow the shared Constants state.
		adapter.notifyDataSetChanged();
	}

	public void showRefreshAnimation() {
		this.setShowProgressing(true);
		isRefreshing = true;
	}

	public void closeRefreshAnimation() {
		this.setShowProgressing(false);
		isRefreshing = false;
	}

	/**
	 * 显示加载状态并开始加载数据
	 */
	private void readSavedDbData() {
		// Puts the status view into state 1 and hides the list. The list only becomes visible
		// again when doChartDetailMessageBundle gets a success status.
		statuView.setViewState(1);
		mainListView.setVisibility(View.INVISIBLE);
		startThreadToLoadData();
	}

	/**
	 * 开启下载数据的线程
	 */
	private void startThreadToLoadData() {
		// 开启线程请求网络..
		this.showRefreshAnimation();
		// 防止界面多次点击多次执行该任务
		if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			// Cancelling a running load first means only the newest load's results reach the
			// handler.
			asyncTask.stopTask();
			asyncTask.cancel(true);
			asyncTask = null;
		}
		asyncTask = new ShowChartDetailAsyncTask(this, mHandler, chartName, false);
		asyncTask.execute(0);
	}

	/**
	 * 选择情景时长后开始设置情景彩铃
	 */
	@Override
	public void onItemSelectListener(SceneCrbtTimeSetDialog obj, int selectPosition)
	{
		// Ignores callbacks from any other dialog instance.
		if (timeSetDialog == obj) {
			int[] secondArray = this.getResources().getIntArray(R.array.scene_time_array);
			// selectPosition indexes scene_time_array. Picking position 2, for example, orders the
			// tone for the third value in that array, in minutes.
			int second = secondArray[selectPosition];
			// With no row recorded (-1), nothing is ordered and the dialog stays open.
			if (clickModelPosition != -1) {
				ColorRingModel model = ringList.get(clickModelPosition);
				startThreadToOrderTone(model, second);
				obj.dismissDialog();
			}
		}
	}

	/**
	 * 开启线程设置情景彩铃
	 */
	private void startThreadToOrderTone(ColorRingModel ringModel, int second) {
		// 开启线程对特定的彩铃进行个性化设置
		showProgressDialog(this, "", getString(R.string.tip_setting_please_wait), true);
		// Same cancel-before-restart pattern as the list load, so each order tap starts a fresh
		// task.
		if (orderToneAsyncTask != null && orderToneAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			orderToneAsyncTask.stopTask();
			orderToneAsyncTask.cancel(true);
			orderToneAsyncTask = null;
		}
		orderToneAsyncTask = new OrderToneAsyncTask(mHandler,this);
		orderToneAsyncTask.setMenuName(chartName, chartName);
		// The task receives its arguments as strings in this order: crbt id, tone type, an empty
		// string, tone name, singer, duration and row position.
		orderToneAsyncTask.execute(ringModel.getCrbtId(), ringModel.getToneType(), "", ringModel.getToneName(),
				ringModel.getSingerName(), String.valueOf(second), String.valueOf(clickModelPosition));
		MiguRingUtils.writeActionLog(this, R.string.mobstat_setsceneCRBT, ringModel.getToneName());
	}

	/**
	 * 开启线程取消情景彩铃
	 */
	private void startThreadToDeleteTone(ColorRingModel ringModel) {
		// 线程开始···
		showProgressDialog(this, "", getString(R.string.tip_cacel_scene_please_wait), true);
		// 防止界面多次点击多次执行该任务
		if (restoreToGeneralToneAsyncTask != null) {
			restoreToGeneralToneAsyncTask.stopTask();
			restoreToGeneralToneAsyncTask.cancel(true);
			restoreToGeneralToneAsyncTask = null;
		}
		restoreToGeneralToneAsyncTask = new RestoreToGeneralToneAsyncTask(this, mHandler);
		// The restore task gets no tone data; ringModel is used only for the action log.
		restoreToGeneralToneAsyncTask.execute();
		MiguRingUtils.writeActionLog(this, R.string.mobstat_delsceneCRBT, ringModel.getToneName());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == statuView) {
			// Retry only works from states 3, 5 and 6, the states this class sets after a failed
			// response, a network exception and an IO exception.
			if (statuView.getViewState() == 3
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6) {
				statuView.setViewState(1);
				startThreadToLoadData();
			}
		} else if (v.getId() == R.id.ivMyringScenePlay) {
			// The button's tag is cast to an Integer row position.
			int clickPosition = (Integer) v.getTag();
			ColorRingModel model = adapter.getItem(clickPosition);
			// Tapping the row that is already playing only stops it; tapping any other row stops
			// the current sound and starts this one.
			if (model != null && Constants.mCurListenUrl != null
					&& Constants.mCurListenUrl.equals(model.getListenUrl())) {
				stopPlayMusic(TAG_MY_SCENE_SET_ACTIVITY);
			} else {
				stopPlayMusic(TAG_MY_SCENE_SET_ACTIVITY);
				if (MiguRingUtils.isEmpty(model.getListenUrl())) {
					Toast.makeText(this, R.string.tip_music_can_not_play,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String state = Environment.getExternalStorageState();
				if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Recording the URL before playing lets the next tap on the same row take the stop
				// branch above.
				Constants.mCurListenUrl = model.getListenUrl();
				MiguRingUtils.setNavPlayData(model);
				playMusic(model.getListenUrl(), model.getCrbtId(),
						TAG_MY_SCENE_SET_ACTIVITY, clickPosition);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_play,
						R.string.mobstat_sceneCRBT);

			}
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.scene_item_btn) {
			int clickPosition = (Integer) v.getTag();
			// Rejects tags outside the current list, so clickModelPosition is only ever set to a
			// valid index on this path.
			if (clickPosition >= 0 && clickPosition < ringList.size()) {
				clickModelPosition = clickPosition;
				ColorRingModel model = ringList.get(clickPosition);
				if (model != null) {
					// A tone already in the play list is cancelled; any other tone opens the
					// duration dialog, which orders it.
					if (model.isInPlayList()) {
						startThreadToDeleteTone(model);
					} else {
						if(timeSetDialog == null){
							timeSetDialog = new SceneCrbtTimeSetDialog(this);
							timeSetDialog.setListItemClickListener(this);
						}
						timeSetDialog.showDialog();
					}
				}
			}
		}
		 else if (v.getId() == R.id.ivInfo) {
			Bundle intentBundle = new Bundle();
			intentBundle.putBoolean(
					"BUNDLE_KEY_introduce_for_vip", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, intentBundle,
					0, null);
		}
		else if(v == advertImageView){
			// The advert is only visible when mContentType is "OTHER" or "DIY", and each value
			// opens its own activity id.
			if(mContentType.equals("OTHER")){
				ActivityManager.gotoActivity(this, 112,
						null,0, null);
			}
			else if(mContentType.equals("DIY")){
				ActivityManager.gotoActivity(this, 87,
						null,0, null);
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		// Case 20 carries list results, 26 an order result, 58 a cancel result, 43 to 46 buffer
		// states and 10000 a loaded image.
		switch (msg.what) {

		// 显示排行榜歌曲信息
		case 20:
			dismissProgressDialog();
			closeRefreshAnimation();
			doChartDetailMessageBundle(data);
			break;

		// 彩铃设置
		case 26:
			dismissProgressDialog();
			String status_code = "";
			if (msg.getData() != null) {
				status_code = data.getString("status");
				String desc = data.getString("desc");
				// The server's desc is shown whether or not the order succeeded.
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				// 设置彩铃成功后刷新
				if ("1300000".equals(status_code)) {
				    // On status 1300000, every row is cleared first so that only the clicked row
				    // ends up flagged as in the play list. MyRingSceneActivity is then marked for
				    // refresh and the update service is started.
				    MyRingSceneActivity.isNeedRefresh = true;
				    Intent refreshIntent = new Intent("com.ixbenia.miguring.servie.bubbleUpdateDataByNet");
				    MiguRingUtils.startService(ScenceSetActivity.this, refreshIntent);
					for (ColorRingModel colorRingModel : ringList) {
						colorRingModel.setInPlayList(false);
					}
					// clickModelPosition must still index ringList here, because it is set on
					// click and never reset after a result.
					ringList.get(clickModelPosition).setInPlayList(true);
					UserProfile.getInstance().getUserModel().setMyringTypeAndClean("sceneToneList");
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 43:
			// Messages 43, 44, 45 and 46 set Constants.bufferState to 3, 0, 1 and 2, and the list
			// redraws so rows show the new state.
			Constants.bufferState = 3;
			adapter.notifyDataSetChanged();
			break;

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
			adapter.notifyDataSetChanged();
			Toast.makeText(this,
					R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
			break;

		// 删除情景彩铃
		case 58:
			dismissProgressDialog();
			String delete_status_code = "";
			if (msg.getData() != null) {
				delete_status_code = data.getString("status");
				String desc = data.getString("desc");
				// On status 3100100 only the clicked row is unflagged, and the user type is set
				// with setMyringType instead of setMyringTypeAndClean. Any other status shows the
				// server's desc.
				if ("3100100".equals(delete_status_code)) {
					Intent refreshIntent = new Intent("com.ixbenia.miguring.servie.bubbleUpdateDataByNet");
                    MiguRingUtils.startService(ScenceSetActivity.this, refreshIntent);
				    MyRingSceneActivity.isNeedRefresh = true;
					UserProfile.getInstance().getUserModel().setMyringType("sceneToneList");
					ringList.get(clickModelPosition).setInPlayList(false);
					adapter.notifyDataSetChanged();
					Toast.makeText(this, R.string.tip_cancel_scene_succ,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		// 图片加载后刷新列表
		case 10000:
			// msg.obj is cast to a Bundle with a "Bitmap" parcelable, and the list only redraws
			// when that bitmap is present.
			Bundle memoryBundle = (Bundle) msg.obj;
			Bitmap bitmap = (Bitmap) memoryBundle.getParcelable("Bitmap");
			if (bitmap != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With status 2000001 and a non-empty result, the rows are replaced. With success and an empty
	 * result, the old rows stay but the list is still shown and the status view goes to state 0.
	 * Any other status puts the view in the retryable state 3, shows desc and leaves the list
	 * hidden. Null data changes nothing, although case 20 has already cleared the progress dialog.
	 */
	private void doChartDetailMessageBundle(Bundle data) {
		if (data != null) {
			String status_code = data.getString("status");
			String desc = data.getString("desc");

			if("2000001".equals(status_code)){
				List<ColorRingModel> resultList = data.getParcelableArrayList("resultList");
				if (resultList != null && resultList.size() > 0) {
					ringList.clear();
					ringList.addAll(resultList);
					adapter.setRingList(ringList);
					// 更新所有的状态
					adapter.notifyDataSetChanged();
				}
				statuView.setViewState(0);
				mainListView.setVisibility(View.VISIBLE);
			}
			else{
				statuView.setViewState(3);
				Toast.makeText(ScenceSetActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void doExceptionNet(int asytaskKey) {
		// Only key 20, the list load, switches the status view to the retryable state 5 and hides
		// the list. For every key, the progress dialog and refresh animation are closed.
		if (asytaskKey == 20) {
			statuView.setViewState(5);
			mainListView.setVisibility(View.INVISIBLE);
		}
		dismissProgressDialog();
		closeRefreshAnimation();
		Toast.makeText(this, R.string.tip_net_io_exception, Toast.LENGTH_SHORT) .show();
	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Same as the network case, except that the retry state is 6.
		if (asytaskKey == 20) {
			statuView.setViewState(6);
			mainListView.setVisibility(View.INVISIBLE);
		}
		dismissProgressDialog();
		closeRefreshAnimation();
		Toast.makeText(this, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Running load and order tasks are stopped and cancelled before super.onDestroy.
		if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			asyncTask.stopTask();
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (orderToneAsyncTask != null && orderToneAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			orderToneAsyncTask.stopTask();// 停止该任务
			orderToneAsyncTask.cancel(true);
			orderToneAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player broadcast receiver is on only between onStart and onStop.
		setNeedPlayerBroadcastReceiver(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setNeedPlayerBroadcastReceiver(true);
	}

	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayerPrepared() {
		super.onPlayerPrepared();
	}

	/**
	 * 停止播放音乐的回调
	 * 
	 * @param tag
	 */
	@Override
	public void onPlayStop(String tag) {
		// Stops started by this screen are skipped, because onClick already redraws after calling
		// stopPlayMusic.
		if (!TAG_MY_SCENE_SET_ACTIVITY.equals(tag)) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayCompletion() {
		adapter.notifyDataSetChanged();
	}

	private void resetAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel(DialogInterface log) {
		super.onCancel(log);
		// Cancelling the progress dialog aborts only the order task; a load or restore task keeps
		// running.
		if (log == getProgressDialog()) {
			if (orderToneAsyncTask != null) {
				// 取消彩铃设置的任务
				orderToneAsyncTask.stopTask();
				orderToneAsyncTask.cancel(true);
				orderToneAsyncTask = null;
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Does the same as the scene_item_btn click, but takes the index from the ListView without
		// a bounds check.
		clickModelPosition = position;
		ColorRingModel model = ringList.get(position);
		if (model != null) {
			if (model.isInPlayList()) {
				startThreadToDeleteTone(model);
			}else {
				if(timeSetDialog == null){
					timeSetDialog = new SceneCrbtTimeSetDialog(this);
					timeSetDialog.setListItemClickListener(this);
				}
				timeSetDialog.showDialog();
			}
		}
	}
}
