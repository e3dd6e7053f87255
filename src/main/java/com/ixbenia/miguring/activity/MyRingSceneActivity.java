/*
 * Shows the user's scene-mode ring tones: a header for the tone now in play, with a countdown, and
 * a list of every scene tone. Data comes from the UserProfile singleton cache when it is
 * non-empty; otherwise QueryMyTonesAsyncTask fetches it, and handleMessage receives the result and
 * handleRingType writes it back into the cache. Tapping a row opens a duration dialog, and the
 * choice starts OrderToneAsyncTask. A successful result moves the in-play flag, redraws the header
 * and restarts CountDownUtil, whose finish starts RestoreToGeneralToneAsyncTask. Each change is
 * packed into a Bundle and sent to a service, and ScenToneBroadcastReceiver reads the same Bundle
 * keys back to rebuild the screen.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.MyringSceneListAdapter;
import com.ixbenia.miguring.asyncTask.LoadDrawableAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryMyTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.RestoreToGeneralToneAsyncTask;
import com.ixbenia.miguring.asyncTask.TimeCountdownListener;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SceneCrbtTimeSetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个性化场景模式
 */
public class MyRingSceneActivity extends BasicActivity implements AdapterView.OnItemClickListener, SceneCrbtTimeSetDialog.ListItemClickListener, TimeCountdownListener{

	
	/**
	 * Passed to playMusic and stopPlayMusic, and compared in onPlayStop to tell a stop that began
	 * here from one that began elsewhere.
	 */
	public static final String TAG_MY_RING_SCENE_ACTIVITY = "com.ixbenia.miguring.activity.MyRingSceneActivity";
	/**
	 * Static, so any code holding the class can set it; onResume runs a full refresh once when it
	 * is set and the cache is non-empty, then clears it.
	 */
	public static boolean isNeedRefresh = false;
	public static boolean isBubbleJump = false;
	private ListView mainListView;
	private MyringSceneListAdapter adapter;
	private LinearLayout topSceneLay;
	private TextView countDownTv;
	private TextView topSceneNameTv; //当前设置铃声名
	private ImageView topSceneImageIv; //当前设置铃声图片
	/**
	 * Model shown in the header; its listen URL is compared with Constants.mCurListenUrl to decide
	 * whether the header play and buffer icons react to player events. Null until data arrives.
	 */
	private ColorRingModel topSceneCrbtModel;//当前设置铃声实体
	private ImageButton topSceneListenBtn;
	private ImageView topSceneBufferIv;
	private ImageButton topSceneCancelBtn;
	private LoadingStatuView statuView;
	/**
	 * Filled in place by makeUserModelToScenTone and handleRingType, but the receiver replaces the
	 * reference, so adapter.setRingList is called again after each rebuild.
	 */
	private ArrayList<ColorRingModel> ringList;
	/************************
	 * asyntask
	 **************************/
	private QueryMyTonesAsyncTask queryMyTonesAsyncTask;
	private LoadDrawableAsyncTask drawableTask;//加载图片
	private RestoreToGeneralToneAsyncTask restoreToGeneralToneAsyncTask;//恢复普通铃声
	private OrderToneAsyncTask orderToneAsyncTask;
	/***********
	 * 属性
	 *********************/
	private SceneCrbtTimeSetDialog timeSetDialog;
	private MiguDialog deleteDialog;//对话框
	/**
	 * At most one timer is live: setCountDown cancels the previous one before starting another.
	 */
	private CountDownUtil countDownTimer;
	/**
	 * True between showRefreshAnimation and closeRefreshAnimation; titleOptionMenuBtnOnClick
	 * starts no second query while it is set.
	 */
	boolean isRefreshing;
	/**
	 * Duration in seconds of the last dialog choice, kept so message 26 can restart the countdown
	 * with it once the order succeeds.
	 */
	private long changeTimeDuration;
	/**
	 * Row index of the last tapped list item, -1 until one is tapped; onItemSelectListener orders
	 * nothing while it is -1, and message 26 marks this row as in play.
	 */
	private int clickModelPosition = -1;
	private Animation animation;
	/**
	 * Set to element 0 of the rebuilt list in makeUserModelToScenTone, or to the last in-play
	 * model the receiver saw.
	 */
	private ColorRingModel colorRingModel;
	/**
	 * Only action the receiver is registered for; onReceive checks it again before reading extras.
	 */
	public final static String BUBBLE_TO_MAINNEW = "android.intent.action.bubble_to_main";
	public ScenToneBroadcastReceiver scenToneBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TAG_MY_RING_SCENE_ACTIVITY;
		setContentView(R.layout.my_ring_scene_activity);
		setActivityTitleType(2);
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.top_refresh_button_selector);
		setTitleName(R.string.tab_name_my_crbt);
		firstMenuName = getString(R.string.tab_name_user_tone);
		// initWeidget creates statuView, so it must run before statuView is added at index 0 of
		// the container, above the content.
		initWeidget();
		LinearLayout container = (LinearLayout)findViewById(R.id.myring_scene_container);
		container.addView(statuView, 0);
		setShowBackButton(true);
      //接收bubble的广播
        scenToneBroadcastReceiver = new ScenToneBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BUBBLE_TO_MAINNEW);
        // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        	registerReceiver(scenToneBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
        	registerReceiver(scenToneBroadcastReceiver, intentFilter);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// A non-empty cache is shown directly; an empty one triggers a server query and the list
		// waits for message 19.
		if(!UserProfile.getInstance().getCRBTDataMap().isEmpty()){
			if(isNeedRefresh){
				// Called with a null view; the handler does not read its argument.
				this.titleOptionMenuBtnOnClick(null);
				isNeedRefresh = false;
			}
			for (ColorRingModel colorRingModel : ringList) {
			    MiguRingUtils.print("wlh ringlist onResume: "+ colorRingModel.getToneName() + colorRingModel.isInPlayList());
			}
			// When the shared flag is set, list, header and countdown are rebuilt from the cache
			// and Constants.currentCountdownTime, then the flag is cleared so this happens once.
			if(Constants.needUpdateCountdownTime){
				makeUserModelToScenTone();
				for (ColorRingModel colorRingModel : ringList) {
				    MiguRingUtils.print("wlh ringlist onResume: "+ colorRingModel.getToneName() + colorRingModel.isInPlayList());
				}
				Constants.needUpdateCountdownTime = false;
			}
			// Handed over again because the receiver may have swapped ringList for a new list
			// object.
			adapter.setRingList(ringList);
			adapter.notifyDataSetChanged();
		}else{
			startThreadQueryTones();
		}
	}
	
	/**
	 * Builds the display order from the cache: used ids first, then unused ids. For example, used
	 * [a] and unused [b, c] give [a, b, c], so the header shows the first in-play tone whenever
	 * one exists.
	 */
	private void makeUserModelToScenTone(){
		Map<String, ColorRingModel> map = UserProfile.getInstance().getCRBTDataMap();
		List<String> toneListId = UserProfile.getInstance().getCRBTusedList();
		List<String> kongxianListId = UserProfile.getInstance().getCRBTunusedList();
		// Reusing the existing list keeps the instance the adapter holds valid.
		if(ringList == null){
			ringList = new ArrayList<ColorRingModel>();
		}else{
			ringList.clear();
		}
		//先显示播放的，在显示待播放的
		for (String id: toneListId) {
			MiguRingUtils.print("wlh MyringSceneActivity id = " +id+String.valueOf(map.get(id)));
		    ringList.add(map.get(id));
		}
		for (String id: kongxianListId) {
		    ringList.add(map.get(id));
		}
		// Reached only from onResume after the cached map was found non-empty.
		colorRingModel = ringList.get(0);
		setTopScenceData(colorRingModel);
		setCountDown(Constants.currentCountdownTime);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Row play and buffer icons read shared Constants state, so rows are redrawn whenever
		// focus returns.
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from starting a restore task after the screen is gone.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		
		// Each running task is stopped, cancelled with interruption and dropped, in the same
		// pattern used wherever a task is replaced.
		if(queryMyTonesAsyncTask != null){
			queryMyTonesAsyncTask.stopTask();
			queryMyTonesAsyncTask.cancel(true);
			queryMyTonesAsyncTask = null;
		}
		if(restoreToGeneralToneAsyncTask != null){
			restoreToGeneralToneAsyncTask.stopTask();
			restoreToGeneralToneAsyncTask.cancel(true);
			restoreToGeneralToneAsyncTask = null;
		}
		if(orderToneAsyncTask != null){
			orderToneAsyncTask.stopTask();
			orderToneAsyncTask.cancel(true);
			orderToneAsyncTask = null;
		}
		// Pairs with the registration in onCreate, which always sets this field.
		if(scenToneBroadcastReceiver != null){
			unregisterReceiver(scenToneBroadcastReceiver);
		}
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initWeidget() {
		topSceneLay = (LinearLayout) findViewById(R.id.myring_scene_bglay);
		countDownTv = (TextView) findViewById(R.id.myring_scene_countdown_tv);
		topSceneImageIv = (ImageView) findViewById(R.id.myring_scene_current_iv);
		topSceneListenBtn = (ImageButton) findViewById(R.id.myring_scene_listen_btn);
		topSceneBufferIv = (ImageView) findViewById(R.id.myring_scene_playbuffer_iv);
		topSceneNameTv = (TextView) findViewById(R.id.myring_scene_current_tv);
		topSceneCancelBtn = (ImageButton) findViewById(R.id.myring_scene_cancel_btn);
		
		// Both header buttons and statuView send clicks to this activity's onClick, which tells
		// them apart by view identity or id.
		topSceneListenBtn.setOnClickListener(this);
		topSceneCancelBtn.setOnClickListener(this);
		
		mainListView = (ListView) findViewById(R.id.myring_scene_listv);
		// This is the list instance the adapter is built on below.
		ringList = new ArrayList<ColorRingModel>();
		
		adapter = new MyringSceneListAdapter(this, ringList);
		adapter.setRingList(ringList);
		adapter.setClickListener(this);
		mainListView.setAdapter(adapter);
		mainListView.setOnItemClickListener(this);
		//加载中
		statuView = new LoadingStatuView(this);
		// Created hidden; hiddenContentArea shows it whenever the content is hidden.
		statuView.setViewState(0);
		statuView.setOnClickListener(this);
		statuView.setVisibility(View.GONE);
	}
	

	/**
	 * 重写顶部刷新按钮事件
	 */
	public void titleOptionMenuBtnOnClick(View v){
		// Only users with the ring service open or the "VIP" music type may refresh. While a
		// refresh is running no second query starts, but playback is still stopped.
		super.titleOptionMenuBtnOnClick(v);
		if(UserProfile.getInstance().getUserModel().isOpenCrbt()||"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())){
			if(!isRefreshing){
				MiguRingUtils.writeActionLog(this, R.string.mobstat_refresh, R.string.mobstat_sceneMode);
				showRefreshAnimation();
				Toast.makeText(this, R.string.tip_loading_data, Toast.LENGTH_SHORT).show();
				hiddenContentArea();
				// The previous query is torn down first so that only one task posts results to
				// mHandler.
				if(queryMyTonesAsyncTask != null){
					queryMyTonesAsyncTask.stopTask();
					queryMyTonesAsyncTask.cancel(true);
					queryMyTonesAsyncTask = null;
				}
				queryMyTonesAsyncTask = new QueryMyTonesAsyncTask(this, mHandler);
				queryMyTonesAsyncTask.execute();
			}
			stopPlayMusic(null);
		}else{
			Toast.makeText(this, R.string.crbt_not_open, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Unlike the refresh button, no account check is made. A new query starts only when none is
	 * RUNNING, so repeated calls during loading do not stack tasks; the refresh indicator is shown
	 * either way.
	 */
	private void startThreadQueryTones(){
		// Cleared because this query already does what the flag asks for.
		if(isNeedRefresh){
			isNeedRefresh = false;
		}
		showRefreshAnimation();
		if(queryMyTonesAsyncTask == null||queryMyTonesAsyncTask.getStatus() != AsyncTask.Status.RUNNING){
			hiddenContentArea();
			if(queryMyTonesAsyncTask != null){
				queryMyTonesAsyncTask.stopTask();
				queryMyTonesAsyncTask.cancel(true);
				queryMyTonesAsyncTask = null;
			}
			queryMyTonesAsyncTask = new QueryMyTonesAsyncTask(this, mHandler);
			queryMyTonesAsyncTask.execute();
		}
	}
	
	
	/**
	 * 显示内容页
	 */
	private void showContentArea(){
		// Reverses hiddenContentArea: statuView is visible exactly while header and list are
		// hidden.
		topSceneLay.setVisibility(View.VISIBLE);
		mainListView.setVisibility(View.VISIBLE);
		statuView.setViewState(0);
		statuView.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏内容区
	 */
	private void hiddenContentArea(){
		// INVISIBLE rather than GONE keeps the header and list space in the layout while loading.
		statuView.setViewState(1);
		statuView.setVisibility(View.VISIBLE);
		mainListView.setVisibility(View.INVISIBLE);
		topSceneLay.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 恢复普通铃声
	 */
	private void startThreadRestoreRing(){
		// The dialog is cancelable; onCancel stops this task if the user dismisses it.
		showProgressDialog(this, "", getResources().getString(R.string.tip_scene_restore_nomal), true);
		if(restoreToGeneralToneAsyncTask != null){
			restoreToGeneralToneAsyncTask.stopTask();
			restoreToGeneralToneAsyncTask.cancel(true);
			restoreToGeneralToneAsyncTask = null;
		}
		restoreToGeneralToneAsyncTask = new RestoreToGeneralToneAsyncTask(this, mHandler);
		restoreToGeneralToneAsyncTask.execute();
	}
	
	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Key 19 is the query code handled in handleMessage; a failed query leaves the page in
		// statuView state 6, which onClick treats as retryable. Other tasks only close their
		// dialog and show a toast.
		if(asytaskKey == 19){
			hiddenContentArea();
			statuView.setViewState(6);
			if(isRefreshing){
				closeRefreshAnimation();
			}
		}else{
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void doExceptionNet(int asytaskKey) {
		// Same split as doExceptionIO, but the query failure uses state 5, also retryable in
		// onClick.
		if(asytaskKey == 19){
			hiddenContentArea();
			statuView.setViewState(5);
			if(isRefreshing){
				closeRefreshAnimation();
			}
		}else{
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancelled progress dialog stops the restore task if one exists.
		if(dialog instanceof ProgressDialog){ //恢复普通铃声取消
			if(restoreToGeneralToneAsyncTask != null){
				restoreToGeneralToneAsyncTask.stopTask();
				restoreToGeneralToneAsyncTask.cancel(true);
				restoreToGeneralToneAsyncTask = null;
			}
		}
	}
	
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		    // Codes used here: 19 query result, 26 scene order result, 43 to 46 player buffering
		    // updates that also set Constants.bufferState, 58 restore result, 10000 image download
		    // result.
		    switch (msg.what) {
		    case 19: //查询情景设置音乐结果
			    Bundle bundle = msg.getData();
			    String status = bundle.getString("status");
			    String desc = bundle.getString("desc");
			    //判断是否为空铃声，或者未开通彩铃
			    if ("3000000".equals(status)) {
				    handleRingType(bundle, desc);
				    tellBubbleBundle();
				    break;
			    }
			    handleEmptyOrNoOpen(status, desc);
			    break;
		    case 26: //设置情景结果
		        dismissProgressDialog();
			    Bundle msgData = msg.getData();
			    String changeResultStatus = msgData.getString("status");
			    String changeResultDesc = msgData.getString("desc");
			    Toast.makeText(this, changeResultDesc, Toast.LENGTH_SHORT).show();
			    // On "1300000" every row's in-play flag is cleared and only the tapped row is set,
			    // so exactly one row shows as playing. The countdown restarts from
			    // changeTimeDuration; a dialog value of 30 gives 1800 seconds, stored as "1800".
			    if("1300000".equals(changeResultStatus)){
			    	for (ColorRingModel colorRingModel : ringList) {
						colorRingModel.setInPlayList(false);
					}
			    	ringList.get(clickModelPosition).setInPlayList(true);
			    	setTopScenceData(ringList.get(clickModelPosition));
			    	setCountDown(changeTimeDuration+"");
			    	Constants.currentCountdownTime = changeTimeDuration+"";
			    	tellBubbleBundle();
			    	adapter.notifyDataSetChanged();
			    }
			    break;
		    case 43:
				Constants.bufferState = 3;
				// Header buffer spinner and stop icon change only when the header tone is the one
				// playing, matched by listen URL; list rows are redrawn regardless.
				if(topSceneCrbtModel != null && topSceneCrbtModel.getListenUrl() != null && topSceneCrbtModel.getListenUrl().equals(Constants.mCurListenUrl)){
					topSceneBufferIv.setVisibility(View.VISIBLE);
					topSceneListenBtn.setImageResource(R.drawable.icon_white_stop);
					startBufferingAnimation();
				}
				adapter.notifyDataSetChanged();
				break;
			case 44:
				Constants.bufferState = 0;
				if(topSceneCrbtModel != null && topSceneCrbtModel.getListenUrl() != null && topSceneCrbtModel.getListenUrl().equals(Constants.mCurListenUrl)){
					// startBufferingAnimation does nothing if the spinner already runs, so
					// repeated messages do not restart it.
					startBufferingAnimation();
				}
				adapter.notifyDataSetChanged();
				break;
			case 45:
				Constants.bufferState = 1;
				// Spinner hidden only for the header tone; rows read Constants.bufferState when
				// redrawn.
				if(topSceneCrbtModel != null && topSceneCrbtModel.getListenUrl() != null && topSceneCrbtModel.getListenUrl().equals(Constants.mCurListenUrl)){
					topSceneBufferIv.clearAnimation();
					topSceneBufferIv.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 46:
				Constants.bufferState = 2;
				// On buffering failure the spinner is hidden whatever tone was playing, and a
				// toast reports it.
				topSceneBufferIv.clearAnimation();
				topSceneBufferIv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				Toast.makeText(this, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
				break;
			case 58:
				dismissProgressDialog();
				Bundle msgData1 = msg.getData();
				String status1 = msgData1.getString("status");
				String desc1 = msgData1.getString("desc");
				//判断是否为空铃声，或者未开通彩铃
				if ("3100100".equals(status1)) {
					handleRingType(msgData1, desc1);
					tellBubbleBundle();
					break;
			    }else if("3100101".equals(status1)){
			    	handleRingType(msgData1, desc1);
					break;
			    }
			    handleEmptyOrNoOpen(status1, desc1);
				break;
		    case 10000:
		    	// The loader puts a Bundle in obj, not in the data Bundle. A non-null bitmap makes
		    	// the header reload its image through setTopScenceData.
		    	Bundle paramData = (Bundle)msg.obj;  //传递参数
		    	Bitmap bitmap = paramData.getParcelable("Bitmap");
		    	if(bitmap != null){
		    		setTopScenceData(topSceneCrbtModel);
		    		adapter.notifyDataSetChanged();
		    		
		    	}
		    	break;
		}
	}
	
	
	
	/**
    * 告诉bubble有数据跟新
    */
	private void tellBubbleBundle() {
		// Sends the current state to a service under the extra "bubble_bundle_name", using the key
		// layout that getBundleToBubble builds.
		Bundle bundle = getBundleToBubble();
		Intent i = new Intent("com.ixbenia.miguring.servie.bubbleUpdateData");
		i.putExtra("bubble_bundle_name", bundle);
		MiguRingUtils.startService(this, i);
	}
	
	/**
    * 组装发给bubble的数据
    */
	private Bundle getBundleToBubble() {
		// Keys: "resultList", "myring_type", "loopType", "countDownInSecond", the same ones the
		// receiver and handleRingType read. For "toneList" the list is rebuilt from the cache,
		// unused tones first flagged false, then used ones flagged true, changing the cached
		// models' flags. For "sceneToneList" ringList is sent as is. Any other type gets no list
		// key.
		Bundle bundle = new Bundle();
		ArrayList<ColorRingModel> resultList = null;
		ArrayList<ColorRingModel> newRingList = null;
		String myring_type = UserProfile.getInstance().getUserModel().getMyringType();
		int loopType = UserProfile.getInstance().getUserModel().getLoopType();
		if("toneList".equals(myring_type)){
			Map<String, ColorRingModel> crbtDataMap = UserProfile.getInstance().getCRBTDataMap();
			ColorRingModel model = null;
			if(crbtDataMap != null){
				newRingList = new ArrayList<ColorRingModel>();
				for (String id : UserProfile.getInstance().getCRBTunusedList()) {
					model = crbtDataMap.get(id);
					model.setInPlayList(false);
					newRingList.add(model);
				}
				for (String id : UserProfile.getInstance().getCRBTusedList()) {
					model = crbtDataMap.get(id);
					model.setInPlayList(true);
					newRingList.add(model);
				}
			}
			bundle.putParcelableArrayList("resultList", newRingList);
		}else if("sceneToneList".equals(myring_type)){
			resultList = ringList;
			bundle.putParcelableArrayList("resultList", resultList);
		}
		bundle.putString("myring_type", myring_type);
		bundle.putInt("loopType", loopType);
		bundle.putString("countDownInSecond", Constants.currentCountdownTime);
		return bundle;
	}
	
	
	/**
	 * 处理各种类型铃声
	 */
	private void handleRingType(Bundle bundle, String desc){
		// Replaces the cache with the result, skipping models without an id; in-play models go to
		// the used list, others to the unused list, each keeping server order. For example, [A in
		// play, B, C without id] gives map {A, B}, used [A], unused [B]. A null list changes
		// nothing.
		ArrayList<ColorRingModel> list = bundle
				.getParcelableArrayList("resultList");
		if (list != null) {
			if(isRefreshing){
				closeRefreshAnimation();
			}
			// Cleared before refilling so ids from an earlier result do not remain.
			UserProfile.getInstance().getCRBTDataMap().clear();
			UserProfile.getInstance().getCRBTusedList().clear();
			UserProfile.getInstance().getCRBTunusedList().clear();
			for (ColorRingModel colorRingModel : list) {
				String crbtId = colorRingModel.getCrbtId();
				if(MiguRingUtils.isEmpty(crbtId)){
					continue;
				}
				UserProfile.getInstance().getCRBTDataMap().put(crbtId, colorRingModel);
				if(colorRingModel.isInPlayList()){
					UserProfile.getInstance().getCRBTusedList().add(crbtId);
				}else{
					UserProfile.getInstance().getCRBTunusedList().add(crbtId);
				}
			}
			String myring_type = bundle.getString("myring_type");
			String countDownInSecond = bundle.getString("countDownInSecond");
			// Stored for every list type, including ones neither branch below handles.
			Constants.currentCountdownTime = countDownInSecond;
	        if("sceneToneList".equals(myring_type)){
	        	UserProfile.getInstance().getUserModel().setMyringType("sceneToneList");
	        	ringList.clear();
	        	// ringList takes every entry, including those without an id that the cache
	        	// skipped.
	        	ringList.addAll(list);
	        	adapter.setRingList(list);
                adapter.notifyDataSetChanged();
                showContentArea();
                // The header shows the model of the first used id; with no used id it keeps its
                // previous content.
                if(!UserProfile.getInstance().getCRBTusedList().isEmpty()){
                	String currentUsedCrbtId = UserProfile.getInstance().getCRBTusedList().get(0);
                	setTopScenceData(UserProfile.getInstance().getCRBTDataMap().get(currentUsedCrbtId));
                }
                setCountDown(countDownInSecond);
			}else if("toneList".equals(myring_type)){
				// A plain tone list belongs to another screen, so its counters are stored on the
				// user model before navigating there.
				String usageStatus = bundle.getString("likedByUserCount");
				String isOnlyOneToneInPlayList = bundle.getString("onlyOneToneInPlayList");
				String countOfUpload = bundle.getString("countOfUpload");
				String countOfCrbt = bundle.getString("crbtNumber");
				UserModel userModel = UserProfile.getInstance().getUserModel();
				if(!MiguRingUtils.isEmpty(isOnlyOneToneInPlayList)){
					userModel.setIsOnlyOneToneInPlayList(Boolean.parseBoolean(isOnlyOneToneInPlayList));
				}
                //获取用户上传彩铃的数量
				userModel.setMyringType("toneList");
				if(countOfUpload != null){
					userModel.setCountOfUpload(Integer.parseInt(countOfUpload));
				}
				//获取用户彩铃的数量
				if(countOfCrbt != null){
					userModel.setCountOfCrbt(Integer.parseInt(countOfCrbt));
				}
				// The activity finishes after navigating, and returns before the toast and save
				// below.
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_MY_CAI_LING, null, 0, null);
				finish();
				return;
			}
			// Reached for "sceneToneList" and for unrecognised list types.
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			UserProfile.getInstance().setIsCrbrEmpty(false);
			MiguRingUtils.saveUserModel(this, null);
		}
	}
	
	/**
	 * 处理为空或者未开通彩铃
	 */
	private void handleEmptyOrNoOpen(String status1,String desc1){
		// "3000001" and "3100102" mark the profile empty, clear and save the cache, switch the
		// type to "toneList" and hide the loading view. "3100001" and "3100103" mark the service
		// not open and save. Any other status shows the desc text and statuView state 3, which
		// onClick lets the user retry.
		if ("3000001".equals(status1) || "3100102".equals(status1)) {
			UserProfile.getInstance().setIsCrbrEmpty(true);
			UserProfile.getInstance().getCRBTDataMap().clear();
			UserProfile.getInstance().getCRBTusedList().clear();
			UserProfile.getInstance().getCRBTunusedList().clear();
			MiguRingUtils.saveUserModel(this, null);
			if(isRefreshing){
				closeRefreshAnimation();
			}
			UserProfile.getInstance().getUserModel().setMyringType("toneList");
			statuView.setViewState(0);
			statuView.setVisibility(View.GONE);
		} else if ("3100001".equals(status1) || "3100103".equals(status1)) {
			UserProfile.getInstance().getUserModel().setOpenCrbt(false);
			MiguRingUtils.saveUserModel(this, null);
			if(isRefreshing){
				closeRefreshAnimation();
			}
		} else {
			Toast.makeText(this, desc1, Toast.LENGTH_SHORT).show();
			hiddenContentArea();
			statuView.setViewState(3);
			if(isRefreshing){
				closeRefreshAnimation();
			}
		}
	}
	
	/**
	 * 设置倒计时
	 * @param currentTime
	 */
	private void setCountDown(String currentTime){
		// Takes seconds as a string. A positive value starts a new timer in milliseconds ticking
		// each second, so "90" gives 90000 ms and 90 ticks. Zero or negative cancels the old timer
		// and shows "unlimited"; null shows "unlimited" without cancelling.
		if(currentTime != null){
			long countDownTime = Long.parseLong(currentTime);
			if(countDownTime > 0){
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownUtil(countDownTime*1000, 1000);
				countDownTimer.start();
			}else{
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				countDownTv.setText(R.string.unlimited);
			}
		}else{
			countDownTv.setText(R.string.unlimited);
		}
	}
	
	 /**
     * 设置顶部铃声信息
     * @param colorRingModel
     */
    private void setTopScenceData(ColorRingModel colorRingModel){
    	// Assigned even when null, so later URL comparisons in player callbacks see no header
    	// tone.
    	topSceneCrbtModel = colorRingModel;
		if (colorRingModel != null) {
			topSceneNameTv.setText(Html.fromHtml(getString(R.string.myring_scene_current_name_string, colorRingModel.getToneName())));
			String colorStr = colorRingModel.getColor();
			// Header background follows the model's colour string when one is present.
			if (!MiguRingUtils.isEmpty(colorStr))
				topSceneLay.setBackgroundColor(MiguRingUtils.stringParseToColor(colorStr));
			String topSceneUrl = colorRingModel.getToneImgUrl4SceneMode();
			ArrayList<String> urlList = new ArrayList<String>();
			// Collects every image not yet on local storage, the header scene image plus each row
			// image, for one batch download whose result comes back as message 10000.
			if(!MiguRingUtils.isEmpty(topSceneUrl) && !MiguRingUtils.isOnLocalForDrawable(topSceneUrl)){
				urlList.add(topSceneUrl);
			} 
			for (ColorRingModel ringModel : ringList) {
				String url = ringModel.getToneImgUrl();
				if(!MiguRingUtils.isEmpty(url) && !MiguRingUtils.isOnLocalForDrawable(url)){
					urlList.add(url);
				}
			}
			if(!urlList.isEmpty()){
				startLoadImage(urlList);
			}
			// The header uses the local copy or the default picture; once the download finishes,
			// message 10000 calls this method again.
			if(!MiguRingUtils.isEmpty(topSceneUrl)){
				Drawable imageDrawable = MiguRingUtils.loadDrawableFromLocal(this, 0.0f, topSceneUrl);
				if(imageDrawable != null){
					topSceneImageIv.setImageDrawable(imageDrawable);
				}else{
					topSceneImageIv.setImageResource(R.drawable.default_picwall_big);
				}
			}else{
				topSceneImageIv.setImageResource(R.drawable.default_picwall_big);
			}
		}
    }
    /**
     * 开始读取图片
     * @param urlList
     */
    private void startLoadImage(ArrayList<String> urlList) {
    	// A new batch cancels the previous one so that only the latest load reports back.
    	if(drawableTask != null){
    		drawableTask.cancel(true);
    		drawableTask = null;
		}
    	if(urlList == null || urlList.isEmpty()){
    		return ;
    	}
    	
   		drawableTask = new LoadDrawableAsyncTask(this, mHandler);
   		drawableTask.execute(urlList);
	}
	
	
	/********************************************************************
	 * View.OnClickListener
	 ***********************************************************************/
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == statuView){
			// statuView retries only from the error states 3, 5 and 6; a click in any other state
			// is ignored.
			if(statuView.getViewState() == 3
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6){
				startThreadQueryTones();
			}
		}else if(v.getId() == R.id.ivMyringScenePlay){
			// The row play button's tag holds its row position.
			int position = (Integer)v.getTag();
			ColorRingModel mordel = adapter.getItem(position);
			handleListen(mordel, position);
		}else if(v.getId() == R.id.myring_scene_listen_btn){
			if(topSceneCrbtModel!=null){
				// The header tone is played as position 0.
				handleListen(topSceneCrbtModel, 0);
			}
		}else if(v.getId() == R.id.myring_scene_cancel_btn){
			MiguRingUtils.writeActionLog(this, R.string.mobstat_cancelSceneMode, R.string.mobstat_sceneMode);
			startThreadRestoreRing();
		}
	}
	
	/**
	 * 处理试听按钮
	 * @param model
	 */
	private void handleListen(ColorRingModel model,int position){
		// Tapping the tone already playing only stops it; any other tone stops the current one
		// first and then starts after the URL and storage checks.
		if(Constants.mCurListenUrl != null && Constants.mCurListenUrl.equals(model.getListenUrl())){
			stopPlayMusic(TAG_MY_RING_SCENE_ACTIVITY);
		}else{
			stopPlayMusic(TAG_MY_RING_SCENE_ACTIVITY);
			if(model.getListenUrl() == null || "".equals(model.getListenUrl())){
				Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
				return;
			}
			// Playback is refused unless external storage is mounted.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(this, R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT).show();
				return;
			}
			// Set before playMusic so later buffering messages compare against the new URL.
			Constants.mCurListenUrl = model.getListenUrl();
			MiguRingUtils.setNavPlayData(model);
			playMusic(model.getListenUrl(), model.getCrbtId(), TAG_MY_RING_SCENE_ACTIVITY, position);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_play, R.string.mobstat_sceneMode);
		}
		adapter.notifyDataSetChanged();
	}
	/*****************************************************************
	 * 
	 * 显示刷新按钮图标
	 *******************************************************************/
	public void showRefreshAnimation() {
		// showRefreshAnimation and closeRefreshAnimation are the only places isRefreshing changes.
		super.setShowProgressing(true);
		this.isRefreshing = true;
	}

	/*****************************************************************
	 * 
	 * 关闭刷新按钮图标
	 *******************************************************************/
	public void closeRefreshAnimation() {
		super.setShowProgressing(false);
		this.isRefreshing = false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored first because the dialog callback receives only the duration index, not the row.
		// The dialog is created once and reused.
		clickModelPosition = position;
		if(timeSetDialog == null){
			timeSetDialog = new SceneCrbtTimeSetDialog(this);
			timeSetDialog.setListItemClickListener(this);
		}
		timeSetDialog.showDialog();
	}
	@Override
	public void onItemSelectListener(SceneCrbtTimeSetDialog selectDialog,
			int position) {
		if(timeSetDialog == selectDialog){
			// The dialog position indexes this resource array; the value is passed to the order
			// task as is, and is multiplied by 60 to get the seconds used for the countdown.
			int[] timeArray= getResources().getIntArray(R.array.scene_time_array);
			int time = timeArray[position];
			if(clickModelPosition!=-1){
				ColorRingModel model = ringList.get(clickModelPosition);
				startThreadToOrderTone(model, time);
				// Assigned in the same call that starts the order, so message 26 finds the new
				// duration.
				changeTimeDuration = time*60;
				timeSetDialog.dismissDialog();
			}
		}
	}
	
	private void startThreadToOrderTone(ColorRingModel model,int time){
		showProgressDialog(this, "", getString(R.string.tip_setting_please_wait),true);
		// Only a RUNNING previous order is stopped; a finished one is simply replaced.
		if(orderToneAsyncTask != null && orderToneAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
			orderToneAsyncTask.stopTask();
			orderToneAsyncTask.cancel(true);
			orderToneAsyncTask = null;
		}
			orderToneAsyncTask = new OrderToneAsyncTask(mHandler,this);
			orderToneAsyncTask.setMenuName(getString(R.string.tab_name_my_crbt),getString(R.string.tab_name_my_crbt));
			// Argument order the task reads: id, tone type, empty string, tone name, singer,
			// duration, row position.
			orderToneAsyncTask.execute(model.getCrbtId(),
					model.getToneType(),"",model.getToneName(),
					model.getSingerName(),
					String.valueOf(time),
					String.valueOf(clickModelPosition));
		MiguRingUtils.writeActionLog(this, R.string.mobstat_setsceneCRBT, model.getToneName());
	}

	/*********************************************************
	 * 通过adapter.notifyDataSetChanged() 让数据发生改变，重绘ListView的item里面的按钮
	 **************************************************************/


	 @Override		
	 protected void onStop() {
	 	super.onStop();
		 // Player broadcasts are ignored while the screen is stopped; onStart turns them back on.
		 setNeedPlayerBroadcastReceiver(false);
		 resetAdapter();
	 }
	// 绑定service播放音乐的时候，收听mPlayerReceiver发送过来的播放状态
	 @Override
	 protected void onStart() {
	 	super.onStart();
	 	//activity添加监听器 及时跟新播放状态
		setNeedPlayerBroadcastReceiver(true);
	}

	// 音乐数据准备完成，可以进行播放
	 @Override
	 public void onPlayerPrepared() {
		 super.onPlayerPrepared();
		// The header shows the stop icon only when its own tone is the one prepared.
		if (topSceneCrbtModel != null
				&& topSceneCrbtModel.getListenUrl() != null && topSceneCrbtModel.getListenUrl().equals(Constants.mCurListenUrl)) {
			topSceneListenBtn.setImageResource(R.drawable.icon_white_stop);
		}
	 }
	
	// 网络开小差，或者电话来的时候，可以进行监视
	 @Override
	 public void onListenError() {
		super.onListenError();
		// On a playback error the header returns to its idle play state and rows are redrawn.
		topSceneBufferIv.clearAnimation();
		topSceneBufferIv.setVisibility(View.GONE);
		topSceneListenBtn.setImageResource(R.drawable.icon_white_play);
		resetAdapter();
	 }
	 
	// 点击内部听的时候，清空外部音乐播放状态
		 @Override
		 public void onPlayStop(String fromWhere) {
			// Stops started from this screen are redrawn by handleListen itself, so only stops
			// from elsewhere trigger a redraw here.
			if (!TAG_MY_RING_SCENE_ACTIVITY.equals(fromWhere)) {
				resetAdapter();
			}
	 }
	 
	// 播发完毕，或者停止

	 @Override
	 public void onPlayCompletion() {
		// Same reset as onListenError: spinner hidden, play icon restored, rows redrawn.
		topSceneBufferIv.clearAnimation();
		topSceneBufferIv.setVisibility(View.GONE);
		topSceneListenBtn.setImageResource(R.drawable.icon_white_play);
		resetAdapter();
	 }

	// 重绘数据
	private void resetAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void countdownStart(long time) {
		
	}

	@Override
	public void countdownUpdate(long time) {
		// Shows the time as formatted by MiguRingUtils.updateCountdownTime.
		countDownTv.setText(MiguRingUtils.updateCountdownTime(time));
	}

	@Override
	public void countdownStop() {
		// Ends the scene the same way CountDownUtil.onFinish does, by restoring the general tone.
		startThreadRestoreRing();
	}
	/**
	 * bubble播放器缓冲动画
	 */
	private void startBufferingAnimation(){
		// The animation is loaded once and started only when none is attached, so repeated
		// buffering messages keep one steady spin.
		if(animation == null){
			animation = AnimationUtils.loadAnimation(this, R.anim.detail_play_rotate);
		}
		if(topSceneBufferIv.getAnimation() == null){
			topSceneBufferIv.setVisibility(View.VISIBLE);
			topSceneBufferIv.startAnimation(animation);
		}
	}  
	
	 /**实现倒计时功能*/
	class CountDownUtil extends CountDownTimer{
		 
		 /**
		  * Seconds remaining at the last tick as a string, null before the first tick; getNowTime
		  * returns it.
		  */
		 private String currentTime;
		public CountDownUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			MiguRingUtils.print("wlh countDownTimer onFinish");
			// When the chosen duration runs out, the general tone is restored by the same path as
			// the cancel button.
			startThreadRestoreRing();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Milliseconds become whole seconds, so 89500 ms shows as 89.
			countDownTv.setText(MiguRingUtils.updateCountdownTime(millisUntilFinished/1000));
			currentTime = millisUntilFinished/1000+"";
		}
		
		public String getNowTime(){
			return currentTime;
		}
	}
	
	
	 //bubble 播放状态跟新
		class ScenToneBroadcastReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				// Writes the received Bundle into the cache first, then rebuilds list, header and
				// countdown from the same Bundle.
				String action = intent.getAction();
				MiguRingUtils.print("wlh + receive bubble to maintab ");
				if(BUBBLE_TO_MAINNEW.equals(action)){
					Bundle bundle = intent.getExtras();//获取intent里面的bundle对
					saveBundleToUserModelProfile(bundle, context);
					Map<String, ColorRingModel> map = UserProfile.getInstance().getCRBTDataMap();
					List<String> toneListId = UserProfile.getInstance().getCRBTusedList();
					for (String id: toneListId) {
						MiguRingUtils.print("wlh tonelist : "+ id +" model :"+map.get(id).getToneName());
					}
					// The reference is replaced by the Bundle's list; the adapter receives it at
					// the end of this method.
					ringList = bundle.getParcelableArrayList("resultList");//获取Bundle里面的字符值
					for (ColorRingModel colorRingModel : ringList) {
					    MiguRingUtils.print("wlh ringlist broadCastReceiver: "+ colorRingModel.getToneName() + colorRingModel.isInPlayList());
					    // The loop keeps the last in-play model, so with several flagged rows the
					    // header shows the latest one.
					    if(colorRingModel.isInPlayList()){
					    	topSceneCrbtModel = colorRingModel;
					    	MyRingSceneActivity.this.colorRingModel = colorRingModel;
					    }
					}
					// Uses the outer field, so when no row is in play the header keeps the model
					// set earlier.
					setTopScenceData(colorRingModel);
					String currentTime = bundle.getString("countDownInSecond");
					// Both flags are cleared so that onResume does not rebuild or refresh over the
					// data just received.
					Constants.needUpdateCountdownTime = false;
					isNeedRefresh = false;
					MiguRingUtils.print("wlh currentTime : "+ currentTime);
					setCountDown(currentTime);
					adapter.setRingList(ringList);
					adapter.notifyDataSetChanged();
					
				}
			}
			
			/**
		     * 判断怎么保存和不可可以保存
		     * @param bundle
		     * @param context
		     */
		    public void saveBundleToUserModelProfile(Bundle bundle,Context context){
		    	// A null list changes nothing. Otherwise the cache is rebuilt through addCRBTbyId,
		    	// skipping models without an id, and a UserModel is created first if absent.
		    	ArrayList<ColorRingModel> list = bundle.getParcelableArrayList("resultList");
		    	MiguRingUtils.print("wlh + save bundle +" + list);
		    	if (list != null) {
		    		if(UserProfile.getInstance().getUserModel() == null){
		    			UserProfile.getInstance().setUserModel(new UserModel());
		    		}
		    		UserProfile.getInstance().getCRBTDataMap().clear();
		    		UserProfile.getInstance().getCRBTusedList().clear();
		    		UserProfile.getInstance().getCRBTunusedList().clear();
		    		for (ColorRingModel colorRingModel : list) {
		    			String crbtId = colorRingModel.getCrbtId();
		    			if(MiguRingUtils.isEmpty(crbtId)){
		    				continue;
		    			}
		    			UserProfile.getInstance().addCRBTbyId(crbtId, colorRingModel, colorRingModel.isInPlayList());
		    		}
		    		String myring_type = bundle.getString("myring_type");
		    		// Bundle.getInt returns 0 when the key is missing.
		    		int loopType = bundle.getInt("loopType");
		    		UserProfile.getInstance().getUserModel().setMyringType(myring_type);
		    		UserProfile.getInstance().getUserModel().setLoopType(loopType);
		    		UserProfile.getInstance().setIsCrbrEmpty(false);
		    		// Saved only after type, loop type and the non-empty mark are set on the
		    		// profile.
		    		MiguRingUtils.saveUserModel(context, null);
		    	}
		    }
		}
}
